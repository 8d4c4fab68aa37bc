/*
 * Base for providers that open either a directory or a single file of tileset files chosen by
 * extension. open fills the inherited tileset list and remembers the directory, and create makes
 * new tilesets only in that directory.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 一个目录（或其中一个文件）中以某扩展名存放的 SQLite 切片集组成的切片源；目录下可按元数据新建切片集。
 *
 * @param <T> 连接信息类型
 */
public abstract class FolderTileSourceProvider<T> extends TileSourceProviderBase<T> {

    private File folder;

    protected abstract String outputPath(T info);

    protected abstract String extension();

    protected abstract Tileset<?, ?> openTileset(File file);

    protected abstract Tileset<?, ?> createTileset(File folder, MetaData metaData);

    @Override
    protected boolean open(T info) {
        String outputPath = outputPath(info);
        if (StringUtils.isBlank(outputPath)) {
            return false;
        }
        File path = new File(outputPath);
        File[] files;
        if (path.isFile()) {
            // Single-file mode: folder stays null, so create later returns null.
            folder = null;
            files = new File[]{path};
        } else {
            folder = path;
            // A missing directory is created; if creation fails, the open fails.
            if (!folder.exists() && !folder.mkdirs()) {
                return false;
            }
            files = folder.listFiles();
        }
        for (int i = 0; files != null && i < files.length; i++) {
            // FilenameUtils.getExtension returns the extension without its dot, so extension()
            // must do the same; the match ignores case, and a null from openTileset is skipped.
            if (files[i].isFile() && extension().equalsIgnoreCase(FilenameUtils.getExtension(files[i].getName()))) {
                Tileset<?, ?> tileset = openTileset(files[i]);
                if (tileset != null) {
                    tilesets.add(tileset);
                }
            }
        }
        // Directory mode succeeds even with no tilesets, since new ones can be created there; file
        // mode succeeds only if the file opened as a tileset.
        return folder != null || !tilesets.isEmpty();
    }

    @Override
    protected Tileset<?, ?> create(MetaData metaData) {
        return folder == null ? null : createTileset(folder, metaData);
    }
}
