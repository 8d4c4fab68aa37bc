/*
 * Static helpers that turn uploaded tabular or spatial data into database-ready values: they guess
 * a column type by majority vote over sampled string rows, check each cell against its column
 * type, and turn geometry text into SQL geometry-constructor expressions. getFieldDef maps the
 * same FieldType values to PostgreSQL column types, and resolve reads a file by its extension with
 * page-based row limits. The class also sends HTTP requests that carry the caller's session
 * cookies, checks PostgreSQL connectivity and swaps x/y axes in geometries and filters. All state
 * is static and set when the class loads; only the shared spelling converter is reused between
 * calls.
 */
package com.torrerio.iportal.preparatorydata.utils;

import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.common.converter.CsvConvertor;
import com.torrerio.iportal.common.converter.EasyExcelConvertor;
import com.torrerio.iportal.common.converter.GeojsonConverter;
import com.torrerio.iportal.common.converter.ShapefileConvertor;
import com.torrerio.iportal.preparatorydata.commontypes.ImportException;
import com.torrerio.iportal.preparatorydata.resource.PreparatorydataResource;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.spatial.AbstractPreparedGeometryFilter;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;
import org.slf4j.cal10n.LocLogger;

public class Tool {
	/**
	 * Shared by logger and by every ImportException message lookup, so messages come from the
	 * PreparatorydataResource bundle.
	 */
	private static TypedResourceManager<PreparatorydataResource> resourceManager = new TypedResourceManager<PreparatorydataResource>(PreparatorydataResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(Tool.class, resourceManager);
	/**
	 * Connect timeout in milliseconds (5 seconds) applied to each connection opened by request.
	 */
	private static final Integer connectTimeout = 5 * 1000;
	public static final String POSTGRESQL_DRIVER_NAME = "org.postgresql.Driver";
	/**
	 * One converter instance is shared by every useChineseSpell call.
	 */
	static ChineseSpelling chineseSpelling = new ChineseSpelling();
	/**
	 * Map key under which getFieldValues stores each converted cell; IS_GEOMETRY is the companion
	 * key telling whether that value is an SQL geometry expression.
	 */
	private static final String fieldValueKey = "fieldValue";
	/**
	 * Read once when the class loads, so a later change to the system property has no effect; null
	 * means getAnalyticsServiceLink derives the path from the request.
	 */
	private static String analyticsServicePath = System.getProperty("analyticsServicePath");
	public static final String IS_GEOMETRY = "isGeometry";

	private Tool() {
	}

	/**
	 * Null or empty input gives "" without reaching the converter.
	 */
	public static String useChineseSpell(String name) {
		if (StringUtils.isEmpty(name)) {
			return "";
		}
		return chineseSpelling.getSpelling(name);
	}

	/**
	 * Removes every character outside ASCII letters and digits, e.g. "a_b-1" becomes "ab1".
	 */
	public static String replaceSpecialChars(String content) {
		return RegExUtils.replacePattern(content, "[^A-Za-z0-9]", "");
	}

	/**
	 * Always returns a new list, so a null or empty array gives an empty list rather than null.
	 */
	public static List<String> arrayToList(String[] elementArray) {
		List<String> elementList = new ArrayList<>();
		if (ArrayUtils.isNotEmpty(elementArray)) {
			for (String oldName : elementArray) {
				elementList.add(oldName);
			}
		}
		return elementList;

	}

	/**
	 * Each repeat gets the lowest counter suffix not yet taken, checked against names already
	 * produced, e.g. ["a","a","a1"] gives "a", "a1", then "a1" collides and becomes "a11".
	 */
	public static List<String> uniqueElement(List<String> repeatElementList) {
		List<String> uniqueElementList = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(repeatElementList)) {
			for (String element : repeatElementList) {

				int i = 1;
				String newName = element;
				while (uniqueElementList.contains(newName)) {
					newName = element + i;
					i++;
				}
				uniqueElementList.add(newName);
			}
		}
		return uniqueElementList;
	}

