/*
 * Holds the path that GeoPackageDataProvider appends to "jdbc:sqlite:" to open the file; the
 * remaining settings come from DataProviderSetting.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataProviderSetting;

/**
 * GeoPackage 文件数据服务提供者的配置。
 */
public class GeoPackageDataProviderSetting extends DataProviderSetting {
    private static final long serialVersionUID = 1L;

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
