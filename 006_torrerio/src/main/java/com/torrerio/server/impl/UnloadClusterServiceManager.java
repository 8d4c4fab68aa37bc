package com.torrerio.server.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceManager;

/**
 * The cluster service manager in place until the cluster is loaded: it holds the configuration
 * and the member infos it is given, with no cluster behind them.
 */
public class UnloadClusterServiceManager implements ClusterServiceManager {
    private volatile ClusterServiceConfig config;
    private final List<ClusterMemberInfo> members = new CopyOnWriteArrayList<>();

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        return config;
    }

    @Override
    public void updateClusterServiceConfig(ClusterServiceConfig config) {
        this.config = config;
    }

    @Override
    public List<ClusterMemberInfo> getClusterMemberInfo() {
        return new ArrayList<>(members);
    }

    @Override
    public void updateClusterMemberInfo(ClusterMemberInfo memberInfo) {
        members.remove(memberInfo);
        members.add(memberInfo);
    }
}