	/**
	 * Each element of rowDatas must be a String[] and element 0 is taken as the header, which
	 * fixes the column count; each column gets the type seen most often in the sample.
	 */
	public static List<FieldType> resolveFieldTypes(List<Object> rowDatas) {
		List<FieldType> fieldTypeList = new ArrayList<>();
		if (CollectionUtils.isEmpty(rowDatas)) {
			return fieldTypeList;
		}
		String[] rowHeader = (String[]) rowDatas.get(0);
		if (ArrayUtils.isEmpty(rowHeader)) {
			return fieldTypeList;
		}

		// Only the first 1000 rows, counted from index 0, are sampled to bound the cost on large
		// files.
		int needResolveSize = rowDatas.size() < 1000 ? rowDatas.size() : 1000;

		FieldType fieldTypeOfMaxNum;
		Map<FieldType, Integer> countMap = new HashMap<>();
		for (int columnIndex = 0; columnIndex < rowHeader.length; columnIndex++) {
			// The map is reused per column, so it must be emptied before counting the next column.
			countMap.clear();
			for (int rowIndex = 0; rowIndex < needResolveSize; rowIndex++) {
				String[] rowData = (String[]) rowDatas.get(rowIndex);
				// Rows shorter than the header or with every cell empty are left out of the vote,
				// so a ragged or blank line cannot index past its end or skew the counts.
				if (rowData.length < rowHeader.length || isAllEmpty(rowData)) {
					continue;
				}
				FieldType fieldtype = resolveFieldType(rowData[columnIndex]);
				if (countMap.containsKey(fieldtype)) {
					countMap.put(fieldtype, countMap.get(fieldtype) + 1);
				} else {
					countMap.put(fieldtype, 1);
				}
			}

			Iterator<FieldType> iterator = countMap.keySet().iterator();
			fieldTypeOfMaxNum = iterator.next();
			while (iterator.hasNext()) {
				FieldType nextFieldType = iterator.next();
				// Strict greater-than keeps the first type met in HashMap iteration order on a
				// tie, so tie results do not follow column order.
				if (countMap.get(nextFieldType) > countMap.get(fieldTypeOfMaxNum)) {
					fieldTypeOfMaxNum = nextFieldType;
				}
			}
			fieldTypeList.add(fieldTypeOfMaxNum);
		}
		return fieldTypeList;

	}

