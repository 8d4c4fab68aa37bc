/*
 * Plugs the svtiles format into the folder-based provider by naming the output folder and the file
 * extension and by opening or creating SVTilesTileset files.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.VectorMetaData;

import java.io.File;

/**
 * SVTiles 矢量切片源：outputPath 下的 .svtiles 文件。
 */
public class SVTilesTileSourceProvider extends FolderTileSourceProvider<SVTilesTileSourceInfo> {

    @Override
    protected String outputPath(SVTilesTileSourceInfo info) {
        return info.getOutputPath();
    }

    @Override
    protected String extension() {
        return SVTilesTileset.EXTENSION;
    }

    @Override
    protected Tileset<?, ?> openTileset(File file) {
        return SVTilesTileset.open(file);
    }

    @Override
    protected Tileset<?, ?> createTileset(File folder, MetaData metaData) {
        // Only vector metadata can create a file; any other metadata type gets null, so no tileset
        // is made.
        return metaData instanceof VectorMetaData ? SVTilesTileset.create(folder, (VectorMetaData) metaData) : null;
    }
}
