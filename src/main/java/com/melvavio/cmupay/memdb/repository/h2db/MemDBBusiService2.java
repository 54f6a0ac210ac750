/*
 * Query front end over memory and file databases, where the integer 1 selects memory servers and 2
 * the file server. A singleton built at class load picks its first source in initDataSource.
 * changeDataSource is the switching point: it closes a connection of the old source, asks the
 * client for the next server of the requested type, and installs an H2, Spring-bean or c3p0 source
 * on the shared dao service. customerGet walks the memory servers, then queries the file server
 * and switches back to memory.
 */
package com.melvavio.cmupay.memdb.repository.h2db;

import com.melvavio.cmupay.memdb.dao.Clustble;
import com.melvavio.cmupay.memdb.dao.exception.DaoException;
import com.melvavio.cmupay.memdb.dao.service.BaseDaoService;
import com.melvavio.cmupay.memdb.dao.service.support.JdbcDaoService;
import com.melvavio.cmupay.memdb.dao.support.DataSourceFactory;
import com.melvavio.cmupay.memdb.exception.ManageException;
import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo2;
import com.melvavio.cmupay.memdb.repository.support.ServerClient2;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.web.context.ContextLoader;

public class MemDBBusiService2 implements Clustble {
	private final Log logger = LogFactory.getLog(MemDBBusiService2.class);
	private static MemDBBusiService2 service = new MemDBBusiService2();
	private BaseDaoService daoService;
	private ServerClient2 client;
	
	/**初始化的工作完成
	 */
	private MemDBBusiService2(){
		daoService = new JdbcDaoService();
		client = new ServerClient2("mem_server_config.xml","mem_query_file.xml");
		initDataSource();
	}
	public static MemDBBusiService2 getInstance(){
		return service;
	}


	/**加载自定义对象的查询，可以根据请求自定义实体
	 * @param stmtExp
	 * @param params
	 * @return
	 */
	public Object customerLoad(String stmtExp,Object[] params){
		// 2：文件数据库
		daoService.setDataSource(changeDataSource(2));
		// changeDataSource(2) both installs and returns the file source. A DaoException from the
		// query is logged and turned into a null result.
		try {
			return daoService.findByComposedQuery(stmtExp, params);
		} catch (DaoException e) {
			logger.error("无法从文件数据库中操作", e);
			return null;
		} 
	}
	
	/**
	 * Tries the current source, then switches MEM_DB server after each empty result, up to
	 * getValidServers(1) attempts; then queries the file source. May return null or an empty List.
	 * Synchronized, as it switches the one shared daoService.
	 */
	public synchronized Object customerGet(String stmtExp, Object[] params) {
		Object result = null;
		try {
			// 1：内存数据库
			for(int i=0;i<client.getValidServers(1);i++){
				// getValidServers(1) is re-read on every pass, and each empty result switches to
				// the next memory server. With 2 valid servers, the query runs on the current
				// source and then on one other.
				result = daoService.findByComposedQuery(stmtExp, params);
				if(!isEmpty(result)){
					return result; 
				}
				//失败时，则上一个用过的数据源将无用，故关闭，否则默认是被后一个动作取代
				changeDataSource(1);
			}
			
			//支持集群时，再次去尝试从文件数据库中获取数据，重新加载文件数据
			if(supportsCluster()){
				// supportsCluster is true in this class, so this branch runs whenever the memory
				// servers give nothing. The result may be null or empty, and the source is
				// switched back to memory afterwards.
				result = customerLoad(stmtExp,params);
				//当重新加载会返回数据库对象时
				daoService.setDataSource(changeDataSource(1));
			}

		} catch (DaoException e) {
			//查询失败时，重新切换数据源，重新加载对应的数据
			result = customerLoad(stmtExp,params);
			// A DaoException in the memory loop also falls back to the file query and then to a
			// memory source; other exception types propagate.
			daoService.setDataSource(changeDataSource(1));
		}

		if (isEmpty(result)) {
			System.out.println("记录不存在");
		}
		// Returns the raw result, which may be a non-empty List, another object, an empty List or
		// null; emptiness is only printed.
		return result;
	}
	