	private static boolean isAllEmpty(String[] rowData) {
		for (String string : rowData) {
			if (StringUtils.isNotEmpty(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests run narrowest first: "1" is both a long and a double but resolves to LONG, and "true"
	 * resolves to BOOLEAN; multi geometries fold into their single base type, and anything
	 * unmatched, including "", stays TEXT.
	 */
	public static FieldType resolveFieldType(String fieldValue) {
		if (fieldValue == null) {
			return null;
		}
		FieldType fieldType = FieldType.TEXT;
		if (isBoolean(fieldValue)) {
			fieldType = FieldType.BOOLEAN;
		} else if (isLong(fieldValue)) {
			fieldType = FieldType.LONG;
		} else if (isDouble(fieldValue)) {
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

	/**
	 * Pairs a column geometry type with a value type, accepting either the single or the multi
	 * form of the same shape; every non-geometry column type gives false.
	 */
	public static boolean checkGeometryFieldForInsert(FieldType field, FieldType value) {
		switch (field) {
		case POLYGON:
		case MULTIPOLYGON:
			return value == FieldType.POLYGON || value == FieldType.MULTIPOLYGON;
		case POINT:
		case MULTIPOINT:
			return value == FieldType.POINT || value == FieldType.MULTIPOINT;
		case LINESTRING:
		case MULTILINESTRING:
			return value == FieldType.LINESTRING || value == FieldType.MULTILINESTRING;
		default:
			return false;
		}
	}

	/**
	 * WKT is recognised by a "NAME(" or "NAME (" prefix, or an EWKT "SRID=...;NAME(" body; GeoJSON
	 * by braces at both ends plus the "TYPE":"NAME" and "COORDINATES":[ substrings in the
	 * upper-cased value, matched exactly, so whitespace around the colon prevents a match.
	 */
	public static boolean isGeometryType(String fieldValue, FieldType field) {
		if (fieldValue == null || fieldValue.length() == 0 || field == null) {
			return false;
		}
		String fieldValueUpperCase = fieldValue.toUpperCase();
		String fieldName = field.toString();
		String fieldTypeFlag = new StringBuilder().append("\"TYPE\":\"").append(fieldName).append("\"").toString();
		String fieldCoordinatesFlag = new StringBuilder().append("\"coordinates\":[").toString().toUpperCase();
		boolean isWKTFormat = (StringUtils.startsWith(fieldValue, fieldName + "(")
				|| StringUtils.startsWith(fieldValue, fieldName + " ("))
				|| (StringUtils.startsWith(fieldValueUpperCase, "SRID=") && StringUtils.contains(fieldValueUpperCase,
						new StringBuilder().append(";").append(fieldName).append("(").toString()));
		boolean isGeoJsonFormat = StringUtils.startsWith(fieldValueUpperCase, "{")
				&& StringUtils.endsWith(fieldValueUpperCase, "}") && StringUtils.contains(fieldValueUpperCase, fieldTypeFlag)
				&& StringUtils.contains(fieldValueUpperCase, fieldCoordinatesFlag);
		return isWKTFormat || isGeoJsonFormat;
	}

	public static boolean isBoolean(String fieldValue) {
		return fieldValue.equalsIgnoreCase("true") || fieldValue.equalsIgnoreCase("false");
	}

	/**
	 * Reuses isLong, then narrows to int range, e.g. "3000000000" is a long but not an integer.
	 */
	public static boolean isInteger(String fieldValue) {
		if (!isLong(fieldValue)) {
			return false;
		}
		long l = parseLong(fieldValue);
		return (l <= Integer.MAX_VALUE) && (l >= Integer.MIN_VALUE);
	}

	/**
	 * A plain check accepts digits with an optional leading sign; otherwise grouped forms such as
	 * "1,234" pass through isNumber, but anything with '.' or '%' is refused.
	 */
	public static boolean isLong(String fieldValue) {
		if (fieldValue == null || fieldValue.length() == 0) {
			return false;
		}
		boolean res = true;
		for (int i = 0; i < fieldValue.length(); i++) {
			Character c = fieldValue.charAt(i);
			if (!Character.isDigit(c) && !(i == 0 && (isMinus(c) || isPlus(c)))) {
				res = false;
				break;
			}
		}
		// This fallback is what lets digit-group separators through while keeping decimals and
		// percentages out of LONG.
		if (!res && isNumber(fieldValue)) {
			if (!StringUtils.containsAny(fieldValue, '.', '%')) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * NumberFormat must parse at least a leading number in the default locale, and the regex must
	 * then match the whole string, allowing grouping commas, one dot, an exponent and a trailing
	 * percent sign.
	 */
	public static boolean isNumber(String fieldValue) {
		try {
		    NumberFormat.getInstance().parse(fieldValue);
			return Pattern.matches("[+-]?[0-9,]*\\.?[0-9]*[E]?[-+]?[0-9]*[%]?$", fieldValue);
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Allows one dot besides digits and a leading sign; a second dot fails the loop, and "1.2.3"
	 * also fails the regex, so it is not a double, while "12.5%" passes through isNumber.
	 */
	public static boolean isDouble(String fieldValue) {
		if (fieldValue == null || fieldValue.length() == 0) {
			return false;
		}
		boolean res = true;
		for (int i = 0; i < fieldValue.length(); i++) {
			Character c = fieldValue.charAt(i);
			if (!Character.isDigit(c) && !(i == 0 && (isMinus(c) || isPlus(c))) && !(isDot(c) && fieldValue.indexOf('.') == i)) {
				res = false;
				break;
			}
		}
		if (!res && isNumber(fieldValue)) {
			res = true;
		}
		return res;
	}

	/**
	 * A trailing percent sign switches to the percent parser, so "12.5%" gives 0.125; blank gives
	 * 0.0, and a text the locale parser rejects falls back to Double.parseDouble, which may throw.
	 */
	public static double parseDouble(String fieldValue) {
		if (StringUtils.isBlank(fieldValue)) {
			return 0.0;
		}
		try {
			if(StringUtils.endsWith(fieldValue, "%")) {
				return NumberFormat.getPercentInstance().parse(fieldValue).doubleValue();
			}else {
				return NumberFormat.getInstance().parse(fieldValue).doubleValue();
			}
		} catch (Exception e) {
			return Double.parseDouble(fieldValue);
		}
	}
	/**
	 * Blank gives 0; the locale parser truncates fractions through intValue and accepts grouping
	 * such as "1,234" in a comma-grouping locale.
	 */
	public static int parseInt(String fieldValue) {
		if (StringUtils.isBlank(fieldValue)) {
			return 0;
		}
		try {
			return NumberFormat.getInstance().parse(fieldValue).intValue();
		} catch (ParseException e) {
			return Integer.parseInt(fieldValue);
		}
	}
	
	/**
	 * Same rules as parseInt with a long result; isInteger and getFieldValues depend on it
	 * accepting the grouped forms that isLong lets through.
	 */
	public static long parseLong(String fieldValue) {
		if (StringUtils.isBlank(fieldValue)) {
			return 0;
		}
		try {
			return NumberFormat.getInstance().parse(fieldValue).longValue();
		} catch (ParseException e) {
			return Long.parseLong(fieldValue);
		}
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
	
	public static boolean isNumberField(FieldType fieldType) {
		return FieldType.DOUBLE.equals(fieldType) || FieldType.INT.equals(fieldType)
				|| FieldType.LONG.equals(fieldType);
	}

	/**
	 * True for all six geometry types; a null type gives false.
	 */
	public static boolean isGeometryType(FieldType fieldType) {
		return fieldType != null && (fieldType == FieldType.POINT || fieldType == FieldType.LINESTRING
				|| fieldType == FieldType.POLYGON || fieldType == FieldType.MULTIPOINT
				|| fieldType == FieldType.MULTILINESTRING || fieldType == FieldType.MULTIPOLYGON);
	}
	
	/**
	 * For HTTPS, installs a TLSv1.2 context from the SunJSSE provider with the default key and
	 * trust managers plus the default hostname verifier; if that setup throws, the error is logged
	 * at debug and the connection keeps its own defaults.
	 */
	public static HttpURLConnection getUrlConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection)connection;
			SSLContext sslcontext = null;
	    	
	        try{
	        	sslcontext = javax.net.ssl.SSLContext.getInstance("TLSv1.2", "SunJSSE"); 
	        	sslcontext.init(null, null, new java.security.SecureRandom());

				// 获取SSLSocketFactory对象
	        	httpsURLConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
				// 校验主机名
	        	httpsURLConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	        }catch(Exception e){
	            logger.debug(e.getMessage(), e);
	        }  
		}
		
		return connection;
	}

	/**
	 * Any status of 400 or above turns into an IllegalStateException that carries the response
	 * body, and I/O errors are wrapped the same way, so callers only ever receive the body of a
	 * successful response.
	 */
	public static String request(String urlStr, String method, String requestBody, String cookies) {	
		try {
			HttpURLConnection httpURLConnection = Tool.getUrlConnection(new URL(urlStr));
			httpURLConnection.setRequestMethod(method);
			httpURLConnection.setConnectTimeout(connectTimeout);
			httpURLConnection.setRequestProperty("Cookie", cookies);
			
			// A body is written only for PUT or POST with non-blank content, always as UTF-8 JSON;
			// other methods ignore requestBody.
			if (StringUtils.isNotBlank(requestBody) && ("put".equalsIgnoreCase(method) || "post".equalsIgnoreCase(method))) {
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream outputStream = httpURLConnection.getOutputStream()) {
					IOUtils.write(requestBody, outputStream, StandardCharsets.UTF_8);
				}
			}
			int statusCode = httpURLConnection.getResponseCode();
			// Error responses are read from the error stream, which may be null, hence the
			// empty-string fallback before throwing.
			try (InputStream inputStream = statusCode >= 400 ? httpURLConnection.getErrorStream() : httpURLConnection.getInputStream();) {
				String result = inputStream == null ? "" : IOUtils.toString(inputStream, StandardCharsets.UTF_8);
				if (statusCode >= 400) {
					throw new IllegalStateException("failed to execute " + urlStr + ". Request result is " + result);
				}
				return result;
			} finally {
				// Runs whether the body was returned or an exception was thrown, so the connection
				// is released on both paths.
				httpURLConnection.disconnect();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Forwards only JSESSIONID then SSESSIONID cookies as "name=value; " pairs, each followed by
	 * "; ", e.g. "JSESSIONID=a; SSESSIONID=b; "; no matching cookie gives the empty string.
	 */
	public static String getCookieInfo(HttpServletRequest request) {
		List<String> securityCookies = getCookiesByName(request, "JSESSIONID");
		CollectionUtils.addAll(securityCookies, getCookiesByName(request, "SSESSIONID"));
		String securityParameters = StringUtils.EMPTY;
		if(!securityCookies.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (String cookie : securityCookies) {
				builder.append(cookie).append("; ");
			}
			securityParameters = builder.toString();
		}
		return securityParameters;
	}
	
	/**
	 * Every cookie with the given name is kept, so duplicates produce several pairs.
	 */
	private static List<String> getCookiesByName(HttpServletRequest request, String cookieName){
		List<String> securityCookies = new ArrayList<>();
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				String nameInCookie = cookie.getName();

				if (StringUtils.equals(cookieName, nameInCookie)) {
					securityCookies.add(new StringBuilder().append(cookieName).append("=").append(cookie.getValue()).toString());
				}
			}
		}
		return securityCookies;
	}
	
	public static String getRootURL(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		String schema = request.getScheme();
		sb.append(schema);
		sb.append("://").append(request.getServerName());
		int port = request.getServerPort();
		if (StringUtils.equals(schema, "http") && port != 80 || StringUtils.equals(schema, "https") && port != 443) {
			sb.append(":").append(port);
		}
		sb.append(request.getContextPath());
		return sb.toString();
	}
	
    private static String unquoteDateUnits(String string) {
        return string.replaceAll("\"年\"", "年")
                .replaceAll("\"月\"", "月")
                .replaceAll("\"日\"", "日")
                .replaceAll("\"时\"", "时")
                .replaceAll("\"分\"", "分")
                .replaceAll("\"秒\"", "秒");
    }
    
    /**
     * Succeeds only if a connection can actually be opened; try-with-resources closes it at once,
     * and any failure is logged at info and reported as false, as are a null source and a blank
     * URL or username.
     */
    public static boolean isPostgresqlConnectOK(DataSourceConnectionPoolInfo dataSource) {
		boolean res = false;
		if (null != dataSource && !StringUtils.isBlank(dataSource.jdbcUrl) && !StringUtils.isBlank(dataSource.username)) {
			boolean loadDriverResult = registerPostgresqlDriver();
			if (loadDriverResult) {
				try (@SuppressWarnings("unused")
					Connection conn = DriverManager.getConnection(dataSource.jdbcUrl, dataSource.username,
							dataSource.password)) {
					res = true;
				} catch (Exception e) {
					logger.info("", e);
				}
			}
		}
		return res;

	}

	/**
	 * Loading the driver class by name is what lets DriverManager find it; a missing class is
	 * logged and reported as false rather than thrown.
	 */
	public static boolean registerPostgresqlDriver() {
		boolean result = false;
		try {
			Class.forName(POSTGRESQL_DRIVER_NAME);
			result = true;
		} catch (Exception e) {
			logger.warn("Load Postgresql Driver failed.");
			logger.info("", e);
		}
		return result;
	}
	
	/**
	 * Maps a FieldType to a PostgreSQL column type; null is treated as TEXT, every geometry type
	 * becomes a generic geometry column, and the SRID is added only when epsgCode is positive,
	 * e.g. 4326 gives "geometry(Geometry,4326)".
	 */
	public static String getFieldDef(FieldType colType, Integer epsgCode) {
		if (colType == null) {
			colType = FieldType.TEXT;
		}
		String javaType;
		switch (colType) {
		case BOOLEAN:
			javaType = "boolean";
			break;
		case LONG:
			javaType = "bigint";
			break;
		case INT:
			javaType = "integer";
			break;
		case DOUBLE:
			javaType = "double precision";
			break;
		case POINT:
		case LINESTRING:
		case POLYGON:
		case MULTIPOINT:
		case MULTILINESTRING:
		case MULTIPOLYGON:
			if (epsgCode != null && epsgCode > 0) {
				javaType = "geometry(Geometry," + epsgCode + ")";
			} else {
				javaType = "geometry(Geometry)";
			}
			break;
		case STRING:
			javaType = "varchar(255)";
			break;
		default:
			javaType = "text";
			break;
		}
		return javaType;
	}

	/**
	 * Returns one map per cell holding the converted value and the geometry flag; any conversion
	 * failure in any cell makes the whole row null, after logging it with the row content, so
	 * callers must treat null as a row to skip.
	 */
	public static List<Object> getFieldValues(CommonDataMetaInfo metaInfo, Object[] rowData) {
		List<Object> rowValueList = new ArrayList<>();
		try {
			for (int i = 0; i < rowData.length; i++) {
				Map<String, Object> values = new HashMap<>();
				values.put(IS_GEOMETRY, false);
				String fieldValue = (String) rowData[i];
				if (metaInfo.fieldTypes.get(i) == FieldType.BOOLEAN) {
					// Blank cells are allowed in typed columns and become false, 0 or 0.0 through
					// the parse helpers instead of failing the row.
					if (isBoolean(fieldValue) || StringUtils.isBlank(fieldValue)) {
						values.put(fieldValueKey, Boolean.parseBoolean(fieldValue));
					} else {
						throw new ImportException(resourceManager.getMessage(PreparatorydataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, FieldType.BOOLEAN.toString(), fieldValue));
					}
				} else if (metaInfo.fieldTypes.get(i) == FieldType.INT) {
					if (isInteger(fieldValue) || StringUtils.isBlank(fieldValue)) {
						values.put(fieldValueKey, Tool.parseInt(fieldValue));
					} else {
						throw new ImportException(resourceManager.getMessage(PreparatorydataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, FieldType.INT.toString(), fieldValue));
					}
				} else if (metaInfo.fieldTypes.get(i) == FieldType.LONG) {
					if (isLong(fieldValue) || StringUtils.isBlank(fieldValue)) {
						values.put(fieldValueKey, Tool.parseLong(fieldValue));
					} else {
						throw new ImportException(resourceManager.getMessage(PreparatorydataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, FieldType.LONG.toString(), fieldValue));
					}
				} else if (metaInfo.fieldTypes.get(i) == FieldType.DOUBLE) {
					if (isDouble(fieldValue) || StringUtils.isBlank(fieldValue)) {
						values.put(fieldValueKey, Tool.parseDouble(fieldValue));
					} else {
						throw new ImportException(resourceManager.getMessage(PreparatorydataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, FieldType.DOUBLE.toString(), fieldValue));
					}
				} else if (isGeometryType(metaInfo.fieldTypes.get(i))) {
					values.put(IS_GEOMETRY, true);
					values.put(fieldValueKey, getGeometryFieldValue(metaInfo.fieldTypes.get(i), fieldValue, metaInfo.epsgCode));
				} else {
					values.put(fieldValueKey, fieldValue);
				}
				rowValueList.add(values);
			}
		} catch (Exception e) {
			logger.warn(resourceManager.getMessage(PreparatorydataResource.ROW_DATA_INVALID_AND_SKIP_THIS_ROW_DATA, metaInfo.id, JsonConverter.toJson(rowData), e.getMessage()));
			rowValueList = null;
		}
		return rowValueList;
	}

	/**
	 * Accepts the value only if its own resolved type fits the column shape, then wraps it in a
	 * geometry constructor, e.g. "POINT(1 2)" with 4326 gives "st_geomfromtext('POINT(1
	 * 2)',4326)".
	 */
	public static String getGeometryFieldValue(FieldType fieldType, String fieldValue, Integer epsgCode) {
		String res = "";
		FieldType valueType = Tool.resolveFieldType(fieldValue);
		if (Tool.checkGeometryFieldForInsert(fieldType, valueType)) {
			String SQLPatternWithEPSG = "st_geomfromtext('%1$s',%2$d)";
			String SQLPatternWithoutEPSG = "st_geomfromtext('%1$s')";
			String geojsonPatternWithEPSG = "st_setsrid(st_geomfromgeojson('%1$s'),%2$d)";
			String geojsonPatternWithoutEPSG = "st_geomfromgeojson('%1$s')";
			// 转义单引号，避免值跳出SQL字符串字面量
			String escapedValue = StringUtils.replace(fieldValue, "'", "''");
			if (StringUtils.startsWith(fieldValue, "{") && StringUtils.endsWith(fieldValue, "}")) {
				// For GeoJSON a non-zero EPSG code is applied through st_setsrid around the parsed
				// geometry.
				if (epsgCode != null && epsgCode != 0) {
					res = String.format(geojsonPatternWithEPSG, escapedValue, epsgCode);
				} else {
					res = String.format(geojsonPatternWithoutEPSG, escapedValue);
				}
			} else {
				// A WKT value that already names an SRID keeps its own and ignores epsgCode.
				if (epsgCode != null && epsgCode != 0 && !StringUtils.containsIgnoreCase(fieldValue, "SRID")) {
					res = String.format(SQLPatternWithEPSG, escapedValue, epsgCode);
				} else {
					res = String.format(SQLPatternWithoutEPSG, escapedValue);
				}
			}
		} else {
			throw new ImportException(resourceManager.getMessage(PreparatorydataResource.EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT, fieldType.toString(), fieldValue));
		}
		return res;
	}

	/**
	 * The system property wins; otherwise the link is the application root URL with "/analytics"
	 * appended.
	 */
	public static String getAnalyticsServiceLink(HttpServletRequest request) {
		return analyticsServicePath != null ? analyticsServicePath
				: String.format("%s/analytics", getRootURL(request));
	}

	
	/**
	 * Swaps x and y in place for every coordinate; isDone returning false makes JTS visit all of
	 * them, and isGeometryChanged returning true makes it refresh the geometry's cached data
	 * afterwards.
	 */
	public static void swapCoordinates(Geometry geometry) {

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
	/**
	 * Only prepared geometry filters are touched, and only their literal operands, whose values
	 * are cast to Geometry; other filters and non-literal expressions are left as they are.
	 */
	public static void swapCoordinates(Filter filter) {

		if (filter instanceof AbstractPreparedGeometryFilter) {
			AbstractPreparedGeometryFilter geometryFilter = (AbstractPreparedGeometryFilter) filter;
			Expression exp1 = geometryFilter.getExpression1();
			Expression exp2 = geometryFilter.getExpression2();
			if (exp1 instanceof LiteralExpressionImpl) {
				swapCoordinates((Geometry)((LiteralExpressionImpl) exp1).getValue());

			}
			if (exp2 instanceof LiteralExpressionImpl) {
				swapCoordinates((Geometry)((LiteralExpressionImpl) exp2).getValue());
			}
		}

	}

	/**
	 * Pages are 1-based and fetchSize is the end row bound, so page 3 of size 20 reads from 40 up
	 * to 60; a page or size below 1 reads everything.
	 */
	public static List<CommonDataContentInfo> resolve(File file, ResolveParameter resolveParameter, String fileExtName,
			 int page,  int pageSize, boolean compute) {
		int startIndex = (page - 1) * pageSize;
		int fetchSize = page * pageSize;
		if (page < 1 || pageSize < 1) {
			startIndex = 0;
			fetchSize  = Integer.MAX_VALUE -1;
		}
		List<CommonDataContentInfo> result = new ArrayList<>();
		Path path = file.toPath();
		// The stream is opened for every extension, but only the csv and geojson readers consume
		// it; the others work from the File itself.
		try (InputStream inputStream = Files.newInputStream(path)) {
			// Extensions are matched exactly and case-sensitively; an unknown one throws
			// IllegalArgumentException, and I/O errors are rethrown as IllegalArgumentException
			// too.
			switch (fileExtName) {
				case "csv" :
					CommonDataContentInfo dataContentInfo = CsvConvertor.resolveCSV(inputStream, resolveParameter, startIndex, fetchSize, compute);
					setNameFromFile(dataContentInfo, file);
					result.add(dataContentInfo);
					break;
				case "xls" :
				case "xlsx":
					// Excel and zip readers return their own list, which replaces the empty result
					// and is not renamed here.
					EasyExcelConvertor excelResolver = new EasyExcelConvertor(file, resolveParameter, startIndex, fetchSize);
					result = excelResolver.process();
					break;
				case "shp" :
					CommonDataContentInfo dataContentInfo1 = ShapefileConvertor.resolveShapefile(file,
							resolveParameter.fileEncoding, startIndex, fetchSize);
					setNameFromFile(dataContentInfo1, file);
					result.add(dataContentInfo1);
					break;
				case "zip" :
					result = ShapefileConvertor.resolveFilesFromZip(file, resolveParameter.fileEncoding, startIndex, fetchSize);
					break;
				case "geojson" :
				case "json":
					CommonDataContentInfo dataContentInfo2 = resolveGeojson(inputStream, resolveParameter.fileEncoding, startIndex, fetchSize);
					setNameFromFile(dataContentInfo2, file);
					result.add(dataContentInfo2);
					break;
				default :
					throw new IllegalArgumentException("bad file suffix");
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(),e);
		}
		return result;
	}

	/**
	 * Uses the file name up to its last dot, e.g. "roads.v2.csv" becomes "roads.v2".
	 */
	private static void setNameFromFile(CommonDataContentInfo dataContentInfo2, File file) {
		dataContentInfo2.name = StringUtils
				.substringBeforeLast(file.getName(), ".");
	}

	private static CommonDataContentInfo resolveGeojson(InputStream inputStream, String encoding, int startIndex,
			int fetchSize) {
		return GeojsonConverter.resolveGeojsonWithGson(inputStream, encoding, startIndex, fetchSize);
	}
}
