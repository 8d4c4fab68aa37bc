/*
 * Base for deploy controllers that builds a configuration proxy one path level above a given root
 * URL.
 */
package com.torrerio.server.impl;

import com.torrerio.server.impl.control.ConfigureProxy;
import com.torrerio.services.cluster.api.Deploy;

/**
 * 定义了部署控制器。
 *
 */
public abstract class AbstractDeploy implements Deploy {
    private static final String pathSeparator = "/";


    protected ConfigureProxy getConfigureProxy(String rootUrlPrefix, String authToken) {
        if (rootUrlPrefix.endsWith(pathSeparator)) {
            rootUrlPrefix = rootUrlPrefix.substring(0, rootUrlPrefix.length() - 1);
        }
        rootUrlPrefix = rootUrlPrefix.substring(0, rootUrlPrefix.lastIndexOf(pathSeparator));
        return new ConfigureProxy(rootUrlPrefix, authToken);

    }

}
