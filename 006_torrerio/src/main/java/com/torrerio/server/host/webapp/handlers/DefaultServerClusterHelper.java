package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.Config;
import com.torrerio.services.cluster.ClusterBeanFactory;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.cluster.api.ClusterClientFactory;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.Collections;
import java.util.List;

/**
 * The handlers' view of the cluster that this server joins: a cluster client made from the
 * cluster setting (as ClusterManagerImpl makes the dispatcher's) lists the cluster's services.
 * Without an enabled cluster setting there are none.
 */
public class DefaultServerClusterHelper implements ServerClusterHelper {

	private volatile ClusterClient clusterClient;

	@Override
	public List<ServiceInfo> getClusterServiceInfos() {
		ClusterClient client = clusterClient;
		List<ServiceInfo> infos = client == null ? null : client.listServiceInfos();
		return infos == null ? Collections.<ServiceInfo>emptyList() : infos;
	}

	@Override
	public void destory() {
		clusterClient = null;
	}

	@Override
	public void update(Config config) {
		prepareFromIndexClusterService(config == null ? null : config.getClusterSetting());
	}

	@Override
	public void prepareFromIndexClusterService(ClusterSetting clusterSetting) {
		if (clusterSetting == null || !clusterSetting.enabled) {
			clusterClient = null;
			return;
		}
		ClusterClientFactory factory = new ClusterBeanFactory().getBean(ClusterClientFactory.class);
		clusterClient = factory == null ? null : factory.newClusterClient(clusterSetting);
	}
}
