/*
 * Converts coordinate reference system descriptions between GeoTools objects, WKT text, EPSG codes
 * and the project's PrjCoordSys model. Codes and WKT go into GeoTools through CRS.decode or
 * CRS.parseWKT, then through crsToPrjCoordSys, which builds the projection, its parameters, the
 * coordinate system and the datum, and finds an EPSG code from identifiers, aliases, names or
 * bundled JSON name tables. WKT that is Transverse Mercator, or that GeoTools rejects, goes to the
 * Element-based parser instead. Going the other way, toWktInternal joins nested builders for
 * geographic system, datum, spheroid, prime meridian, projection, unit and authority, and
 * getEpsgCode(PrjCoordSys) hands that WKT back to GeoTools to find a code. Shared static state
 * holds lazily loaded name tables, a WKT-to-EPSG cache and a datum factory proxy that is created
 * on first use.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.Datum;
import com.torrerio.services.components.commontypes.DatumType;
import com.torrerio.services.components.commontypes.PrimeMeridian;
import com.torrerio.services.components.commontypes.PrimeMeridianType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.SpatialRefType;
import com.torrerio.services.components.commontypes.Spheroid;
import com.torrerio.services.components.commontypes.SpheroidType;
import com.torrerio.services.components.commontypes.Unit;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.geotools.metadata.iso.citation.Citations;
import org.geotools.referencing.CRS;
import org.geotools.referencing.NamedIdentifier;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.crs.AbstractSingleCRS;
import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.geotools.referencing.factory.DeferredAuthorityFactory;
import org.geotools.referencing.factory.PropertyAuthorityFactory;
import org.geotools.util.WeakCollectionCleaner;
import org.geotools.util.factory.FactoryRegistryException;
import org.geotools.util.factory.Hints;
import org.opengis.parameter.ParameterNotFoundException;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.IdentifiedObject;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.datum.DatumAuthorityFactory;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.operation.OperationMethod;
import org.opengis.util.GenericName;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 投影、坐标系类型转换工具 <br/>
 * WKT 转 PrjCoordSys 时，使用传入的 wkt 信息来生成 PrjCoordSys <br/>
 */
public final class PrjCoordSysConversionTool {

    /**
     * Punctuation and authority pieces used by every WKT builder below, so each element comes out
     * as KEYWORD["name",...].
     */
    private static final String closeBracket = "]";
    private static final String comma = ",";
    private static final String quote = "\"";
    private static final String epsgAuthority = "EPSG";

    /**
     * Matches the whole URN case-insensitively. The greedy .* means group 1 is the text after the
     * last colon, so "urn:ogc:def:crs:EPSG::3857" and "urn:ogc:def:crs:EPSG:6.6:3857" both give
     * "3857".
     */
    private static final Pattern urnEpsgPattern = Pattern.compile("urn:ogc:def:crs:EPSG:.*:(\\w*)", Pattern.CASE_INSENSITIVE);
    /**
     * Used with matches(), so the whole string has to be upper-case "EPSG:" followed only by
     * digits; "epsg:4326" and "EPSG:4326 " do not match.
     */
    private static final Pattern epsgCodePattern = Pattern.compile("EPSG:([0-9]+)");
    /**
     * Accepts any OGC URN version followed by ":84" or ":CRS84", for example
     * "urn:ogc:def:crs:OGC:2:84" and "urn:ogc:def:crs:OGC:1.3:CRS84".
     */
    private static final Pattern crs84Pattern = Pattern.compile("urn:ogc:def:crs:OGC:.*:(|CRS)84", Pattern.CASE_INSENSITIVE);

    /**
     * Absolute tolerance for nearlyEquals in the Web Mercator parameter checks: 0.0000005 counts
     * as 0, while 0.00001 does not.
     */
    private static final double tolerance = 0.000001;

    /**
     * Supplies the localized log messages used when EPSG decoding or CRS decoding fails.
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static final IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static final LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static final LocLogger logger = loggerFactory.getLocLogger(CoordinateConversionTool.class);

    // DatumAuthorityFactory 的代理，首次调用时才创建真正的工厂并替换此属性
    private static DatumAuthorityFactory datumAuthorityFactory = (DatumAuthorityFactory) Proxy.newProxyInstance(
            DatumAuthorityFactory.class.getClassLoader(),
            new Class[] {DatumAuthorityFactory.class}, new InitDatumFactoryProxyHandler());

    /**
     * Extra upper-case name to type entries, filled in the static block. epsgFromIdentifier reads
     * them only after the name failed as a CoordSysType constant.
     */
    private static final Map<String, CoordSysType> coordSysTypeByName = Maps.newHashMap();
    private static final String geogcsResourcePath = "crs/pe_list_geogcs.json";
    private static final String projcsResourcePath = "crs/pe_list_projcs.json";
    /**
     * Loaded on first use by lookupEpsgCode and kept afterwards. Null means not loaded yet; an
     * empty map means the resource was missing or unreadable, and it is not reloaded.
     */
    private static Map<String, Integer> geogcsCodes = null;
    private static Map<String, Integer> projcsCodes = null;
    /**
     * Maps WKT produced by toWKT to the EPSG code GeoTools found for it. Failures are stored as
     * unknownEpsg too, so each distinct WKT is parsed and searched only once.
     */
    private static final Map<String, Integer> wktEpsgCache = Maps.newConcurrentMap();
    /**
     * Default passed to getOrDefault to tell "no cache entry" apart from a cached unknownEpsg; it
     * has to differ from every value getEpsgCode can store.
     */
    private static final int noEpsgSentinel = -9957456;
    /**
     * Returned whenever no code applies. WKT builders test for code > 0, so this value also keeps
     * AUTHORITY elements out of the output.
     */
    private static final int unknownEpsg = -1000;

    static {
        // 屏蔽 geotools PropertyAuthorityFactory 的日志
        PropertyAuthorityFactory.LOGGER.setLevel(Level.SEVERE);
        // 加入中国 2000 坐标系
        coordSysTypeByName.put("CGCS_2000", CoordSysType.GCS_CHINA_2000);
    }

    /**
     * Not instantiable; all state and behaviour are static.
     */
    private PrjCoordSysConversionTool() {
    }

    /**
     * 释放 Geotools 使用的缓存，应该只在关闭服务的时候调用
     */
    public static void destroy(){
        CRS.cleanupThreadLocals();
        // Stops GeoTools' deferred authority factory timer and, on the next line, its
        // weak-collection cleaner thread, so GeoTools lookups are not expected to work after this.
        DeferredAuthorityFactory.exit();
        WeakCollectionCleaner.DEFAULT.exit();
    }

    /**
     * Returns a new EPSG:3857 object on each call, so callers may change it. Every parameter is
     * zero except a scale factor of 1, which is exactly the set isWebMercatorParams accepts.
     */
    public static PrjCoordSys getWebMercator() {
        PrjCoordSys result = new PrjCoordSys();
        result.epsgCode = 3857;
        result.distanceUnit = Unit.METER;
        result.type = PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR;
        result.name = "User Define";

        result.coordUnit = Unit.METER;
        result.projection = new Projection();
        result.projection.name = "SPHERE_MERCATOR";
        result.projection.type = ProjectionType.PRJ_SPHERE_MERCATOR;
        // Takes the coordinate system from a freshly built WGS 84 object, so it is not shared with
        // other results.
        result.coordSystem = getWGS1984().coordSystem;

        result.projectionParam = new PrjParameter();
        {
            result.projectionParam.azimuth = 0;
            result.projectionParam.centralMeridian = 0;
            result.projectionParam.centralParallel = 0;
            result.projectionParam.falseEasting = 0;
            result.projectionParam.falseNorthing = 0;
            result.projectionParam.firstPointLongitude = 0;
            result.projectionParam.firstStandardParallel = 0;
            result.projectionParam.secondPointLongitude = 0;
            result.projectionParam.secondStandardParallel = 0;
            result.projectionParam.scaleFactor = 1;
        }
        return result;
    }

