/*
 * Image tileset backed by one tile table in a GeoPackage file. open lists the tile tables in
 * gpkg_contents and builds each table's metadata: projection, bounds and top-left origin come from
 * gpkg_tile_matrix_set, and per-level tile size and pixel size come from gpkg_tile_matrix. put and
 * get turn a tile's resolution into a position in the metadata resolutions, map that position to
 * the stored zoom_level, and run SQL on the connection shared with the provider, which is the only
 * one that closes it.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * GeoPackage 文件中的一张切片表（gpkg_tile_matrix_set 定范围与原点，gpkg_tile_matrix 定各层级的分辨率，
 * 行号自上而下）。
 */
public class GeoPackageTileset extends ImageTilesetBase<ImageMetaData> {

    private final Connection conn;
    private final String table;
    /**
     * Parallel to metaData.resolutions: entry i is the zoom_level stored for resolution i.
     * Example: rows for zoom 3, 4 and 5 map index 0 to zoom 3.
     */
    private final int[] zoomLevels;

    private GeoPackageTileset(String table, ImageMetaData metaData, int[] zoomLevels, Connection conn) {
        super(table, metaData);
        this.table = table;
        this.zoomLevels = zoomLevels;
        this.conn = conn;
    }

    /**
     * 读出文件中的所有切片表。
     */
    public static List<GeoPackageTileset> open(Connection conn) throws SQLException {
        List<GeoPackageTileset> result = new ArrayList<>();
        // Table names are read into a list first, so this result set is closed before the
        // per-table queries run.
        List<String> tables = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT table_name FROM gpkg_contents WHERE data_type = 'tiles'");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        for (String table : tables) {
            ImageMetaData metaData = new ImageMetaData();
            metaData.mapName = table;
            metaData.tilesetName = table;
            metaData.tileFormat = OutputFormat.PNG;
            try (PreparedStatement ps = conn.prepareStatement("SELECT srs_id, min_x, min_y, max_x, max_y FROM gpkg_tile_matrix_set WHERE table_name = ?")) {
                ps.setString(1, table);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        // A table without a matrix-set row is skipped; try-with-resources still
                        // closes the statement and the result set.
                        continue;
                    }
                    metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(rs.getInt(1));
                    metaData.bounds = new Rectangle2D(rs.getDouble(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5));
                    // The origin is the top-left corner (min_x, max_y), matching tile rows counted
                    // from the top.
                    metaData.originalPoint = new Point2D(rs.getDouble(2), rs.getDouble(5));
                }
            }
            List<Integer> levels = new ArrayList<>();
            List<Double> resolutions = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement("SELECT zoom_level, tile_width, tile_height, pixel_x_size FROM gpkg_tile_matrix "
                    + "WHERE table_name = ? ORDER BY zoom_level")) {
                ps.setString(1, table);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        levels.add(rs.getInt(1));
                        // Tile size is overwritten for each row, so the size of the last, highest
                        // zoom level is kept.
                        metaData.tileWidth = rs.getInt(2);
                        metaData.tileHeight = rs.getInt(3);
                        resolutions.add(rs.getDouble(4));
                    }
                }
            }
            metaData.resolutions = new double[resolutions.size()];
            metaData.scaleDenominators = new double[resolutions.size()];
            int[] zoomLevels = new int[levels.size()];
            for (int i = 0; i < levels.size(); i++) {
                zoomLevels[i] = levels.get(i);
                metaData.resolutions[i] = resolutions.get(i);
                // Scale denominators are derived from each level's pixel size through
                // scaleDenominatorOf.
                metaData.scaleDenominators[i] = scaleDenominatorOf(resolutions.get(i));
            }
            result.add(new GeoPackageTileset(table, metaData, zoomLevels, conn));
        }
        return result;
    }

    @Override
    public void put(ImageTileInfo tileInfo) throws PutTileFailedException {
        int index = levelOf(metaData, tileInfo.resolution);
        // A negative index means the resolution matches no level of this table; null data is
        // refused as well.
        if (index < 0 || tileInfo.tileData == null) {
            throw new PutTileFailedException();
        }
        // A table name cannot be a bind parameter, so it is quoted with any embedded double quote
        // doubled; for example, my"t becomes "my""t".
        try (PreparedStatement ps = conn.prepareStatement("INSERT OR REPLACE INTO \"" + table.replace("\"", "\"\"")
                + "\" (zoom_level, tile_column, tile_row, tile_data) VALUES (?, ?, ?, ?)")) {
            ps.setInt(1, zoomLevels[index]);
            ps.setLong(2, tileInfo.x);
            ps.setLong(3, tileInfo.y);
            ps.setBytes(4, tileInfo.tileData);
            // INSERT OR REPLACE overwrites any tile already stored at the same level, column and
            // row.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PutTileFailedException(e.getMessage(), e);
        }
    }

    @Override
    public ImageTileInfo get(Tile tile) {
        ImageTileInfo result = new ImageTileInfo(new Tile(tile), new byte[0]);
        int index = levelOf(metaData, tile.resolution);
        if (index < 0) {
            // An unknown resolution and a missing row both return null rather than an empty tile.
            return null;
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT tile_data FROM \"" + table.replace("\"", "\"\"")
                + "\" WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?")) {
            ps.setInt(1, zoomLevels[index]);
            ps.setLong(2, tile.x);
            ps.setLong(3, tile.y);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    result.tileData = rs.getBytes(1);
                } else {
                    return null;
                }
            }
        } catch (SQLException e) {
            // Database errors are rethrown as the unchecked IllegalArgumentException, because get
            // declares no checked exception.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public boolean exists(Tile tile) {
        ImageTileInfo info = get(tile);
        // A stored empty or null blob counts as an absent tile.
        return info != null && info.tileData != null && info.tileData.length > 0;
    }

    /**
     * 连接由切片源统一关闭。
     */
    @Override
    public void close() {
    }

    /**
     * Used by the provider to close the shared connection quietly.
     */
    static void closeConnection(Connection conn) {
        SQLiteUtil.closeQuietly(conn);
    }
}
