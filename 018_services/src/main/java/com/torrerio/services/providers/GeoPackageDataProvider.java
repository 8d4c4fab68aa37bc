/*
 * Opens one SQLite connection to the GeoPackage file in the constructor and uses it for every
 * getFeature call until dispose closes it and clears the field. getFeature resolves the dataset
 * name against the feature entries of gpkg_contents, finds that table's geometry column, reads the
 * matching rows with one SELECT and turns each row into a Feature whose non-geometry columns are
 * strings. Each geometry blob goes through readGeometry, which skips the GeoPackage header and
 * reads the remaining WKB, and then through GeoPackageGeometryConversion.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;

/**
 * GeoPackage 文件的数据服务提供者。GeoPackage 是一个 SQLite 文件：gpkg_contents 列出其中的要素表，
 * gpkg_geometry_columns 给出每个要素表的几何字段，几何字段的值是 GeoPackage 头加标准 WKB。
 * 构造时打开文件，{@link #dispose()} 关闭。
 */
public class GeoPackageDataProvider {

    /**
     * Magic (2 bytes), version, flags and the 4-byte srs_id, which all come before the envelope.
     */
    private static final int HEADER_FIXED_LENGTH = 8;
    /**
     * Envelope byte length for envelope types 0 to 4: no envelope, or four, six, six or eight
     * 8-byte doubles.
     */
    private static final int[] ENVELOPE_LENGTHS = {0, 32, 48, 48, 64};

    private final GeoPackageDataProviderSetting setting;
    private Connection connection;

    public GeoPackageDataProvider(GeoPackageDataProviderSetting setting) {
        this.setting = setting;
        try {
            // A failure to open the file surfaces as IllegalStateException, so no instance exists
            // without a connection.
            connection = DriverManager.getConnection("jdbc:sqlite:" + setting.getFilePath());
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to open GeoPackage " + setting.getFilePath(), e);
        }
    }

