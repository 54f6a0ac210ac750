/*
 * Loads named SQL query statements from one or more comma-separated XML resources into in-memory
 * maps and returns their SQL text by namespace plus name or alias. The constructor and
 * reCacheQuery both fill the caches through cacheQuery, which parses each file in order with
 * buildQueryStatement. Each namespace gets two maps in namespaceCache, stored under the namespace
 * followed by a suffix; for namespace "pay" these are "pay_NAME" and "pay_ALIAS". Lookups only
 * read these maps, so they see whatever the last load left.
 */
package com.melvavio.cmupay.memdb.repository.support;

import com.melvavio.cmupay.memdb.repository.model.QueryStatement;
import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo2;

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

public class ServerClient2 extends RepositoryServer2 {
	/**
	 * Key suffixes that keep a namespace's by-name and by-alias maps apart inside namespaceCache.
	 */
	public static final String NAMESPACE_NAME_SUFFIX = "_NAME";
	public static final String NAMESPACE_ALIAS_SUFFIX = "_ALIAS";

	private final Log logger = LogFactory.getLog(ServerClient.class);
	private String stmtConfigFiles;
	private boolean eagerBuild = false;
	/**
	 * Every namespace key has a map of its own; the two maps below hold the statements of all
	 * files and namespaces.
	 */
	private Map<String, Map<String, QueryStatement>> namespaceCache;
	/**
	 * Keyed by name alone across all namespaces, so a name loaded later replaces an equal one from
	 * any earlier namespace.
	 */
	private Map<String, QueryStatement> cacheByName;
	private Map<String, QueryStatement> cacheByAlias;

	public ServerClient2(String serverFile, String queryFile) {
		this(serverFile, queryFile, false);
	}

	public ServerClient2(String serverFile, String queryFile,
			boolean eagerBuildSql) {
		// The maps are created before cacheQuery runs. It also reads stmtConfigFiles and
		// eagerBuild, so those must be assigned first.
		super(serverFile);
		namespaceCache = new HashMap<String, Map<String, QueryStatement>>();
		cacheByName = new HashMap<String, QueryStatement>();
		cacheByAlias = new HashMap<String, QueryStatement>();

		stmtConfigFiles = queryFile;
		eagerBuild = eagerBuildSql;
		cacheQuery();
	}

	public void reCacheQuery(String queryFile) {
		stmtConfigFiles = queryFile;
		// All three maps are emptied so entries from the previous files cannot survive the
		// rebuild.
		namespaceCache.clear();
		cacheByName.clear();
		cacheByAlias.clear();
		cacheQuery();
	}

	// get sql statement by name
	public String getQueryExpByName(String namespace, String stmtName) {
		// An unknown namespace makes this get return null, and an unknown name makes statement
		// null; either way the next call throws NullPointerException.
		Map<String, QueryStatement> mapNamespace = namespaceCache.get(namespace + NAMESPACE_NAME_SUFFIX);
		QueryStatement statement = mapNamespace.get(stmtName);
		return statement.getSql();
	}

	// get sql statement by alias
	public String getQueryExpByAlias(String namespace, String stmtAlias) {
		Map<String, QueryStatement> mapNamespace = namespaceCache.get(namespace + NAMESPACE_ALIAS_SUFFIX);
		QueryStatement statement = mapNamespace.get(stmtAlias);
		return statement.getSql();
	}

	// cache sql statement from config
	private void cacheQuery() {
		// The split does not trim, so "a.xml, b.xml" yields the resource " b.xml" with a leading
		// space. Files load left to right, so later files win on equal names.
		String[] files = stmtConfigFiles.split(",");
		for (int i = 0; i < files.length; i++) {
			buildQueryStatement(files[i]);
		}

		if (eagerBuild)
			buildSql();
	}

	// build sql
	private void buildSql() {

	}

	// cache query statement
	private void buildQueryStatement(String queryFile) {
		ClassLoader classLoader = RepositoryServerInfo2.class.getClassLoader();
		InputStream inputStream = classLoader.getResourceAsStream(queryFile);
		SAXReader saxReader = new SAXReader();
		try {
			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Any exception here or below is caught at the end and logged. Statements already put
			// stay cached, and the rest of that file is skipped.
			Document doc = saxReader.read(inputStream);
			// Matches sqls elements that are direct children of a memdb element anywhere in the
			// document.
			String sqlsXpath = "//memdb/sqls";
			List listSqls = doc.selectNodes(sqlsXpath);

			for (Iterator iterSqls = listSqls.iterator(); iterSqls.hasNext();) {
				Element eleSqls = (Element) iterSqls.next();
				// A missing namespace attribute gives null, which string concatenation turns into
				// the keys "null_NAME" and "null_ALIAS".
				String namespace = eleSqls.attributeValue("namespace");
				// each namespace has maps of its own, taken up again where it appears once more
				Map<String, QueryStatement> namespaceByName = namespaceCache.getOrDefault(namespace + NAMESPACE_NAME_SUFFIX, new HashMap<String, QueryStatement>());
				Map<String, QueryStatement> namespaceByAlias = namespaceCache.getOrDefault(namespace + NAMESPACE_ALIAS_SUFFIX, new HashMap<String, QueryStatement>());
				// Only direct query children are read; nested ones are ignored.
				List listQuery = eleSqls.selectNodes("./query");

				for (Iterator iterQuery = listQuery.iterator(); iterQuery
						.hasNext();) {
					Element eleQuery = (Element) iterQuery.next();
					String queryName = eleQuery.attributeValue("name");
					String queryAlias = eleQuery.attributeValue("alias");

					QueryStatement statement = new QueryStatement();
					statement.setNamespace(namespace);
					statement.setName(queryName);
					statement.setAlias(queryAlias);
					// The element text is trimmed of surrounding whitespace before it is stored.
					statement.setStatement(eleQuery.getTextTrim());

					// A later name or alias overwrites an earlier equal one: across files and
					// namespaces alike here, within the namespace in its own maps.
					cacheByName.put(queryName, statement);
					cacheByAlias.put(queryAlias, statement);
					namespaceByName.put(queryName, statement);
					namespaceByAlias.put(queryAlias, statement);
				}

				// Writing the maps back registers newly created ones. For a map reused through
				// getOrDefault, this put changes nothing.
				namespaceCache.put(namespace + NAMESPACE_NAME_SUFFIX,
						namespaceByName);
				namespaceCache.put(namespace + NAMESPACE_ALIAS_SUFFIX,
						namespaceByAlias);
			}
		} catch (Exception e) {
			logger.error("加载查询SQL语句出现错误", e);
		}
	}
}
