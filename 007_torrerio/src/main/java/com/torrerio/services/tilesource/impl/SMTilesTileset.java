/*
 * One SQLite file of image tiles, in one of two addressing modes fixed when the file is opened. In
 * standard (.mbtiles) mode a tile's zoom level comes from its resolution under Web Mercator and
 * its row is flipped; otherwise the level is the resolution's index in the metadata and the row is
 * stored as given. Metadata is read from the metadata table on open and rewritten as a whole by
 * writeMetaData after creation and after append. If the table lacks the resolution entries, the
 * levels are derived from the zoom levels found in the tiles. All tile access goes through one
 * connection under the object lock, and close clears that connection, after which put fails and
 * get returns null.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.SMTilesMetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.SQLiteUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 一个 .smtiles 或 .mbtiles 文件中的图片切片集（SQLite，表结构见 {@link MBTilesUtil}）。
 * .mbtiles 按 MBTiles 规范以层级和自下而上的行号存取；.smtiles 以分辨率和自上而下的行号存取。
 * 切片集的元数据存于 metadata 表；规范的 MBTiles 文件没有这些项时，按 Web 墨卡托与文件中的层级求出。
 */
public class SMTilesTileset extends ImageTilesetBase<SMTilesMetaData> {

    /**
     * EPSG code passed to MBTilesUtil.getLevel to turn a resolution into a standard zoom level.
     */
    private static final String WEB_MERCATOR = "3857";
    /**
     * Half the side of the Web Mercator square in metres; it is used for the origin, the default
     * bounds and degree-to-metre scaling.
     */
    private static final double MERCATOR_HALF_WIDTH = 2.0037508342789244E7;

    private final File file;
    /**
     * Copied from the metadata once; put, get and delete choose their addressing from it.
     */
    private final boolean standard;
    /**
     * Probed once per connection so that reads only ask for a creation time when the tiles table
     * has that column.
     */
    private final boolean hasCreateTime;
    private Connection conn;

    private SMTilesTileset(File file, SMTilesMetaData metaData, Connection conn) {
        // The tileset name is the file name without its extension, for example "china" for
        // "china.mbtiles".
        super(FilenameUtils.getBaseName(file.getName()), metaData);
        this.file = file;
        this.conn = conn;
        this.standard = metaData.standardMBTiles;
        this.hasCreateTime = SQLiteUtil.isColumnExisted(conn, "tiles", MBTilesUtil.FIELD_CREATE_TIME);
    }

    public static boolean isTileFile(File file) {
        String extension = FilenameUtils.getExtension(file.getName());
        // The extension check ignores case, and the path must be an existing regular file.
        return file.isFile() && ("smtiles".equalsIgnoreCase(extension) || "mbtiles".equalsIgnoreCase(extension));
    }

    /**
     * 打开已有的文件；不是切片文件时返回 null。
     */
    public static SMTilesTileset open(File file) {
        Connection conn = SQLiteUtil.getConnection(file.getAbsolutePath(), false);
        if (conn == null) {
            return null;
        }
        if (!SQLiteUtil.isTableExisted(conn, "tiles")) {
            // The connection is closed before returning, so a rejected file is not held open.
            SQLiteUtil.closeQuietly(conn);
            return null;
        }
        // The mode follows the extension alone, not what the file contains.
        boolean standard = "mbtiles".equalsIgnoreCase(FilenameUtils.getExtension(file.getName()));
        SMTilesMetaData metaData;
        try {
            metaData = readMetaData(conn, file, standard);
        } catch (RuntimeException e) {
            // Metadata parse errors, such as a number field that cannot be parsed, close the
            // connection before the exception is rethrown.
            SQLiteUtil.closeQuietly(conn);
            throw e;
        }
        return new SMTilesTileset(file, metaData, conn);
    }

