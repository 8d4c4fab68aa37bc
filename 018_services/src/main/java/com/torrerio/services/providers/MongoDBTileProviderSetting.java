/*
 * Public fields read by MongoDBTileProvider: addresses, database and tileset name are required,
 * and a blank mapName falls back to the tileset's map name.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

/**
 * 存储在 MongoDB 中的瓦片集的地图服务提供者的配置。
 */
public class MongoDBTileProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    public String[] serverAdresses;
    public String database;
    public String tilesetName;
    public String mapName;
}
