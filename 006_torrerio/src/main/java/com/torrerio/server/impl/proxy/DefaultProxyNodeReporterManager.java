package com.torrerio.server.impl.proxy;

import com.torrerio.server.api.Server;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ProxyNodeReporterManager;

/**
 * Takes the reports of proxy nodes: a node that reports is kept as online, one that signs off
 * is dropped.
 */
public class DefaultProxyNodeReporterManager implements ProxyNodeReporterManager {
    private final Server server;

    public DefaultProxyNodeReporterManager(Server server) {
        this.server = server;
    }

    @Override
    public void updateProxyNodeInfo(ProxyNodeInfo proxyNodeInfo) {
        proxyNodeInfo.isOffLine = false;
        ProxyNodeInfos.put(proxyNodeInfo);
    }

    @Override
    public void removeProxyNodeInfo(String proxyNodeId) {
        ProxyNodeInfos.remove(proxyNodeId);
    }

    /**
     * This server reports to no proxy node itself, so there is nothing to renew when its proxy
     * aliases change.
     */
    @Override
    public void refreshProxyNodeReporter() {
    }

    @Override
    public void dispose() {
    }
}