	/**
	 * Null and empty lists count as empty; any other object, including a non-List result, counts
	 * as found.
	 */
	private boolean isEmpty(Object queryResult){
		if (queryResult instanceof List){
			return ((List)queryResult).isEmpty();
		}
		if (queryResult == null){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean supportsCluster() {
		return true;
	}
	public void setDaoService(BaseDaoService daoService){
		// Rejects any dao service that is not a JdbcDaoService, null included, since instanceof is
		// false for null.
		if ( !(daoService instanceof JdbcDaoService)){
			throw new IllegalArgumentException("只支持H2DB的内存数据库实现");
		}
		this.daoService = daoService;
	}
	public void initDataSource(){
		// Prefers a memory server and falls back to the file server. With neither available,
		// building the singleton fails with ManageException.
		RepositoryServerInfo2 nextServer = client.getNextServer(1);
		if (nextServer == null) {
			nextServer = client.getNextServer(2);
		}
		
		if (nextServer == null) {
			throw new ManageException("未发现存在的可用服务器");
		}

		if ("MEM_DB".equals(nextServer.getType())){
			
			JdbcDataSource ds = new JdbcDataSource();
			ds.setURL(nextServer.getUrl());
			ds.setUser(nextServer.getUser());
			ds.setPassword(nextServer.getPw());
			daoService.setDataSource(ds);
		}else{
			try {
				// A url starting with ds names a Spring bean after the colon: for ds:fileDs, the
				// bean fileDs is fetched from the current web application context.
				if (nextServer.getUrl().startsWith("ds")) {
					//TODO 此处代码耦合性较高，需要后期改造 
					DataSource ds = (DataSource) ContextLoader
							.getCurrentWebApplicationContext().getBean(
									nextServer.getUrl().split(":")[1]);
					daoService.setDataSource(ds);
				} else {
					// Unlike changeDataSource, this path builds its own c3p0 pool rather than
					// going through DataSourceFactory.
					ComboPooledDataSource ds = new ComboPooledDataSource();

					ds.setJdbcUrl(nextServer.getUrl());
					ds.setDriverClass(nextServer.getDriverName());
					ds.setUser(nextServer.getUser());
					ds.setPassword(nextServer.getPw());
					daoService.setDataSource(ds);
				}
			} catch (PropertyVetoException e) {

				throw new ManageException("构造数据源出现异常");
			}
		}
	}
	
	@Override
	public DataSource changeDataSource(int datasourceType) {
		
		//使用JDBC规范最佳使用原则去close数据源关联的连接对象
		// 探测方式：获取当前数据源，后面关闭时即使为null，也不会有异常抛出？则需要先得到其连接
		DataSource  oldDS = daoService.getDataSource();
		// Before switching, a connection is obtained from the old H2 or c3p0 source and closed,
		// and other source types are left untouched. A SQLException aborts the switch with
		// ManageException.
		if (oldDS != null){
			try {
				if (oldDS instanceof JdbcDataSource){
					((JdbcDataSource)oldDS).getPooledConnection().close();
				}else if (oldDS instanceof ComboPooledDataSource){
					((ComboPooledDataSource)oldDS).getConnection().close();
				}
				//释放其他类型的数据源，添加对应的代码即可
			} catch (SQLException e) {
				throw new ManageException("无法关闭数据源打开的连接");
			}
		}
		
		RepositoryServerInfo2 nextServer = client.getNextServer(datasourceType);

		
		// With no server of the requested type, the old source stays on the dao service and the
		// caller receives null.
		if (nextServer ==null){
			logger.debug("无法获取指定类型的数据库 ["+datasourceType+"]");
			return null;
		}
		
		if("MEM_DB".equals(nextServer.getType())){
			JdbcDataSource ds = new JdbcDataSource();
			ds.setURL(nextServer.getUrl());
			ds.setUser(nextServer.getUser());
			ds.setPassword(nextServer.getPw());
			daoService.setDataSource(ds);
			
			return ds;
		}else{
			
			// getUrl方式，不是字面上的url，而是数据源在在spring中的beanId，这里用统一的方式，避免starts方式不一致
			if (nextServer.getUrl().startsWith("ds")){
				//TODO 此处代码耦合性较高，且与配置方式有关，后期需要改造 
				DataSource ds = (DataSource)ContextLoader.getCurrentWebApplicationContext().getBean(nextServer.getUrl().split(":")[1]);
				
				daoService.setDataSource(ds);
				return ds;
			}else{
				//可供切换数据源采用，可以优化
				Map<String,String> params = new HashMap<String, String>();
				// These settings matter only on the factory's first call. After that,
				// DataSourceFactory returns its cached source, so every later non-bean file switch
				// reuses the same pool.
				params.put("url", nextServer.getUrl());
				params.put("driver", nextServer.getDriverName());
				params.put("user", nextServer.getUser());
				params.put("pwd", nextServer.getPw());
				DataSource ds = DataSourceFactory.getDataSource(params);
				daoService.setDataSource(ds);
				return ds;
			}
		}


	}

}
