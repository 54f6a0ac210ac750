/*
 * Checks that ServerClient and ServerClient2 find SQL from a query file by namespace together with
 * a statement name or alias, and that reCacheQuery reads statements again. Pointing reCacheQuery
 * at a missing file leaves nothing to find, so a lookup then throws NullPointerException. Pointing
 * it back at the real file restores the same SQL.
 */
package com.melvavio.cmupay.memdb.repository.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * mem_query_file.xml: namespace "route", statement "queryRouteInfo" alias "routeInfo".
 */
public class NamedStatementTest {

	@Test
	public void serverClientGivesStatementsByNameAndAliasAndReadsThemAgain() {
		ServerClient client = new ServerClient("mem_server_config.xml", "mem_query_file.xml");
		String sql = client.getQueryExpByName("route", "queryRouteInfo");
		assertTrue(sql.startsWith("select * from UPAY_CSYS_ROUTE_INFO"));
		// The name and the alias resolve to the same statement text.
		assertEquals(sql, client.getQueryExpByAlias("route", "routeInfo"));

		client.reCacheQuery("no_such_query_file.xml");
		// Only a NullPointerException lets this pass; a returned statement would mean the missing
		// file left the old cache in place.
		try {
			client.getQueryExpByName("route", "queryRouteInfo");
			fail();
		} catch (NullPointerException e) {
		}
		client.reCacheQuery("mem_query_file.xml");
		assertEquals(sql, client.getQueryExpByAlias("route", "routeInfo"));
	}

	@Test
	public void serverClient2GivesStatementsByNameAndAliasAndReadsThemAgain() {
		ServerClient2 client = new ServerClient2("mem_server_config.xml", "mem_query_file.xml");
		String sql = client.getQueryExpByName("route", "queryRouteInfo");
		assertTrue(sql.startsWith("select * from UPAY_CSYS_ROUTE_INFO"));
		assertEquals(sql, client.getQueryExpByAlias("route", "routeInfo"));

		client.reCacheQuery("no_such_query_file.xml");
		try {
			// This client is probed through the alias while the first was probed through the name,
			// so both lookup paths are shown to lose their statements.
			client.getQueryExpByAlias("route", "routeInfo");
			fail();
		} catch (NullPointerException e) {
		}
		client.reCacheQuery("mem_query_file.xml");
		assertEquals(sql, client.getQueryExpByName("route", "queryRouteInfo"));
	}

	/** mem_query_two.xml: namespaces "route" and "code" each hold a statement byOrg, alias org. */
	@Test
	public void eachNamespaceGivesItsOwnStatementOfAName() {
		ServerClient client = new ServerClient("mem_server_config.xml", "mem_query_two.xml");
		// The name byOrg gives a different statement in each namespace, so the namespace is part
		// of the lookup key.
		assertTrue(client.getQueryExpByName("route", "byOrg").contains("UPAY_CSYS_ROUTE_INFO"));
		assertTrue(client.getQueryExpByAlias("code", "org").contains("UPAY_CSYS_ORG_CODE"));
		ServerClient2 client2 = new ServerClient2("mem_server_config.xml", "mem_query_two.xml");
		assertTrue(client2.getQueryExpByName("route", "byOrg").contains("UPAY_CSYS_ROUTE_INFO"));
		assertTrue(client2.getQueryExpByAlias("code", "org").contains("UPAY_CSYS_ORG_CODE"));
	}
}
