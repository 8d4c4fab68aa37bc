package com.torrerio.server.impl.proxy;

import com.torrerio.server.config.ProxyNodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The proxy nodes that have reported to this server, by proxy node id. Written by the proxy node
 * reporter manager, read by the proxy node and proxy service managers.
 */
final class ProxyNodeInfos {
    private static final ConcurrentMap<String, ProxyNodeInfo> NODES = new ConcurrentHashMap<>();

    private ProxyNodeInfos() {
    }

    static void put(ProxyNodeInfo info) {
        NODES.put(info.proxyNodeID, info);
    }

    static void remove(String proxyNodeId) {
        NODES.remove(proxyNodeId);
    }

    static List<ProxyNodeInfo> all() {
        return new ArrayList<>(NODES.values());
    }
}
