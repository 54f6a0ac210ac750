package com.melvavio.cmupay.memdb;

import org.junit.Test;

public class MenChchestest {
	
	/**
	 * Prints the TRANS_CODE_COLLECT value for one org pair; asserts nothing.
	 */
	@Test
	public void getDictCodeMap(){
	    String reqOrgId="0004";
        String rcvOrgId="2101";
        String errCode=UpayMemCache.getOrgMapTransCode(reqOrgId, rcvOrgId);
        System.out.println("errCode:"+errCode);
	}
	
}
