/*
 * Contract for listing cluster service infos, applying a Config or ClusterSetting, and releasing
 * resources through destory.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.Config;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

public interface ServerClusterHelper {
	List<ServiceInfo> getClusterServiceInfos();
	void destory();
	
	void update(Config config);
	
	void prepareFromIndexClusterService(ClusterSetting clusterSetting);
}
