/*
 * Contract for loading a full Config into the ServiceBeansManager handed over through
 * setServiceBeansManager.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.config.Config;

public interface ServicesConfigLoader {

    /**
     * 加载配置
     *
     * @param toLoad
     */
    public void loadConfig(Config toLoad);

    public void setServiceBeansManager(ServiceBeansManager manager);

}
