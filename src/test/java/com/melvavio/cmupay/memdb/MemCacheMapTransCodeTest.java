/*
 * Looks up the mapped transaction codes for request org "0004" and receiving org "2101" and prints
 * them; nothing is asserted.
 */
package com.melvavio.cmupay.memdb;

import org.junit.Test;

public class MemCacheMapTransCodeTest {
	
	@Test
	public void getOrgMapTransCode(){
	    String reqOrgId="0004";
        String rcvOrgId="2101";
        String transCode=UpayMemCache.getOrgMapTransCode(reqOrgId, rcvOrgId);
        System.out.println("transCode:"+transCode);
	}
	
}
