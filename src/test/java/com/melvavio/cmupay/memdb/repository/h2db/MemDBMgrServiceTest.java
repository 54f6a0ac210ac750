/*
 * Runs the memory database manager singleton through startup and through a reload of one named
 * table. setUp fetches the shared instance before each test, and each test prints any
 * ManageException and then rethrows it.
 */
package com.melvavio.cmupay.memdb.repository.h2db;

import com.melvavio.cmupay.memdb.exception.ManageException;

import org.junit.Before;
import org.junit.Test;

public class MemDBMgrServiceTest {
	private MemDBMgrService mgr ; 
	
	@Before
	public void setUp(){
		mgr = MemDBMgrService.getInstance();
	}
	/**
	 * ManageException is printed, then rethrown, so the test fails when startup fails.
	 */
	@Test
	public void testStart(){
		try{
			mgr.start();
		}catch(ManageException e ){
			System.out.println("启动并初始化服务器出现错误");
			e.printStackTrace();
			// This rethrow compiles without a throws clause only because ManageException is
			// unchecked.
			throw e;
		}
	}
	
	@Test
	public void testReload() {
		try{
			// The reload is keyed by table name.
			mgr.reLoad("T_PARA_GATEWAY_BANK");
		}catch(ManageException e ){
			System.out.println("启动并初始化服务器出现错误");
			e.printStackTrace();
			throw e;
		}
	}

}