    /**
     * 查询要素表 datasetName 中满足 queryParameter.attributeFilter（SQL 条件）的要素；fields 为空时返回全部非几何字段。
     */
    public List<Feature> getFeature(String datasetName, QueryParameter queryParameter) {
        // After dispose the connection is null and every query is refused.
        if (connection == null) {
            throw new IllegalStateException("GeoPackageDataProvider is disposed");
        }
        try {
            String tableName = findFeatureTable(datasetName);
            if (tableName == null) {
                // Unknown names, and tables listed with a data_type other than 'features', throw
                // IllegalArgumentException.
                throw new IllegalArgumentException("dataset " + datasetName + " does not exist");
            }
            String geometryColumn = findGeometryColumn(tableName);
            // The table name from gpkg_contents is quoted, so names with spaces or quotes still
            // work as identifiers.
            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(tableName));
            if (queryParameter != null && StringUtils.isNotBlank(queryParameter.attributeFilter)) {
                // The filter and orderBy text go into the statement as written, so they must be
                // SQLite syntax over this table's columns.
                sql.append(" WHERE ").append(queryParameter.attributeFilter);
            }
            if (queryParameter != null && StringUtils.isNotBlank(queryParameter.orderBy)) {
                sql.append(" ORDER BY ").append(queryParameter.orderBy);
            }
            String[] fields = queryParameter == null ? null : queryParameter.fields;
            List<Feature> features = new ArrayList<>();
            try (Statement statement = connection.createStatement();
                    ResultSet resultSet = statement.executeQuery(sql.toString())) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                List<String> names = new ArrayList<>();
                List<Integer> indexes = new ArrayList<>();
                // Column positions are collected once from the result metadata; the geometry
                // column is always skipped, and a null geometryColumn skips nothing because
                // equalsIgnoreCase(null) is false.
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    String name = metaData.getColumnName(i);
                    if (name.equalsIgnoreCase(geometryColumn)) {
                        continue;
                    }
                    // Null or empty fields selects every column; otherwise names are compared
                    // without case and kept in table order.
                    if (ArrayUtils.isEmpty(fields) || containsIgnoreCase(fields, name)) {
                        names.add(name);
                        indexes.add(i);
                    }
                }
                while (resultSet.next()) {
                    Feature feature = new Feature();
                    // Each feature gets its own names array.
                    feature.fieldNames = names.toArray(new String[0]);
                    feature.fieldValues = new String[indexes.size()];
                    for (int i = 0; i < indexes.size(); i++) {
                        feature.fieldValues[i] = resultSet.getString(indexes.get(i));
                    }
                    // The ID comes only from a selected column named exactly "fid"; if fields
                    // leave it out, or its value is NULL, no ID is set.
                    int fidIndex = names.indexOf("fid");
                    if (fidIndex >= 0 && feature.fieldValues[fidIndex] != null) {
                        feature.setID(Integer.parseInt(feature.fieldValues[fidIndex]));
                    }
                    if (geometryColumn != null) {
                        // The geometry column is read even when fields does not list it; a null,
                        // non-GeoPackage or empty blob gives a null JTS geometry.
                        feature.geometry = GeoPackageGeometryConversion.getGeometry(readGeometry(resultSet.getBytes(geometryColumn)));
                    }
                    features.add(feature);
                }
            }
            return features;
        } catch (SQLException | ParseException e) {
            // SQL and WKB parse errors are rethrown as IllegalStateException.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void dispose() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignore) {
                // 关闭失败时文件句柄由驱动释放
            }
            // Close errors are ignored and the field is cleared anyway, so a second dispose does
            // nothing.
            connection = null;
        }
    }

    private String findFeatureTable(String datasetName) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT table_name FROM gpkg_contents WHERE data_type = 'features' AND lower(table_name) = lower(?)")) {
            statement.setString(1, datasetName);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        }
    }

    private String findGeometryColumn(String tableName) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT column_name FROM gpkg_geometry_columns WHERE table_name = ?")) {
            statement.setString(1, tableName);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        }
    }

    /**
     * 读取 GeoPackage 几何：魔数 "GP"、版本、标志字节（第 0 位为字节序，第 1-3 位为外包框类型，第 4 位为空几何）、
     * srs_id、外包框，其后是 WKB。
     */
    static org.locationtech.jts.geom.Geometry readGeometry(byte[] blob) throws ParseException {
        // Input that is too short or lacks the "GP" magic gives null rather than an error.
        if (blob == null || blob.length < HEADER_FIXED_LENGTH || blob[0] != 'G' || blob[1] != 'P') {
            return null;
        }
        // The byte is sign-extended, which does not matter because only bits 0 to 4 are tested.
        int flags = blob[3];
        if ((flags & 0x10) != 0) {
            return null;
        }
        // Types 5 to 7 have no envelope length and throw ParseException.
        int envelopeType = (flags >> 1) & 0x07;
        if (envelopeType >= ENVELOPE_LENGTHS.length) {
            throw new ParseException("invalid GeoPackage envelope type " + envelopeType);
        }
        // The byte-order bit governs only the header fields read here; the WKB that follows
        // carries its own byte-order marker for WKBReader.
        ByteBuffer buffer = ByteBuffer.wrap(blob).order((flags & 0x01) != 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int srid = buffer.getInt(4);
        // Example: flags 0x03 means little-endian with envelope type 1, so the WKB starts at 8 +
        // 32 = 40.
        int offset = HEADER_FIXED_LENGTH + ENVELOPE_LENGTHS[envelopeType];
        org.locationtech.jts.geom.Geometry geometry = new WKBReader().read(Arrays.copyOfRange(blob, offset, blob.length));
        // The header's srs_id becomes the geometry's SRID.
        geometry.setSRID(srid);
        return geometry;
    }

    private static boolean containsIgnoreCase(String[] values, String name) {
        for (String value : values) {
            if (name.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String identifier) {
        // Embedded double quotes are doubled: my"table becomes "my""table".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
