package com.melvavio.cmupay.memdb.repository;

import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo;

/**内存服务器转换策略，规定有获取下一服务器
 */
public interface ISwitchStrategy {

	/**
	 * @param serverType
	 * @return
	 */
	public RepositoryServerInfo getNextServer(String serverType);
	/**
	 * @return
	 */
	public RepositoryServerInfo getCurrentServer();
}
