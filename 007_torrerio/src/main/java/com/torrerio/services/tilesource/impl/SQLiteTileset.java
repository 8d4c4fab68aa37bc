/*
 * Stores the tiles of one tileset in a SQLite file and keeps the tileset metadata as JSON in the
 * metadata table. Subclasses only turn tile payloads into bytes and back through encode and
 * decode. The static helpers run in a fixed order when a tileset is built: openConnection then
 * readMetaData to load a file, or createConnection then writeMetaData to make one. The instance
 * methods share the one connection, and most of them are synchronized on the tileset. put writes
 * an image row and a map row linked by a tile id, and first grows the metadata with a new level
 * when the resolution is unknown.
 */
package com.torrerio.services.tilesource.impl;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.SQLiteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 一个 SQLite 文件中的切片集（map/images/metadata 表，见 {@link MBTilesUtil}，按分辨率、列、行存取）。
 * 切片集的元数据以 JSON 存于 metadata 表的 tileset 项；切片数据由子类编码为字节。
 */
public abstract class SQLiteTileset<M extends MetaData, T extends TileInfo<?>> implements Tileset<M, T> {

    /**
     * Metadata name under which the tileset JSON is read and written; writeMetaData also writes
     * the map name under "name".
     */
    private static final String METADATA_KEY = "tileset";
    /**
     * Shared JSON codec for metadata: special floating point values such as NaN and Infinity are
     * written instead of rejected, and any field named tileGetter is left out on both writing and
     * reading.
     */
    static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return "tileGetter".equals(field.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * Backing file; getName derives the tileset name from it.
     */
    protected final File file;
    /**
     * Replaced rather than mutated by append, which then writes the new value back to the file.
     */
    protected M metaData;
    /**
     * Null after close; put and get check for this and fail or return null.
     */
    protected Connection conn;

    protected SQLiteTileset(File file, M metaData, Connection conn) {
        this.file = file;
        this.metaData = metaData;
        this.conn = conn;
    }

    /**
     * 打开文件，读出以 metaDataClass 存的元数据；不是这种切片文件时返回 null 连接。
     */
    protected static Connection openConnection(File file) {
        // A connection is kept only when the file already has a map table; a file without one is
        // closed here and yields null, as does a file SQLiteUtil cannot open.
        Connection conn = SQLiteUtil.getConnection(file.getAbsolutePath(), false);
        if (conn != null && !SQLiteUtil.isTableExisted(conn, "map")) {
            SQLiteUtil.closeQuietly(conn);
            return null;
        }
        return conn;
    }

    /**
     * Returns the tileset JSON parsed as metaDataClass, or null for a null connection or a missing
     * or empty entry. Whenever the result is null, including when reading or parsing throws, the
     * finally block closes the connection, so callers must not use it after a null result.
     */
    protected static <M> M readMetaData(Connection conn, Class<M> metaDataClass) {
        if (conn == null) {
            return null;
        }
        M metaData = null;
        try {
            String json = MBTilesUtil.getMetadata(conn, METADATA_KEY);
            metaData = json == null || json.isEmpty() ? null : GSON.fromJson(json, metaDataClass);
            return metaData;
        } finally {
            if (metaData == null) {
                SQLiteUtil.closeQuietly(conn);
            }
        }
    }

    protected static Connection createConnection(File file) {
        // Parent folders are created first so that SQLite can create the file.
        file.getAbsoluteFile().getParentFile().mkdirs();
        return createTables(file, false);
    }

    /**
     * 建表时不自动提交（MBTilesUtil.createTables 每条语句后自己提交），建好后回到自动提交；打不开时返回 null。
     */
    static Connection createTables(File file, boolean standard) {
        Connection conn = SQLiteUtil.getConnection(file.getAbsolutePath(), false, false);
        if (conn == null) {
            return null;
        }
        MBTilesUtil.createTables(conn, standard);
        try {
            // If switching back to auto-commit fails, the connection is closed before the error is
            // raised, so no half-prepared connection is returned.
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            SQLiteUtil.closeQuietly(conn);
            throw new IllegalStateException(e.getMessage(), e);
        }
        return conn;
    }

    protected synchronized void writeMetaData() {
        // One prepared statement serves both metadata items; the JSON is built from the current
        // metaData at call time, so this must run after every change to it.
        try (PreparedStatement ps = conn.prepareStatement("INSERT OR REPLACE INTO metadata (name, value) VALUES (?, ?)")) {
            MBTilesUtil.insertOrUpdateMetadataItem(ps, METADATA_KEY, GSON.toJson(metaData));
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "name", metaData.mapName);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    protected abstract byte[] encode(T tileInfo) throws IOException;

    protected abstract T decode(Tile tile, byte[] data) throws IOException;

    /**
     * Closing the ObjectOutputStream in the try block flushes its buffered data, so the array is
     * taken only after the block ends.
     */
    protected static byte[] serialize(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }

    /**
     * A class missing from the classpath is reported as IOException, so decode implementations
     * only deal with IOException.
     */
    protected static Object deserialize(byte[] data) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public M getMetaData() {
        return metaData;
    }

    @Override
    public List<TileVersion> getVersions() {
        // Always a new empty list; createTileVersion also refuses versions.
        return new ArrayList<>();
    }

    @Override
    public TileVersion createTileVersion(String versionName, String versionDescription, VersionUpdate versionUpdate) {
        throw new UnsupportedOperationException("tile versions unsupported");
    }

    @Override
    public synchronized void put(T tileInfo) throws PutTileFailedException {
        // A closed tileset, a null info or an info without tile data fails before anything is
        // written.
        if (conn == null || tileInfo == null || tileInfo.tileData == null) {
            throw new PutTileFailedException();
        }
        // An unknown resolution is first added as a new level: append receives null scale
        // denominators, derives them from the resolution and writes the grown metadata to the
        // file.
        if (ImageTilesetBase.levelOf(metaData, tileInfo.resolution) < 0) {
            append(null, new double[]{tileInfo.resolution}, null, null);
        }
        // The tile id joins the resolution string with the column and row, e.g. column 3 and row 7
        // give <resolution string>_3_7; it links the images row to the map row.
        String tileId = String.format("%s_%d_%d", MBTilesUtil.getResolutionString(tileInfo.resolution), tileInfo.x, tileInfo.y);
        try (PreparedStatement ps = MBTilesUtil.getPutMapPreparedStatement(conn)) {
            // The image is stored before the map row that refers to it; levelOf is asked again
            // because the level may have just been appended.
            MBTilesUtil.putImage(conn, encode(tileInfo), tileId);
            MBTilesUtil.putTile(conn, ps, tileInfo.resolution, ImageTilesetBase.levelOf(metaData, tileInfo.resolution), tileInfo.x, tileInfo.y, tileId);
        } catch (IOException | SQLException e) {
            throw new PutTileFailedException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized T get(Tile tile) {
        if (conn == null || tile == null) {
            return null;
        }
        // Returns null when closed, for a null tile, or when no row matches; any failure,
        // including a create_time that does not fit yyyy-MM-dd HH:mm:ss, is rethrown as
        // IllegalArgumentException.
        try (PreparedStatement ps = conn.prepareStatement("SELECT tile_data, create_time FROM tiles WHERE resolution=? AND tile_column=? AND tile_row=?")) {
            ps.setString(1, MBTilesUtil.getResolutionString(tile.resolution));
            ps.setLong(2, tile.x);
            ps.setLong(3, tile.y);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                T result = decode(new Tile(tile), rs.getBytes(1));
                String createTime = rs.getString(2);
                if (createTime != null) {
                    // The time string is parsed in the JVM default time zone and kept as epoch
                    // milliseconds; a null create_time leaves createTime as decode set it.
                    result.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime).getTime();
                }
                return result;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized boolean exists(Tile tile) {
        return MBTilesUtil.tileExists(conn, tile.resolution, tile.x, tile.y);
    }

    @Override
    public synchronized void deleteAll() {
        // Empties map rows before image rows; the metadata and its levels stay.
        SQLiteUtil.executeUpdate(conn, "DELETE FROM map;");
        SQLiteUtil.executeUpdate(conn, "DELETE FROM images;");
    }

    @Override
    public synchronized void delete(List<Tile> tiles) {
        // One statement is rebound per tile, so an empty list runs nothing; only map rows are
        // deleted, and a tile with no row is passed over without error.
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM map WHERE resolution=? AND tile_column=? AND tile_row=?")) {
            for (Tile tile : tiles) {
                ps.setString(1, MBTilesUtil.getResolutionString(tile.resolution));
                ps.setLong(2, tile.x);
                ps.setLong(3, tile.y);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void clear(Rectangle2D bounds) {
        // The bounds are not consulted: the whole tileset is emptied through deleteAll.
        deleteAll();
    }

    @Override
    public synchronized void close() {
        // The field is nulled so later put and get calls see a closed tileset.
        SQLiteUtil.closeQuietly(conn);
        conn = null;
    }

    @Override
    public String getName() {
        // File name without extension, e.g. roads_12.svtiles gives roads_12.
        return FilenameUtils.getBaseName(file.getName());
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized boolean append(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds, String config) {
        // Returns false and changes nothing when resolutions is null or empty.
        if (ArrayUtils.isEmpty(resolutions)) {
            return false;
        }
        double[] denominators = scaleDenominators;
        // Missing denominators are derived one per resolution; given ones are passed through as
        // they are.
        if (denominators == null) {
            denominators = new double[resolutions.length];
            for (int i = 0; i < resolutions.length; i++) {
                denominators[i] = ImageTilesetBase.scaleDenominatorOf(resolutions[i]);
            }
        }
        // appendMetaData returns the metadata to keep; it replaces the field and is then
        // persisted.
        metaData = (M) metaData.appendMetaData(denominators, resolutions, bounds);
        writeMetaData();
        return true;
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        // Only the name is filled in.
        TilesetDesc desc = new TilesetDesc();
        desc.name = getName();
        return desc;
    }

    @Override
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        return metaData.findResolutionByScaleDenominator(scaleDenominator);
    }
}
