/*
 * Extends MapProviderSetting with one string property, tilePackagePath, which TPKMapProvider reads
 * through filePath to locate the package it opens.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

/**
 * 切片包（TPK）地图服务提供者的配置。
 */
public class TPKMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    private String tilePackagePath;

    public String getTilePackagePath() {
        return tilePackagePath;
    }

    public void setTilePackagePath(String tilePackagePath) {
        this.tilePackagePath = tilePackagePath;
    }
}
