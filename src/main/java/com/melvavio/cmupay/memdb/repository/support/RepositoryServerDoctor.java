/*
 * Tests whether a registered server answers: it loads the server's JDBC driver, connects with its
 * url, user and password, and runs a count query on INFORMATION_SCHEMA.CATALOGS. FILE_DB entries
 * pass without any connection.
 */
package com.melvavio.cmupay.memdb.repository.support;

import com.melvavio.cmupay.memdb.dao.support.JdbcUtils;
import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *测试内存数据库是否可用
 * */
public class RepositoryServerDoctor {
	private static final Log logger = LogFactory.getLog(RepositoryServerDoctor.class);

	public static boolean canConnection(RepositoryServerInfo server) {
		// server and its type must be non-null, because this check runs before the try block and
		// an exception here is not caught.
		if(server.getType().equals("FILE_DB")){
			return true;
		}
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			String url = server.getUrl();
			Class.forName(server.getDriverName());
			con = DriverManager.getConnection(url, server.getUser(), server.getPw());
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT count(*) FROM INFORMATION_SCHEMA.CATALOGS");
			// Success needs the query to return a row; any failure, from a missing driver class to
			// a refused connection, is logged and yields false.
			if (rs.next()) {
				result = true;
			}
		} catch (Exception e) {
			logger.error("test connecting error。[name=" + server.getName() + ",url=" + server.getUrl() + "]");
			logger.error("", e);
		} finally {
			// Closed in the reverse order of opening, whether or not the test succeeded.
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(stmt);
			JdbcUtils.closeConnection(con);
		}

		return result;
	}
}
