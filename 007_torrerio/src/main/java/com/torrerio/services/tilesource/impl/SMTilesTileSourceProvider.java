/*
 * Serves SMTiles and MBTiles tilesets from either a single file or a folder. In single-file mode
 * only that file is opened and folder stays null, which makes create refuse. In folder mode the
 * folder is created if missing, every tile file at its top level is opened, and new tilesets are
 * created inside it. matches extends the base matching so that, unless a name is requested,
 * tilesets for the same map but a different map state are kept apart.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.SMTilesMetaData;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tileset;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * SMTiles / MBTiles 切片源：outputPath 为一个 .smtiles/.mbtiles 文件，或放这些文件的目录（每个文件一个切片集，
 * 目录下可新建切片集）。
 */
public class SMTilesTileSourceProvider extends TileSourceProviderBase<SMTilesTileSourceInfo> {

    /**
     * Null in single-file mode; create uses this to decide whether new tilesets are allowed.
     */
    private File folder;

    @Override
    protected boolean open(SMTilesTileSourceInfo info) {
        if (StringUtils.isBlank(info.getOutputPath())) {
            return false;
        }
        File path = new File(info.getOutputPath());
        if (path.isFile()) {
            folder = null;
            // A single path that is not a .smtiles or .mbtiles file, or that has no tiles table,
            // makes open fail.
            SMTilesTileset tileset = SMTilesTileset.isTileFile(path) ? SMTilesTileset.open(path) : null;
            if (tileset == null) {
                return false;
            }
            tilesets.add(tileset);
            return true;
        }
        folder = path;
        // A missing folder is created; open fails only when that creation fails.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File[] files = folder.listFiles();
        // listFiles returns null when the folder cannot be read; the source then opens with no
        // tilesets, not as a failure.
        if (files != null) {
            for (File file : files) {
                if (SMTilesTileset.isTileFile(file)) {
                    SMTilesTileset tileset = SMTilesTileset.open(file);
                    // Files that have no tiles table are skipped without failing the whole folder.
                    if (tileset != null) {
                        tilesets.add(tileset);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected Tileset<?, ?> create(MetaData metaData) {
        if (folder == null || !(metaData instanceof ImageMetaData)) {
            return null;
        }
        return SMTilesTileset.create(folder, (ImageMetaData) metaData);
    }

    @Override
    protected boolean matches(MetaData existing, MetaData wanted) {
        if (!super.matches(existing, wanted)) {
            return false;
        }
        // A requested name, or metadata without a map state, leaves the base match as the result.
        if (StringUtils.isNotBlank(wanted.tilesetName) || !(wanted instanceof ImageMetaData)) {
            return true;
        }
        // 同一地图的不同地图状态存于不同文件
        String wantedStatus = ((ImageMetaData) wanted).mapStatusHashCode;
        // The cast relies on every tileset of this provider carrying SMTiles metadata.
        String existingStatus = ((SMTilesMetaData) existing).mapStatusHashCode;
        // Either state missing counts as a match; otherwise they must be equal. For example, "a1"
        // against "b2" fails, while "a1" against none matches.
        return wantedStatus == null || existingStatus == null || wantedStatus.equals(existingStatus);
    }
}
