/*
 * Backs the tile-source base class with a V5 cache. filePath reads configFile from the setting,
 * tileSourceInfo wraps that path in a UGCV5TileSourceInfo, and tileType reports image tiles.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;

/**
 * 以一个 V5 缓存（configFile，.sci 文件）为地图的分块地图 Provider，地图图片由缓存的切片拼成。
 */
public class UGCV5TileProvider extends TileSourceMapProviderBase {

    public UGCV5TileProvider() {
    }

    public UGCV5TileProvider(UGCV5TileProviderSetting setting) {
        super(setting);
    }

    @Override
    protected String filePath(MapProviderSetting setting) {
        // An unchecked cast, so any other setting type throws ClassCastException here.
        return ((UGCV5TileProviderSetting) setting).configFile;
    }

    @Override
    protected TileSourceInfo tileSourceInfo(String filePath) {
        return new UGCV5TileSourceInfo(filePath);
    }

    @Override
    protected TileType tileType() {
        return TileType.Image;
    }
}
