/*
 * Serves each tile cache in a .tpk package as an image-tiled map, building on
 * TileSourceMapProviderBase. The package path comes from TPKMapProviderSetting. openTilesets reads
 * the package with TPKTileset.open instead of connecting a TileSource, so the base class never
 * holds a source and its dispose closes the tilesets one by one.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.impl.TPKTileset;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 以一个切片包（tilePackagePath，.tpk）为地图的分块地图 Provider：包中每个图层为一幅地图，地图图片由切片拼成。
 */
public class TPKMapProvider extends TileSourceMapProviderBase {

    public TPKMapProvider() {
    }

    public TPKMapProvider(TPKMapProviderSetting setting) {
        super(setting);
    }

    @Override
    protected String filePath(MapProviderSetting setting) {
        // The setting must be a TPKMapProviderSetting; any other subclass causes a
        // ClassCastException here.
        return ((TPKMapProviderSetting) setting).getTilePackagePath();
    }

    /**
     * 切片包不经 TileSource 打开，见 {@link #openTilesets(String)}。
     */
    @Override
    protected TileSourceInfo tileSourceInfo(String filePath) {
        return null;
    }

    @Override
    protected Tileset<?, ?>[] openTilesets(String filePath) {
        try {
            List<TPKTileset> tilesets = TPKTileset.open(new File(filePath));
            // An empty package fails here, so the provider never starts with zero maps.
            if (tilesets.isEmpty()) {
                throw new IllegalArgumentException("no tile cache in " + filePath);
            }
            return tilesets.toArray(new Tileset<?, ?>[0]);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, keeping the path in the message and the
            // original exception as the cause.
            throw new IllegalStateException("cannot open tile package " + filePath, e);
        }
    }

    @Override
    protected TileType tileType() {
        return TileType.Image;
    }
}
