/*
 * Builds a c3p0 pooled data source from a map of connection settings and keeps it in one static
 * field that all callers share.
 */
package com.melvavio.cmupay.memdb.dao.support;

import com.melvavio.cmupay.memdb.exception.ManageException;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.util.Map;

import javax.sql.DataSource;

/**数据源工厂类，构建其他类型的DataSource，应用于非当前类似所支持的DS
 * 构建时需要保留构建信息，
 * TODO 复用机制 
 */
public class DataSourceFactory {

	public static DataSource dataSource = null;
	
	public static DataSource getDataSource(Map<String,String> sp){
		// Only the first call builds anything, reading the url, driver, user and pwd keys. Later
		// calls return the cached source whatever map they pass.
		if (dataSource == null){
			ComboPooledDataSource ds = new ComboPooledDataSource();
			try {
				ds.setJdbcUrl(sp.get("url"));
				ds.setDriverClass(sp.get("driver"));
				ds.setUser( sp.get("user"));
				ds.setPassword( sp.get("pwd") );
				dataSource = ds;
			} catch (PropertyVetoException e) {
				throw new ManageException("构造数据源出现异常",e);
			}
		}
		return dataSource;
	}
	
	
}
