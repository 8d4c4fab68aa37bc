package com.torrerio.server.impl;

import com.torrerio.server.config.ClusterManager;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ServerConfiguration;

/**
 * The cluster manager in place until the cluster is loaded: it holds the last setting it was
 * given and joins no cluster.
 */
public class UnloadClusterManager implements ClusterManager {
    private volatile ClusterSetting setting;

    @Override
    public ClusterSetting getSetting() {
        return setting;
    }

    @Override
    public void update(ServerConfiguration serverConfig, ClusterSetting setting) {
        this.setting = setting;
    }
}
