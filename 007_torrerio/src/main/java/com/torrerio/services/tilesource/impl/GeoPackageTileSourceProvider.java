/*
 * Provider that opens a GeoPackage file over one SQLite connection shared by all its tilesets, and
 * closes that connection on disconnect.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.GeoPackageTileSourceInfo;
import com.torrerio.services.util.SQLiteUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * GeoPackage 切片源：outputPath 为一个 .gpkg 文件，其中每张切片表为一个切片集。
 */
public class GeoPackageTileSourceProvider extends TileSourceProviderBase<GeoPackageTileSourceInfo> {

    private Connection conn;

    @Override
    protected boolean open(GeoPackageTileSourceInfo info) {
        // The path must name an existing regular file; a directory or a missing file fails.
        if (StringUtils.isBlank(info.getOutputPath()) || !new File(info.getOutputPath()).isFile()) {
            return false;
        }
        conn = SQLiteUtil.getConnection(new File(info.getOutputPath()).getAbsolutePath(), false);
        if (conn == null) {
            return false;
        }
        try {
            tilesets.addAll(GeoPackageTileset.open(conn));
            return true;
        } catch (SQLException e) {
            GeoPackageTileset.closeConnection(conn);
            conn = null;
            return false;
        }
    }

    @Override
    public boolean disConnect() {
        super.disConnect();
        // Tilesets leave the shared connection open in their close, so it is closed here after the
        // base disconnect.
        GeoPackageTileset.closeConnection(conn);
        conn = null;
        return true;
    }
}
