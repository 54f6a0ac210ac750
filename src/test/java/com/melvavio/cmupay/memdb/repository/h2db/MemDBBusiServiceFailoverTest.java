/*
 * Checks how UpayMemCache lookups move across the servers of mem_server_config.xml. They go to the
 * next memory server when the current one lacks the row, to the file database when no memory
 * server has it, and back to memory afterwards. Each test edits rows so that the returned value
 * shows which server answered. A java.util.logging handler counts NoActionHandler's warnings, and
 * c3p0's registry shows whether the file database pool was closed.
 */
package com.melvavio.cmupay.memdb.repository.h2db;

import static com.melvavio.cmupay.memdb.FileDbListener.FILE_DB;
import static com.melvavio.cmupay.memdb.FileDbListener.MEM_DB_1;
import static com.melvavio.cmupay.memdb.FileDbListener.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvavio.cmupay.memdb.FileDbListener;
import com.melvavio.cmupay.memdb.UpayMemCache;
import com.melvavio.cmupay.memdb.repository.handler.NoActionHandler;
import com.mchange.v2.c3p0.C3P0Registry;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Servers of mem_server_config.xml: mem_db_1, mem_db_2, then the file database.
 */
public class MemDBBusiServiceFailoverTest {

	@BeforeClass
	public static void startServers() {
		FileDbListener.startAndLoad();
	}

	@Test
	public void theNextMemoryServerAnswersWhenTheCurrentLacksTheRow() throws Exception {
		// Removing 2101 from mem_db_1 and changing it in the file database leaves mem_db_2 as the
		// only source of "route to 2101".
		execute(MEM_DB_1, "delete from UPAY_CSYS_ROUTE_INFO where ORG_ID = '2101'");
		execute(FILE_DB, "update UPAY_CSYS_ROUTE_INFO set ROUTE_INFO = 'file' where ORG_ID = '2101'");
		assertEquals("route to 2101", UpayMemCache.getRouteInfo("2101", "ROUTE_INFO"));
	}

	@Test
	public void theFileDbAnswersWhenNoMemoryServerHasTheRowThenMemoryAgain() throws Exception {
		final List<String> warnings = new ArrayList<String>();
		// The handler captures NoActionHandler's messages so the single fallback to the file
		// database can be counted.
		Logger.getLogger(NoActionHandler.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		// STATUS and IS_HISTORY are set here to make the row a live one for getRouteInfo, which
		// gives null for a stopped route.
		execute(FILE_DB, "insert into UPAY_CSYS_ROUTE_INFO (SEQ_ID, ORG_ID, ROUTE_INFO, STATUS, IS_HISTORY) values (9, '5000', 'file only', '00', '00')");
		execute(FILE_DB, "update UPAY_CSYS_ROUTE_INFO set ROUTE_INFO = 'file' where ORG_ID = '4711'");

		assertEquals("file only", UpayMemCache.getRouteInfo("5000", "ROUTE_INFO"));
		// Exactly one warning is expected for the one lookup served by the file database.
		assertEquals(1, warnings.size());
		// In the file database 4711 now reads "file", so this answer shows that lookups are back
		// on memory.
		assertEquals("route to 4711", UpayMemCache.getRouteInfo("4711", "ROUTE_INFO"));
		// the file database's pool is closed on the switch back
		assertEquals(0, C3P0Registry.getNumPooledDataSources());
	}

	/** The file database serves one look-up: another waits for it, then reads memory. */
	@Test
	public void aLookUpWaitsWhileAnotherIsServedByTheFileDb() throws Exception {
		execute(FILE_DB, "update UPAY_CSYS_ROUTE_INFO set ROUTE_INFO = 'file' where ORG_ID = '4711'");
		// The blocked query holds the file database, and the concurrent lookup must still read the
		// memory value.
		assertEquals("route to 4711", FileDbListener.lookUpWhileTheFileDbWaits(
				() -> UpayMemCache.get("select FILE_WAIT() from dual"),
				() -> UpayMemCache.getRouteInfo("4711", "ROUTE_INFO")));
	}

	@Test
	public void lookUpsGoBackToMemoryAfterAQueryFailsOnEveryServer() {
		// A query that fails on every server gives null, and the next lookup still answers from
		// memory.
		assertNull(UpayMemCache.get("select * from UPAY_NO_SUCH_TABLE"));
		assertEquals(2, UpayMemCache.get("select * from UPAY_CLUST_TABLE").size());
	}
}
