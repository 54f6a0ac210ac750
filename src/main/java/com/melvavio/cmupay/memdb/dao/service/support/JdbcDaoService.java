/*
 * Runs one parameterised SQL query against the DataSource given to setDataSource and returns its
 * rows as a list of maps from column label to JDBC value. Each call opens its own connection,
 * statement and result set and closes all three before returning or throwing.
 */
package com.melvavio.cmupay.memdb.dao.service.support;

import com.melvavio.cmupay.memdb.dao.exception.DaoException;
import com.melvavio.cmupay.memdb.dao.service.BaseDaoService;
import com.melvavio.cmupay.memdb.dao.support.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**基于JDBC的dao服务：每行一个Map（列名->JDBC值）
 */
public class JdbcDaoService implements BaseDaoService {

	private DataSource dataSource;

	@Override
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Params are bound in order; any failure, a missing data source included, is a DaoException.
	 */
	@Override
	public List findByComposedQuery(String stmtExp, Object... params) throws DaoException {
		// Checked before any JDBC work so the DaoException says no data source rather than query
		// fail.
		if (dataSource == null) {
			throw new DaoException("no data source [" + stmtExp + "]");
		}
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = dataSource.getConnection();
			stmt = con.prepareStatement(stmtExp);
			// JDBC parameters are 1-based, so params[0] binds to the first ?; a null params array
			// binds nothing.
			for (int i = 0; params != null && i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int col = 1; col <= meta.getColumnCount(); col++) {
					// getColumnLabel gives a select's alias where one is set; a later column with
					// the same label overwrites the earlier one in the row map.
					row.put(meta.getColumnLabel(col), rs.getObject(col));
				}
				result.add(row);
			}
			return result;
		} catch (Exception e) {
			// Every exception, SQLException or runtime, is wrapped so callers see only the
			// unchecked DaoException.
			throw new DaoException("query fail [" + stmtExp + "]", e);
		} finally {
			// The resources are closed in reverse order of opening, and each close accepts null,
			// so a failure before a resource existed still runs all three.
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(stmt);
			JdbcUtils.closeConnection(con);
		}
	}
}
