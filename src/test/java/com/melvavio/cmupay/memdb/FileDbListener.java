package com.melvavio.cmupay.memdb;

import static org.junit.Assert.assertTrue;

import com.melvavio.cmupay.memdb.dao.service.support.JdbcDaoService;
import com.melvavio.cmupay.memdb.repository.support.RepositoryServer2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener (one test JVM a class): builds the file database stand-in from
 * stubs/filedb.sql at the FILE_DB url of the test server files before any test runs.
 */
public class FileDbListener extends RunListener {

	public static final String FILE_DB = "jdbc:h2:mem:filedb;MODE=Oracle;DB_CLOSE_DELAY=-1";
	public static final String MEM_DB_1 = "jdbc:h2:mem:memdb1";
	public static final String MEM_DB_2 = "jdbc:h2:mem:memdb2";

	private static final CountDownLatch IN_FILE_DB = new CountDownLatch(1);
	private static final CountDownLatch RELEASE = new CountDownLatch(1);

	@Override
	public void testRunStarted(Description description) throws Exception {
		RunScript.execute(FILE_DB, "sa", "", "stubs/filedb.sql", null, false);
	}

	/** Starts the memory servers of mem_server_config.xml and loads them as UpayMemLdr does. */
	public static RepositoryServer2 startAndLoad() {
		RepositoryServer2 servers = new RepositoryServer2("mem_server_config.xml");
		servers.startServers();
		assertTrue(UpayMemLdr.load());
		return servers;
	}

	public static List query(String url, String sql) {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(url);
		ds.setUser("sa");
		JdbcDaoService dao = new JdbcDaoService();
		dao.setDataSource(ds);
		return dao.findByComposedQuery(sql);
	}

	public static void execute(String url, String sql) throws SQLException {
		Connection con = DriverManager.getConnection(url, "sa", "");
		try {
			con.createStatement().execute(sql);
		} finally {
			con.close();
		}
	}

	/** FILE_WAIT() of the file database: waits there until lookUpWhileTheFileDbWaits lets it go. */
	public static int fileWait() throws InterruptedException {
		IN_FILE_DB.countDown();
		RELEASE.await();
		return 1;
	}

	/**
	 * Runs fileQuery, which calls FILE_WAIT(), in a thread of its own; while it waits in the file
	 * database, runs lookUp in another thread, and gives lookUp's answer.
	 */
	public static Object lookUpWhileTheFileDbWaits(Runnable fileQuery, Callable<Object> lookUp) throws Exception {
		execute(FILE_DB, "CREATE ALIAS IF NOT EXISTS FILE_WAIT FOR \"" + FileDbListener.class.getName() + ".fileWait\"");
		Thread waiting = new Thread(fileQuery);
		waiting.start();
		IN_FILE_DB.await();
		FutureTask<Object> task = new FutureTask<Object>(lookUp);
		new Thread(task).start();
		Thread.sleep(500);
		RELEASE.countDown();
		waiting.join();
		return task.get();
	}
}
