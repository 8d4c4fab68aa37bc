/*
 * Holds the tile file path that SMTilesMapProvider.filePath returns; a null path is stored as
 * given, since nothing here checks it.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

/**
 * SMTiles 瓦片文件地图服务提供者的配置。
 */
public class SMTilesMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
