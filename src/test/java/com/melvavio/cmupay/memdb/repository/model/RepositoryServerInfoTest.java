/*
 * Tests for RepositoryServerInfo that check its ordering and its reload of tables into in-memory
 * H2 databases. setUp builds two configured instances whose order values are compared. The server
 * helper builds H2-backed instances with an init file already parsed. The reload tests then read
 * the target database back through FileDbListener.query and check the rows it holds.
 */
package com.melvavio.cmupay.memdb.repository.model;

import com.melvavio.cmupay.memdb.FileDbListener;

import java.util.Arrays;
import java.util.Map;

import junit.framework.TestCase;

import org.junit.Before;

public class RepositoryServerInfoTest extends TestCase {

    private RepositoryServerInfo serverInfo;

    private RepositoryServerInfo s3;

    /**
     * TestCase calls setUp by name before each test; the annotation only matters under a JUnit 4
     * runner.
     */
    @Before
    public void setUp() throws Exception {
        serverInfo = new RepositoryServerInfo();
        serverInfo.setName("mem_db_1");
        serverInfo.setDriverName("org.h2.Driver");
        serverInfo.setUrl("jdbc:h2:tcp://localhost/mem:testdb1");
        serverInfo.setUser("test1");
        serverInfo.setPw("test1");
        serverInfo.setType(RepositoryServerInfo.MEM_DB);
        serverInfo.setOrder(1);

        s3 = new RepositoryServerInfo();
        s3.setName("file_db_1");
        s3.setDriverName("oracle.jdbc.driver.OracleDriver");
        s3.setUrl("jdbc:oracle:thin:@192.168.89.120:1521:NSDTEST");
        s3.setUser("sample_user");
        s3.setPw("<password>");
        s3.setType(RepositoryServerInfo.FILE_DB);
        // Orders 1 and 3 make serverInfo sort before s3 under compareTo.
        s3.setOrder(3);
    }

    public void testCompareTo() {
        assertTrue(serverInfo.compareTo(s3) < 0);
    }

    /** mem_init_dml.xml: UPAY_CLUST_TABLE and UPAY_BIN_TABLE, each with an insert of its own. */
    private RepositoryServerInfo server(String url) {
        RepositoryServerInfo server = new RepositoryServerInfo();
        server.setDriverName("org.h2.Driver");
        server.setUrl(url);
        server.setUser("sa");
        server.setPw("");
        server.setInitTable(Arrays.asList("mem_init_dml.xml"));
        // Each call returns a fresh instance with its init files already parsed, so a test can
        // pass it straight to reload.
        server.parseFiles();
        return server;
    }

    public void testReloadOfTheInsertTableRunsItsOwnInsertsOnly() {
        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after its last connection
        // closes, so the rows written by reload remain visible to the later query.
        RepositoryServerInfo mem = server("jdbc:h2:mem:clust;DB_CLOSE_DELAY=-1");
        // The second argument is null here, and the test expects exactly one row afterwards.
        mem.reload("UPAY_CLUST_TABLE", null);
        assertEquals(1, FileDbListener.query(mem.getUrl(), "select * from UPAY_CLUST_TABLE").size());
    }

    public void testBinaryValuesAreCopiedAsTheirBytes() throws Exception {
        // The source table is created and filled in FILE_DB first; server(FILE_DB) is then passed
        // to reload as the second argument.
        FileDbListener.execute(FileDbListener.FILE_DB, "create table UPAY_BIN_TABLE (ID VARCHAR2(8), B BLOB)");
        FileDbListener.execute(FileDbListener.FILE_DB, "insert into UPAY_BIN_TABLE values ('1', X'00ff10')");
        RepositoryServerInfo mem = server("jdbc:h2:mem:bin;DB_CLOSE_DELAY=-1");
        mem.reload("UPAY_BIN_TABLE", server(FileDbListener.FILE_DB));
        // Comparing RAWTOHEX output checks the copied bytes themselves; query yields row maps
        // keyed by the column alias H.
        assertEquals("00ff10", ((Map) FileDbListener.query(mem.getUrl(), "select RAWTOHEX(B) H from UPAY_BIN_TABLE").get(0)).get("H"));
    }
}
