/*
 * Stores and reads map tile images in SQLite files laid out as a map table of tile positions, an
 * images table of tile bytes keyed by tile_id, a metadata table and a tiles view that joins the
 * first two. Writers call createTables first, then putImage for the bytes and putTile for the
 * position row, using a statement from getPutMapPreparedStatement; readers look tiles up by
 * resolution or by zoom level. Resolutions are bound as text from getResolutionString, so a read
 * only matches rows whose stored string was made the same way. Tile ids link the two tables:
 * getTileID gives a solid-color tile a 6- or 8-digit hex color id, which every position with that
 * color shares, and gives any other tile a resolution_x_y id. A lazily filled table of 23 Web
 * Mercator resolutions lets callers check whether a tiling fits the standard MBTiles level scheme.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PureColorInfo;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * All members are static, and the resolution cache is the only state that changes after class
 * loading.
 */
public final class MBTilesUtil {
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static final LocLogger logger = LogUtil.getLocLogger(MBTilesUtil.class);
    /**
     * Covers levels 0 through 22 of the standard pyramid. getLevel scans all of them, and
     * getResolution returns 0.0 for any level from 23 up.
     */
    private static final int RESOLUTION_LEVEL_COUNT = 23;

    /**
     * Filled lazily by initResolutions and shared by all threads. The array is built locally and
     * published with one volatile write, so a reader sees either no array or a full one. Two
     * racing initializations just store equal values.
     */
    private static volatile double[] resolutions;
    private static final String createMetadataTableSql = "CREATE TABLE IF NOT EXISTS metadata (name text, value text);";
    /**
     * Holds one row per tile position, and tile_id points into images, so several positions can
     * share one stored image. The resolution column receives text from getResolutionString, not a
     * raw double.
     */
    private static final String createMapTableSql = "CREATE TABLE IF NOT EXISTS map (" +
            "zoom_level integer," +
            "resolution double, " +
            "tile_column integer, " +
            "tile_row integer, " +
            "tile_id text, " +
            "create_time text" +
            ");";
    private static final String createImagesTableSql = "CREATE TABLE IF NOT EXISTS images (tile_data blob, tile_id text);";
    /**
     * This statement has no IF NOT EXISTS, so createTables and updateTable only run it after
     * checking for, or dropping, an existing tiles view.
     */
    private static final String createTilesViewSql = "CREATE VIEW tiles AS " +
            "SELECT " +
            "map.zoom_level AS zoom_level," +
            "map.resolution AS  resolution," +
            "map.tile_column AS tile_column," +
            "map.tile_row AS tile_row," +
            "images.tile_data AS tile_data," +
            "map.create_time AS create_time " +
            "FROM map JOIN images ON images.tile_id = map.tile_id;";
    /**
     * A unique index, so each metadata name can hold only one row.
     */
    private static final String createMetadataIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS metadata_idx  ON metadata (name);";

