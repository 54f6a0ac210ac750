/*
 * Runs the same connection test as RepositoryServerDoctor, for RepositoryServerInfo2 entries:
 * FILE_DB passes at once, and any other type must connect and answer a count query on
 * INFORMATION_SCHEMA.CATALOGS.
 */
package com.melvavio.cmupay.memdb.repository.support;

import com.melvavio.cmupay.memdb.dao.support.JdbcUtils;
import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *测试内存数据库是否可用
 * */
public class RepositoryServerDoctor2 {
	private static final Log logger = LogFactory.getLog(RepositoryServerDoctor2.class);

	public static boolean canConnection(RepositoryServerInfo2 server) {
		if(server.getType().equals("FILE_DB")){
			return true;
		}
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String url = server.getUrl();
			Class.forName(server.getDriverName());
			con = DriverManager.getConnection(url, server.getUser(), server.getPw());
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT count(*) FROM INFORMATION_SCHEMA.CATALOGS");
			// The finally block still closes the result set, statement and connection after this
			// value is returned.
			return rs.next();
		} catch (Exception e) {
			// The whole server object is logged through its toString, and the test reports
			// failure.
			logger.error("无法进行连接测试。["+server+"]", e);
			return false;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(stmt);
			JdbcUtils.closeConnection(con);
		}
	}
}
