/*
 * Plugs the MVT SQLite tileset type into the shared folder-based provider. It supplies the output
 * folder, the "mvt" extension used to recognise files, and factories to open an existing file or
 * create a new one. Creation yields null for any metadata that is not MVT tile metadata.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MVTSQLiteTileSourceInfo;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;

import java.io.File;

/**
 * SQLite 中的 MVT 切片源：outputPath 下的 .mvt 文件。
 */
public class MVTSQLiteTileSourceProvider extends FolderTileSourceProvider<MVTSQLiteTileSourceInfo> {

    @Override
    protected String outputPath(MVTSQLiteTileSourceInfo info) {
        return info.getOutputPath();
    }

    @Override
    protected String extension() {
        return MVTSQLiteTileset.EXTENSION;
    }

    @Override
    protected Tileset<?, ?> openTileset(File file) {
        return MVTSQLiteTileset.open(file);
    }

    @Override
    protected Tileset<?, ?> createTileset(File folder, MetaData metaData) {
        // Any other metadata type yields null, so a caller cannot create an image tileset through
        // this provider.
        return metaData instanceof MVTTileMetaData ? MVTSQLiteTileset.create(folder, (MVTTileMetaData) metaData) : null;
    }
}
