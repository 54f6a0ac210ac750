/*
 * JUnit 3 case whose setUp builds a ServerClient from two absolute file paths; its test method is
 * empty.
 */
package com.melvavio.cmupay.memdb.repository.support;

import junit.framework.TestCase;

import org.junit.Before;

public class ServerClientTest extends TestCase {

	private ServerClient client;

	/*
	 * @see TestCase#setUp()
	 */
	@Before
	public void setUp() throws Exception {
		client = new ServerClient("c:/server_config_v1.xml",
				"c:/query_file_v1.xml");
	}

	public void test() {
	}
}