    /**
     * 在目录 folder 下按元数据新建切片文件，符合 MBTiles 规范时为 .mbtiles，否则为 .smtiles。
     */
    public static SMTilesTileset create(File folder, ImageMetaData source) {
        String epsg = source.prjCoordSys == null ? null : String.valueOf(source.prjCoordSys.epsgCode);
        // Without bounds the lower-left corner is taken as (0, 0) for the specification check.
        Point2D leftBottom = source.bounds == null ? new Point2D(0, 0) : source.bounds.leftBottom;
        // The EPSG code, lower-left corner, tile size and resolutions together decide between the
        // .mbtiles and .smtiles formats.
        boolean standard = MBTilesUtil.isMBTilesSpec(epsg, leftBottom, source.tileWidth, source.tileHeight, source.resolutions);
        SMTilesMetaData metaData = new SMTilesMetaData(source, standard);
        String format = metaData.tileFormat == null ? OutputFormat.PNG.name() : metaData.tileFormat.name();
        String fileName = MBTilesUtil.getMbtilesNameFromMetadata(metaData.mapName, metaData.mapStatusHashCode, metaData.tileWidth,
                metaData.tileHeight, format, metaData.transparent, standard);
        if (StringUtils.isNotBlank(metaData.tilesetName)) {
            // An explicit tileset name replaces the generated base name but keeps the generated
            // extension, for example "roads" becoming "roads.mbtiles".
            fileName = metaData.tilesetName + "." + FilenameUtils.getExtension(fileName);
        }
        // The return value is ignored; if the folder still cannot be used, createTables returns
        // null below.
        folder.mkdirs();
        File file = new File(folder, fileName);
        Connection conn = SQLiteTileset.createTables(file, standard);
        if (conn == null) {
            return null;
        }
        // Set from the final file name so it equals the name the constructor derives from the
        // file.
        metaData.tilesetName = FilenameUtils.getBaseName(fileName);
        SMTilesTileset tileset = new SMTilesTileset(file, metaData, conn);
        // Written immediately so that the file reopens with the same levels, bounds and
        // projection.
        tileset.writeMetaData();
        return tileset;
    }

