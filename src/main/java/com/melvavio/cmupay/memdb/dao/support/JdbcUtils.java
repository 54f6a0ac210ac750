/*
 * Closes JDBC resources quietly and shuts down the pool behind a data source. The three typed
 * close methods share one helper that skips null and logs any close failure at debug level only.
 */
package com.melvavio.cmupay.memdb.dao.support;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.h2.jdbcx.JdbcConnectionPool;

/**JDBC资源关闭工具，null与关闭时的异常均忽略
 */
public class JdbcUtils {
	private static final Log logger = LogFactory.getLog(JdbcUtils.class);

	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}

	public static void closeStatement(Statement stmt) {
		close(stmt);
	}

	public static void closeConnection(Connection con) {
		close(con);
	}

	/**
	 * The exception is swallowed so a close inside a finally block never replaces the query's own
	 * result or exception.
	 */
	private static void close(AutoCloseable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				logger.debug("close fail", e);
			}
		}
	}

	/**
	 * 关闭数据源的连接池：RepositoryServerInfo 构建的 H2 JdbcConnectionPool 或 c3p0 ComboPooledDataSource
	 */
	public static void releaseConnectionOfDS(DataSource ds) {
		// Any other DataSource type is left untouched.
		if (ds instanceof JdbcConnectionPool) {
			((JdbcConnectionPool) ds).dispose();
		} else if (ds instanceof ComboPooledDataSource) {
			((ComboPooledDataSource) ds).close();
		}
	}
}
