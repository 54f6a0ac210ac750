/*
 * Runs read queries against a chain of data sources: the current memory server, then other memory
 * servers, then a file server. An eagerly built singleton owns one shared dao service. Every
 * switch goes through handleDataSource, which gets the next server of a type from the server
 * client, releases the old source's connections and installs the new source. customerGet sets the
 * fallback order and switches back to a memory server after any file-server query.
 */
package com.melvavio.cmupay.memdb.repository.h2db;

import com.melvavio.cmupay.memdb.dao.exception.DaoException;
import com.melvavio.cmupay.memdb.dao.service.BaseDaoService;
import com.melvavio.cmupay.memdb.dao.service.support.JdbcDaoService;
import com.melvavio.cmupay.memdb.dao.support.JdbcUtils;
import com.melvavio.cmupay.memdb.exception.EventHandleException;
import com.melvavio.cmupay.memdb.repository.handler.IHandler;
import com.melvavio.cmupay.memdb.repository.handler.NoActionHandler;
import com.melvavio.cmupay.memdb.repository.model.EventModel;
import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo;
import com.melvavio.cmupay.memdb.repository.support.ServerClient;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**基于h2database的内存数据库实现
 */
public class MemDBBusiService {
	private final Log logger = LogFactory.getLog(MemDBBusiService.class);
	private static MemDBBusiService service = new MemDBBusiService();
	private BaseDaoService daoService;
	private ServerClient client;
	private IHandler noActionHandler = new NoActionHandler();
	
	/**初始化的工作完成
	 */ 
	private MemDBBusiService(){
		daoService = new JdbcDaoService();
		client = new ServerClient("mem_server_config.xml","mem_query_file.xml");
		// Picks an initial memory server at construction. If none is found, handleDataSource only
		// logs and sets no data source here.
		handleDataSource("MEM_DB");
	}

	public static MemDBBusiService getInstance(){
		return service;
	}
	
	/**
	 * Search order: current source, each other valid MEM_DB server, then FILE_DB, then back to
	 * MEM_DB. Returns a non-empty List or null. Synchronized, as it switches the one shared
	 * daoService.
	 */
	public synchronized Object customerGet(String stmtExp, Object... params) {
		List result = null;
		try {
			result = daoService.findByComposedQuery(stmtExp, params);

			// 查询为空，在其他mem server下查找
			if (result == null || result.isEmpty()){
				// findWithAnotherMemServer returns an empty list rather than null, so the isEmpty
				// check below does not meet null from this branch.
				result = findWithAnotherMemServer(stmtExp,params);
			}
			// 查询为空，在file server下查找
			if (result.isEmpty()){
				result = findWithFileServer(stmtExp,params);
				// 切换回有效的内存服务器
				handleDataSource("MEM_DB");
			}

		} catch (Exception e) {
			logger.error("unknown exception: ["+stmtExp+"]",e);

			// Any exception, including one from the other memory servers, sends the query straight
			// to the file server. Whether that succeeds or fails, the source is then switched back
			// to MEM_DB.
			try {//有序尝试
				result = findWithFileServer(stmtExp, params);
				handleDataSource("MEM_DB");
			} catch (Exception de) {
				logger.error("switch datasource fail", de);
				// 文件服务器也失败时，同样切换回内存服务器
				handleDataSource("MEM_DB");
				return null;
			}
		}

		if (result.isEmpty()) {
			logger.error("could not find records ["+stmtExp+"]");
			return null;
		}

		return result;
	}



	private List findWithFileServer(String stmtExp, Object... params) {
		// 当前文件服务器上查询并找到数据，返回
		handleDataSource("FILE_DB");
		return daoService.findByComposedQuery(stmtExp, params);
	}
	/**在其他的内存数据库中查找
	 * @param stmtExp
	 * @param params
	 * @return
	 */
	private List findWithAnotherMemServer(String stmtExp, Object... params) {
		// 运行时有其他有效的mem server 则仍尝试在其他有效数据库上查询
		int loop = client.countValidServer("MEM_DB");
		//根据有效数量在进行查找
		for (int i=0;i< loop;i++){
			// Each pass moves to the next MEM_DB server, so with 3 valid servers up to 3 are
			// queried in turn and the first non-empty result is returned.
			handleDataSource("MEM_DB");
			RepositoryServerInfo validServer = client.getCurrentServer();
			if(validServer != null){
				List tmpResult = daoService.findByComposedQuery(stmtExp,params);
				if (!tmpResult.isEmpty()){
					return tmpResult;
				}
			}
		}
		// An empty list, not null, tells customerGet that no memory server had rows.
		return new ArrayList<Object>(1);
	}

	/**这里是如果更改了数据源应该在外面代码才能有感应
	 * @param serverType
	 */
	private synchronized void handleDataSource(String serverType) {
		RepositoryServerInfo validServer = client.getNextServer(serverType);
		
		if (validServer == null) {
			logger.error("init could not find memory db ");
			return;
		}
		//关闭当前数据源所对应的连接对象
		JdbcUtils.releaseConnectionOfDS(daoService.getDataSource());
		
		// Switching to a file server raises a warning event. A handler failure surfaces as
		// DaoException, and the new source is then not installed.
		if (validServer.getType().equals("FILE_DB")) {
			logger.warn("current using file db,please check memory db");

			EventModel event = new EventModel("warn：current using file db,please check memory db");
			try{
				noActionHandler.handlerEvent(event);
			}catch(EventHandleException e){
				throw new DaoException(e.getMessage());
			}
		}else{
			logger.info("using memory db");
		}

		// A null data source aborts with DaoException before setDataSource, so the dao service
		// keeps its old, already released source.
		validServer.createDataSourceIfRequired();
		DataSource ds = validServer.getDataSource();
		if (ds == null){
			throw new DaoException("init datasource fail ["+validServer.getDescript()+"]");
		}
		daoService.setDataSource(ds);
	}

}
