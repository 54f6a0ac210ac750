/*
 * Holds one SQL statement from a query configuration file. Only its SQL text is readable, through
 * getSql; namespace, name and alias have setters only.
 */
package com.melvavio.cmupay.memdb.repository.model;

/**查询语句配置文件中的一条语句
 */
public class QueryStatement {

	/**命名空间*/
	private String namespace;

	/**语句名称*/
	private String name;

	/**语句别名*/
	private String alias;

	/**sql语句*/
	private String statement;

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public String getSql() {
		return statement;
	}
}
