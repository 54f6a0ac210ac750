/*
 * Checks MemDBBusiService2 and RepositoryServer2 against the memory servers of
 * mem_server_config.xml, which are started and loaded once for the class. Tests change rows
 * directly in the file database or in one memory server and then read through customerGet. The
 * value returned shows which server answered: "route to ..." comes from memory, while "file" and
 * "file only" come from the file database.
 */
package com.melvavio.cmupay.memdb.repository.h2db;

import static com.melvavio.cmupay.memdb.FileDbListener.FILE_DB;
import static com.melvavio.cmupay.memdb.FileDbListener.MEM_DB_1;
import static com.melvavio.cmupay.memdb.FileDbListener.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.cmupay.memdb.FileDbListener;
import com.melvavio.cmupay.memdb.repository.support.RepositoryServer2;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Memory servers of mem_server_config.xml started by RepositoryServer2 and loaded by UpayMemLdr.
 */
public class MemDBBusiService2Test {

	/**
	 * MemDBBusiService2FileTest also uses this query through routeInfo; the ? is bound to the org
	 * id.
	 */
	static final String ROUTE = "select * from UPAY_CSYS_ROUTE_INFO where org_id=?";

	private static RepositoryServer2 servers;

	@BeforeClass
	public static void startServers() {
		servers = FileDbListener.startAndLoad();
	}

	/**
	 * Reads ROUTE_INFO from the first row, so an empty result fails with
	 * IndexOutOfBoundsException.
	 */
	static Object routeInfo(String orgId) {
		List rows = (List) MemDBBusiService2.getInstance().customerGet(ROUTE, new Object[] { orgId });
		return ((Map) rows.get(0)).get("ROUTE_INFO");
	}

	@Test
	public void startServersRunsEveryMemoryServer() {
		// Two memory servers are active, and mem_db_1 is the next one in line.
		assertEquals(2, servers.getActiveServers(1));
		assertEquals("mem_db_1", servers.getNextServer(1).getName());
		assertTrue(servers.getCurrentServer(1).isRun());
	}

	/** mem_file_server.xml: a file database and no memory server. */
	@Test
	public void serverListsAnswerBeforeAnySwitchAndWithFileServersOnly() {
		// A fresh RepositoryServer2 has no current server before any switch, so the result is
		// null.
		assertNull(new RepositoryServer2("mem_server_config.xml").getCurrentServer(1));
		assertEquals("file_db_1", new RepositoryServer2("mem_file_server.xml").getNextServer(2).getName());
	}

	@Test
	public void customerGetGivesMemoryRowsOfAnyServerElseLoadsFromTheFileDbAndSwitchesBack() throws Exception {
		execute(FILE_DB, "update UPAY_CSYS_ROUTE_INFO set ROUTE_INFO = 'file' where ORG_ID = '4711'");
		execute(FILE_DB, "insert into UPAY_CSYS_ROUTE_INFO (SEQ_ID, ORG_ID, ROUTE_INFO) values (9, '5000', 'file only')");
		// With 2101 deleted from mem_db_1 and changed in the file database, "route to 2101" can
		// only come from mem_db_2.
		execute(MEM_DB_1, "delete from UPAY_CSYS_ROUTE_INFO where ORG_ID = '2101'");
		execute(FILE_DB, "update UPAY_CSYS_ROUTE_INFO set ROUTE_INFO = 'file' where ORG_ID = '2101'");
		assertEquals("route to 4711", routeInfo("4711"));
		assertEquals("route to 2101", routeInfo("2101"));
		// Org 5000 exists only in the file database; the next line shows that later reads go back
		// to memory.
		assertEquals("file only", routeInfo("5000"));
		assertEquals("route to 4711", routeInfo("4711"));
	}

	/** One customerGet loads from the file database: another waits for it, then reads memory. */
	@Test
	public void aCustomerGetWaitsWhileAnotherLoadsFromTheFileDb() throws Exception {
		execute(FILE_DB, "update UPAY_CSYS_ROUTE_INFO set ROUTE_INFO = 'file' where ORG_ID = '4711'");
		// The first query blocks inside FILE_WAIT on the file database, yet the concurrent read
		// must still return the memory value, not "file".
		assertEquals("route to 4711", FileDbListener.lookUpWhileTheFileDbWaits(
				() -> MemDBBusiService2.getInstance().customerGet("select FILE_WAIT() from dual", null),
				() -> routeInfo("4711")));
	}

	@Test
	public void setDaoServiceTakesJdbcDaoServiceOnly() {
		try {
			// A null dao service is refused with IllegalArgumentException.
			MemDBBusiService2.getInstance().setDaoService(null);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
