package com.torrerio.server.impl.proxy;

import com.torrerio.server.api.ProxyServiceManager;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ProxyServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The services offered through the proxy nodes that reported to this server and are online.
 */
public class DefaultProxyServiceManager implements ProxyServiceManager {

    @Override
    public List<ProxyServiceInfo> getProxyServices() {
        List<ProxyServiceInfo> services = new ArrayList<>();
        for (ProxyNodeInfo node : ProxyNodeInfos.all()) {
            if (!node.isOffLine && node.proxyServiceInfos != null) {
                services.addAll(Arrays.asList(node.proxyServiceInfos));
            }
        }
        return services;
    }
}