    private static SMTilesMetaData readMetaData(Connection conn, File file, boolean standard) {
        SMTilesMetaData metaData = new SMTilesMetaData();
        metaData.standardMBTiles = standard;
        metaData.tilesetName = FilenameUtils.getBaseName(file.getName());
        String mapName = MBTilesUtil.getMetadata(conn, "mapName");
        if (StringUtils.isBlank(mapName)) {
            mapName = MBTilesUtil.getMetadata(conn, "name");
        }
        // The map name comes from "mapName", then from the MBTiles "name" entry, and finally from
        // the file name.
        metaData.mapName = StringUtils.isBlank(mapName) ? metaData.tilesetName : mapName;
        String format = MBTilesUtil.getMetadata(conn, "format");
        // "jpg" and "jpeg" map to JPG and "webp" to WEBP; any other value, including none, falls
        // back to PNG.
        metaData.tileFormat = "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format) ? OutputFormat.JPG
                : ("webp".equalsIgnoreCase(format) ? OutputFormat.WEBP : OutputFormat.PNG);
        // parseBoolean treats a missing value as false.
        metaData.transparent = Boolean.parseBoolean(MBTilesUtil.getMetadata(conn, "transparent"));
        metaData.mapStatusHashCode = StringUtils.trimToNull(MBTilesUtil.getMetadata(conn, "mapStatusHashCode"));
        String resolutions = MBTilesUtil.getMetadata(conn, "resolutions");
        // Files written by writeMetaData carry "resolutions"; a plain MBTiles file does not, and
        // takes the derived branch below.
        if (StringUtils.isNotBlank(resolutions)) {
            metaData.tileWidth = Integer.parseInt(MBTilesUtil.getMetadata(conn, "tileWidth"));
            metaData.tileHeight = Integer.parseInt(MBTilesUtil.getMetadata(conn, "tileHeight"));
            metaData.resolutions = toDoubles(resolutions);
            metaData.scaleDenominators = toDoubles(MBTilesUtil.getMetadata(conn, "scaleDenominators"));
            double[] origin = toDoubles(MBTilesUtil.getMetadata(conn, "originalPoint"));
            // originalPoint must hold two comma-separated numbers.
            metaData.originalPoint = new Point2D(origin[0], origin[1]);
            double[] bounds = toDoubles(MBTilesUtil.getMetadata(conn, "mapBounds"));
            // mapBounds is read in the order left, bottom, right, top, the same order
            // writeMetaData writes.
            metaData.bounds = new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
            String epsg = MBTilesUtil.getMetadata(conn, "epsgCode");
            if (StringUtils.isNotBlank(epsg)) {
                metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(epsg));
            }
        } else {
            // 规范的 MBTiles：Web 墨卡托，256 像素，层级取文件中已有的层级
            metaData.tileWidth = 256;
            metaData.tileHeight = 256;
            List<Integer> levels = levels(conn);
            metaData.resolutions = new double[levels.size()];
            metaData.scaleDenominators = new double[levels.size()];
            for (int i = 0; i < levels.size(); i++) {
                // The scale denominator is derived at 96 DPI, since a plain MBTiles file stores
                // none.
                metaData.resolutions[i] = MBTilesUtil.getResolution(levels.get(i));
                metaData.scaleDenominators[i] = scaleDenominatorOf(metaData.resolutions[i]);
            }
            // The origin is the top-left corner of the Web Mercator square.
            metaData.originalPoint = new Point2D(-MERCATOR_HALF_WIDTH, MERCATOR_HALF_WIDTH);
            metaData.bounds = mercatorBounds(MBTilesUtil.getMetadata(conn, "bounds"));
            metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
        }
        return metaData;
    }

    private static List<Integer> levels(Connection conn) {
        // The TreeSet removes duplicates and returns the levels in ascending order.
        TreeSet<Integer> levels = new TreeSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement("SELECT DISTINCT zoom_level FROM tiles");
            rs = ps.executeQuery();
            while (rs.next()) {
                levels.add(rs.getInt(1));
            }
        } catch (SQLException e) {
            // 无层级
        } finally {
            SQLiteUtil.closeQuietly(rs, ps);
        }
        return new ArrayList<>(levels);
    }

    /**
     * MBTiles 的 bounds 为经纬度“左,下,右,上”，转为 Web 墨卡托；没有时为整个 Web 墨卡托范围。
     */
    private static Rectangle2D mercatorBounds(String lonLatBounds) {
        double[] b = StringUtils.isBlank(lonLatBounds) ? null : toDoubles(lonLatBounds);
        // Anything other than exactly four numbers falls back to the full Web Mercator square.
        if (b == null || b.length != 4) {
            return new Rectangle2D(-MERCATOR_HALF_WIDTH, -MERCATOR_HALF_WIDTH, MERCATOR_HALF_WIDTH, MERCATOR_HALF_WIDTH);
        }
        return new Rectangle2D(lonToX(b[0]), latToY(b[1]), lonToX(b[2]), latToY(b[3]));
    }

    private static double lonToX(double lon) {
        // Linear in longitude: 180 degrees gives MERCATOR_HALF_WIDTH and 90 degrees gives half of
        // it.
        return lon * MERCATOR_HALF_WIDTH / 180.0;
    }

    private static double latToY(double lat) {
        // Latitudes are clamped to about ±85.05°, the latitude at which Web Mercator y reaches the
        // half-width, so the poles do not produce infinite values.
        double clamped = Math.max(-85.0511287798, Math.min(85.0511287798, lat));
        // Computes ln(tan(45° + lat/2)) in degree units and scales it like longitude; latitude 0
        // gives tan(45°) = 1, so y is 0.
        return Math.log(Math.tan((90 + clamped) * Math.PI / 360.0)) / (Math.PI / 180.0) * MERCATOR_HALF_WIDTH / 180.0;
    }

    private static double[] toDoubles(String value) {
        if (StringUtils.isBlank(value)) {
            // Blank text gives an empty array; a part that is not a number throws
            // NumberFormatException.
            return new double[0];
        }
        String[] parts = value.split(",");
        double[] result = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Double.parseDouble(parts[i].trim());
        }
        return result;
    }

    private static String join(double... values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; values != null && i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    private synchronized void writeMetaData() {
        PreparedStatement ps = null;
        try {
            // INSERT OR REPLACE overwrites existing keys, so rewriting after append replaces the
            // old values instead of adding duplicates.
            ps = conn.prepareStatement("INSERT OR REPLACE INTO metadata (name, value) VALUES (?, ?)");
            // The map name is written under both the MBTiles "name" key and "mapName", matching
            // the lookup order in readMetaData.
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "name", metaData.mapName);
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "mapName", metaData.mapName);
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "format", metaData.tileFormat == null ? "png" : metaData.tileFormat.name().toLowerCase());
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "transparent", String.valueOf(metaData.transparent));
            // A missing state is written as an empty string, which readMetaData turns back into
            // null.
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "mapStatusHashCode", StringUtils.defaultString(metaData.mapStatusHashCode));
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "tileWidth", String.valueOf(metaData.tileWidth));
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "tileHeight", String.valueOf(metaData.tileHeight));
            // Empty resolutions are written as an empty string, so the file reopens through the
            // derived branch of readMetaData.
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "resolutions", join(metaData.resolutions));
            MBTilesUtil.insertOrUpdateMetadataItem(ps, "scaleDenominators", join(metaData.scaleDenominators));
            // Optional entries are skipped when the value is null, so earlier values under those
            // keys stay in the table.
            if (metaData.originalPoint != null) {
                MBTilesUtil.insertOrUpdateMetadataItem(ps, "originalPoint", join(metaData.originalPoint.x, metaData.originalPoint.y));
            }
            if (metaData.bounds != null) {
                MBTilesUtil.insertOrUpdateMetadataItem(ps, "mapBounds", join(metaData.bounds.getLeft(), metaData.bounds.getBottom(),
                        metaData.bounds.getRight(), metaData.bounds.getTop()));
            }
            if (metaData.prjCoordSys != null) {
                MBTilesUtil.insertOrUpdateMetadataItem(ps, "epsgCode", String.valueOf(metaData.prjCoordSys.epsgCode));
            }
        } catch (SQLException e) {
            // SQL failures are rethrown unchecked, with the original exception as the cause.
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            SQLiteUtil.closeQuietly(ps);
        }
    }

    private int standardLevel(Tile tile) {
        // Can be negative when the resolution is not a standard Web Mercator zoom level; get
        // checks for this.
        return MBTilesUtil.getLevel(tile.resolution, WEB_MERCATOR);
    }

    @Override
    public synchronized void put(ImageTileInfo tileInfo) throws PutTileFailedException {
        if (conn == null || tileInfo == null || tileInfo.tileData == null) {
            // Fails as well after close, when the connection is null.
            throw new PutTileFailedException();
        }
        String tileId = MBTilesUtil.getTileID(tileInfo.tileData, tileInfo);
        // In the non-standard mode a resolution missing from the metadata gives level -1, and the
        // tile is still written with that level.
        long level = standard ? standardLevel(tileInfo) : levelOf(metaData, tileInfo.resolution);
        // Standard files number rows from the bottom, so the row given from the top is flipped for
        // the zoom level.
        long row = standard ? MBTilesUtil.displaceY(level, tileInfo.y) : tileInfo.y;
        PreparedStatement ps = MBTilesUtil.getPutMapPreparedStatement(conn);
        if (ps == null) {
            throw new PutTileFailedException();
        }
        try {
            // The image bytes are stored under their tile id and the map row then refers to that
            // id, so the image must be written first.
            MBTilesUtil.putImage(conn, tileInfo.tileData, tileId);
            MBTilesUtil.putTile(conn, ps, tileInfo.resolution, level, tileInfo.x, row, tileId);
        } finally {
            // The statement is closed even if a write throws.
            SQLiteUtil.closeQuietly(ps);
        }
    }

    @Override
    public synchronized ImageTileInfo get(Tile tile) {
        if (conn == null || tile == null) {
            // Returns null after close or for a null request, unlike the empty tile used for a
            // missing level.
            return null;
        }
        ImageTileInfo result;
        if (standard) {
            int level = standardLevel(tile);
            if (level < 0) {
                // A resolution without a standard zoom level cannot be stored in this file, so an
                // empty tile is returned instead of a lookup.
                return new ImageTileInfo(new Tile(tile), new byte[0]);
            }
            // The stored row is bottom-up, so it is flipped with the same displaceY call that put
            // uses.
            result = MBTilesUtil.getTileByLevel(conn, level, tile.x, MBTilesUtil.displaceY(level, tile.y), hasCreateTime);
            // The caller's top-down column, row and resolution are put back so the result matches
            // the request, not the stored row.
            result.x = tile.x;
            result.y = tile.y;
            result.resolution = tile.resolution;
            result.scaleDenominator = tile.scaleDenominator;
        } else {
            result = MBTilesUtil.getTile(conn, tile.resolution, tile.scaleDenominator, tile.x, tile.y, metaData.tileWidth,
                    metaData.tileFormat == null ? OutputFormat.PNG : metaData.tileFormat, hasCreateTime);
            // Tiles kept in the compact form for single-colour images are expanded into ordinary
            // image bytes before being returned.
            if (result.tileData != null && result.tileData.length > 0 && MBTilesUtil.isDistributedPureImage(result.tileData)) {
                result.tileData = MBTilesUtil.transformPureImageToCommonImageData(result.tileData);
            }
        }
        // Version and format name are copied from the request; the file does not store them.
        result.version = tile.version;
        result.formatName = tile.formatName;
        return result;
    }

    @Override
    public synchronized boolean exists(Tile tile) {
        ImageTileInfo info = get(tile);
        // Reuses get, so a tile stored with empty bytes counts as missing.
        return info != null && ArrayUtils.isNotEmpty(info.tileData);
    }

    @Override
    public synchronized boolean append(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds, String config) {
        if (ArrayUtils.isEmpty(resolutions)) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < resolutions.length; i++) {
            // Levels already present within levelOf's tolerance are skipped. The metadata is
            // replaced on each pass, so a resolution repeated in the input is added only once.
            if (levelOf(metaData, resolutions[i]) >= 0) {
                continue;
            }
            // A scale denominator given at the same index is used; otherwise it is derived at 96
            // DPI.
            double scaleDenominator = scaleDenominators != null && i < scaleDenominators.length ? scaleDenominators[i] : scaleDenominatorOf(resolutions[i]);
            metaData = (SMTilesMetaData) metaData.appendMetaData(new double[]{scaleDenominator}, new double[]{resolutions[i]}, bounds);
            changed = true;
        }
        // Sorting and one metadata write happen only when something was added. For example,
        // existing levels [100, 50] plus input [25, 50] give [100, 50, 25] and true.
        if (changed) {
            sortLevels();
            writeMetaData();
        }
        return changed;
    }

    /**
     * 层级按分辨率由大到小排列，比例尺分母随之。
     */
    private void sortLevels() {
        // Sorts an index array and not the values, so each scale denominator stays paired with its
        // resolution.
        int count = metaData.resolutions.length;
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        final double[] resolutions = metaData.resolutions;
        // Descending by resolution: [50, 100, 25] gives the order [1, 0, 2] and the result [100,
        // 50, 25].
        Arrays.sort(order, (a, b) -> Double.compare(resolutions[b], resolutions[a]));
        double[] sortedResolutions = new double[count];
        double[] sortedScales = new double[count];
        for (int i = 0; i < count; i++) {
            sortedResolutions[i] = resolutions[order[i]];
            // A level without a stored scale denominator gets one derived from its resolution.
            sortedScales[i] = metaData.scaleDenominators != null && order[i] < metaData.scaleDenominators.length
                    ? metaData.scaleDenominators[order[i]] : scaleDenominatorOf(resolutions[order[i]]);
        }
        metaData.resolutions = sortedResolutions;
        metaData.scaleDenominators = sortedScales;
    }

    @Override
    public synchronized void deleteAll() {
        // Both the map rows and the image rows are removed, while the metadata table stays, so the
        // levels remain defined.
        SQLiteUtil.executeUpdate(conn, "DELETE FROM map;");
        SQLiteUtil.executeUpdate(conn, "DELETE FROM images;");
    }

    @Override
    public synchronized void delete(List<Tile> tiles) {
        // The statement below addresses tiles by resolution and unflipped row, which is only how
        // non-standard files store them, so standard files are left unchanged.
        if (tiles == null || standard) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement("DELETE FROM map WHERE resolution=? AND tile_column=? AND tile_row=?");
            for (Tile tile : tiles) {
                // The resolution string must be the same form put stored, or no row matches.
                ps.setString(1, MBTilesUtil.getResolutionString(tile.resolution));
                ps.setLong(2, tile.x);
                ps.setLong(3, tile.y);
                // Only map rows are removed; the image rows they referred to stay in the images
                // table.
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            SQLiteUtil.closeQuietly(ps);
        }
    }

    @Override
    public synchronized void close() {
        SQLiteUtil.closeQuietly(conn);
        // Clearing the field makes later put calls fail and get calls return null.
        conn = null;
    }

    /**
     * 关闭并删除文件。
     */
    public synchronized void drop() {
        // The connection is closed before deletion so the file is no longer in use.
        close();
        FileUtils.deleteQuietly(file);
    }

    public File getFile() {
        return file;
    }
}