    private static final String selectMetadataValueSql = "SELECT value FROM metadata WHERE name = ?";
    private static final String selectTileWithCreateTimeSql = "SELECT tile_data,create_time FROM tiles WHERE resolution=? AND tile_column=? AND tile_row=?;";
    private static final String selectTileDataSql = "SELECT tile_data FROM tiles WHERE resolution=? AND tile_column=? AND tile_row=?;";
    /**
     * Used when the file has separate map and images tables. Reading tile_id lets getTile
     * recognize solid-color tiles.
     */
    private static final String selectTileInfoWithCreateTimeSql = "SELECT map.tile_id As tile_id,map.tile_column AS tile_column,map.tile_row AS tile_row,images.tile_data AS tile_data,map.create_time AS create_time " +
            "FROM map JOIN images ON images.tile_id = map.tile_id " +
            "WHERE resolution=? AND tile_column=? AND tile_row=?;";
    private static final String selectTileInfoSql = "SELECT map.tile_id As tile_id,map.tile_column AS tile_column,map.tile_row AS tile_row,images.tile_data AS tile_data " +
            "FROM map JOIN images ON images.tile_id = map.tile_id " +
            "WHERE resolution=? AND tile_column=? AND tile_row=?;";
    /**
     * Used by getTileByLevel, which keys on zoom_level instead of the resolution string.
     */
    private static final String selectTileByLevelWithCreateTimeSql = "SELECT tile_data,create_time FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?;";
    private static final String selectTileByLevelSql = "SELECT tile_data FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?;";
    /**
     * Both ranges are inclusive, and the resolution is compared as text.
     */
    private static final String selectTileIdsInRangeSql = "SELECT tile_id FROM map where resolution=? and tile_column>= ? and tile_column<=? and tile_row>=? and tile_row<=?";
    /**
     * The bind order here is column, row, then resolution, which differs from the other tile
     * queries.
     */
    private static final String countTilesSql = "SELECT count(*) FROM tiles WHERE tile_column=? AND tile_row=? AND resolution=?";
    /**
     * This index and the level index are both named map_index and both use IF NOT EXISTS.
     * createTables only builds one of them, when it creates a new map table, so a file holds
     * whichever one was built first.
     */
    private static final String createMapResolutionIndexSql = "create UNIQUE INDEX IF NOT EXISTS map_index on map(resolution,tile_column,tile_row) ";
    private static final String createMapLevelIndexSql = "create UNIQUE INDEX IF NOT EXISTS map_index on map(zoom_level,tile_column,tile_row) ";
    private static final String createImagesIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS images_idx  ON images (tile_id);";
    /**
     * On a clash with the unique map_index key, the row already at that position is replaced.
     * Rewriting a tile therefore updates its tile_id and create_time instead of adding a duplicate
     * row.
     */
    private static final String insertOrReplaceMapSql = "INSERT OR REPLACE INTO map (resolution,zoom_level,tile_column, tile_row, tile_id,create_time) VALUES (?,?,?,?,?,?);";
    /**
     * Used for short solid-color ids. The first image stored under a color id is kept, and later
     * inserts with the same id are dropped.
     */
    private static final String insertOrIgnoreImagesSql = "INSERT OR IGNORE INTO images (tile_data, tile_id) VALUES (?,?);";
    /**
     * Used for longer, position-specific ids, so a re-rendered tile replaces its old bytes.
     */
    private static final String insertOrReplaceImagesSql = "INSERT OR REPLACE INTO images (tile_data, tile_id) VALUES (?,?);";

    /**
     * getMbtilesNameFromMetadata uses this suffix when the file does not follow the MBTiles spec.
     */
    private static final String nonStandardFileSuffix = "smtiles";
    private static final String standardFileSuffix = "mbtiles";

    /**
     * The standard MBTiles tile edge in pixels. isMBTilesSpec requires it on both axes, and
     * getLevel uses it to turn the earth circumference into per-level tolerances.
     */
    private static final int DEFAULT_TILE_SIZE = 256;
    /**
     * updateTable adds this column to older map tables, and the tile getters read it when a
     * creation time is requested.
     */
    public static final String FIELD_CREATE_TIME = "create_time";

    private static final String selectDistinctResolutionsSql = "SELECT DISTINCT(resolution) as resolution from tiles";

    // 比例尺偏移量
    private static final int RESOLUTION_SCALE_OFFSET = 11;

    // 地球周长
    private static final double EARTH_CIRCUMFERENCE = 40075016.68557849;

    //获取MBTILES文件名
    public static String getMbtilesNameFromMetadata(String name, String mapStatusHashCode, int width, int height, String format,
            boolean isTransparent, boolean isCompatibleForMBTilesSpec) {
        // Example: name "a", a null hash, 256x256, "png", transparent and spec-compatible gives
        // "a__256X256_png_T.mbtiles". A null hash leaves two underscores in a row.
        String suffix = nonStandardFileSuffix;
        if (isCompatibleForMBTilesSpec) {
            suffix = standardFileSuffix;
        }
        return String.format("%s_%s_%dX%d_%s%s.%s", name, mapStatusHashCode == null ? "" : mapStatusHashCode, width, height, format,
                isTransparent ? "_T" : "", suffix);
    }

    public static String getUTFGridName(String name, String layerName, String epsgCode, int width, int height, int pixCell) {
        // Example: name "m", layer "L", EPSG "3857", 256x256 and cell 4 gives
        // "m_L_3857_256X256_4.utfgrid". A null EPSG code becomes an empty segment.
        return String.format("%s_%s_%s_%dX%d_%d.utfgrid", name, layerName, epsgCode == null ? "" : epsgCode, width, height, pixCell);
    }

