/*
 * Adds one field, configFile, to the map provider setting.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

/**
 * 由缓存配置文件描述的 V5 瓦片服务提供者的配置。
 */
public class UGCV5TileProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    /**
     * 缓存配置文件的路径
     */
    public String configFile;
}
