/*
 * Holds the settings for a Shapefile directory data provider: the directory path in shpDir and a
 * character set name in charset, both plain get/set properties added to DataProviderSetting.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataProviderSetting;

/**
 * Shapefile 目录数据服务提供者的配置。
 */
public class ShapeFileDataProviderSetting extends DataProviderSetting {
    private static final long serialVersionUID = 1L;

    private String shpDir;
    private String charset;

    public String getShpDir() {
        return shpDir;
    }

    public void setShpDir(String shpDir) {
        this.shpDir = shpDir;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
