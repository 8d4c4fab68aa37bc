/*
 * Holds one public field, the path MVTTileProvider reads; its extension decides the tile store
 * type.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

/**
 * 矢量瓦片（MVT）服务提供者的配置。
 */
public class MVTTileProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    /**
     * 矢量瓦片配置文件的路径
     */
    public String configFilePath;
}
