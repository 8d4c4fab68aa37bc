/*
 * Caches service metadata as a String-keyed map of Rectangle2D, listens for server configuration
 * changes and is disposable. init binds it to a Server, and refresh together with hasRefreshed
 * covers updating the cache.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.spi.Disposable;

import java.util.Map;

public interface ServiceMetadataManager extends ServerConfigurationListener, Disposable{
	/**
	 * 获取所有服务元数据信息失败时，调用此方法可另行更新缓存
	 */
	void refresh();

	/**
	 * 返回服务器是否执行了刷新操作，此状态可用于驱动缓存更新操作
	 * 
	 * @return
	 *         <ul>
	 *         <li>true: 已经执行了刷新操作</li>
	 *         <li>false: 未执行刷新操作</li>
	 *         </ul>
	 */
	boolean hasRefreshed();

	Map<String, Rectangle2D> getServiceInfo();

	void init(Server mRealServer);

}