    /**
     * Builds a new EPSG:4326 description on each call; toCoordSys also returns its coordSystem for
     * any CRS equal to GeoTools' WGS84.
     */
    public static PrjCoordSys getWGS1984() {
        PrjCoordSys result = new PrjCoordSys();
        result.name = "Longitude / Latitude Coordinate System---GCS_WGS_1984";
        result.epsgCode = 4326;
        result.distanceUnit = Unit.METER;
        result.coordUnit = Unit.DEGREE;
        result.type = PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
        result.coordSystem = new CoordSys();
        {
            result.coordSystem.name = "GCS_WGS_1984";
            result.coordSystem.unit = Unit.DEGREE;
            result.coordSystem.type = CoordSysType.GCS_WGS_1984;
            result.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
            result.coordSystem.primeMeridian = new PrimeMeridian();
            result.coordSystem.primeMeridian.name = "Greenwich";
            result.coordSystem.primeMeridian.longitudeValue = 0;
            result.coordSystem.primeMeridian.type = PrimeMeridianType.PRIMEMERIDIAN_GREENWICH;

            result.coordSystem.datum = new Datum();
            {
                result.coordSystem.datum.name = "D_WGS_1984";
                result.coordSystem.datum.type = DatumType.DATUM_WGS_1984;

                result.coordSystem.datum.spheroid = new Spheroid();
                {
                    result.coordSystem.datum.spheroid.axis = 6378137.0;
                    // Flattening rather than its inverse; spheroidWkt writes 1 / flatten, which
                    // gives about 298.257223563 for WGS 84.
                    result.coordSystem.datum.spheroid.flatten = 0.0033528106647474805;
                    result.coordSystem.datum.spheroid.name = "WGS_1984";
                    result.coordSystem.datum.spheroid.type = SpheroidType.SPHEROID_WGS_1984;
                }
            }

        }
        return result;
    }

    /**
     * Hard-coded description of EPSG:29873 that getPrjCoordSys returns without GeoTools. Because
     * epsgCode is set, getEpsgCode(PrjCoordSys) returns 29873 at once even though the type is
     * PCS_USER_DEFINED.
     */
    public static PrjCoordSys getTimbalai_1948_RSO_Borneo_Meters() {
        PrjCoordSys result = new PrjCoordSys();
        result.name = "Timbalai_1948_RSO_Borneo_Meters";
        result.epsgCode = 29873;
        result.distanceUnit = Unit.METER;
        result.coordUnit = Unit.METER;
        result.type = PrjCoordSysType.PCS_USER_DEFINED;

        result.coordSystem = new CoordSys();
        {
            result.coordSystem.name = "GCS_Timbalai_1948";
            result.coordSystem.unit = Unit.DEGREE;
            result.coordSystem.type = CoordSysType.GCS_TIMBALAI_1948;
            result.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;

            result.coordSystem.primeMeridian = new PrimeMeridian();
            {
                result.coordSystem.primeMeridian.name = "Greenwich";
                result.coordSystem.primeMeridian.longitudeValue = 0;
                result.coordSystem.primeMeridian.type = PrimeMeridianType.PRIMEMERIDIAN_GREENWICH;
            }

            result.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;

            result.projection = new Projection();
            {
                result.projection.type = ProjectionType.PRJ_RECTIFIED_SKEWED_ORTHOMORPHIC;
            }

            result.projectionParam = new PrjParameter();
            {
                result.projectionParam.azimuth = 53.31582047908623;
                result.projectionParam.centralMeridian = 115;
                result.projectionParam.centralParallel = 4;
                result.projectionParam.falseEasting = 2E6;
                result.projectionParam.falseNorthing = 5E6;
                result.projectionParam.firstPointLongitude = 0;
                result.projectionParam.firstStandardParallel = 0;
                result.projectionParam.scaleFactor = 0.99984;
                result.projectionParam.secondPointLongitude = 0;
                result.projectionParam.secondStandardParallel = 0;
                result.projectionParam.rectifiedAngle = 53.13010235415598;
            }

            result.coordSystem.datum = new Datum();
            {
                result.coordSystem.datum.name = "D_Timbalai_1948";
                result.coordSystem.datum.type = DatumType.DATUM_TIMBALAI_1948;

                result.coordSystem.datum.spheroid = new Spheroid();
                {
                    result.coordSystem.datum.spheroid.axis = 6377298.556;
                    result.coordSystem.datum.spheroid.flatten = 0.003324448999999486;
                    result.coordSystem.datum.spheroid.name = "Everest_Definition_1967";
                    result.coordSystem.datum.spheroid.type = SpheroidType.SPHEROID_EVEREST_DEF_1967;
                }
            }

        }
        return result;
    }

    /**
     * The fixed codes return the built-in objects; 102100, 102113 and 900913 all give the same
     * 3857 object. Any other code goes through prjFromEpsgCode, which may return null or an object
     * with only epsgCode set.
     */
    public static PrjCoordSys getPrjCoordSys(int epsgCode) {
        if (epsgCode == 4326) {
            return getWGS1984();
        } else if (epsgCode == 3857 || epsgCode == 102100 || epsgCode == 102113 || epsgCode == 900913) {
            // Web 墨卡托的几种常用代码
            return getWebMercator();
        } else if(epsgCode == 29873){
            return getTimbalai_1948_RSO_Borneo_Meters();
        }

        return prjFromEpsgCode(epsgCode);
    }

    /**
     * Takes the name from the operation method and the type from the method's EPSG code, for
     * example GeoTools' Transverse Mercator method 9807 gives PRJ_TRANSVERSE_MERCATOR.
     */
    private static Projection fromOpenGisProjection(org.opengis.referencing.operation.Projection crsProj) {
        Projection result = new Projection();
        OperationMethod method = crsProj.getMethod();
        result.name = method.getName().getCode();
        result.type = projectionTypeFromEpsg(epsgCodeOfObject(method));
        return result;
    }

    /**
     * Maps EPSG operation-method codes to ProjectionType. Unmapped codes, 9822 and the -1 that
     * epsgCodeOfObject returns for "not found" all stay PRJ_NONPROJECTION, so a projected CRS with
     * an unknown method gets a projection whose type is NONPROJECTION.
     */
    private static ProjectionType projectionTypeFromEpsg(int code) {

        ProjectionType result = ProjectionType.PRJ_NONPROJECTION;

        switch (code) {
            case 9802: // lcc 2sp
            case 9801: // lcc 1sp
            case 9803: // lcc bg
                result = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC;
                break;

            case 9822: // alea 不确定
                break;

            case 9805:// merc_2sp
            case 9804:// merc_1sp
                result = ProjectionType.PRJ_MERCATOR;
                break;

            case 9806:// cass
                result = ProjectionType.PRJ_CASSINI;
                break;
            case 9807://tms
            case 9808:
                result = ProjectionType.PRJ_TRANSVERSE_MERCATOR;
                break;

            case 9809://sterea
                result = ProjectionType.PRJ_OBLIQUE_STEREOGRAPHIC;
                break;
            case 9820://lea
                result = ProjectionType.PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA;

                break;

            case 9823:// 等距
                result = ProjectionType.PRJ_EQUIDISTANT_CYLINDRICAL;
                break;

            case 9815://omerc
            case 9812://om
                result = ProjectionType.PRJ_OBLIQUE_MERCATOR;
                break;
            case 1024://sphere
                result = ProjectionType.PRJ_SPHERE_MERCATOR;
                break;
            case 9818://poly
                result = ProjectionType.PRJ_POLYCONIC;
                break;


            default:
                break;
        }

        return result;
    }

