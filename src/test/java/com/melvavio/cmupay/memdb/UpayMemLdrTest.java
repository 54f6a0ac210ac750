/*
 * Checks that UpayMemLdr copies the file database's tables into each memory server that answers,
 * and that it reloads one named table on request. It also checks that ServerConsole refuses to
 * start without a file database server. Each test compares query results at the file and memory
 * URLs taken from FileDbListener.
 */
package com.melvavio.cmupay.memdb;

import static com.melvavio.cmupay.memdb.FileDbListener.FILE_DB;
import static com.melvavio.cmupay.memdb.FileDbListener.MEM_DB_1;
import static com.melvavio.cmupay.memdb.FileDbListener.MEM_DB_2;
import static com.melvavio.cmupay.memdb.FileDbListener.execute;
import static com.melvavio.cmupay.memdb.FileDbListener.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.cmupay.memdb.exception.ManageException;
import com.melvavio.cmupay.memdb.repository.support.ServerConsole;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class UpayMemLdrTest {

	/**
	 * Lists the tables of H2's PUBLIC schema, which are used to count and walk the tables on each
	 * side.
	 */
	private static final String TABLES = "select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = 'PUBLIC'";

	@BeforeClass
	public static void startServers() {
		FileDbListener.startAndLoad();
	}

	/** mem_db_down answers nothing and is skipped; the two others get every table. */
	@Test
	public void loadCopiesEveryTableToEachAnsweringMemoryServer() {
		assertTrue(UpayMemLdr.load());
		List tables = query(FILE_DB, TABLES);
		// The file database holds thirteen tables, and the loop below compares each of them on
		// each memory server.
		assertEquals(13, tables.size());
		for (String mem : new String[] { MEM_DB_1, MEM_DB_2 }) {
			for (Object table : tables) {
				// Ordering by the first two columns makes the two row lists comparable, since list
				// equality depends on order.
				String sql = "select * from " + ((Map) table).get("TABLE_NAME") + " order by 1, 2";
				assertEquals(sql, query(FILE_DB, sql), query(mem, sql));
			}
			assertEquals(2, query(mem, "select * from UPAY_CLUST_TABLE").size());
		}
	}

	@Test
	public void reloadBringsTheFileDbChangeAndSkipsUnknownTables() throws Exception {
		execute(FILE_DB, "update UPAY_CSYS_ROUTE_INFO set ROUTE_INFO = 'moved' where ORG_ID = '4711'");
		assertTrue(UpayMemLdr.load("UPAY_CSYS_ROUTE_INFO"));
		assertEquals("moved", ((Map) query(MEM_DB_2, "select ROUTE_INFO from UPAY_CSYS_ROUTE_INFO where ORG_ID = '4711'").get(0)).get("ROUTE_INFO"));

		assertTrue(UpayMemLdr.load("UPAY_NO_SUCH_TABLE"));
		// The load with an unknown name still succeeds and leaves fourteen tables in memory, one
		// more than the file database's thirteen.
		assertEquals(14, query(MEM_DB_1, TABLES).size());
	}

	@Test
	public void loadFailsWithoutFileDbServer() {
		try {
			new ServerConsole("no_such_servers.xml", "mem_init_config.xml").startAndInitServers();
			fail();
		} catch (ManageException e) {
			// The exact message is asserted, so rewording it breaks this test.
			assertEquals("no file db server", e.getMessage());
		}
	}
}
