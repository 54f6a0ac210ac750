/*
 * Management singleton for the memory database that delegates to a ServerConsole built from two
 * XML configuration files when the class loads. start asks the console to start and initialise its
 * servers, and reLoad asks it to reload one named table. The no-argument start and the
 * one-argument reLoad pass a one-millisecond timeout.
 */
package com.melvavio.cmupay.memdb.repository.h2db;

import com.melvavio.cmupay.memdb.exception.ManageException;
import com.melvavio.cmupay.memdb.repository.Manageble;
import com.melvavio.cmupay.memdb.repository.Refleshble;
import com.melvavio.cmupay.memdb.repository.support.ServerConsole;

import java.util.concurrent.TimeUnit;

/**基于h2database的内存数据库实现
 */
public class MemDBMgrService implements Manageble,Refleshble {

	private ServerConsole console = new ServerConsole("mem_server_console.xml","mem_init_config.xml");
	/**
	 * The console field initialiser runs inside this constructor call, so the console exists
	 * before getInstance can return the instance.
	 */
	private static MemDBMgrService service = new MemDBMgrService();
	
	private MemDBMgrService(){
	}
	
	public static MemDBMgrService getInstance(){
		return service;
	}

	public void reLoad(String tableName) throws ManageException {
		reLoad( tableName, 1, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public synchronized Object reFlesh(Object memObject, long timeout,
			TimeUnit unit) throws ManageException {
		return null;
	}

	@Override
	public synchronized void reStart(long timeout, TimeUnit unit)
			throws ManageException {
		
	}

	@Override
	public synchronized void start(long timeout, TimeUnit unit)
			throws ManageException {
		console.startAndInitServers();
	}

	public synchronized void start() throws ManageException {
		start(1, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public synchronized void stop(long timeout, TimeUnit unit)
			throws ManageException {
		
	}

	@Override
	public void reLoad(String tableName, long timeout, TimeUnit unit)
			throws ManageException {
		console.reload(tableName);
	}


}
