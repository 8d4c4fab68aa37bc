/*
 * Serves image tiles from one tileset stored in MongoDB through TileSourceMapProviderBase.
 * checkSetting requires servers, database and tileset name. tileSourceInfo builds the source info
 * from those values. mapTilesets keeps only tilesets with that name and keys them by map name.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.Tileset;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 以 MongoDB 中的一个切片集（serverAdresses、database、tilesetName）为地图 mapName 的分块地图 Provider；
 * 不设 mapName 时以切片集的地图名为地图名。
 */
public class MongoDBTileProvider extends TileSourceMapProviderBase {

    public MongoDBTileProvider() {
    }

    public MongoDBTileProvider(MongoDBTileProviderSetting setting) {
        super(setting);
    }

    @Override
    protected void checkSetting(MapProviderSetting setting) {
        MongoDBTileProviderSetting mongo = (MongoDBTileProviderSetting) setting;
        // Throws IllegalArgumentException if there are no addresses or the database or tilesetName
        // is blank.
        if (ArrayUtils.isEmpty(mongo.serverAdresses) || StringUtils.isBlank(mongo.database) || StringUtils.isBlank(mongo.tilesetName)) {
            throw new IllegalArgumentException("serverAdresses, database and tilesetName are required");
        }
    }

    @Override
    protected String filePath(MapProviderSetting setting) {
        MongoDBTileProviderSetting mongo = (MongoDBTileProviderSetting) setting;
        // Returns a string such as "hostA,hostB/db" from the addresses and database;
        // tileSourceInfo does not use it and reads the setting again.
        return StringUtils.join(mongo.serverAdresses, ",") + "/" + mongo.database;
    }

    @Override
    protected TileSourceInfo tileSourceInfo(String filePath) {
        // Casts the stored setting to MongoDBTileProviderSetting instead of using the filePath
        // argument.
        MongoDBTileProviderSetting mongo = (MongoDBTileProviderSetting) getMapProviderSetting();
        return new MongoDBTilesourceInfo().serverAdresses(mongo.serverAdresses).databse(mongo.database);
    }

    @Override
    protected Map<String, Tileset<?, ?>> mapTilesets(Tileset<?, ?>[] all) {
        MongoDBTileProviderSetting mongo = (MongoDBTileProviderSetting) getMapProviderSetting();
        Map<String, Tileset<?, ?>> found = new LinkedHashMap<>();
        for (Tileset<?, ?> tileset : all) {
            // Tileset names are compared exactly, with case.
            if (mongo.tilesetName.equals(tileset.getName())) {
                // The key is mapName unless it is blank, then the tileset's own map name; two
                // matches with the same key leave only the later one, and LinkedHashMap keeps
                // match order.
                found.put(StringUtils.defaultIfBlank(mongo.mapName, tileset.getMetaData().mapName), tileset);
            }
        }
        if (found.isEmpty()) {
            // No matching tileset throws IllegalArgumentException rather than giving an empty map
            // list.
            throw new IllegalArgumentException("tileset not found: " + mongo.tilesetName);
        }
        return found;
    }

    @Override
    protected TileType tileType() {
        return TileType.Image;
    }
}