    // 获取分辨率的字符串表示，同时也是resolution表存的字符串
    public static String getResolutionString(double resolution) {
        // Rounds half up to the number of decimals from countDecimalPlaces, so 156543.033928
        // becomes "156543.03393" and each level keeps about 11 significant digits. putTile,
        // getTile and tileExists all bind this string, so changing the format would leave rows
        // already written unreachable.
        int scale = countDecimalPlaces(resolution);
        return BigDecimal.valueOf(resolution).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 判断两个分辨率是否相等，不同分辨率精度会不同
     *
     * @param resolution1 分辨率1
     * @param resolution2 分辨率2
     */
    public static Boolean isResolutionEquals(double resolution1, double resolution2) {
        // The tolerance comes from the smaller value, which has more decimal places. Two values
        // near 156543.03 must differ by less than 10^-5 to count as equal.
        double resolutionMin = resolution1 < resolution2 ? resolution1 : resolution2;
        return isResolutionEqualsOrNot(resolution1, resolution2, -countDecimalPlaces(resolutionMin));
    }

    private static int countDecimalPlaces(double resolution) {
        // Counts integer digits through a truncated log10. For 156543.03, pow is 5, giving 10 - 5
        // = 5 decimals. For 0.5, log10 is -0.30, which truncates to 0 and is then lowered to -1,
        // giving 11 decimals. The value must be positive for log10 to be finite.
        int pow = (int) Math.log10(resolution);
        if (resolution < 1) {
            pow--;
        }
        return RESOLUTION_SCALE_OFFSET - pow - 1;
    }

    public static void createTables(Connection conn, boolean isCompatibleForMBTilesSpec) {
        // Indexes are only made together with a new map table. An existing map table is instead
        // upgraded by updateTable, which adds create_time if it is missing.
        if (!SQLiteUtil.isTableExisted(conn, "map")) {
            SQLiteUtil.executeUpdate(conn, createMapTableSql);
            // Spec files key tiles by zoom level and other files by resolution string. Whichever
            // index is built becomes the conflict key for insertOrReplaceMapSql.
            if (isCompatibleForMBTilesSpec) {
                SQLiteUtil.executeUpdate(conn, createMapLevelIndexSql);
            } else {
                SQLiteUtil.executeUpdate(conn, createMapResolutionIndexSql);
            }
        } else {
            updateTable(conn);
        }

        if (!SQLiteUtil.isTableExisted(conn, "images")) {
            SQLiteUtil.executeUpdate(conn, createImagesTableSql);
            SQLiteUtil.executeUpdate(conn, createImagesIndexSql);
        }

        if (!SQLiteUtil.isTableExisted(conn, "metadata")) {
            SQLiteUtil.executeUpdate(conn, createMetadataTableSql);
            SQLiteUtil.executeUpdate(conn, createMetadataIndexSql);
        }

        // Runs last because the view joins map and images, which must exist by this point.
        if (!SQLiteUtil.isTableExisted(conn, "tiles")) {
            SQLiteUtil.executeUpdate(conn, createTilesViewSql);
        }
    }

    public static boolean updateTable(Connection conn) {
        // The view is only rebuilt when the column was newly added, since an existing view may not
        // expose create_time. It is dropped before being recreated because createTilesViewSql has
        // no IF NOT EXISTS. Returns whether anything changed.
        if (addField(conn, "map", FIELD_CREATE_TIME)) {
            SQLiteUtil.executeUpdate(conn, "DROP VIEW IF EXISTS TILES;");
            SQLiteUtil.executeUpdate(conn, createTilesViewSql);
            return true;
        }
        return false;
    }

    public static void createTables(Connection conn) {
        // Defaults to the resolution-keyed layout.
        createTables(conn, false);
    }

    /**
     * The caller owns the statement, which must take the key as parameter 1 and the value as
     * parameter 2. The statement is not closed here and errors are not rethrown, so a failed write
     * only shows up in the log.
     */
    public static void insertOrUpdateMetadataItem(PreparedStatement ps, String key, String value) {
        try {
            ps.setString(1, key);
            ps.setString(2, value);
            ps.execute();
        } catch (Exception e) {
            String message = resourceManager.getMessage("UPDATE_METADATA_FAILED");
            logger.error(Tool.getExceptionMsg(message, e));
        }
    }


    //获取metadata表中的数据
    public static String getMetadata(Connection conn, String key) {
        // Returns an empty string, not null, both when the key is absent and when the query fails,
        // so callers cannot tell those cases apart.
        String value = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(selectMetadataValueSql);
            ps.setString(1, key);
            rs = ps.executeQuery();
            if (rs.next()) {
                value = rs.getString("value");
            }
        } catch (SQLException e) {
            String message = resourceManager.getMessage("GET_METADATA_FAILED");
            logger.error(Tool.getExceptionMsg(message, e));
        } finally {
            SQLiteUtil.closeQuietly(rs, ps);
        }
        return value;
    }

