/*
 * Holds two string properties on top of MapProviderSetting, shpDir and charset, each kept exactly
 * as set, with no checking and no default, so each stays null until its setter runs.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

/**
 * Shapefile 目录地图服务提供者的配置。
 */
public class ShapeFileMapProviderSetting extends MapProviderSetting {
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
