package com.melvavio.cmupay.memdb.repository;

import com.melvavio.cmupay.memdb.exception.ManageException;

import java.util.concurrent.TimeUnit;

/**
 * Callers must accept null: MemDBMgrService returns null for every object.
 */
public interface Refleshble {
	/**重新利用
	 * @param memObject 
	 * @param timeout
	 * @param unit
	 * @return 返回执行的结果
	 * @throws ManageException
	 */
	public Object reFlesh(Object memObject,long timeout, TimeUnit unit) throws ManageException ;
}