    public static ImageTileInfo getTile(Connection conn, double resolution, long xIndex, long yIndex, boolean needCreateTime) {
        // Defaults to scale 0, 256-pixel tiles, and PNG for any solid-color tile rebuilt from its
        // id.
        return getTile(conn, resolution, 0, xIndex, yIndex, DEFAULT_TILE_SIZE, OutputFormat.PNG, needCreateTime);
    }

    //取瓦片
    public static ImageTileInfo getTile(Connection conn, double resolution, double scale, long xIndex, long yIndex, int tileWidth, OutputFormat outputFormat,
            boolean needCreateTime) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isSmMbtiles = true;
        ImageTileInfo tileInfo;
        try {
            // Preparing the map/images join fails when those tables are absent, for example in a
            // file that only has a tiles table. The fallback then reads tile_data straight from
            // tiles, with isSmMbtiles false so no tile_id is read. An error from the fallback
            // prepare reaches the outer catch and yields the empty tile.
            try {
                if (needCreateTime) {
                    ps = conn.prepareStatement(selectTileInfoWithCreateTimeSql);
                } else {
                    ps = conn.prepareStatement(selectTileInfoSql);
                }
            } catch (SQLException e) {
                isSmMbtiles = false;
                if (needCreateTime) {
                    ps = conn.prepareStatement(selectTileWithCreateTimeSql);
                } else {
                    ps = conn.prepareStatement(selectTileDataSql);
                }
            }
            // Bound as the same rounded string that putTile stores, so a lookup only finds rows
            // written through getResolutionString.
            ps.setString(1, getResolutionString(resolution));
            ps.setLong(2, xIndex);
            ps.setLong(3, yIndex);
            rs = ps.executeQuery();
            if (rs.next()) {
                String tileId = null;
                if (isSmMbtiles) {
                    tileId = rs.getString("tile_id");
                }
                // getTileIdByRGB makes ids of 6 or 8 hex digits, while getTileID's positional ids
                // contain '_'. A short id without '_' or '-' is therefore treated as a solid
                // color, and its color info is built with tileWidth as both width and height and
                // the output format name.
                if (isSmMbtiles && tileId.length() <= 8 && !tileId.contains("_") && !tileId.contains("-")) {
                    // 说明是纯色瓦片

                    PureColorInfo pureColorInfo = TileTool.getPureColorInfo(tileId, tileWidth, tileWidth, outputFormat.name());
                    tileInfo = new PureColorImageTileInfo(new Tile(xIndex, yIndex, resolution, scale, null), rs.getBytes("tile_data"), pureColorInfo);
                } else {
                    tileInfo = new ImageTileInfo(new Tile(xIndex, yIndex, resolution, scale, null), rs.getBytes("tile_data"));
                }

                // create_time is text in the pattern that putTile writes, parsed in the JVM
                // default time zone. A blank value leaves createTime untouched, and an unparsable
                // one sets it to 0.
                if (needCreateTime) {
                    try {
                        String createTime = rs.getString(FIELD_CREATE_TIME);
                        if (StringUtils.isNotBlank(createTime)) {
                            Date dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime);
                            if (dateTime != null) {
                                tileInfo.createTime = dateTime.getTime();
                            }
                        }
                    } catch (ParseException e) {
                        tileInfo.createTime = 0;
                    }
                }
                return tileInfo;
            }
        } catch (SQLException e) {
            logException(e);
        } finally {
            SQLiteUtil.closeQuietly(rs, ps);
        }

        // Reached when no row matches or an SQL error occurs. Callers get an empty byte array,
        // never null.
        return new ImageTileInfo(new Tile(xIndex, yIndex, resolution, scale, null), new byte[0]);
    }

    /**
     * Returns the ids of all position rows at one resolution whose column lies in [left, right]
     * and whose row lies in [bottom, top]. The resolution must already be in the stored string
     * form. On an error, the ids collected so far are returned, which may be an empty list.
     */
    public static List<String> selectTileID(Connection conn, String resolution, long left, long right, long bottom, long top) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<String> list = new ArrayList<>();

        try {
            ps = conn.prepareStatement(selectTileIdsInRangeSql);
            ps.setString(1, resolution);
            ps.setLong(2, left);
            ps.setLong(3, right);
            ps.setLong(4, bottom);
            ps.setLong(5, top);
            rs = ps.executeQuery();

            while (rs.next()) {
                list.add(rs.getString("tile_id"));
            }
        } catch (SQLException e) {
            logException(e);
        } finally {
            SQLiteUtil.closeQuietly(rs, ps);
        }

        return list;
    }

    /**
     * Unlike getTile, this reads only through the tiles view and builds a tile with no
     * coordinates. It never treats a tile as solid-color, so callers get the stored bytes as they
     * are.
     */
    public static ImageTileInfo getTileByLevel(Connection conn, int level, long xIndex, long yIndex, boolean needCreateTime) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            if (needCreateTime) {
                ps = conn.prepareStatement(selectTileByLevelWithCreateTimeSql);
            } else {
                ps = conn.prepareStatement(selectTileByLevelSql);
            }
            ps.setInt(1, level);
            ps.setLong(2, xIndex);
            ps.setLong(3, yIndex);
            rs = ps.executeQuery();

            if (rs.next()) {
                ImageTileInfo tileInfo = new ImageTileInfo(rs.getBytes("tile_data"));
                if (needCreateTime) {
                    try {
                        String createTime = rs.getString(FIELD_CREATE_TIME);
                        if (StringUtils.isNotBlank(createTime)) {
                            Date dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime);
                            if (dateTime != null) {
                                tileInfo.createTime = dateTime.getTime();
                            }
                        }
                    } catch (ParseException e) {
                        tileInfo.createTime = 0;
                    }
                }

                return tileInfo;
            }
        } catch (SQLException e) {
            logException(e);
        } finally {
            SQLiteUtil.closeQuietly(rs, ps);
        }

        return new ImageTileInfo(new byte[0]);
    }

    public static List<Double> getResolutions(Connection conn) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<Double> resolutions = new ArrayList<>();

        try {
            // Reads the resolution column as a double. A failure is logged and returns the values
            // read so far.
            ps = conn.prepareStatement(selectDistinctResolutionsSql);
            rs = ps.executeQuery();
            while (rs.next()) {
                resolutions.add(rs.getDouble("resolution"));
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("Query resolutions failed", e));
        } finally {
            SQLiteUtil.closeQuietly(rs, ps);
        }

        return resolutions;
    }


    // 检测瓦片是否存在
    public static boolean tileExists(Connection conn, double resolution, long x, long y) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // count(*) yields a single row, so the loop reads it once. Any query error returns false,
        // which looks the same as a missing tile.
        Boolean exists = false;

        try {
            ps = conn.prepareStatement(countTilesSql);
            ps.setLong(1, x);
            ps.setLong(2, y);
            ps.setString(3, getResolutionString(resolution));

            rs = ps.executeQuery();

            while (rs.next()) {
                exists = rs.getInt("count(*)") >= 1;
                if (exists) {
                    break;
                }
            }

        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("Failed to query tile!", e));
            return false;
        } finally {
            SQLiteUtil.closeQuietly(rs, ps);
        }

        return exists;
    }



    /**
     * Returns null when preparing fails. The caller must check for null, reuse the statement
     * across putTile calls, and close it.
     */
    public static PreparedStatement getPutMapPreparedStatement(Connection conn) {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(insertOrReplaceMapSql);
        } catch (SQLException e) {
            logException(e);
        }
        return ps;
    }

    /**
     * Replace mode overwrites the bytes for an existing tile_id, while ignore mode keeps the first
     * bytes stored. Returns null on failure.
     */
    public static PreparedStatement getPutImgesPreparedStatement(Connection conn, boolean replaceExisted) {
        PreparedStatement ps = null;
        try {
            if (replaceExisted) {
                ps = conn.prepareStatement(insertOrReplaceImagesSql);
            } else {
                ps = conn.prepareStatement(insertOrIgnoreImagesSql);
            }
        } catch (SQLException e) {
            logException(e);
        }
        return ps;
    }

    /**
     * Binds values in the column order of insertOrReplaceMapSql and stamps the current local time
     * as yyyy-MM-dd HH:mm:ss, the pattern the tile getters parse. The statement is not closed and
     * failures are only logged.
     */
    public static void putTile(Connection conn, PreparedStatement ps, double resolution, long level, long xIndex, long yIndex, String tileId) {
        try {
            ps.setString(1, getResolutionString(resolution));
            ps.setLong(2, level);
            ps.setLong(3, xIndex);
            ps.setLong(4, yIndex);
            ps.setString(5, tileId);
            ps.setString(6, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            ps.execute();
        } catch (SQLException e) {
            logException(e);
        }
    }


    /**
     * Logs the message at error level and the stack trace only at debug level.
     */
    private static void logException(Exception e) {
        logger.error(e.getMessage());
        logger.debug("Exception", e);
    }

    public static void putImage(Connection conn, byte[] imageData, String tileId) {
        boolean isReplace = false;
        // Ids longer than 8 characters are positional, so new bytes replace old ones. Solid-color
        // ids have 6 or 8 hex digits and are shared by many positions, so the first stored image
        // is kept. Example: "ff336699" has 8 characters and uses insert-or-ignore.
        if (tileId.length() > 8) {
            isReplace = true;
        }
        PreparedStatement ps = getPutImgesPreparedStatement(conn, isReplace);
        try {
            if (ps == null) {
                return;
            }
            ps.setBytes(1, imageData);
            ps.setString(2, tileId);
            ps.execute();
        } catch (SQLException e) {
            logException(e);
        } finally {
            // Unlike the map statement, this one is prepared and closed on every call.
            SQLiteUtil.closeQuietly(ps);
        }
    }

    public static boolean isMBTilesSpec(String epsgCode, Point2D bounds, double[] resolutions) {
        // The origin must match the Web Mercator lower-left corner within 1e-6 on both axes. With
        // no resolutions given, the origin check alone decides; otherwise each resolution must be
        // one of the 23 standard levels for EPSG 3857.
        Point2D defaultbounds = MBTilesUtil.getOrigin();
        double exp = 0.000001;
        if (!Tool.equal(bounds.x, defaultbounds.x, exp) || !Tool.equal(bounds.y, defaultbounds.y, exp)) {
            return false;
        }
        if (ArrayUtils.isEmpty(resolutions)) {
            return true;
        }
        for (double resolution : resolutions) {
            if (getLevel(resolution, epsgCode) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMBTilesSpec(String epsgCode, Point2D bounds, int tileWidth, int tileHeight, double[] resolutions) {
        // Only 256x256 tiles qualify. Other sizes return false without checking the origin or the
        // resolutions.
        if (tileWidth == DEFAULT_TILE_SIZE && tileHeight == DEFAULT_TILE_SIZE) {
            return isMBTilesSpec(epsgCode, bounds, resolutions);
        }
        return false;
    }

    public static Point2D getOrigin() {
        // This is half of EARTH_CIRCUMFERENCE, so the point is the lower-left corner of the square
        // Web Mercator extent.
        double MercatorWidth = 2.0037508342789244E7;
        return new Point2D(-MercatorWidth, -MercatorWidth);
    }

    public static boolean isMBTilesSpec(String epsgCode, Point2D bounds, double resolution) {
        return isMBTilesSpec(epsgCode, bounds, new double[] { resolution });
    }

    public static int getLevel(double resolution, String epsgCode) {
        // Only the exact string "3857" is accepted, so a code written as "EPSG:3857" returns -1.
        if (!"3857".equals(epsgCode)) {
            return -1;
        }
        if (ArrayUtils.isEmpty(resolutions)) {
            initResolutions();
        }

        for (int level = 0; level < RESOLUTION_LEVEL_COUNT; level++) {
            // The tolerance is the level's nominal resolution divided by its pixel span plus one.
            // At level 0 that is 156543.03 / 257, about 609.1, so any value within 609.1 of
            // 156543.033928 maps to level 0. The margin shrinks about fourfold per level, and the
            // lowest matching level wins.
            if (Math.abs(resolution - resolutions[level]) < EARTH_CIRCUMFERENCE / (Math.pow(2, level) * DEFAULT_TILE_SIZE) / (Math.pow(2, level) * DEFAULT_TILE_SIZE + 1)) {
                return level;
            }
        }
        return -1;
    }

    public static long displaceY(long level, long yIndex) {
        // MBTiles rows count up from the bottom: row = 2^level - 1 - y.
        long maxTile = (1L << level) - 1;
        return maxTile - yIndex;
    }

    public static double getResolution(int level) {
        if (ArrayUtils.isEmpty(resolutions)) {
            initResolutions();
        }
        // Levels 23 and up return 0.0 instead of failing.
        if (level >= RESOLUTION_LEVEL_COUNT) {
            return 0.0;
        }
        return resolutions[level];
    }

    private static void initResolutions() {
        double[] values = new double[RESOLUTION_LEVEL_COUNT];
        // This is the level 0 resolution for 256-pixel Web Mercator tiles. Halving it 22 times
        // gives about 0.0373 at level 22.
        double resolution = 156543.033928;
        for (int level = 0; level < RESOLUTION_LEVEL_COUNT; level++) {
            values[level] = resolution;
            resolution = resolution / 2;
        }
        resolutions = values;
    }

    public static String getTileID(byte[] imageData, Tile tileInfo) {
        // Ids are chosen in order of cost: first color info already attached to the tile, then the
        // compact solid-image encoding decoded by TileTool, then a full image decode checked by
        // ImageUtil.isPure. Each of these yields a color id.
        if (tileInfo instanceof PureColorImageTileInfo) {
            PureColorImageTileInfo imageTileInfo = (PureColorImageTileInfo) tileInfo;
            PureColorInfo pureColorInfo = imageTileInfo.pureColorInfo;
            if (pureColorInfo != null) {
                return getTileIdByRGB(pureColorInfo.rgb, pureColorInfo.hasAlpha);
            }
        }

        if (TileTool.isDistributedSolidImage(imageData)) {
            PureColorInfo pureColorInfo = TileTool.getPureColorInfo(imageData);
            if (pureColorInfo != null) {
                return getTileIdByRGB(pureColorInfo.rgb, pureColorInfo.hasAlpha);
            }
        }

        ByteArrayInputStream stream = null;
        BufferedImage image = null;
        try {
            stream = new ByteArrayInputStream(imageData);
            // ImageIO.read returns null for bytes that no installed reader understands, and such
            // data falls through to the positional id.
            image = ImageIO.read(stream);
            if (image != null) {
                int rgb = image.getRGB(0, 0);
                if (ImageUtil.isPure(image)) {
                    return getTileIdByRGB(rgb, image.getColorModel().hasAlpha());
                }
            }
        } catch (IOException e) {
            logException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
        // A positional id, such as "156543.03393_0_0" for tile (0,0) at level 0. It contains '_',
        // so getTile and putImage never treat it as a solid color.
        return String.format("%s_%d_%d", getResolutionString(tileInfo.resolution), tileInfo.x, tileInfo.y);
    }

    public static String getTileIdByRGB(int rgb, boolean hasAlpha) {
        // The default RGB model splits a packed ARGB int into 8-bit channels. Example: 0xFF336699
        // gives "ff336699" with alpha and "336699" without, with lowercase digits.
        DirectColorModel colorModel = (DirectColorModel) ColorModel.getRGBdefault();

        int red = colorModel.getRed(rgb);
        int green = colorModel.getGreen(rgb);
        int blue = colorModel.getBlue(rgb);
        if (hasAlpha) {
            int alpha = colorModel.getAlpha(rgb);
            return toHexByte(alpha) + toHexByte(red) + toHexByte(green) + toHexByte(blue);
        } else {
            return toHexByte(red) + toHexByte(green) + toHexByte(blue);
        }
    }

    /**
     * 是否单点存储的瓦片图
     */
    @Deprecated
    public static boolean isDistributedPureImage(byte[] imageData) {
        return TileTool.isDistributedSolidImage(imageData);
    }

    /**
     * 从单点存储的瓦片数据，解析出原始的图片RGB
     */
    @Deprecated
    public static int getRGBFromDistributedPureImage(byte[] imageData) {
        return TileTool.getRGBFromDistributedSolidImage(imageData);
    }

    /**
     * 从单点的纯色瓦片，转换成正常的图片
     */
    public static byte[] transformPureImageToCommonImageData(byte[] imageData) {
        // Bytes that TileTool recognizes as solid-color data are rendered into a full image.
        // Anything else comes back as a copy, so the result never shares the input array.
        PureColorInfo pureColorInfo = TileTool.getPureColorInfo(imageData);
        if (pureColorInfo != null) {
            return getPureColorImageData(pureColorInfo);
        }
        return imageData.clone();
    }

    @Deprecated
    public static PureColorInfo getPureColorInfo(byte[] imageData) {
        return TileTool.getPureColorInfo(imageData);
    }

    // 获取纯色瓦片的数据
    public static byte[] getPureColorImageData(PureColorInfo pureColorInfo) {
        // A null info gives null rather than an empty array.
        if (pureColorInfo == null) {
            return null;
        }
        BufferedImage image = ImageUtil.getPureColorImage(pureColorInfo.width, pureColorInfo.height, new Color(pureColorInfo.rgb, pureColorInfo.hasAlpha), pureColorInfo.hasAlpha);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String format = pureColorInfo.format;
        // Only the WebP format name is lowercased before the writer lookup; other names go to
        // ImageIO as given.
        if (format.equalsIgnoreCase(OutputFormat.WEBP.name())) {
            format = format.toLowerCase();
        }

        try {
            // ImageIO.write returns false without throwing when no writer fits the format, and the
            // returned bytes are then empty. After an IOException, whatever the stream holds is
            // returned.
            ImageIO.write(image, format, stream);
            return stream.toByteArray();
        } catch (IOException e) {
            logException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return stream.toByteArray();
    }

    private static String toHexByte(int value) {
        // Pads single hex digits so each channel from 0 to 255 is exactly two characters, e.g. 10
        // becomes "0a". This fixed width gives color ids their 6 or 8 characters.
        String hex = Integer.toHexString(value);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    public static boolean addField(Connection conn, String tableName, String fieldName) {
        // The column is added as text. Returns true only when the column was missing and ALTER
        // TABLE was issued.
        if (!SQLiteUtil.isColumnExisted(conn, tableName, fieldName)) {
            SQLiteUtil.executeUpdate(conn, "ALTER TABLE " + tableName + " add " + fieldName + " text;");
            return true;
        }
        return false;
    }

    /**
     * 判断 Tile 是不是瓦片服务（MBTiles加速）可用的切片
     *
     * @param epsgCode EPSG 编码
     * @param tile     请求的瓦片 {@link Tile}
     */
    public static boolean isSpecTile(String epsgCode, Tile tile) {
        // Uses the same test as the resolution part of isMBTilesSpec: true when the tile's
        // resolution is one of the standard levels for code "3857".
        if (getLevel(tile.resolution, epsgCode) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个分辨率是否相等，根据两个分辨率最大精度进行比较
     *
     * @param resoution1 分辨率1
     * @param resoution2 分辨率2
     */
    public static boolean isResolutionEqualsOrNot(double resoution1, double resoution2) {
        // Takes the finer of the two precisions and loosens it tenfold. Two values near 156543.03
        // each have 5 decimals, so the exponent is -5 + 1 = -4 and they must differ by less than
        // 0.0001.
        int scale = Math.min(-countDecimalPlaces(resoution1), -countDecimalPlaces(resoution2));
        return isResolutionEqualsOrNot(resoution1, resoution2, scale + 1);
    }

    /**
     * 判断两个分辨率是否相等
     *
     * @param resoution1 分辨率1
     * @param resoution2 分辨率2
     * @param exponent   判断相等的阈值为 10 的 exponent 次方
     */
    public static boolean isResolutionEqualsOrNot(double resoution1, double resoution2, int exponent) {
        // BigDecimal.valueOf uses each double's Double.toString form, so the difference is taken
        // in decimal before converting back. The comparison is strict: a difference exactly equal
        // to 10^exponent counts as unequal.
        BigDecimal bg = BigDecimal.valueOf(resoution1).subtract(BigDecimal.valueOf(resoution2));
        double result = Math.abs(bg.doubleValue());
        double compare = Math.pow(10, exponent);
        if (result < compare) {
            return true;
        } else {
            return false;
        }
    }

    private MBTilesUtil() {
        // 防止实例化
    }

}
