package com.melvavio.cmupay.memdb.dao;

import javax.sql.DataSource;

/**cluster缓存管理接口
 * 约束：
 * 	针对内存数据库而言，需要有统一接口去定义其应该实现的操作</br>
 *  不同的内存数据库实现只有符合上述特征的需求下，才能复用现有的数据库操作
 */
public interface Clustble {

	/**是否支持集群，
	 * cluster模式下，只要支持改变数据源连接类型即可
	 * @return 支持集群时为true
	 */
	boolean supportsCluster();
	
	/**初始化dao服务的数据源
	 * @param datasourceType 变更原数据源，可能是实现数据的切换
	 * @return 返回变更的数据源
	 */
	DataSource changeDataSource(int datasourceType);
}
