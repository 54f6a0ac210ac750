package com.melvavio.cmupay.memdb.dao.service;

import com.melvavio.cmupay.memdb.dao.exception.DaoException;

import java.util.List;

import javax.sql.DataSource;

/**规定在内存数据库中的基础方法
 */
public interface BaseDaoService {
	/** 首记录下标 */
	public static final int FIRST_RECORD_INDEX = 0;
	
	/**
	 * 设置数据源
	 * @param dataSource
	 */
	void setDataSource(DataSource dataSource);
	
	/**
	 * 获取当前的datasource
	 */
	DataSource getDataSource();
	/**
	 * 根据条件检索实体集合
	 * 
	 * @param stmtExp
	 * @param params
	 * @return
	 */
	List findByComposedQuery(String stmtExp, Object ... params)throws DaoException;

}