    /**
     * Reverse mapping, used only for the AUTHORITY inside PROJECTION. Several methods fold into
     * one code, so 9801 in gives 9802 back out. Transverse Mercator and Gauss-Kruger both give
     * 9807, and unmapped types give unknownEpsg, which leaves the AUTHORITY out.
     */
    private static int epsgFromProjectionType(ProjectionType type) {
        int result = unknownEpsg;
        switch (type) {
            case PRJ_LAMBERT_CONFORMAL_CONIC:
                result = 9802; // 2sp
                break;
            case PRJ_MERCATOR:
                result = 9805; // 2sp.
                break;
            case PRJ_CASSINI:
                result = 9806;
                break;
            case PRJ_TRANSVERSE_MERCATOR:
                result = 9807;
                break;

            case PRJ_OBLIQUE_STEREOGRAPHIC: // sterea
                result = 9809;
                break;
            case PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA:
                result = 9820;
                break;
            case PRJ_EQUIDISTANT_CYLINDRICAL:
                result = 9823;
                break;
            case PRJ_OBLIQUE_MERCATOR:
                result = 9815;
                break;
            case PRJ_POLYCONIC:
                result = 9818;
                break;

            case PRJ_GAUSS_KRUGER: // tms
                result = 9807;
                break;
            case PRJ_SPHERE_MERCATOR:  // sphere
                result = 1024;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 从 CoordSys 类型获取 epsg 代码
     */
    public static int getEpsgCode(CoordSysType cs){
        // The enum's numeric value is used as the EPSG code except in the reserved ranges. Values
        // 37001 to 37299 have no code, and in 37301 to 37399 only the three listed types map.
        // 37000 and 37300 themselves reach the last branch and are returned unchanged.
        int value = cs.value();
        if(value < 0){
            return PrjCoordSysConversionTool.unknownEpsg;
        } else if(value > 37300 && value < 37400){
            // 专属地理坐标系，只有部分有对应的 EPSG 代码
            switch (cs){
                case GCS_CHINA_2000:
                    return 4490;
                case GCS_XIAN_1980:
                    return 4610;
                case GCS_JAPAN_2000:
                    return 4354;

                default:
                    return PrjCoordSysConversionTool.unknownEpsg;
            }
        } else if (value > 37000 && value < 37300){
            return PrjCoordSysConversionTool.unknownEpsg;
        } else {
            return value;
        }
    }

    /**
     * 从 EPSG 代码获取 CoordSysType
     */
    public static CoordSysType getCoordSysType(int epsgCode){
        // Reverse of the three special cases in getEpsgCode(CoordSysType). Every other code,
        // including the unknownEpsg that toCoordSys may pass, is left to
        // CoordSysType.valueOf(int).
        switch (epsgCode){
            case 4490:
                return CoordSysType.GCS_CHINA_2000;
            case 4610:
                return CoordSysType.GCS_XIAN_1980;
            case 4354:
                return CoordSysType.GCS_JAPAN_2000;
            default:
                return CoordSysType.valueOf(epsgCode);
        }
    }

    /**
     * Reads GeoTools' OGC parameter names. A missing parameter becomes NaN through
     * getParameterValue rather than 0, and appendParameter later leaves NaN values out of the WKT.
     * A null projection gives a null result.
     */
    private static PrjParameter toPrjParameter(org.opengis.referencing.operation.Projection crsProj, Unit unit) {
        PrjParameter result = new PrjParameter();
        if (crsProj != null) {
            ParameterValueGroup params = crsProj.getParameterValues();

            result.centralMeridian = getParameterValue(params, "central_meridian");
            result.centralParallel = getParameterValue(params, "latitude_of_origin");
            result.falseEasting = getParameterValue(params, "false_easting");
            result.falseNorthing = getParameterValue(params, "false_northing");
            result.scaleFactor = getParameterValue(params, "scale_factor");
            result.azimuth = getParameterValue(params, "azimuth");

            // Uses 1 m = 3.2808333 US survey feet, so a false easting of 500000 m becomes about
            // 1640416.67 ft. NaN values stay NaN, and the scale and angles are not converted.
            if (unit == Unit.FOOT) { // geotools 中以米为单位，转换为英尺
                result.falseEasting *= 3.2808333333333333;
                result.falseNorthing *= 3.2808333333333333;
            }

            // Missing parallels already come back as NaN; this catch turns any other failure to
            // read the value into 0, which toWktInternal then leaves out.
            try {
                result.firstStandardParallel = getParameterValue(params, "standard_parallel_1");
            } catch (Exception e) {
                result.firstStandardParallel = 0;
            }

            try {
                result.secondStandardParallel = getParameterValue(params, "standard_parallel_2");
            } catch (Exception e) {
                result.secondStandardParallel = 0;
            }

            result.firstPointLongitude = 0.0;
            result.secondPointLongitude = 0.0;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Picks a branch by GeoTools' concrete CRS class. Geocentric and vertical CRSs return null,
     * and any other class returns just the name, METER distance unit and PCS_NON_EARTH, with no
     * coordinate system.
     */
    public static PrjCoordSys crsToPrjCoordSys(CoordinateReferenceSystem mapCrs) {
        if (mapCrs == null) {
            return null;
        }
        PrjCoordSys _result = new PrjCoordSys();
        _result.distanceUnit = Unit.METER;
        _result.name = mapCrs.getName().getCode();

        if (mapCrs instanceof DefaultGeographicCRS) {
            DefaultGeographicCRS crsGeoGraphic = (DefaultGeographicCRS) mapCrs;
            _result.projection = null;
            _result.projectionParam = null;

            _result.coordSystem = new CoordSys(toCoordSys(crsGeoGraphic));
            _result.coordUnit = _result.coordSystem.unit;

            // 优先使用注册信息，找不到时按名称查表
            int _epsgCode = epsgCodeOfObject((IdentifiedObject) mapCrs);
            if (_epsgCode == -1) {
                _epsgCode = lookupEpsgCode(crsGeoGraphic.getName().getCode(), geogcsResourcePath);
            }
            _result.epsgCode = _epsgCode;
            _result.type = PrjCoordSysType.valueOf(1);
            _result.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
        } else if (mapCrs instanceof DefaultProjectedCRS) {
            DefaultProjectedCRS crsProjected = (DefaultProjectedCRS) mapCrs;
            org.opengis.referencing.operation.Projection crsProj = crsProjected
                    .getConversionFromBase();
            // The projected unit comes from the first axis of the projected CRS and decides
            // whether toPrjParameter converts the false easting and northing to feet.
            _result.coordUnit = unitFromString(crsProjected.getCoordinateSystem().getAxis(0)
                    .getUnit().toString());
            _result.projection = new Projection(fromOpenGisProjection(crsProj));
            _result.projectionParam = new PrjParameter(toPrjParameter(crsProj, _result.coordUnit));

            _result.coordSystem = new CoordSys(toCoordSys(crsProjected));
            // Replaces the unit toCoordSys took from the projected axes with the base geographic
            // CRS's axis unit, usually degrees.
            _result.coordSystem.unit = unitFromString(crsProjected.getBaseCRS()
                    .getCoordinateSystem().getAxis(0).getUnit().toString());

            // Projected systems take their code from identifiers only, not from aliases or the
            // name as geographic ones do, and then fall back to the projected JSON table.
            int _epsgCode = epsgFromIdentifiers(mapCrs.getIdentifiers());
            if (_epsgCode == -1) {
                _epsgCode = lookupEpsgCode(crsProjected.getName().getCode(), projcsResourcePath);
            }
            _result.epsgCode = _epsgCode;
            _result.type = PrjCoordSysType.valueOf(_result.epsgCode);
            _result.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_PROJECTION;

        } else if (mapCrs instanceof DefaultGeocentricCRS) {
            _result = null; // 暂不支持

        } else if (mapCrs instanceof DefaultVerticalCRS) {
            _result = null; // 暂不支持
        } else {
            _result.type = PrjCoordSysType.PCS_NON_EARTH;
        }
        return _result;
    }

    /**
     * Gives NaN when the group has no parameter of that name; other failures from doubleValue
     * reach the caller.
     */
    private static double getParameterValue(ParameterValueGroup group, String Name) {

        try {
            return group.parameter(Name).doubleValue();
        } catch (ParameterNotFoundException ex) {
            return Double.NaN;
        }

    }

    private static CoordSys toCoordSys(AbstractSingleCRS crs) {
        // Compares values and ignores metadata (the false argument), so any CRS with WGS 84's
        // values gets the canonical WGS 84 description whatever its name. A projected CRS never
        // equals this geographic one.
        if (DefaultGeographicCRS.WGS84.equals(crs, false)) {
            return getWGS1984().coordSystem;
        }

        CoordSys resultCoord = new CoordSys();
        // toDatum and toPrimeMeridian cast the datum to GeodeticDatum, so only geographic or
        // projected CRSs are expected here.
        resultCoord.datum = new Datum(toDatum(crs));

        if (crs instanceof DefaultGeographicCRS) {
            resultCoord.name = crs.getName().getCode();
        } else if (crs instanceof DefaultProjectedCRS) {
            // 投影坐标系使用其基准地理坐标系的名称
            resultCoord.name = ((DefaultProjectedCRS) crs).getBaseCRS().getName().getCode();
        } else {
            resultCoord.name = crs.getName().getCode();
        }
        resultCoord.primeMeridian = new PrimeMeridian(toPrimeMeridian(crs));
        // For a projected CRS this is the projected axis unit; crsToPrjCoordSys overwrites it with
        // the base CRS unit afterwards.
        resultCoord.unit = unitFromString(crs.getCoordinateSystem().getAxis(0).getUnit().toString());
        // Projected systems search the base CRS fully through epsgCodeOfObject. Any other CRS kind
        // keeps unknownEpsg, and the type is then whatever getCoordSysType gives for that value.
        int baseCRSCode = unknownEpsg;
        if(crs instanceof DefaultProjectedCRS) {
            baseCRSCode = epsgCodeOfObject(((DefaultProjectedCRS) crs).getBaseCRS());
        } else if(crs instanceof DefaultGeographicCRS){
            // Geographic systems take the code only from an EPSG identifier. Without one, unknownEpsg is
            // passed on.
            ReferenceIdentifier referenceIdentifier = crs.getIdentifier(Citations.EPSG);
            if(referenceIdentifier != null) {
                baseCRSCode = Integer.parseInt(referenceIdentifier.getCode());
            }
        }
        resultCoord.type = PrjCoordSysConversionTool.getCoordSysType(baseCRSCode);
        return resultCoord;
    }

    /**
     * 根据单位名称获取单位信息
     */
    private static Unit unitFromString(String name) {
        // Matches the unit's toString after trimming and lower-casing: "m" gives METER, "°"
        // DEGREE, "foot_survey_us" FOOT, "inch" INCH. Anything else, such as "km" or "ft", falls
        // back to DEGREE.
        name = name.trim().toLowerCase();
        if (name.equals("m")) {
            return Unit.METER;
        } else if (name.equals("°")) {
            return Unit.DEGREE;
        } else if (name.equals("foot_survey_us")) {
            return Unit.FOOT;
        } else if (name.equals("inch")) {
            return Unit.INCH;
        }
        return Unit.DEGREE;
    }

    /**
     * The type comes from the meridian's EPSG code as found by epsgCodeOfObject; -1 is passed to
     * PrimeMeridianType.valueOf when nothing is found.
     */
    private static PrimeMeridian toPrimeMeridian(AbstractSingleCRS crs) {
        GeodeticDatum datum = (GeodeticDatum) crs.getDatum();
        PrimeMeridian primeMeridian = new PrimeMeridian();
        primeMeridian.name = datum.getPrimeMeridian().getName().getCode();
        primeMeridian.longitudeValue = datum.getPrimeMeridian().getGreenwichLongitude();
        primeMeridian.type = PrimeMeridianType.valueOf(epsgCodeOfObject(datum.getPrimeMeridian()));
        return primeMeridian;
    }

    /**
     * Datum and ellipsoid types come from their EPSG codes, the same way as in toPrimeMeridian.
     */
    private static Datum toDatum(AbstractSingleCRS crs) {
        GeodeticDatum datum = (GeodeticDatum) crs.getDatum();
        Datum result = new Datum();
        result.type = DatumType.valueOf(epsgCodeOfObject(datum));
        result.name = datum.getName().getCode();

        result.spheroid = new Spheroid();
        result.spheroid.axis = datum.getEllipsoid().getSemiMajorAxis();
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        decimalFormat.applyPattern("0.0000000000");
        // Stores the flattening, the inverse of what GeoTools reports. For a sphere the inverse
        // flattening is infinite, so flatten becomes 0.
        result.spheroid.flatten = 1 / datum.getEllipsoid().getInverseFlattening();
        result.spheroid.name = datum.getEllipsoid().getName().getCode();
        result.spheroid.type = SpheroidType.valueOf(epsgCodeOfObject(datum.getEllipsoid()));

        return result;
    }

    /**
     * Tries three sources in order: identifiers with an EPSG or ESRI code space, then numeric
     * aliases under EPSG, then the name read as a CoordSysType constant. Returns -1, not
     * unknownEpsg, for null or when nothing is found.
     */
    private static int epsgCodeOfObject(IdentifiedObject obj) {
        if (obj == null) {
            return -1;
        }
        // 从Identifiers中找epsg
        int epsg = epsgFromIdentifiers(obj.getIdentifiers());
        // 从Alias中获取epsg
        if (epsg == -1) {
            epsg = epsgFromAliases(obj.getAlias());
        }
        // 从名称中找epsg
        if (epsg == -1) {
            epsg = epsgFromIdentifier(obj.getName());
        }
        return epsg;
    }


    /**
     * The path only chooses which table to use; any path other than the two constants gives -1.
     * Keys must match the JSON "name" exactly, case included.
     */
    private static int lookupEpsgCode(String code, String resourcePath) {
        Integer epsg = null;
        if (geogcsResourcePath.equals(resourcePath)) {
            if (geogcsCodes == null) {
                geogcsCodes = loadCodeTable(geogcsResourcePath, "GeographicCoordinateSystems");
            }
            epsg = geogcsCodes.get(code);
        } else if (projcsResourcePath.equals(resourcePath)) {
            if (projcsCodes == null) {
                projcsCodes = loadCodeTable(projcsResourcePath, "ProjectedCoordinateSystems");
            }
            epsg = projcsCodes.get(code);
        }
        return epsg == null ? -1 : epsg;
    }

    /**
     * Reads, through the thread's context class loader, a JSON object whose given property is an
     * array of objects with "name" and "latestWkid". A missing resource, a read error or a missing
     * array all give an empty map. With duplicate names the later entry wins.
     */
    private static Map<String, Integer> loadCodeTable(String resourcePath, String filed) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream jsonStream = loader.getResourceAsStream(resourcePath);
        if (jsonStream == null) {
            return new HashMap<>();
        }
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        // Try-with-resources closes the stream whether parsing succeeds or throws.
        try (InputStream stream = jsonStream) {
            jsonObject = JSON.parseObject(stream, JSONObject.class);
            jsonArray = jsonObject.getJSONArray(filed);
        } catch (IOException e) {
            logger.debug("Read " + resourcePath+" error!", e);
        }
        if (jsonArray == null) {
            return new HashMap<>();
        }
        Map<String, Integer> codeTable = new HashMap<>(jsonArray.size());
        jsonArray.forEach(item -> codeTable.put(((JSONObject) item).getString("name"),((JSONObject) item).getInteger("latestWkid").intValue()));
        return codeTable;
    }

    /**
     * Reads the upper-cased name as a CoordSysType constant, so "gcs_wgs_1984" becomes
     * GCS_WGS_1984 and then its code. Enum valueOf throws IllegalArgumentException for names it
     * does not know, which is logged and ignored. A blank name gives -1.
     */
    private static int epsgFromIdentifier(ReferenceIdentifier identifier){
        int epsg = -1;
        if (StringUtils.isNotBlank(identifier.getCode())) {
            String code = identifier.getCode().toUpperCase();
            try {
                epsg = getEpsgCode(CoordSysType.valueOf(code));
                // Turns unknownEpsg back into -1 so the coordSysTypeByName lookup still runs, for
                // example "CGCS_2000" becomes GCS_CHINA_2000 and then 4490.
                if (epsg == unknownEpsg) {
                    epsg = -1;
                }
            } catch (IllegalArgumentException e) {
                logger.debug(e.getMessage(), e);
            }
            try {
                if (epsg == -1 && coordSysTypeByName.containsKey(code)) {
                    epsg = getEpsgCode(coordSysTypeByName.get(code));
                }
            } catch (IllegalArgumentException e) {
                logger.debug(e.getMessage(), e);
            }
        }
        return epsg;
    }

    /**
     * Returns the first identifier whose trimmed code space is EPSG or ESRI, ignoring case, with
     * its code parsed as an int. When both kinds are present, the set's iteration order decides
     * which one wins.
     */
    private static int epsgFromIdentifiers(Set<ReferenceIdentifier> identifiers) {
        if (identifiers == null) {
            return -1;
        }
        for (ReferenceIdentifier identifier : identifiers) {
            String code = identifier.getCode();
            String cdSpc = identifier.getCodeSpace();
            if (cdSpc.trim().equalsIgnoreCase("epsg")) {
                return Integer.parseInt(code);
            } else if (cdSpc.trim().equalsIgnoreCase("esri")) {
                return Integer.parseInt(code);
            }
        }
        return -1;
    }

    /**
     * Considers only NamedIdentifier aliases under the EPSG code space whose code NumberUtils
     * reads as a number, and returns the first such alias parsed as an int.
     */
    private static int epsgFromAliases(Collection<GenericName> aliases) {
        if (aliases == null) {
            return -1;
        }
        for (GenericName genericName : aliases) {
            if (!(genericName instanceof NamedIdentifier)) {
                continue;
            }
            NamedIdentifier alias = (NamedIdentifier) genericName;
            if (!StringUtils.equalsIgnoreCase(epsgAuthority, alias.getCodeSpace())) {
                continue;
            }
            String code = alias.getCode();
            if (!NumberUtils.isCreatable(code)) {
                continue;
            }
            return Integer.parseInt(code);
        }
        return -1;
    }

    /**
     * Codes of zero or below, and codes GeoTools cannot decode, give an object that carries only
     * epsgCode; callers must allow for the other fields being unset.
     */
    private static PrjCoordSys prjFromEpsgCode(int epsgCode) {
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        prjCoordSys.epsgCode = epsgCode;
        if (epsgCode <= 0) {
            return prjCoordSys;
        }
        CoordinateReferenceSystem mapCrs = null;
        try {
            // The true argument forces longitude-first axes, so EPSG:4326 is decoded as east/north
            // whatever GeoTools' global axis setting is.
            mapCrs = CRS.decode("EPSG:" + epsgCode, true);
        } catch (NoSuchAuthorityCodeException e) {
            String message = Tool.getExceptionMsg(resourceManager.getMessage("PrjCoordSysConvertionTool.epsgToPrjcs.decodeEpsg", String.valueOf(epsgCode)), e);
            logger.debug(message);
            return prjCoordSys;
        } catch (FactoryException e) {
            String message = Tool.getExceptionMsg(resourceManager.getMessage("PrjCoordSysConvertionTool.epsgToPrjcs.decodeEpsg", String.valueOf(epsgCode)), e);
            logger.debug(message);
            return prjCoordSys;
        }
        prjCoordSys = crsToPrjCoordSys(mapCrs);
        return prjCoordSys;
    }

    /**
     * 根据坐标系代码获取坐标系信息，CRS84 按 EPSG:4326 处理
     *
     * @param crscode 坐标系代码
     * @return 坐标系对象，不支持时返回 null
     */
    public static PrjCoordSys decode(String crscode) {
        // Only these three exact spellings become EPSG:4326; isCRS84 accepts more forms. The code
        // is decoded without forcing longitude-first, so axis order follows GeoTools' own
        // settings, and unsupported codes give null.
        try {
            String epsgCrs = crscode;
            if(crscode.equalsIgnoreCase("urn:ogc:def:crs:OGC:1.3:CRS84")
                    || crscode.equalsIgnoreCase("CRS:84")
                    || crscode.equalsIgnoreCase("urn:ogc:def:crs:OGC:2:84")) {
                epsgCrs = "EPSG:4326";
            }
            return crsToPrjCoordSys(CRS.decode(epsgCrs));
        } catch (NoSuchAuthorityCodeException e) {
            logger.debug(resourceManager.getMessage("PrjCoordSysConvertionTool.decode.unsupportedcrs", crscode));
            return null;
        } catch (FactoryException e) {
            logger.debug(resourceManager.getMessage("PrjCoordSysConvertionTool.decode.unsupportedcrs", crscode));
            return null;
        }
    }

    /**
     * 从OGC标准的WKT (Well Known Text）获取坐标系对象
     *
     * @param wkt 坐标系字符串
     * @return 坐标系对象
     */
    public static PrjCoordSys parseWKT(String wkt) {
        // 去除 METADATA 信息
        wkt = stripMetadata(wkt);
        // The GeoTools parse is tried first. Transverse Mercator results and WKT that fails to
        // parse both go to the hand-written parser, which returns null for anything that is not
        // PROJCS.
        try {
            CoordinateReferenceSystem crs = CRS.parseWKT(wkt);

            // 横轴墨卡托投影及 geotools 无法解析的 wkt 自行解析
            if (isTransverseMercator(crs)) {
                return parseWktToPrjCoordSys(wkt);
            } else {
                return crsToPrjCoordSys(crs);
            }
        } catch (FactoryException e) {
            logger.debug("Can not parse wkt:" + wkt);
            return parseWktToPrjCoordSys(wkt);
        }
    }

    /**
     * A CRS that is not projected leaves the projection name null, so the result is false. The
     * test is the exact method name GeoTools reports.
     */
    private static boolean isTransverseMercator(CoordinateReferenceSystem crs) {
        Projection projection = new Projection();
        if (crs instanceof DefaultProjectedCRS) {
            org.opengis.referencing.operation.Projection crsProj = ((DefaultProjectedCRS) crs).getConversionFromBase();
            projection = new Projection(fromOpenGisProjection(crsProj));
        }
        return "Transverse_Mercator".equals(projection.name);
    }

    private static String stripMetadata(String wkt) {
        // Drops an optional leading comma and the METADATA element. The lazy match ends at the
        // first ']', so METADATA content is expected to hold no nested brackets; for example
        // ',METADATA["a",1]' is removed whole.
        return wkt.replaceAll(",?METADATA\\[.*?\\]", "");
    }

    /**
     * Checks that the top keyword is PROJCS, then pulls the name, projection and parameters from
     * the tree and parses the GEOGCS part separately with GeoTools. The coordinate unit is fixed
     * at METER whatever UNIT the text has. Parse and factory errors give null.
     */
    private static PrjCoordSys parseWktToPrjCoordSys(String wkt) {
        PrjCoordSys prj = new PrjCoordSys();
        try {
            Element root = new Element(new Element(wkt, new ParsePosition(0)));
            if (!"PROJCS".equals(((Element) root.peek()).keyword.trim().toUpperCase())) {
                return null;
            }
            Element projcs = root.pullElement("PROJCS");
            String name = projcs.pullString("name");
            prj.coordSystem = parseGeogcs(wkt);
            prj.coordUnit = Unit.METER;
            prj.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
            prj.name = name;
            prj.projection = parseProjection(projcs);
            prj.projectionParam = parsePrjParameter(projcs);
            prj.type = PrjCoordSysType.PCS_USER_DEFINED;
            prj.distanceUnit = Unit.METER;
            // Runs last because getEpsgCode builds WKT from the fields filled in above and looks
            // that WKT up in GeoTools (cached per WKT).
            prj.epsgCode = getEpsgCode(prj);
            return prj;
        } catch (ParseException e) {
            logger.debug("Can not parse wkt:" + wkt);
        } catch (FactoryException e) {
            logger.debug("Can not parse wkt:" + wkt);
        }
        return null;
    }

    /**
     * Pulls PARAMETER elements in order until none is left. Names are compared ignoring case,
     * unknown names are skipped, and a repeated name keeps its last value; fields with no
     * PARAMETER keep the PrjParameter defaults.
     */
    private static PrjParameter parsePrjParameter(Element projcs) throws ParseException {
        PrjParameter result = new PrjParameter();
        Element param;
        while ((param = projcs.pullOptionalElement("PARAMETER")) != null) {
            String name = param.pullString("name");
            double value = param.pullDouble("value");
            if (StringUtils.equalsAnyIgnoreCase(name, "azimuth")) {
                result.azimuth = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "central_meridian")) {
                result.centralMeridian = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "latitude_of_origin")) {
                result.centralParallel = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "false_easting")) {
                result.falseEasting = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "false_northing")) {
                result.falseNorthing = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "scale_factor")) {
                result.scaleFactor = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "standard_parallel_1")) {
                result.firstStandardParallel = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "standard_parallel_2")) {
                result.secondStandardParallel = value;
            }
        }
        result.firstPointLongitude = 0.0;
        result.secondPointLongitude = 0.0;
        return result;
    }

    /**
     * Tries "PRJ_" plus the name as written, then its upper-case form, so "Transverse_Mercator"
     * becomes PRJ_TRANSVERSE_MERCATOR on the second try; otherwise PRJ_UNKNOWN. The WKT spelling
     * is kept as the projection name.
     */
    private static Projection parseProjection(Element projcs) throws ParseException {
        String name = projcs.pullElement("PROJECTION").pullString("name");
        ProjectionType type;
        try {
            type = ProjectionType.valueOf("PRJ_" + name);
        } catch (IllegalArgumentException e) {
            logger.debug(e.getMessage(), e);
            try {
                type = ProjectionType.valueOf(("PRJ_" + name).toUpperCase());
            } catch (IllegalArgumentException e1) {
                logger.debug(e1.getMessage(), e1);
                type = ProjectionType.PRJ_UNKNOWN;
            }
        }
        Projection projection;
        // If the constructor rejects the type, the code retries with PRJ_UNKNOWN; if PRJ_UNKNOWN
        // itself is rejected, the exception is thrown on instead of looping.
        try {
            projection = new Projection(type);
        } catch (IllegalArgumentException e) {
            if (type == ProjectionType.PRJ_UNKNOWN) {
                throw e;
            }
            logger.debug(e.getMessage(), e);
            projection = new Projection(ProjectionType.PRJ_UNKNOWN);
        }
        projection.name = name;
        return projection;
    }

    private static CoordSys parseGeogcs(String wkt) throws ParseException, FactoryException {
        CoordSys result = null;
        // 取出 GEOGCS 到 PROJECTION 之间的部分解析
        CoordinateReferenceSystem crs = CRS.parseWKT(StringUtils.substring(wkt, StringUtils.indexOf(wkt, "GEOGCS"),
                StringUtils.indexOf(wkt, "PROJECTION") - 1));
        if (crs instanceof DefaultGeographicCRS) {
            result = toCoordSys((DefaultGeographicCRS) crs);
            result.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
        }
        // A parse result that is not geographic falls back to a user-defined coordinate system.
        if (result == null) {
            result = new CoordSys(CoordSysType.GCS_USER_DEFINE);
        }
        return result;
    }

    /**
     * 将 PrjCoordSys 对象转换为 OGC 标准的 WKT
     *
     * @param prjCoordSys
     *            坐标系对象
     * @param withAuthority
     *            是否输出 AUTHORITY 信息
     * @return OGC 标准文档的 WKT 字符串
     */
    private static String toWktInternal(PrjCoordSys prjCoordSys, boolean withAuthority) {
        // Null input gives "", and a missing coordinate system or a non-earth type gives the
        // marker "PCS_NON_EARTH". Geographic systems produce only GEOGCS with prj.epsgCode.
        // Projected systems produce PROJCS[name,GEOGCS,PROJECTION,PARAMETER...,UNIT,AUTHORITY] in
        // that order.
        if (prjCoordSys == null) {
            return "";
        }
        PrjCoordSys prj = prjCoordSys;
        StringBuilder sb = new StringBuilder();

        // 判断是不是地球坐标系
        if (prjCoordSys.coordSystem == null
                || PrjCoordSysType.PCS_NON_EARTH.equals(prj.type)) {
            return "PCS_NON_EARTH";
        }

        if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prj.type)) {
            return geogcsWkt(prj.coordSystem, prj.epsgCode, withAuthority);
        }

        // In a projected system the GEOGCS authority comes from the coordinate system type, not
        // from prj.epsgCode, which belongs to the PROJCS.
        int epsgCode = getEpsgCode(prj.coordSystem.type);
        String geogcs = geogcsWkt(prj.coordSystem, epsgCode, withAuthority);

        String projcsName = prj.name;
        if (projcsName == null || projcsName.trim().length() == 0) {
            projcsName = "User Define";
        }

        sb.append("PROJCS[\"");
        sb.append(projcsName);
        sb.append(quote);

        if (geogcs != null && geogcs.length() != 0) {
            sb.append(comma);
            sb.append(geogcs);
        }

        String projection = projectionWkt(prj.projection, withAuthority);
        if (projection != null && projection.length() != 0) {
            sb.append(comma);
            sb.append(projection);

        }

        if (prj.projectionParam != null) {
            PrjParameter params = prj.projectionParam;
            appendParameter(sb, "False_Easting", params.falseEasting);
            appendParameter(sb, "False_Northing", params.falseNorthing);
            appendParameter(sb, "Central_Meridian", params.centralMeridian);
            appendParameter(sb, "Latitude_Of_Origin", params.centralParallel);

            // Parallels within 1e-7 of zero are left out, so a Transverse Mercator with zero
            // parallels writes no Standard_Parallel entries.
            if (Math.abs(params.firstStandardParallel - 0) > 1e-7) {
                appendParameter(sb, "Standard_Parallel_1", params.firstStandardParallel);
            }
            if (Math.abs(params.secondStandardParallel - 0) > 1e-7) {
                appendParameter(sb, "Standard_Parallel_2", params.secondStandardParallel);
            }

            // Albers 投影不输出比例因子
            if (prj.projection == null || prj.projection.type != ProjectionType.PRJ_ALBERS) {
                appendParameter(sb, "Scale_Factor", params.scaleFactor);
            }

        }
        // UNIT writes the enum name and its factor, for example UNIT["METER",1.0].
        String unitWKT = unitWkt(prj.coordUnit, unitToMeters(prj.coordUnit));
        if (unitWKT != null && unitWKT.length() != 0) {
            sb.append(comma);
            sb.append(unitWKT);
        }

        // The PROJCS authority appears only for positive codes, so both unknownEpsg and -1 leave
        // it out.
        if (prj.epsgCode > 0 && withAuthority) {
            String epsgWKT = authorityWkt(epsgAuthority, String.valueOf(prj.epsgCode));
            sb.append(comma);
            sb.append(epsgWKT);
        }

        sb.append(closeBracket);
        return sb.toString();

    }

    private static void appendParameter(StringBuilder sb, String name, double value) {
        // NaN marks a parameter GeoTools did not supply, so it is skipped. Values are written with
        // Double.toString, so 500000 becomes "500000.0" and 10000000 becomes "1.0E7".
        if (Double.isNaN(value)) {
            return;
        }
        sb.append(comma);
        sb.append(parameterWkt(name, String.valueOf(value)));
    }

    /**
     * 将 PrjCoordSys 对象转换为 OGC 标准的 WKT
     *
     * @param prjCoordSys 坐标系对象
     * @return OGC 标准文档的 WKT 字符串
     * @see #toWKTWithoutEPSGAuthority(com.torrerio.services.components.commontypes.PrjCoordSys)
     */
    public static String toWKT(PrjCoordSys prjCoordSys) {
        // Produces WKT with every AUTHORITY element that has a positive code.
        return toWktInternal(prjCoordSys, true);
    }

    /**
     * 将 PrjCoordSys 转换为 OGC 标准的 WKT(删除了 AUTHORITY 部分）
     *
     * @param prjCoordSys SuperMap 定义的坐标系类型
     * @return WKT 字符串定义
     * @see #toWKT(com.torrerio.services.components.commontypes.PrjCoordSys)
     */
    public static String toWKTWithoutEPSGAuthority(PrjCoordSys prjCoordSys) {
        // Same as toWKT but with every AUTHORITY left out; TOWGS84 inside DATUM is still written.
        return toWktInternal(prjCoordSys, false);
    }

    /**
     * 得到 WKT 中 geogcs 的信息的表达
     *
     * @param coordSys  the coordinate reference system
     * @return String
     */
    private static String geogcsWkt(CoordSys coordSys, int epsgCode, boolean withAuthority) {
        if (coordSys == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("GEOGCS[\"");
        sb.append(coordSys.name);
        sb.append(quote);

        String datum = datumWkt(coordSys.datum, withAuthority);
        if (datum != null && datum.length() != 0) {
            sb.append(comma);
            sb.append(datum);
        }

        String primem = primeMeridianWkt(coordSys.primeMeridian, withAuthority);
        if (primem != null && primem.length() != 0) {
            sb.append(comma);
            sb.append(primem);
        }

        // The factor comes from unitToMeters, so degrees are written as
        // UNIT["DEGREE",0.017453292519943295].
        String unit = unitWkt(coordSys.unit, unitToMeters(coordSys.unit));
        if (unit != null && unit.length() != 0) {
            sb.append(comma);
            sb.append(unit);
        }

        if (epsgCode > 0 && withAuthority) {
            String authority = authorityWkt(epsgAuthority, String.valueOf(epsgCode));
            sb.append(comma);
            sb.append(authority);
        }

        sb.append(closeBracket);

        return sb.toString();
    }

    /**
     * The datum type value counts as an EPSG code only between 1 and 9999. In that range TOWGS84
     * is looked up through the shared datum factory whatever withAuthority says, while AUTHORITY
     * depends on withAuthority.
     */
    private static String datumWkt(Datum datum, boolean withAuthority) {
        if (datum == null) {
            return null;
        }
        StringBuffer datumSB = new StringBuffer();
        datumSB.append("DATUM[\"");
        datumSB.append(datum.name);
        datumSB.append(quote);

        String spheroidSB = spheroidWkt(datum.spheroid, withAuthority);
        if (spheroidSB != null && spheroidSB.length() != 0) {
            datumSB.append(comma);
            datumSB.append(spheroidSB);
        }

        int epsgCode = datum.type.value();
        if(epsgCode > 0 && epsgCode < 10000){
            String towgs84 = towgs84Wkt(epsgCode);
            if(towgs84 != null){
                datumSB.append(comma);
                datumSB.append(towgs84);
            }
            if(withAuthority){
                datumSB.append(comma);
                datumSB.append(epsgAuthorityWkt(epsgCode));
            }
        }

        datumSB.append(closeBracket);
        return datumSB.toString();
    }

    /**
     * 使用 org.geotools 中的 ReferencingFactoryFinder 初始化 {@link DatumAuthorityFactory}
     */
    protected static class InitDatumFactoryProxyHandler implements InvocationHandler {
        /**
         * Volatile so that the unlocked null check in invoke sees a factory another thread set
         * inside the lock.
         */
        private volatile DatumAuthorityFactory cachedFactory = null;
        /**
         * Changed only while holding lock; once true, initialization is never tried again, even
         * after a failure.
         */
        private boolean initAttempted = false;
        private final Object lock = new Object();
        /**
         * Can be replaced through setReferencingFactoryFinderFactory so the lookup step can be
         * changed before the first call.
         */
        private ReferencingFactoryFinderFactory finderFactory = new ReferencingFactoryFinderFactoryImpl();

        class ReferencingFactoryFinderFactoryImpl implements ReferencingFactoryFinderFactory {
            @Override public DatumAuthorityFactory getDatumAuthorityFactory(String authority, Hints hints) {
                // The authority argument is ignored; the lookup is always done with EPSG.
                return ReferencingFactoryFinder.getDatumAuthorityFactory(epsgAuthority, null);
            }
        }

        interface ReferencingFactoryFinderFactory {
            DatumAuthorityFactory getDatumAuthorityFactory(String authority, Hints hints);
        }

        /**
         * Has an effect only before the first proxied call, since later calls never look up a
         * factory again.
         */
        protected void setReferencingFactoryFinderFactory(ReferencingFactoryFinderFactory factory) {
            finderFactory = factory;
        }

        /**
         * Double-checked lock: the first caller looks up the factory, trying twice when
         * FactoryRegistryException is thrown. If both tries fail, that call and every later one
         * return null without retrying; towgs84Wkt then receives null from createDatum and writes
         * no TOWGS84.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // 仅在第一次调用时初始化 cachedFactory，之后直接执行方法；初始化失败时重试一次
            if (cachedFactory == null) {
                synchronized (lock) {
                    if (cachedFactory == null) {
                        if (initAttempted) {
                            return null;
                        }
                        initAttempted = true;
                        try {
                            cachedFactory = finderFactory.getDatumAuthorityFactory(epsgAuthority, null);
                        } catch (FactoryRegistryException e) {
                            try {
                                cachedFactory = finderFactory.getDatumAuthorityFactory(epsgAuthority, null);
                            }
                            catch (FactoryRegistryException ex) {
                                logger.warn(ex.getMessage());
                                logger.debug("ReferencingFactoryFinder.getDatumAuthorityFactory exception", ex);
                                return null;
                            }


                        }
                        // Replaces the static proxy with the real factory so later callers skip
                        // the proxy; references still holding the proxy keep working through
                        // cachedFactory.
                        PrjCoordSysConversionTool.datumAuthorityFactory = cachedFactory;
                    }
                }
            }
            try {
                return method.invoke(cachedFactory, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers see the factory's own exceptions, such
                // as NoSuchAuthorityCodeException, which towgs84Wkt catches.
                throw e.getCause();
            }
        }
    }

    /**
     * The value is written unquoted, for example PARAMETER["False_Easting",500000.0].
     */
    private static String parameterWkt(String name, String value) {
        StringBuffer sb = new StringBuffer();

        sb.append("PARAMETER[\"");
        sb.append(name);
        sb.append(quote);

        sb.append(comma);

        sb.append(value);

        sb.append(closeBracket);

        return sb.toString();
    }

    /**
     * 格式： AUTHORITY["@PARAM@","@PARAM@"]
     */
    private static String authorityWkt(String authority, String value) {
        // Both parts are quoted, for example AUTHORITY["EPSG","4326"].
        StringBuffer sb = new StringBuffer();

        sb.append("AUTHORITY[\"");
        sb.append(authority);
        sb.append(quote);

        sb.append(comma);
        sb.append(quote);
        sb.append(value);
        sb.append(quote);

        sb.append(closeBracket);

        return sb.toString();
    }

    /**
     * 返回单位的换算系数，长度单位换算到米，角度单位换算到弧度
     */
    private static double unitToMeters(Unit unit){
        // Null gives 0.0 and any unit not listed gives 1.0. A minute is 0.017453292519943295 / 60,
        // about 0.000290888 radians.
        if (unit != null) {
            switch (unit) {
                case METER:
                    return 1.0D;
                case KILOMETER:
                    return 1E3D;
                case MILIMETER:
                    return 1E-3D;
                case DECIMETER:
                    return 1E-1D;
                case CENTIMETER:
                    return 1E-2D;
                case RADIAN:
                    return 1D;
                case DEGREE:
                    return 0.017453292519943295;
                case MINUTE:
                    return 0.017453292519943295 / 60.0;
                case SECOND:
                    return 0.017453292519943295 / 3600.0;
                case FOOT:
                    return 0.3048D;
                case INCH:
                    return 0.0254D;
                case YARD:
                    return 0.9144D;
                case MILE:
                    return 1609.344;
                default:
                    return 1.0D;
            }
        }
        return 0.0D;
    }

    private static String unitWkt(Unit unit, double value) {
        if (unit != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("UNIT[\"");
            // Writes the enum constant name, such as METER or DEGREE. A null unit gives null,
            // which callers skip.
            sb.append(unit.name());
            sb.append(quote);

            sb.append(comma);
            sb.append(value);

            sb.append(closeBracket);

            return sb.toString();
        }
        return null;
    }

    /**
     * 输出投影的WKT信息
     *
     * @param proj
     *            投影对象
     * @return String
     */
    private static String projectionWkt(Projection proj, boolean withAuthority) {
        if (proj == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("PROJECTION[\"");
        // Sphere Mercator gets a fixed projection name, and Gauss-Kruger, by type or by name
        // ignoring case, is written as Transverse_Mercator; other projections keep their stored
        // name.
        if (ProjectionType.PRJ_SPHERE_MERCATOR.equals(proj.type)) {
            sb.append("Popular Visualisation Pseudo Mercator");
        } else if(ProjectionType.PRJ_GAUSS_KRUGER.equals(proj.type) || "Gauss_Kruger".equalsIgnoreCase(proj.name)) {
            sb.append("Transverse_Mercator");
        } else {
            sb.append(proj.name);
        }
        sb.append(quote);

        // The AUTHORITY code comes from epsgFromProjectionType, so PRJ_GAUSS_KRUGER also carries
        // 9807.
        int prjEpsgCode = epsgFromProjectionType(proj.type);
        if (prjEpsgCode > 0 && withAuthority) {
            sb.append(comma);
            sb.append(epsgAuthorityWkt(prjEpsgCode));
        }

        sb.append(closeBracket);
        return sb.toString();
    }

    /**
     * 输出Spheroid的WKT信息
     *
     * @param spheroid
     *            椭球信息对象
     * @return String
     */
    private static String spheroidWkt(Spheroid spheroid, boolean withAuthority) {
        if (spheroid == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("SPHEROID[\"");
        sb.append(spheroid.name);
        sb.append(quote);

        sb.append(comma);
        sb.append(spheroid.axis);// 长半轴

        sb.append(comma);
        // Writes the inverse flattening that WKT expects, for example about 298.257223563 for WGS
        // 84.
        sb.append(1 / spheroid.flatten);// 扁率的倒数

        int spherodEpsgCode = spheroid.type.value();
        // Like datums, spheroid type values count as EPSG codes only between 1 and 9999.
        if (spherodEpsgCode > 0 && spherodEpsgCode < 10000 && withAuthority) {
            sb.append(comma);
            sb.append(epsgAuthorityWkt(spherodEpsgCode));
        }

        sb.append(closeBracket);
        return sb.toString();
    }

    private static String epsgAuthorityWkt(int epsgCode){
        return authorityWkt(epsgAuthority, String.valueOf(epsgCode));
    }

    /**
     * Asks the shared datum factory for the EPSG datum and copies the TOWGS84[...] element out of
     * its upper-cased WKT, up to the first ']' after it. It gives null when the code is not
     * positive, the lookup fails, the factory gives nothing, or the datum has no TOWGS84.
     */
    private static String towgs84Wkt(int epsgCode) {
        if(epsgCode <= 0){
            return null;
        }
        org.opengis.referencing.datum.Datum ogcDatum = null;

        // Calls to the shared datum factory are serialized on this class lock.
        synchronized (CoordinateConversionTool.class) {
            try {
                String code = String.format("EPSG:%d", epsgCode);
                ogcDatum = datumAuthorityFactory.createDatum(code);
            } catch (NoSuchAuthorityCodeException e) {
                return null;
            } catch (FactoryException e) {
                return null;
            }
        }

        if (ogcDatum != null) {
            String wkt = ogcDatum.toWKT().toUpperCase();
            int pos = wkt.indexOf("TOWGS84");
            if (pos >= 0) {
                String towgs84 = wkt.substring(pos, wkt.indexOf(']', pos) + 1);
                return towgs84;
            } else {
                return null;
            }
        }
        return null;
    }

    private static String primeMeridianWkt(PrimeMeridian pm, boolean withAuthority) {
        if (pm == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("PRIMEM[\"");
        sb.append(pm.name);
        sb.append(quote);

        sb.append(comma);
        sb.append(pm.longitudeValue);

        int primeMeridianEpscCode = pm.type.value();
        if (primeMeridianEpscCode > 0 && withAuthority) {
            sb.append(comma);
            sb.append(epsgAuthorityWkt(primeMeridianEpscCode));
        }

        sb.append(closeBracket);
        return sb.toString();
    }

    /**
     * Checks in order: a null object, a stored positive code, and non-earth or missing coordinate
     * systems, which give unknownEpsg. Unprojected types valued from 4001 to 4999 return that
     * value, and Web Mercator returns 3857. Otherwise the object's WKT is looked up in GeoTools,
     * through the cache.
     */
    public static int getEpsgCode(PrjCoordSys prj) {
        if (prj == null) {
            return unknownEpsg;
        }
        if (prj.epsgCode > 0) {
            return prj.epsgCode;
        }
        if (prj.coordSystem != null && !prj.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            // Applies only when a projection object exists with type NONPROJECTION; a null
            // projection goes on to the WKT lookup.
            if (prj.projection != null && prj.projection.type.equals(ProjectionType.PRJ_NONPROJECTION)
                    && prj.coordSystem.type.value() > 4000 && prj.coordSystem.type.value() < 5000) {
                return prj.coordSystem.type.value();
            }
            if (isWebMercator(prj)) {
                return 3857;
            }
            // 按 wkt 反查 EPSG 代码，结果缓存
            String wkt = toWKT(prj);
            int epsgCode = wktEpsgCache.getOrDefault(wkt, noEpsgSentinel).intValue();
            if (epsgCode == noEpsgSentinel) {
                try {
                    CoordinateReferenceSystem crs = CRS.parseWKT(wkt);
                    if (crs != null) {
                        // Does a full scan (true). A null result fails when unboxed into int; the
                        // NullPointerException catch below turns that into unknownEpsg, which is
                        // cached like any other result.
                        epsgCode = CRS.lookupEpsgCode(crs, true);
                    }
                } catch (FactoryException e) {
                    epsgCode = unknownEpsg;
                } catch (NullPointerException | NumberFormatException e) {
                    epsgCode = unknownEpsg;
                }
                wktEpsgCache.put(wkt, epsgCode);
            }
            return epsgCode;
        }
        return unknownEpsg;
    }

    /**
     * Checked in order: CRS84 forms give 4326, then the EPSG URN, then exact "EPSG:n". For example
     * "urn:ogc:def:crs:EPSG::3857" gives 3857, while "epsg:4326" gives unknownEpsg because that
     * pattern is case-sensitive.
     */
    public static int getEpsgCode(String crs) {
        if (isCRS84(crs)) {
            return 4326;
        }
        Matcher urnMatcher = urnEpsgPattern.matcher(crs);
        if (urnMatcher.matches()) {
            return Integer.parseInt(urnMatcher.group(1));
        }
        Matcher epsgMatcher = epsgCodePattern.matcher(crs);
        if (epsgMatcher.matches()) {
            return Integer.parseInt(epsgMatcher.group(1));
        }
        return unknownEpsg;
    }

    /**
     * "CRS:84" in any case, or an OGC URN ending in 84 or CRS84 under any version, counts as
     * CRS84.
     */
    public static boolean isCRS84(String crs) {
        if (crs.equalsIgnoreCase("crs:84")) {
            return true;
        }
        return crs84Pattern.matcher(crs).matches();
    }

    /**
     * True only for the URN form; plain "EPSG:4326" returns false.
     */
    public static boolean isEPSGNameSpace(String crs) {
        return urnEpsgPattern.matcher(crs).matches();
    }

    /**
     * Blank codes, codes that fail to decode, and any order other than NORTH_EAST all give
     * EAST_NORTH. Decoding does not force longitude-first, so the answer follows GeoTools' own
     * axis settings.
     */
    public static AxisOrder getAxisOrder(String crsCode) {
        if (StringUtils.isBlank(crsCode)) {
            return AxisOrder.EAST_NORTH;
        }
        try {
            if (CRS.getAxisOrder(CRS.decode(crsCode)).equals(CRS.AxisOrder.NORTH_EAST)) {
                return AxisOrder.NORTH_EAST;
            }
        } catch (NoSuchAuthorityCodeException e) {
            return AxisOrder.EAST_NORTH;
        } catch (FactoryException e) {
            return AxisOrder.EAST_NORTH;
        }
        return AxisOrder.EAST_NORTH;
    }

    /**
     * Requires a WGS 84 coordinate system type, parameters, and a sphere Mercator projection; a
     * PRJ_MERCATOR projection on WGS 84 returns false even with the same parameters.
     */
    public static boolean isWebMercator(PrjCoordSys prj) {
        if (prj.coordSystem == null) {
            return false;
        }
        if (!CoordSysType.GCS_WGS_1984.equals(prj.coordSystem.type)) {
            return false;
        }
        if (prj.projectionParam == null) {
            return false;
        }
        if (prj.projection != null && prj.projection.type.equals(ProjectionType.PRJ_SPHERE_MERCATOR)) {
            return isWebMercatorParams(prj);
        }
        return false;
    }

    /**
     * Every parameter must be zero within tolerance, except the scale factor, which may be 1.0 or
     * 0.9996. NaN in any field fails its check.
     */
    private static boolean isWebMercatorParams(PrjCoordSys prj) {
        if (!nearlyEquals(prj.projectionParam.falseEasting, 0.0)) {
            return false;
        }
        if (!nearlyEquals(prj.projectionParam.falseNorthing, 0.0)) {
            return false;
        }
        if (!nearlyEquals(prj.projectionParam.centralMeridian, 0.0)) {
            return false;
        }
        if (!nearlyEquals(prj.projectionParam.centralParallel, 0.0)) {
            return false;
        }
        if (!nearlyEquals(prj.projectionParam.firstStandardParallel, 0.0)) {
            return false;
        }
        if (!nearlyEquals(prj.projectionParam.secondStandardParallel, 0.0)) {
            return false;
        }
        if (!nearlyEquals(prj.projectionParam.scaleFactor, 1.0) && !nearlyEquals(prj.projectionParam.scaleFactor, 0.9996)) {
            return false;
        }
        if (!nearlyEquals(prj.projectionParam.azimuth, 0.0)) {
            return false;
        }
        if (!nearlyEquals(prj.projectionParam.firstPointLongitude, 0.0)) {
            return false;
        }
        return nearlyEquals(prj.projectionParam.secondPointLongitude, 0.0);
    }

    private static boolean nearlyEquals(double value, double expected) {
        // The comparison is strict, and NaN always gives false.
        return Math.abs(value - expected) < tolerance;
    }

    public static boolean isGCS(PrjCoordSys prj) {
        // A missing projection or one of type NONPROJECTION counts as geographic, provided a
        // coordinate system exists and the type is not non-earth.
        return (prj.projection == null || prj.projection.type == ProjectionType.PRJ_NONPROJECTION)
                && prj.coordSystem != null && !prj.type.equals(PrjCoordSysType.PCS_NON_EARTH);
    }

    /**
     * <p>将经纬度坐标转换为笛卡尔坐标</p>
     *
     * @param B
     *            纬度 latitude [度]
     * @param L
     *            经度 longitude [度]
     * @param H
     *            高度 altitude [m]
     * @return 笛卡尔坐标 [km]
     */
    public static double[] gpsPoint2DescartesPoint(double B, double L, double H) {
        // Treats the earth as a sphere with the WGS 84 semi-major axis in km; the height in metres
        // is divided by 1000 and added to the radius.
        double a = 6378.137; // [km] 地球半径
        double Rad = 0.017453292519943295; // Math.PI/180;
        double cosB = Math.cos(Rad * B);
        double sinB = Math.sin(Rad * B);
        double cosL = Math.cos(Rad * L);
        double sinL = Math.sin(Rad * L);

        double[] descartesPoint = new double[3];
        // Y is the polar axis and Z points to latitude 0, longitude 0: (B=0, L=0, H=0) gives (0,
        // 0, 6378.137), and B=90 gives about (0, 6378.137, 0).
        descartesPoint[0] = (a + H / 1000) * cosB * sinL; // X
        descartesPoint[1] = (a + H / 1000) * sinB; // Y
        descartesPoint[2] = (a + H / 1000) * cosB * cosL; // Z

        return descartesPoint;
    }


}
