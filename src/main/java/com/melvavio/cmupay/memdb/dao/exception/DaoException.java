package com.melvavio.cmupay.memdb.dao.exception;

/**数据访问异常
 */
public class DaoException extends RuntimeException {

	/**
	 * Unchecked; thrown by the dao services when a query fails or has no data source.
	 */
	public DaoException(String msg){
		super(msg);
	}
	
	public DaoException(String msg,Throwable throwable){
		super(msg, throwable);
	}
	
}
