/*
 * Builds the same 2-level tile pyramid in three stores for the tile source tests: png() renders a
 * tile, and mbtiles(), geoPackage() and zxy() create the schema or folders and write every tile.
 * Each writer loops level 0 to 1 over a count-by-count grid with count = 1 << level, which gives
 * five tiles per store. Each tile's bytes are rendered afresh for its write, and every writer
 * returns the file or folder it was given.
 */
package com.torrerio.services.tilesource.impl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

/**
 * Test tile stores: a 2-level Web Mercator pyramid (level 0: one tile, level 1: four tiles), each tile a PNG of
 * its own colour, written as a spec MBTiles file (rows from the bottom), a GeoPackage and a ZXY folder.
 */
public final class TileFiles {
    private TileFiles() {
    }

    /** The colour of tile (level, x, y), rows counted from the top. */
    public static Color color(int level, int x, int y) {
        // Red marks the level (40 or 140), green the column and blue the row (30 or 90 each), so
        // all five tiles differ; tile (1, 1, 0) is (140, 90, 30).
        return new Color(40 + level * 100, 60 * x + 30, 60 * y + 30);
    }

    public static byte[] png(int level, int x, int y) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color(level, x, y));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 4, 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Callers compare these bytes with those of a later call for the same tile, so encoding
        // the same image must give the same bytes each time.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static File mbtiles(File file, String name) throws Exception {
        // Tables are created without IF NOT EXISTS, so the file must not already hold them; an
        // empty file from newFile is opened by SQLite as a new database.
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
             Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE metadata (name text, value text)");
            st.executeUpdate("CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            st.executeUpdate("INSERT INTO metadata VALUES ('name', '" + name + "'), ('format', 'png'), ('minzoom', '0'), ('maxzoom', '1')");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO tiles VALUES (?, ?, ?, ?)")) {
                for (int level = 0; level <= 1; level++) {
                    int count = 1 << level;
                    for (int x = 0; x < count; x++) {
                        for (int y = 0; y < count; y++) {
                            ps.setInt(1, level);
                            ps.setInt(2, x);
                            // MBTiles counts rows from the bottom: at level 1 the top row y = 0 is
                            // stored as tile_row 1, while level 0's single tile stays at 0.
                            ps.setInt(3, count - 1 - y);
                            ps.setBytes(4, png(level, x, y));
                            ps.executeUpdate();
                        }
                    }
                }
            }
        }
        return file;
    }

    public static File geoPackage(File file, String table) throws Exception {
        // Half the width of the Web Mercator square in metres, so the matrix set spans -half to
        // half on both axes.
        double half = 2.0037508342789244E7;
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
             Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE gpkg_contents (table_name text, data_type text, identifier text, srs_id integer)");
            st.executeUpdate("CREATE TABLE gpkg_tile_matrix_set (table_name text, srs_id integer, min_x double, min_y double, max_x double, max_y double)");
            st.executeUpdate("CREATE TABLE gpkg_tile_matrix (table_name text, zoom_level integer, matrix_width integer, matrix_height integer, "
                    + "tile_width integer, tile_height integer, pixel_x_size double, pixel_y_size double)");
            st.executeUpdate("CREATE TABLE \"" + table + "\" (id integer primary key, zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            st.executeUpdate("INSERT INTO gpkg_contents VALUES ('" + table + "', 'tiles', '" + table + "', 3857)");
            st.executeUpdate("INSERT INTO gpkg_tile_matrix_set VALUES ('" + table + "', 3857, " + -half + ", " + -half + ", " + half + ", " + half + ")");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO \"" + table + "\" (zoom_level, tile_column, tile_row, tile_data) VALUES (?, ?, ?, ?)");
                 PreparedStatement matrix = conn.prepareStatement("INSERT INTO gpkg_tile_matrix VALUES (?, ?, ?, ?, 256, 256, ?, ?)")) {
                for (int level = 0; level <= 1; level++) {
                    int count = 1 << level;
                    // Metres per pixel of a 256-pixel tile: about 156543.03 at level 0 and half
                    // that, about 78271.52, at level 1.
                    double resolution = 2 * half / 256 / count;
                    matrix.setString(1, table);
                    matrix.setInt(2, level);
                    matrix.setInt(3, count);
                    matrix.setInt(4, count);
                    matrix.setDouble(5, resolution);
                    matrix.setDouble(6, resolution);
                    matrix.executeUpdate();
                    for (int x = 0; x < count; x++) {
                        for (int y = 0; y < count; y++) {
                            ps.setInt(1, level);
                            ps.setInt(2, x);
                            // GeoPackage counts tile rows from the top, so y is stored unchanged,
                            // unlike in the MBTiles writer.
                            ps.setInt(3, y);
                            ps.setBytes(4, png(level, x, y));
                            ps.executeUpdate();
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw e;
        }
        return file;
    }

    public static File zxy(File folder) throws IOException {
        for (int level = 0; level <= 1; level++) {
            int count = 1 << level;
            for (int x = 0; x < count; x++) {
                for (int y = 0; y < count; y++) {
                    // Files are laid out as level/column/row.png with rows from the top.
                    FileUtils.writeByteArrayToFile(new File(folder, level + "/" + x + "/" + y + ".png"), png(level, x, y));
                }
            }
        }
        return folder;
    }
}
