package com.melvavio.cmupay.memdb.repository.model;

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
}
