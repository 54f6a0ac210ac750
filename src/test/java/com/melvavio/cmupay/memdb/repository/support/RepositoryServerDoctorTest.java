/*
 * Builds two descriptions of H2 in-memory servers reached over TCP on localhost, then passes each
 * to RepositoryServerDoctor.canConnection and prints what it returns.
 */
package com.melvavio.cmupay.memdb.repository.support;

import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo;

import junit.framework.TestCase;

import org.junit.Before;

public class RepositoryServerDoctorTest extends TestCase {
	private RepositoryServerInfo s1;
	private RepositoryServerInfo s2;
	private RepositoryServerInfo s3;
	
	/**
	 * Overrides TestCase.setUp, so the JUnit 3 runner rebuilds both descriptions before each test
	 * method.
	 */
	@Before
	public void setUp() throws Exception {
		s1 = new RepositoryServerInfo();
		s1.setName("mem_db_2");
		s1.setDriverName("org.h2.Driver");
		s1.setUrl("jdbc:h2:tcp://localhost/mem:testdb2");
		s1.setUser("test2");
		s1.setPw("test2");
		s1.setType("MEM_DB");
		s1.setOrder(2);
		
		s2 = new RepositoryServerInfo();
		s2.setName("mem_db_3");
		s2.setDriverName("org.h2.Driver");
		s2.setUrl("jdbc:h2:tcp://localhost/mem:testdb3");
		s2.setUser("test3");
		s2.setPw("test3");
		s2.setType("MEM_DB");
		s2.setOrder(3);
	}

	/**
	 * JUnit 3 runs this method because its name starts with test.
	 */
	public void testCanConnection() {
		// The results are only printed, so the test passes whether or not servers on localhost
		// answer.
		System.out.println(RepositoryServerDoctor.canConnection(s1));
		System.out.println(RepositoryServerDoctor.canConnection(s2));
	}

}
