/*
 * Loads each .sci file at a configured path as a read-only tileset.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.UGCV5TileSourceInfo;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * V5 缓存切片源：outputPath 为一个 .sci 文件或放 .sci 文件的目录，每个 .sci 为一个切片集（只读）。
 */
public class UGCV5TileSourceProvider extends TileSourceProviderBase<UGCV5TileSourceInfo> {

    @Override
    protected boolean open(UGCV5TileSourceInfo info) {
        if (StringUtils.isBlank(info.getOutputPath())) {
            return false;
        }
        File path = new File(info.getOutputPath());
        // A directory is scanned one level deep only; listFiles gives null for a missing path,
        // which skips the loop. Files without the sci extension (matched in any case) and files
        // the engine cannot read are passed over.
        File[] files = path.isFile() ? new File[]{path} : path.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && "sci".equalsIgnoreCase(FilenameUtils.getExtension(files[i].getName()))) {
                UGCV5Tileset tileset = UGCV5Tileset.open(files[i]);
                if (tileset != null) {
                    tilesets.add(tileset);
                }
            }
        }
        // An existing directory counts as connected even with no readable .sci file; a single file
        // connects only if it loads.
        return !tilesets.isEmpty() || path.isDirectory();
    }
}
