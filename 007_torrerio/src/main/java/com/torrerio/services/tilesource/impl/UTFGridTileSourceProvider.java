/*
 * Gives the folder tile source base its UTFGrid specifics: which folder to scan, which file
 * extension to match, and how to open or create the tileset for one file.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;

import java.io.File;

/**
 * UTFGrid 切片源：outputPath 下的 .utfgrid 文件。
 */
public class UTFGridTileSourceProvider extends FolderTileSourceProvider<UTFGridTileSourceInfo> {

    @Override
    protected String outputPath(UTFGridTileSourceInfo info) {
        return info.getOutputPath();
    }

    @Override
    protected String extension() {
        return UTFGridSQLiteTileset.EXTENSION;
    }

    @Override
    protected Tileset<?, ?> openTileset(File file) {
        return UTFGridSQLiteTileset.open(file);
    }

    @Override
    protected Tileset<?, ?> createTileset(File folder, MetaData metaData) {
        // Any other metadata type yields null, so only UTFGrid metadata can create a file here.
        return metaData instanceof UTFGridMetaData ? UTFGridSQLiteTileset.create(folder, (UTFGridMetaData) metaData) : null;
    }
}
