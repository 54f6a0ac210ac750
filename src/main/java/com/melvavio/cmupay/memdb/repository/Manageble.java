package com.melvavio.cmupay.memdb.repository;

import com.melvavio.cmupay.memdb.exception.ManageException;

import java.util.concurrent.TimeUnit;

/**内存库核心管理接口，在设计时抽象了核心操作方法：
 * 启动、停止、重启以及重载数据等功能
 */
public interface Manageble {
	/**启动
	 */
	public void start(long timeout, TimeUnit unit) throws ManageException;
	
	/**停止
	 */
	public  void stop(long timeout, TimeUnit unit) throws ManageException;

	/**重启
	 */
	public void reStart(long timeout, TimeUnit unit)throws ManageException;

	/**重载数据
	 * @param tableName 指定表名方可完成加载
	 * @param timeout
	 * @param unit
	 * @throws ManageException
	 */
	public void reLoad(String tableName,long timeout, TimeUnit unit) throws ManageException ;
}
