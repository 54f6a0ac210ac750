/*
 * Extends RepositoryServer with a cache of SQL statements read from one or more classpath XML
 * files named in a comma-separated list. The superclass constructor loads the server list first,
 * and then cacheQuery reads each statement file. Statements are grouped per namespace into two
 * maps held in namespaceCache, one keyed by statement name and one by alias. A suffix on the
 * namespace key tells the two apart, and the lookup methods read only those maps. reCacheQuery
 * empties every cache and reads the given files again.
 */
package com.melvavio.cmupay.memdb.repository.support;

import com.melvavio.cmupay.memdb.repository.model.QueryStatement;
import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ServerClient extends RepositoryServer{

	/**区分namespace的后缀：queryByName的后缀*/
	public static final String NAMESPACE_NAME_SUFFIX = "_NAME";
	/**区分namespace的后缀：queryByAlias的后缀*/
	public static final String NAMESPACE_ALIAS_SUFFIX = "_ALIAS";

	/**
	 * This private logger hides the public one inherited from RepositoryServer, so this class's
	 * messages log under ServerClient.
	 */
	private final Log logger = LogFactory.getLog(ServerClient.class);

	/** insert update delete select语句的配置文件*/
	private String stmtConfigFiles;
	
	/**是否预编译语句*/
	private boolean eagerBuild = false;

	/**查询语句的缓存（根据namespac）*/
	private Map<String, Map<String, QueryStatement>> namespaceCache = new HashMap<String, Map<String, QueryStatement>>();

	/**查询语句的缓存
	 * private Map<QueryStatementName,QueryStatement>
	 * */
	private  Map<String, QueryStatement> cacheByName = new HashMap<String, QueryStatement>();

	/**
	 *查询语句的缓存
	 * private Map<QueryStatementAlias,QueryStatement>
	 * */
	private  Map<String, QueryStatement> cacheByAlias = new HashMap<String, QueryStatement>();

	/**
	 * 构造ServerClient对象
	 * 
	 * @param serverFile RepositoryServer的配置文件
	 * @param queryFile insert update语句的配置文件
	 * */
	public ServerClient(String serverFile, String queryFile) {
		// Passes false for eagerBuildSql, so buildSql is not called.
		this(serverFile, queryFile, false);
	}
	
	/**
	 * 构造ServerClient对象
	 * 
	 * @param serverFile RepositoryServer的配置文件
	 * @param queryFile insert update语句的配置文件
	 * */
	public ServerClient(String serverFile, String queryFile, boolean eagerBuildSql) {
		// super must run first, so the server list is loaded and sorted before any statement file
		// is read.
		super(serverFile);
		this.stmtConfigFiles = queryFile;
		this.eagerBuild = eagerBuildSql;
		this.cacheQuery();
	}
	
	/**
	 *重新读取insert update语句的配置文件到缓存
	 * */
	public void reCacheQuery(String queryFile) {
		this.stmtConfigFiles = queryFile;
		// All three maps are emptied before reloading, so statements found only in the old files
		// do not linger beside the new ones.
		this.namespaceCache.clear();
		this.cacheByName.clear();
		this.cacheByAlias.clear();
		this.cacheQuery();
	}

	/**
	 *根据语句名称得到sql语句（insert update语句）
	 * 
	 * @param namespace 命名空间
	 * @param stmtName 语句名称
	 * @return sql语句
	 * */
	public String getQueryExpByName(String namespace, String stmtName) {
		// Example: namespace "order" with stmtName "insert" reads the namespaceCache key
		// "order_NAME" and then its entry "insert". An unknown namespace or name makes a get
		// return null, and the chained call then throws NullPointerException.
		Map<String, QueryStatement> mapNamespace = this.namespaceCache.get(namespace + NAMESPACE_NAME_SUFFIX);
		QueryStatement statement = mapNamespace.get(stmtName);
		return statement.getSql();
	}

	/**
	 *根据语句别名得到sql语句（select语句）
	 * 
	 * @param namespace 命名空间
	 * @param stmtAlias 语句别名
	 * @return sql语句
	 * */
	public String getQueryExpByAlias(String namespace, String stmtAlias) {
		// Uses the _ALIAS key for the same namespace, and fails the same way on an unknown
		// namespace or alias.
		Map<String, QueryStatement> mapNamespace = this.namespaceCache.get(namespace + NAMESPACE_ALIAS_SUFFIX);
		QueryStatement statement = mapNamespace.get(stmtAlias);
		return statement.getSql();
	}

	/**
	 *创建insert update语句的缓存 
	 * */
	private void cacheQuery() {
		// Names are split on commas without trimming, so "a.xml, b.xml" looks for " b.xml" with a
		// leading space. Files load in list order, and a later file adds to the namespaces of
		// earlier ones.
		String[] files = stmtConfigFiles.split(",");
		for(int i=0; i<files.length; i++){
			// Each file has its own try block, so a broken file is logged and the remaining files
			// still load.
			this.buildQueryStatement(files[i]);
		}
		
		// 预编译insert update语句
		if (this.eagerBuild) {
			this.buildSql();
		}
	}

	/**
	 *预留的预编译查询语句入口，当前为空实现
	 * */
	private void buildSql() {
	}

	private void buildQueryStatement(String queryFile){
		ClassLoader classLoader = RepositoryServerInfo.class.getClassLoader();
		InputStream inputStream = classLoader.getResourceAsStream(queryFile);
		SAXReader saxReader = new SAXReader();
		try {
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxReader.read(inputStream);
			String sqlsXpath = "//memdb/sqls";
			List listSqls = doc.selectNodes(sqlsXpath);
			Iterator iterSqls = listSqls.iterator();
			while (iterSqls.hasNext()) {
				Element eleSqls = (Element) iterSqls.next();
				String namespace = eleSqls.attributeValue("namespace");
				// 每个namespace一组缓存：同一namespace再次出现时接着用它已有的那组
				Map<String, QueryStatement> namespaceByName = namespaceCache.getOrDefault(namespace + NAMESPACE_NAME_SUFFIX, new HashMap<String, QueryStatement>());
				Map<String, QueryStatement> namespaceByAlias = namespaceCache.getOrDefault(namespace + NAMESPACE_ALIAS_SUFFIX, new HashMap<String, QueryStatement>());
				List listQuery = eleSqls.selectNodes("./query");
				Iterator iterQuery = listQuery.iterator();
				while (iterQuery.hasNext()) {
					Element eleQuery = (Element) iterQuery.next();
					String queryName = eleQuery.attributeValue("name");
					// A query with no alias attribute is stored under a null key, which HashMap
					// allows, so a second such query in the same namespace replaces the first.
					String queryAlias = eleQuery.attributeValue("alias");
					QueryStatement statement = new QueryStatement();
					statement.setNamespace(namespace);
					statement.setName(queryName);
					statement.setAlias(queryAlias);
					statement.setStatement(eleQuery.getTextTrim());

					// cacheByName and cacheByAlias are single maps shared by every namespace and
					// file, so there a later statement replaces an earlier one of the same name or
					// alias; the namespace's own maps, which the lookups read, keep each apart.
					cacheByName.put(queryName, statement);
					cacheByAlias.put(queryAlias, statement);
					namespaceByName.put(queryName, statement);
					namespaceByAlias.put(queryAlias, statement);
				}

				// Putting the maps back is what registers a namespace seen for the first time; for
				// a known namespace it stores the same maps again.
				namespaceCache.put(namespace + NAMESPACE_NAME_SUFFIX, namespaceByName);
				namespaceCache.put(namespace + NAMESPACE_ALIAS_SUFFIX, namespaceByAlias);
			}
		} catch (Exception e) {
			logger.error("load sql error ", e);
		}
	}
}
