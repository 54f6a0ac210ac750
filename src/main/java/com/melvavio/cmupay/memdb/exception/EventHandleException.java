/*
 * Unchecked exception for event-handling failures, carrying a message and optionally a cause.
 */
package com.melvavio.cmupay.memdb.exception;

/**事件处理异常
 * TODO 无非就是事件参数校验，
 * 或者事件的执行失败，
 * 或者事件之无法下发给执行handle，待细化
 */
public class EventHandleException extends RuntimeException {

	public EventHandleException(String msg){
		super(msg);
	}
	
	public EventHandleException(String msg,Throwable throwable){
		super(msg, throwable);
	}
	
}
