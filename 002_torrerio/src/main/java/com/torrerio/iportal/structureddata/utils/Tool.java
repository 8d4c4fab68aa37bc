/*
 * Helpers that prepare imported tabular and spatial files for PostgreSQL/PostGIS storage. They
 * clean up table and column names, infer one field type per column from sample rows, turn each
 * type into a column definition, and convert each row's strings into typed values or PostGIS
 * geometry constructor calls. resolve reads a data file by its suffix into paged content, and
 * getFieldValues and parseFieldInfos give per-column maps keyed by IS_GEOMETRY and a value or
 * name. OGC filters are encoded to SQL through a single lazily built encoder, guarded by the class
 * lock, after an optional x/y swap of literal geometries. The rest are HTTP request, cookie, root
 * URL and spreadsheet cell helpers.
 */
package com.torrerio.iportal.structureddata.utils;

import com.alibaba.excel.support.ExcelTypeEnum;
import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.common.converter.CsvConvertor;
import com.torrerio.iportal.common.converter.EasyExcelConvertor;
import com.torrerio.iportal.common.converter.GeojsonConverter;
import com.torrerio.iportal.common.converter.ShapefileConvertor;
import com.torrerio.iportal.structureddata.commontypes.DataImportParameter;
import com.torrerio.iportal.structureddata.commontypes.ImportException;
import com.torrerio.iportal.structureddata.resource.StructureddataResource;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.ExcelNumberFormat;
import org.geotools.data.jdbc.FilterToSQLException;
import org.geotools.data.postgis.PostGISDialect;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.spatial.AbstractPreparedGeometryFilter;
import org.geotools.jdbc.JDBCDataStore;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;
import org.slf4j.cal10n.LocLogger;

public class Tool {

    /**
     * Resolves the localized message keys used in import errors and log lines; the logger below
     * shares it.
     */
    private final static TypedResourceManager<StructureddataResource> resourceManager = new TypedResourceManager<>(StructureddataResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(Tool.class, resourceManager);
    /**
     * Connect timeout in milliseconds, passed to setConnectTimeout in request.
     */
    private static final Integer connectTimeout = 5000;

    public static final String POSTGRESQL_DRIVER_NAME = "org.postgresql.Driver";

    /**
     * One converter instance shared by every caller of useChineseSpell.
     */
    static ChineseSpelling chineseSpelling = new ChineseSpelling();

    /**
     * Map key under which getFieldValues stores each converted cell value.
     */
    private static final String fieldValueKey = "fieldValue";

    /**
     * Read once when the class loads; when set, it replaces the root-URL-based analytics link.
     */
    private static String analyticsServicePath = System.getProperty("analyticsServicePath");
    /**
     * Created on first use by getPostgisFilterToSQL and reused afterwards.
     */
    private static FilterToSQL postgisFilterToSQL;
    /**
     * Map key flagging whether a field holds geometry; both getFieldValues and parseFieldInfos set
     * it on every entry.
     */
    public static final String IS_GEOMETRY = "isGeometry";

    private Tool() {}

    /**
     * Empty or null input gives an empty string, so the converter is never called with it.
     */
    public static String useChineseSpell(String source) {
        if (StringUtils.isEmpty(source)) {
            return "";
        }
        return chineseSpelling.getSpelling(source);
    }


    public static String resolveTableName(String name, String prefix) {
        // Keeps only ASCII letters and digits, then adds the "smp" prefix and lowercases; for
        // example name "My Table!" with prefix "1" becomes "smp1_mytable". The 63-character cap
        // matches PostgreSQL's identifier length limit.
        String result = replaceSpecialChars(name);
        result = ("smp" + prefix + "_" + result).toLowerCase();
        if (result.length() > 63) {
            result = StringUtils.substring(result, 0, 63);
        }
        return result;
    }

    public static String resolveColumnName(String name) {
        // Converts through useChineseSpell first and then keeps letters, digits, underscore and
        // hyphen. The result is cut to 63 characters before lowercasing, which keeps the same
        // length.
        String result = replaceSpecialChars(useChineseSpell(name), "[^A-Za-z0-9_-]");
        if (result.length() > 63) {
            result = StringUtils.substring(result, 0, 63);
        }
        return result.toLowerCase();
    }

    public static String replaceSpecialChars(String path, String regex) {
        return RegExUtils.replacePattern(path, regex, "");
    }

    public static String replaceSpecialChars(String path) {
        return RegExUtils.replacePattern(path, "[^A-Za-z0-9]", "");
    }


    /**
     * A null or empty array gives an empty, modifiable list.
     */
    public static List<String> arrayToList(String[] array) {
        List<String> result = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(array)) {
            for (String v : array) {
                result.add(v);
            }
        }
        return result;
    }

