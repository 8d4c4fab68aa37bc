/*
 * Fills the TileSourceMapProviderBase hooks for a tile file: the path from an
 * SMTilesMapProviderSetting, an SMTilesTileSourceInfo over that path, and the image tile type.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * 以一个 MBTiles 或 SMTiles 文件（filePath）为地图的分块地图 Provider：文件中每个切片集为一幅地图，地图图片由切片拼成。
 */
public class SMTilesMapProvider extends TileSourceMapProviderBase {

    public SMTilesMapProvider() {
    }

    public SMTilesMapProvider(SMTilesMapProviderSetting setting) {
        super(setting);
    }

    @Override
    protected String filePath(MapProviderSetting setting) {
        // The cast requires an SMTilesMapProviderSetting; another setting type throws
        // ClassCastException.
        return ((SMTilesMapProviderSetting) setting).getFilePath();
    }

    @Override
    protected TileSourceInfo tileSourceInfo(String filePath) {
        return new SMTilesTileSourceInfo(filePath);
    }

    @Override
    protected TileType tileType() {
        return TileType.Image;
    }
}
