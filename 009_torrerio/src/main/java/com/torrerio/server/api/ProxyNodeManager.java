/*
 * Pairs a read of the known proxy nodes with a call that starts checking them, and can be
 * disposed.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.services.components.spi.Disposable;

import java.util.List;

/**
 * 管理向本服务上报的代理节点，并定时检查它们是否在线。
 */
public interface ProxyNodeManager extends Disposable {
    List<ProxyNodeInfo> getProxyNodes();

    void startCheckProxyNode();
}