    public static List<String> uniqueElement(List<String> list) {
        // Each repeat gets the first free numeric suffix, checked against names already emitted
        // and not against the input. For example ["a","a","a1"] gives ["a","a1","a11"], because
        // the third "a1" collides with the renamed second entry.
        List<String> result = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (String fileName : list) {
                String resultFileName = fileName;
                int suffix = 1;
                while (result.contains(resultFileName)) {
                    resultFileName = fileName + suffix;
                    suffix++;
                }
                result.add(resultFileName);
            }
        }
        return result;
    }

    /**
     * 解析每一列的字段类型
     *
     * @param sampleDatas 用于类型解析的样本数据
     */
    public static List<FieldType> resolveFieldTypes(List<Object> sampleDatas) {
        // The first sample row sets the column count, and every element must be a String[] or the
        // cast fails. For each column, the most frequent type over up to 1000 rows wins; for
        // example "1","2","a" counts LONG 2 and TEXT 1, so the column is LONG. On a tie, the type
        // the HashMap iterates first is kept.
        List<FieldType> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(sampleDatas)) {
            return result;
        }
        String[] array = (String[]) sampleDatas.get(0);
        if (ArrayUtils.isEmpty(array)) {
            return result;
        }
        // 如果行数大于 1000 行，选取前 1000 行作为样本数据
        int length = sampleDatas.size() < 1000 ? sampleDatas.size() : 1000;
        // 用于统计每个列中各个字段的数量
        Map<FieldType, Integer> countFieldType = new HashMap<>();
        for (int i = 0; i < array.length; i++) {
            countFieldType.clear();
            for (int j = 0; j < length; j++) {
                String[] line = (String[]) sampleDatas.get(j);
                // Rows shorter than the first row are skipped so that line[i] cannot go out of
                // bounds.
                if (line.length < array.length) { //该行数据元素数量小于表头定义的字段数量
                    continue;
                }

                // 过滤所有字段值为空的数据
                if (isAllEmpty(line)) {
                    continue;
                }
                // A null cell resolves to a null type and is counted under a null key, so a column
                // can come back null; getFieldDef treats null as text. An empty cell in a row that
                // is not fully empty counts as TEXT.
                FieldType fieldType = resolveFieldType(line[i]);
                if (countFieldType.containsKey(fieldType)) {
                    countFieldType.put(fieldType, countFieldType.get(fieldType) + 1);
                } else {
                    countFieldType.put(fieldType, 1);
                }
            }
            // No usable rows for this column, for example every row was short or blank, so it
            // falls back to TEXT.
            if (countFieldType.isEmpty()) {
                result.add(FieldType.TEXT);
                continue;
            }
            Iterator<FieldType> iterator = countFieldType.keySet().iterator();
            FieldType ft = iterator.next();
            while (iterator.hasNext()) {
                FieldType temp = iterator.next();
                if (countFieldType.get(temp) > countFieldType.get(ft)) {
                    ft = temp;
                }
            }
            result.add(ft);
        }
        return result;
    }

    /**
     * 当每个字段模板都为空时，可能意味着这是个无效字段
     * 注意：当前判断是针对简化的条件，仅在 line 的元素数量大于等于表头定义的字段数量的前提下才调用当前方法
     * @param line 当前行的字段模板
     * @return true or false
     */
    private static boolean isAllEmpty(String[] line) {
        // Null and empty strings both count as empty, but whitespace does not.
        for (String tpl: line) {
            if (StringUtils.isNotEmpty(tpl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解析字段类型
     */
    public static FieldType resolveFieldType(String fieldValue) {
        // The order of checks decides ties: "true" is BOOLEAN before anything else, and "12" is
        // LONG before it can be DOUBLE. Multi-geometry values are reported as their single
        // counterparts, so MULTIPOINT text yields POINT. An empty string matches nothing and stays
        // TEXT.
        if (Objects.isNull(fieldValue)) {
            return null;
        }
        FieldType fieldType = FieldType.TEXT;
        // 是否是 Boolean 类型
        if (isBoolean(fieldValue)) {
            fieldType = FieldType.BOOLEAN;
        } else if (isLong(fieldValue)) {
            // 是否是 long 或者 int 类型
            fieldType = FieldType.LONG;
        } else if (isDouble(fieldValue)) {
            // 是否是 double 或者 float 类型
            fieldType = FieldType.DOUBLE;
        } else if (isGeometryType(fieldValue, FieldType.POINT)) {
            fieldType = FieldType.POINT;
        } else if (isGeometryType(fieldValue, FieldType.MULTIPOINT)) {
            fieldType = FieldType.POINT;
        } else if (isGeometryType(fieldValue, FieldType.LINESTRING)) {
            fieldType = FieldType.LINESTRING;
        } else if (isGeometryType(fieldValue, FieldType.MULTILINESTRING)) {
            fieldType = FieldType.LINESTRING;
        } else if (isGeometryType(fieldValue, FieldType.POLYGON)) {
            fieldType = FieldType.POLYGON;
        } else if (isGeometryType(fieldValue, FieldType.MULTIPOLYGON)) {
            fieldType = FieldType.POLYGON;
        }
        return fieldType;
    }

    public static boolean checkGeometryFieldForInsert(FieldType expectFieldType, FieldType valueFieldType) {
        // The value type comes from resolveFieldType, which only reports single geometry kinds, so
        // each expected single or multi kind accepts both forms. Any expected type that is not
        // geometry gives false.
        boolean isEqual = false;
        switch (expectFieldType) {
            case POLYGON:
            case MULTIPOLYGON:
                isEqual = valueFieldType == FieldType.POLYGON || valueFieldType == FieldType.MULTIPOLYGON;
                break;
            case POINT:
            case MULTIPOINT:
                isEqual = valueFieldType == FieldType.POINT || valueFieldType == FieldType.MULTIPOINT;
                break;
            case LINESTRING:
            case MULTILINESTRING:
                isEqual = valueFieldType == FieldType.LINESTRING || valueFieldType == FieldType.MULTILINESTRING;
                break;
            default:
                // nothing
        }
        return isEqual;
    }

    public static boolean isGeometryType(String fieldValue, FieldType fieldType) {
        // Matching is done on the uppercased value, so WKT keywords are case-insensitive.
        if (Objects.isNull(fieldValue) || fieldValue.length() == 0 || Objects.isNull(fieldType)) {
            return false;
        }
        String upperCaseFieldValue = fieldValue.toUpperCase();
        String fieldTypeName = fieldType.toString();
        // WKT is accepted as "POINT(", "POINT (", or EWKT "SRID=...;POINT(". Because the type name
        // must be at the start or right after ";", "MULTIPOINT(" does not match POINT.
        boolean wkt = StringUtils.startsWith(upperCaseFieldValue, fieldTypeName + "(") ||
                StringUtils.startsWith(upperCaseFieldValue, fieldTypeName + " (") ||
                (StringUtils.startsWith(upperCaseFieldValue, "SRID=") && StringUtils.contains(upperCaseFieldValue, ";" + fieldTypeName + "("));
        // The GeoJSON check is text-based: after uppercasing, the value must be wrapped in braces
        // and contain "TYPE":"<name>" and "COORDINATES":[ with no whitespace around the colons.
        String typeKeyword = "\"TYPE\":\"" + fieldTypeName + "\"";
        String coordinatesKeyword = "\"coordinates\":[".toUpperCase();
        boolean geoJson = StringUtils.startsWith(upperCaseFieldValue, "{") && StringUtils.endsWith(upperCaseFieldValue, "}") && StringUtils.contains(upperCaseFieldValue, typeKeyword) && StringUtils.contains(upperCaseFieldValue, coordinatesKeyword);
        return wkt || geoJson;
    }

    public static boolean isBoolean(String fieldValue) {
        // Only "true" or "false" in any letter case is accepted; the value must not be null.
        return fieldValue.equalsIgnoreCase("true") || fieldValue.equalsIgnoreCase("false");
    }

    public static boolean isInteger(String fieldValue) {
        // Grouped numbers are allowed through isLong, so "1,000" parses to 1000 before the int
        // range check.
        if (!isLong(fieldValue)) {
            return false;
        }

        long fieldValueLong = parseLong(fieldValue);
        return fieldValueLong <= Integer.MAX_VALUE && fieldValueLong >= Integer.MIN_VALUE;
    }

    public static boolean isLong(String fieldValue) {
        // A leading sign is allowed only at index 0. Strings that fail the digit scan get a second
        // chance through isNumber, as long as they have no '.' or '%'; for example "1,234" passes
        // this way.
        if (Objects.isNull(fieldValue) || fieldValue.length() == 0) {
            return false;
        }
        boolean result = true;
        for (int i = 0; i < fieldValue.length(); i++) {
            Character c = fieldValue.charAt(i);
            if (!Character.isDigit(c) &&
                    !((isMinus(c) || isPlus(c)) && i == 0)) {
                result = false;
                break;
            }
        }
        if (!result) {
            if (isNumber(fieldValue) && !StringUtils.containsAny(fieldValue, new char[]{'.', '%'})) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 使用 Pattern.matches 方法对所有数字格式的数字进行匹配
     *
     * @param fieldValue 字段值
     * @return true or false
     */
    public static boolean isNumber(String fieldValue) {
        try {
            // Both conditions must hold: the default-locale NumberFormat must parse a leading
            // number, and the whole string must match the pattern. The pattern allows a sign,
            // digits with commas, one dot, an uppercase E exponent and a trailing percent.
            NumberFormat.getInstance().parse(fieldValue);
            return Pattern.matches("[+-]?[0-9,]*\\.?[0-9]*[E]?[-+]?[0-9]*[%]?$", fieldValue);
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isDouble(String fieldValue) {
        // The digit scan accepts a leading sign and only the first dot, so "1.5" passes and
        // "1.2.3" fails the scan. Anything isNumber accepts is also a double; for example "12%" is
        // not a long because of '%', but is a double here.
        if (Objects.isNull(fieldValue) || fieldValue.length() == 0) {
            return false;
        }
        boolean fieldValueIsDouble = true;
        for (int i = 0; i < fieldValue.length(); i++) {
            Character c = fieldValue.charAt(i);
            if (!Character.isDigit(c) &&
                    !((isMinus(c) || isPlus(c)) && i == 0) &&
                    !(isDot(c) && fieldValue.indexOf('.') == i)) {
                fieldValueIsDouble = false;
                break;
            }
        }
        if (!fieldValueIsDouble) {
            if (isNumber(fieldValue)) {
                fieldValueIsDouble = true;
            }
        }
        return fieldValueIsDouble;
    }

    /**
     * 按默认本地化格式解析数字（如千分符、百分号），解析失败时按普通数字解析
     *
     * @param str 待解析的数字模板
     * @return 解析后的数字
     */
    public static double parseDouble(String str) {
        if (StringUtils.isBlank(str)) {
            // The separators used depend on the default locale. For example "12%" goes through the
            // percent instance and gives 0.12. If locale parsing throws, Double.parseDouble is
            // tried, and it can still throw NumberFormatException.
            return 0;
        }
        double result;
        try {
            if (StringUtils.endsWith(str, "%")) {
                result = NumberFormat.getPercentInstance().parse(str).doubleValue();
            } else {
                result = NumberFormat.getInstance().parse(str).doubleValue();
            }
        } catch (Exception e) {
            result = Double.parseDouble(str);
        }
        return result;
    }

    public static int parseInt(String str) {
        // intValue truncates, so under a comma-grouping locale "1,234.9" becomes 1234. Blank input
        // gives 0.
        if (StringUtils.isBlank(str)) {
            return 0;
        }
        int result;
        try {
            result = NumberFormat.getInstance().parse(str).intValue();
        } catch (ParseException e) {
            result = Integer.parseInt(str);
        }
        return result;
    }

    public static long parseLong(String str) {
        // Same scheme as parseInt but keeps the long range; isInteger relies on it to range-check
        // values before narrowing.
        if (StringUtils.isBlank(str)) {
            return 0;
        }
        long result;
        try {
            result = NumberFormat.getInstance().parse(str).longValue();
        } catch (ParseException e) {
            result = Long.parseLong(str);
        }
        return result;
    }

    public static boolean isMinus(Character c) {
        return '-' == c;
    }

    public static boolean isPlus(Character c) {
        return '+' == c;
    }

    public static boolean isDot(Character c) {
        return '.' == c;
    }

    /**
     * <p>判断字段类型是否是数值类型。</p>
     * @param fieldType 字段类型。
     * @return 如果字段类型为 DOUBLE、INT 或者 LONG， 则返回 true，否则返回 false。
     */
    public static boolean isNumberField(FieldType fieldType) {
        // A null type simply yields false because equals is called on the constants.
        return FieldType.DOUBLE.equals(fieldType) ||
                FieldType.INT.equals(fieldType) ||
                FieldType.LONG.equals(fieldType);
    }

    /**
     * <p>是否是几何数据类型</p>
     *
     * @param fieldType 字段类型
     * @return true or false
     */
    public static boolean isGeometryType(FieldType fieldType) {
        // Covers both single and multi geometry kinds, unlike resolveFieldType, which only returns
        // the single kinds.
        return Objects.nonNull(fieldType) && (fieldType == FieldType.POINT ||
                fieldType == FieldType.LINESTRING ||
                fieldType == FieldType.POLYGON ||
                fieldType == FieldType.MULTIPOINT ||
                fieldType == FieldType.MULTILINESTRING ||
                fieldType == FieldType.MULTIPOLYGON);
    }

    /**
     * 检测数据源连接
     *
     * @param dataSourceConnectionPoolInfo 连接参数
     * @return true or false
     */
    public static boolean isPostgresqlConnectOK(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
        // The driver class is loaded before connecting. The connection opened by
        // try-with-resources is closed at once, and any failure to connect is logged at info and
        // reported as false.
        if (Objects.isNull(dataSourceConnectionPoolInfo) ||
                StringUtils.isBlank(dataSourceConnectionPoolInfo.jdbcUrl) ||
                StringUtils.isBlank(dataSourceConnectionPoolInfo.username) ||
                !registerPostgresqlDriver()) {
            return false;
        }
        boolean result = false;
        // 关闭测试用的连接
        try (Connection connection = DriverManager.getConnection(dataSourceConnectionPoolInfo.jdbcUrl, dataSourceConnectionPoolInfo.username, dataSourceConnectionPoolInfo.password)) {
            result = true;
        } catch (Exception e) {
            logger.info("", e);
        }
        return result;
    }

    public static boolean registerPostgresqlDriver() {
        boolean result = false;
        try {
            // Loading the class lets the driver register itself with DriverManager; failure is
            // logged and returns false.
            Class.forName(POSTGRESQL_DRIVER_NAME);
            result = true;
        } catch (Exception e) {
            logger.warn("Load Postgresql Driver failed.");
            logger.info("", e);
        }
        return result;
    }

    public static String getFieldDef(FieldType colType, Integer epsgCode) {
        // Every geometry kind maps to a generic geometry column, with an SRID only when epsgCode
        // is positive. For example POINT with 4326 gives "geometry(Geometry,4326)", and with null
        // or 0 it gives "geometry(Geometry)". A null type and any type not listed fall back to
        // text.
        FieldType type = colType;
        if (Objects.isNull(type)) {
            type = FieldType.TEXT;
        }
        String fieldDef = "";
        switch (type) {
            case POLYGON:
            case MULTIPOLYGON:
            case POINT:
            case MULTIPOINT:
            case LINESTRING:
            case MULTILINESTRING:
                if (Objects.nonNull(epsgCode) && epsgCode > 0) {
                    fieldDef = "geometry(Geometry," + epsgCode + ")";
                } else {
                    fieldDef = "geometry(Geometry)";
                }
                break;
            case BOOLEAN:
                fieldDef = "boolean";
                break;
            case INT:
                fieldDef = "integer";
                break;
            case LONG:
                fieldDef = "bigint";
                break;
            case DOUBLE:
                fieldDef = "double precision";
                break;
            case STRING:
                fieldDef = "varchar(255)";
                break;
            default:
                fieldDef = "text";
        }
        return fieldDef;
    }

    /**
     * 获取字段值
     */
    public static List<Object> getFieldValues(CommonDataMetaInfo commonDataInfo, Object[] content) {
        // Builds one map per cell, in column order, carrying the IS_GEOMETRY flag and the
        // converted value. commonDataInfo.fieldTypes must have at least content.length entries,
        // and each cell must be a String. Any failure, such as a type mismatch, a bad cast or a
        // short type list, is logged and null is returned, so callers can tell a row to skip from
        // a row with no fields.
        List<Object> fieldValues = new ArrayList<>();
        try {
            for (int j = 0; j < content.length; j++) {
                Map<String, Object> map = new HashMap<>();
                map.put(IS_GEOMETRY, false);
                String contentValue = (String) content[j];
                if (commonDataInfo.fieldTypes.get(j) == FieldType.BOOLEAN) {
                    if (isBoolean(contentValue) || StringUtils.isBlank(contentValue)) {
                        // A blank cell is let through and converted by the parse method: false for
                        // BOOLEAN, 0 for the numeric types.
                        map.put(fieldValueKey, Boolean.parseBoolean(contentValue));
                    } else {
                        throw new ImportException(resourceManager.getMessage(StructureddataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, FieldType.BOOLEAN.toString(), contentValue));
                    }
                } else if (commonDataInfo.fieldTypes.get(j) == FieldType.INT) {
                    if (isInteger(contentValue) || StringUtils.isBlank(contentValue)) {
                        map.put(fieldValueKey, parseInt(contentValue));
                    } else {
                        throw new ImportException(resourceManager.getMessage(StructureddataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, FieldType.INT.toString(), contentValue));
                    }
                } else if (commonDataInfo.fieldTypes.get(j) == FieldType.LONG) {
                    if (isLong(contentValue) || StringUtils.isBlank(contentValue)) {
                        map.put(fieldValueKey, parseLong(contentValue));
                    } else {
                        throw new ImportException(resourceManager.getMessage(StructureddataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, FieldType.LONG.toString(), contentValue));
                    }
                } else if (commonDataInfo.fieldTypes.get(j) == FieldType.DOUBLE) {
                    if (isDouble(contentValue) || StringUtils.isBlank(contentValue)) {
                        map.put(fieldValueKey, parseDouble(contentValue));
                    } else {
                        throw new ImportException(resourceManager.getMessage(StructureddataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, FieldType.DOUBLE.toString(), contentValue));
                    }
                } else if (Tool.isGeometryType(commonDataInfo.fieldTypes.get(j))) {
                    // For geometry the stored value is a PostGIS function call string from
                    // getGeometryFieldValue, not the raw text.
                    map.put(IS_GEOMETRY, true);
                    map.put(fieldValueKey, Tool.getGeometryFieldValue(commonDataInfo.fieldTypes.get(j), contentValue, commonDataInfo.epsgCode));
                } else {
                    // TEXT, STRING and any other type keep the original string, which may be null.
                    map.put(fieldValueKey, contentValue);
                }
                fieldValues.add(map);
            }
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(StructureddataResource.ROW_DATA_INVALID_AND_SKIP_THIS_ROW_DATA, commonDataInfo.id, JsonConverter.toJson(content), e.getMessage()));
            fieldValues = null;
        }
        return fieldValues;
    }

    /**
     * 获取几何对象字典数据字段值，几何对象字段值比较特殊
     *
     * @param fieldType  字段类型
     * @param fieldValue 字段值
     * @return PostGIS 格式的数据字段值
     */
    public static String getGeometryFieldValue(FieldType fieldType, String fieldValue, Integer epsgCode) {
        // The value's detected type must fit the expected geometry kind; a blank or null value
        // resolves to TEXT or null and is rejected with ImportException. For example POINT with
        // "POINT(1 2)" and EPSG 4326 gives "st_geomfromtext('POINT(1 2)',4326)".
        String result = "";
        FieldType valueFieldType = resolveFieldType(fieldValue);
        if (checkGeometryFieldForInsert(fieldType, valueFieldType)) {
            // 转义单引号，避免字段值破坏 SQL 字符串字面量
            String escapedValue = StringUtils.replace(fieldValue, "'", "''");
            // 需要检测几何对象数据的类型，geoJson
            if (!StringUtils.startsWith(fieldValue, "{") || !StringUtils.endsWith(fieldValue, "}")) {
                // EWKT that already carries "SRID" is passed without a second SRID argument, so
                // its own SRID is used.
                if (Objects.nonNull(epsgCode) && epsgCode != 0 && !StringUtils.containsIgnoreCase(fieldValue, "SRID")) {
                    result = "st_geomfromtext('" + escapedValue + "'," + epsgCode + ")";
                } else {
                    result = "st_geomfromtext('" + escapedValue + "')";
                }
            } else {
                // The GeoJSON branch wraps the result in st_setsrid when an EPSG code is given,
                // instead of passing the code to the constructor.
                if (Objects.nonNull(epsgCode) && epsgCode != 0) {
                    result = "st_setsrid(st_geomfromgeojson('" + escapedValue + "')," + epsgCode + ")";
                } else {
                    result = "st_geomfromgeojson('" + escapedValue + "')";
                }
            }
        } else {
            throw new ImportException(resourceManager.getMessage(StructureddataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, fieldType.toString(), fieldValue));
        }
        return result;
    }

    public static String getAnalyticsServiceLink(HttpServletRequest request) {
        // Uses the system property when present; otherwise it is the request's root URL plus
        // "/analytics".
        return null != analyticsServicePath ? analyticsServicePath : String.format("%s/analytics", getRootURL(request));
    }

    public static synchronized FilterToSQL getPostgisFilterToSQL() {
        // Lazy creation under the class lock, so every caller shares one configured instance.
        if (null == postgisFilterToSQL) {
            postgisFilterToSQL = new FilterToSQL(new PostGISDialect(new JDBCDataStore()));
            postgisFilterToSQL.setInline(true);
        }
        return postgisFilterToSQL;
    }

    public static void swapCoordinates(Geometry geometry) {
        // Swaps x and y of every coordinate in place. isDone returning false makes JTS visit all
        // coordinates, and isGeometryChanged returning true makes apply mark the geometry changed
        // so cached values such as the envelope are recomputed.
        geometry.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                double x = seq.getCoordinate(i).getX();
                seq.getCoordinate(i).setX(seq.getCoordinate(i).getY());
                seq.getCoordinate(i).setY(x);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
    }

    public static void swapCoordinates(Filter filter) {
        // Only prepared geometry filters are touched, and each literal operand must hold a
        // Geometry or the cast fails. The swap changes the filter's geometries in place, so
        // applying it twice restores the original order.
        if (filter instanceof AbstractPreparedGeometryFilter) {
            AbstractPreparedGeometryFilter geometryFilter = (AbstractPreparedGeometryFilter) filter;
            Expression expression1 = geometryFilter.getExpression1();
            Expression expression2 = geometryFilter.getExpression2();
            if (expression1 instanceof LiteralExpressionImpl) {
                Object o = ((LiteralExpressionImpl) expression1).getValue();
                swapCoordinates((Geometry) o);
            }
            if (expression2 instanceof LiteralExpressionImpl) {
                Object o = ((LiteralExpressionImpl) expression2).getValue();
                swapCoordinates((Geometry) o);
            }
        }
    }

    public static synchronized String encodeFilterToString(Filter filter, Integer epsgCode) throws FilterToSQLException {
        // Synchronized on the same class lock as getPostgisFilterToSQL, so setting the EPSG code
        // and encoding happen together for one caller on the shared encoder.
        FilterToSQL filterToSQL = getPostgisFilterToSQL();
        filterToSQL.setEpsgCode(epsgCode);
        return filterToSQL.encodeToString(filter);
    }

    public static List<Object> parseFieldInfos(CommonDataMetaInfo commonDataInfo) {
        // Produces one map per field type, carrying the IS_GEOMETRY flag and the matching table
        // field name. tableFieldNames must be at least as long as fieldTypes.
        List<Object> fieldInfos = new ArrayList<>();
        for (int i = 0; i < commonDataInfo.fieldTypes.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put(IS_GEOMETRY, true);
            if (!isGeometryType(commonDataInfo.fieldTypes.get(i))) {
                map.put(IS_GEOMETRY, false);
            }
            map.put("tableFieldName", commonDataInfo.tableFieldNames.get(i));
            fieldInfos.add(map);
        }
        return fieldInfos;
    }

    /**
     * 按文件后缀解析数据文件，返回指定分页范围内的数据内容
     */
    public static List<CommonDataContentInfo> resolve(File datafile, DataImportParameter parameter, String fileSuffix,
            int currentPage, int pageSize, boolean visitAllRecord) {
        // Turns the 1-based page into a record range; for example page 2 with size 50 gives start
        // 50 and end 100.
        int startIndex = (currentPage - 1) * pageSize;
        int endIndex = currentPage * pageSize;
        // 页码或页大小无效时读取全部记录
        if (currentPage < 1 || pageSize < 1) {
            startIndex = 0;
            endIndex = Integer.MAX_VALUE - 1;
        }
        List<CommonDataContentInfo> contentInfos = new ArrayList<>();
        // The stream is opened for every suffix, but only the csv and json branches read from it;
        // the spreadsheet, shapefile and zip branches are given the File itself.
        try (InputStream inputStream = Files.newInputStream(datafile.toPath())) {
            // Suffixes must be lowercase and match exactly, for example "CSV" goes to the default
            // branch. An unknown suffix throws IllegalArgumentException, and IOException is
            // rethrown wrapped in the same type.
            switch (fileSuffix) {
                case "xls":
                case "xlsx": {
                    ResolveParameter resolveParameter = new ResolveParameter();
                    resolveParameter.firstRowIsHead = parameter.firstRowIsHead;
                    resolveParameter.separator = parameter.separator;
                    resolveParameter.fileEncoding = parameter.fileEncoding;
                    for (CommonDataContentInfo contentInfo : new EasyExcelConvertor(datafile, resolveParameter, startIndex, endIndex,
                            ExcelTypeEnum.valueOf(fileSuffix.toUpperCase())).process()) {
                        contentInfos.add(contentInfo);
                    }
                    break;
                }
                case "csv": {
                    CommonDataContentInfo contentInfo = CsvConvertor.resolveCSV(inputStream, parameter, startIndex, endIndex, visitAllRecord);
                    setNameFromFile(contentInfo, datafile);
                    contentInfos.add(contentInfo);
                    break;
                }
                case "geojson":
                case "json": {
                    CommonDataContentInfo contentInfo = GeojsonConverter.resolveGeojsonWithGson(inputStream, parameter.fileEncoding, startIndex, endIndex);
                    setNameFromFile(contentInfo, datafile);
                    contentInfos.add(contentInfo);
                    break;
                }
                case "shp": {
                    CommonDataContentInfo contentInfo = ShapefileConvertor.resolveShapefile(datafile, parameter.fileEncoding, startIndex, endIndex);
                    setNameFromFile(contentInfo, datafile);
                    contentInfos.add(contentInfo);
                    break;
                }
                case "zip":
                    // A zip can hold several datasets, so the converter's list replaces the
                    // accumulated one here.
                    contentInfos = ShapefileConvertor.resolveFilesFromZip(datafile, parameter.fileEncoding, startIndex, endIndex);
                    break;
                default:
                    throw new IllegalArgumentException("bad file suffix");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return contentInfos;
    }

    // 使用去掉扩展名的文件名作为数据名称
    private static void setNameFromFile(CommonDataContentInfo contentInfo, File file) {
        // For example "roads.shp" gives "roads"; a name without a dot is used whole.
        contentInfo.name = StringUtils.substringBeforeLast(file.getName(), ".");
    }

    public static HttpURLConnection getUrlConnection(URL url) throws IOException {
        // Only HTTPS connections are changed. They get a TLSv1.2 context from the SunJSSE provider
        // with the default key and trust managers, and a hostname verifier that defers to the
        // default verifier on each call.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection instanceof HttpsURLConnection) { // HTTPS 协议
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLSv1.2", "SunJSSE");
                sslContext.init(null, null, new SecureRandom());
                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                // 使用默认的证书与主机名校验
                httpsConnection.setHostnameVerifier((String hostname, SSLSession sslSession) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession));
            } catch (Exception e) {
                // If the context cannot be created, the failure is only logged at debug and the
                // connection is returned with its default socket factory.
                logger.debug(e.getMessage(), e);
            }
        }
        return connection;
    }

    public static String request(String urlAddress, String method, String body, String cookie) {
        String result = null;
        try {
            URL url = new URL(urlAddress);
            HttpURLConnection urlConnection = getUrlConnection(url);
            // 设置请求方式
            urlConnection.setRequestMethod(method);
            // 设置超时时间
            urlConnection.setConnectTimeout(connectTimeout);
            // The Cookie header is set on every request, even when the cookie string is empty.
            urlConnection.setRequestProperty("Cookie", cookie);
            // A body is written only for PUT or POST and only when it is not blank; other methods
            // ignore it.
            if (StringUtils.isNotBlank(body) && ("put".equalsIgnoreCase(method) || "post".equalsIgnoreCase(method))) {
                // 设置连接可写
                urlConnection.setDoOutput(true);
                // 设置 Content Type for put 和 post
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream outputStream = urlConnection.getOutputStream()) {
                    IOUtils.write(body, outputStream, Charset.forName("utf-8"));
                }
            }
            int responseCode = urlConnection.getResponseCode();
            // Statuses of 400 and above read the error stream, which may be null and then reads as
            // "". The body is then thrown inside an IllegalStateException, while IOExceptions are
            // wrapped in the same type.
            try (InputStream ins = responseCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream()) {
                result = null == ins ? "" : IOUtils.toString(ins, Charset.forName("utf-8"));
                if (responseCode >= 400) {
                    throw new IllegalStateException("failed to execute " + urlAddress + ". Request result is " + result);
                }
            } finally {
                // 关闭网络连接
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * 从请求中获取 cookie 相关信息
     *
     * @param request 请求请求
     * @return cookie 相关的字符串
     */
    public static String getCookieInfo(HttpServletRequest request) {
        // All JSESSIONID cookies come first, then SSESSIONID ones, each followed by "; ", so two
        // cookies give "JSESSIONID=a; SSESSIONID=b; ". With no matching cookies the result is "".
        String cookieValue = "";
        List<String> cookieValues = getCookiesByName(request, "JSESSIONID");
        CollectionUtils.addAll(cookieValues, getCookiesByName(request, "SSESSIONID"));
        if (!cookieValues.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String v : cookieValues) {
                sb.append(v).append("; ");
            }
            cookieValue = sb.toString();
        }
        return cookieValue;
    }

    private static List<String> getCookiesByName(HttpServletRequest request, String name) {
        List<String> result = new ArrayList<>();
        // getCookies can return null when the request carries no cookies, so that case yields an
        // empty list.
        Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                if (StringUtils.equals(name, cookie.getName())) {
                    result.add(name + "=" + cookie.getValue());
                }
            }
        }
        return result;
    }

    public static String getRootURL(HttpServletRequest request) {
        StringBuilder result = new StringBuilder();
        String scheme = request.getScheme();
        result.append(scheme);
        result.append("://");
        result.append(request.getServerName());
        int port = request.getServerPort();
        if ((StringUtils.equals(scheme, "http") && port != 80) || (StringUtils.equals(scheme, "https") && port != 443)) {
            result.append(":");
            result.append(port);
        }
        result.append(request.getContextPath());
        return result.toString();
    }

    public static String validatecellNumbericType(HSSFCell cell) {
        String retCellValue;
        // Returns the cell as display text. Strings come back as they are, and other types fall
        // back to the cell's toString.
        switch (cell.getCellType()) {
            case STRING:
                retCellValue = cell.getStringCellValue();
                break;
            case NUMERIC:
                // Date-formatted numbers are rendered with a fixed en-US formatter, so output does
                // not depend on the server locale.
                if (DateUtil.isCellDateFormatted(cell)) {
                    ExcelNumberFormat excelNumberFormat = ExcelNumberFormat.from(cell, null);
                    String format = excelNumberFormat.getFormat();
                    // A quote in the format marks literal text in it, and the quoted date units
                    // are then cleaned from the rendered value.
                    if (format.contains("\"")) {
                        DataFormatter dft = new DataFormatter(new Locale("en", "US"));
                        retCellValue = dft.formatCellValue(cell);
                        retCellValue = removeQuotesAroundDateUnits(retCellValue);
                        break;
                    } else {
                        DataFormatter dft = new DataFormatter(new Locale("en", "US"));
                        retCellValue = dft.formatCellValue(cell);
                        break;
                    }
                } else {
                    // Switching the cell to STRING changes the cell itself. The number is then
                    // read as its plain string form instead of a formatted one.
                    cell.setCellType(CellType.STRING);
                    retCellValue = cell.getStringCellValue();
                    break;
                }
            default:
                retCellValue = cell.toString();
        }
        return retCellValue;
    }

    // 去掉格式化后的日期中年、月、日、时、分、秒两侧的引号
    private static String removeQuotesAroundDateUnits(String str) {
        // Each pattern is a quote, one Chinese date or time unit character, and a quote; only the
        // quotes are removed and the unit character is kept.
        return str.replaceAll("\"年\"", "年")
                .replaceAll("\"月\"", "月")
                .replaceAll("\"日\"", "日")
                .replaceAll("\"时\"", "时")
                .replaceAll("\"分\"", "分")
                .replaceAll("\"秒\"", "秒");
    }
}
