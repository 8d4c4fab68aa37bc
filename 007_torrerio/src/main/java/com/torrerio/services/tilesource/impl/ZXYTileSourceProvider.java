/*
 * Opens a ZXY tile source from the configured output folder. The folder itself is tried first as
 * one tileset. Only when that fails is each direct subfolder tried, and every subfolder that opens
 * is kept.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.ZXYTileSourceInfo;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * ZXY 文件夹切片源，见 {@link ZXYTileSourceInfo}。
 */
public class ZXYTileSourceProvider extends TileSourceProviderBase<ZXYTileSourceInfo> {

    @Override
    protected boolean open(ZXYTileSourceInfo info) {
        // A blank or missing output path, or one that is not a directory, fails the open.
        if (StringUtils.isBlank(info.getOutputPath())) {
            return false;
        }
        File folder = new File(info.getOutputPath());
        if (!folder.isDirectory()) {
            return false;
        }
        ZXYTileset single = ZXYTileset.open(folder);
        // A folder that has level folders counts as a single tileset, and its subfolders are not
        // scanned.
        if (single != null) {
            tilesets.add(single);
            return true;
        }
        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) {
                ZXYTileset tileset = ZXYTileset.open(child);
                if (tileset != null) {
                    tilesets.add(tileset);
                }
            }
        }
        // Reports success even when no subfolder opened, so an existing empty folder still counts
        // as opened.
        return true;
    }
}
