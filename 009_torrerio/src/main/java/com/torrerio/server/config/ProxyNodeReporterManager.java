/*
 * Interface that also inherits Disposable, adding a refresh plus the update of proxy node info and
 * its removal by id.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.Disposable;

/**
 * 管理向本服务上报的代理节点信息，并刷新向外的上报。
 */
public interface ProxyNodeReporterManager extends Disposable {
    void refreshProxyNodeReporter();

    void updateProxyNodeInfo(ProxyNodeInfo proxyNodeInfo);

    void removeProxyNodeInfo(String proxyNodeId);
}
