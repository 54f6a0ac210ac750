package com.melvavio.cmupay.memdb.repository;

import com.melvavio.cmupay.memdb.repository.model.RepositoryServerInfo;

import java.util.List;

/**
 * serverType is a type string; the h2db services use MEM_DB and FILE_DB.
 */
public interface IRegisty  {

	public int getServerNum();
	
	/**计数某类型有效服务器
	 * @param serverType
	 * @return
	 */
	public int countValidServer(String serverType);
	/**返回某类型的所有服务器列表
	 * @param serverType
	 * @return
	 */
	public  List<RepositoryServerInfo> getServersByType(String serverType);
}
