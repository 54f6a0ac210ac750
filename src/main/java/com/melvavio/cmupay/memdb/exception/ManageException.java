/*
 * Unchecked exception for management and data-source setup failures, with optional cause.
 */
package com.melvavio.cmupay.memdb.exception;

/**管理异常
 */
public class ManageException extends RuntimeException {

	public ManageException(String msg){
		super(msg);
	}
	
	public ManageException(String msg,Throwable throwable){
		super(msg, throwable);
	}
	
}
