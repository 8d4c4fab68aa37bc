/*
 * Converts points, geometries and rectangles between coordinate systems with GeoTools, and derives
 * extents and proj4 parameter strings for EPSG codes. Product PrjCoordSys objects become GeoTools
 * CRS objects through toCoordinateReferenceSystem. It tries the EPSG code first, then the WKT from
 * PrjCoordSysConversionTool, which parseWktCrs patches with a zero TOWGS84 clause when it has
 * none. getTransformParameter or createTransformParameter then pairs a lenient MathTransform with
 * both axis orders, and transformPoint uses those orders to keep points in x-then-y order even for
 * north-east CRSs. Transform failures are logged at debug level and answered with null or the
 * unchanged input rather than thrown.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.locationtech.jts.geom.Geometry;
import org.opengis.geometry.Envelope;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>Title: CoordinateConversionTool</p>
 *
 * <p>Description: WebService -- 空间信息的坐标转换工具类。</p>
 */
public final class CoordinateConversionTool {
    /**
     * Supplies the localized debug and warning texts that are looked up by key below.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(CoordinateConversionTool.class);

    /**
     * Matched with find() and CASE_INSENSITIVE, so any SRS text with "epsg:" followed anywhere
     * later by "4326" qualifies, e.g. "EPSG:4326" or "urn:ogc:def:crs:EPSG::4326".
     */
    private static final String EPSG_4326_REGEX = "epsg:.*4326";
    private static final Pattern epsg4326Pattern = Pattern.compile(
            EPSG_4326_REGEX, Pattern.CASE_INSENSITIVE);
    /**
     * Source of the proj4 parameter table read by getPrjParameterByEpsg; it is static and can be
     * replaced through setParameterListFactory.
     */
    private static ParameterListFactory parameterListFactory = new ParameterListFactoryImp();
    /**
     * Bundles a transform with the axis orders of its source and target CRS, which transformPoint
     * needs to decide whether to swap x and y before and after transforming.
     */
    private static class TransformParameter {
        MathTransform transform;
        CRS.AxisOrder sourceAxisOrder;
        CRS.AxisOrder targetAxisOrder;
    }
    /**
     * 私有构造器。
     */
    private CoordinateConversionTool() {
        // do nothing
    }

    /**
     * Resolves both product projections and builds the transform parameters, returning null when
     * either CRS cannot be resolved or GeoTools finds no transform. Both arguments must be
     * non-null because toCoordinateReferenceSystem reads their EPSG codes.
     */
    private static TransformParameter getTransformParameter(PrjCoordSys srcPrj,
                                                            PrjCoordSys desPrj) {
        try {
            // 解析投影坐标系统
            CoordinateReferenceSystem sourceCRS = toCoordinateReferenceSystem(srcPrj);
            CoordinateReferenceSystem targetCRS = toCoordinateReferenceSystem(desPrj);
            if (sourceCRS == null || targetCRS == null) {
                String temp = resourceManager.getMessage(
                        "CoordinateConversionTool.getMathTransform",
                        new Object[]{PrjCoordSysConversionTool.toWKT(srcPrj),
                                PrjCoordSysConversionTool.toWKT(desPrj)});
                logger.debug(temp);
                return null;
            }

            TransformParameter transformParameter;
            try {
                transformParameter = createTransformParameter(sourceCRS, targetCRS);
            } catch (FactoryException e) {
                String temp = resourceManager.getMessage(
                        "CoordinateConversionTool.getMathTransform",
                        new Object[]{PrjCoordSysConversionTool.toWKT(srcPrj),
                                PrjCoordSysConversionTool.toWKT(desPrj)});
                logger.debug(temp);
                transformParameter = null;
            }
            return transformParameter;
        } finally {
            //如果geotools使用了thread local 变量，可以使用此方法清除
            CRS.cleanupThreadLocals();
        }
    }

    /**
     * Converts one point between two EPSG codes and returns null instead of throwing in these
     * cases: a code is zero or negative, a code does not decode, there is no transform, or the
     * point cannot be transformed. transformPoint keeps the point in x-then-y order on both sides.
     */
    public static Point2D convertPointByEpsg(int epsgCodeSource, int epsgCodeTarget, Point2D point) {
        try {
            // 解析投影坐标系统
            CoordinateReferenceSystem sourceCRS = null;
            // Codes of zero or below skip decoding and leave the CRS null, which leads to the null
            // result below.
            if (epsgCodeSource > 0) {
                sourceCRS = decodeEpsgCrs(epsgCodeSource);
            }
            CoordinateReferenceSystem targetCRS = null;
            if (epsgCodeTarget > 0) {
                targetCRS = decodeEpsgCrs(epsgCodeTarget);
            }
            if (sourceCRS == null || targetCRS == null) {
                String temp = resourceManager.getMessage(
                        "CoordinateConversionTool.getMathTransformByEpsg",
                        new Integer[]{epsgCodeSource, epsgCodeTarget});
                logger.debug(temp);
                return null;
            }

            Point2D newPoint;
            try {
                TransformParameter transformParameter = createTransformParameter(sourceCRS, targetCRS);
                newPoint = transformPoint(point, transformParameter);
            } catch (FactoryException e) {
                String temp = resourceManager.getMessage(
                        "CoordinateConversionTool.getMathTransformByEpsg",
                        new Integer[]{epsgCodeSource, epsgCodeTarget});
                logger.debug(temp);
                newPoint = null;
            } catch (MismatchedDimensionException | TransformException e) {
                String temp = resourceManager.getMessage(
                        "CoordinateConversionTool.convert.tranFormPoint", new Double[]{point.x, point.y});
                String msg = Tool.getExceptionMsg(temp, e);
                logger.debug(msg);
                newPoint = null;
            }
            return newPoint;
        } finally {
            //如果geotools使用了thread local 变量，可以使用此方法清除
            CRS.cleanupThreadLocals();
        }
    }
    /**
     * Uses the lenient overload, so a missing datum shift between the two CRSs does not fail the
     * lookup and GeoTools transforms without it.
     */
    private static TransformParameter createTransformParameter(CoordinateReferenceSystem sourceCRS,
                                                               CoordinateReferenceSystem targetCRS) throws FactoryException {
        MathTransform transform = CRS.findMathTransform(sourceCRS, targetCRS, true);
        TransformParameter transformParameter = new TransformParameter();
        transformParameter.transform = transform;
        transformParameter.sourceAxisOrder = CRS.getAxisOrder(sourceCRS);
        transformParameter.targetAxisOrder = CRS.getAxisOrder(targetCRS);
        return transformParameter;
    }
    /**
     * 将一个几何对象从一种投影下转换为另外一种投影
     *
     * @param geometry     待转换几何
     * @param srcPrjCoorSys 源投影
     * @param desPrjCoorSys 目标投影
     * @return 转换结果
     */
    public static Geometry convert(Geometry geometry, PrjCoordSys srcPrjCoorSys,
                                   PrjCoordSys desPrjCoorSys) {
        // A missing projection leaves the geometry untouched, as do an unresolvable CRS and any
        // transform error below.
        if (desPrjCoorSys == null || srcPrjCoorSys == null) {
            return geometry;
        }
        //解析投影坐标系统
        CoordinateReferenceSystem sourceCRS =
                toCoordinateReferenceSystem(srcPrjCoorSys);
        CoordinateReferenceSystem targetCRS =
                toCoordinateReferenceSystem(desPrjCoorSys);
        if (sourceCRS == null || targetCRS == null) {
            logger.debug("CRS is null");
            return geometry;
        }

        try {
            // Uses the strict overload, unlike createTransformParameter, so a missing datum shift
            // raises FactoryException and the original geometry comes back. No axis swapping is
            // done here; JTS.transform applies the CRS axis order as decoded.
            MathTransform transform =
                    CRS.findMathTransform(sourceCRS, targetCRS);
            return JTS.transform(geometry, transform);
        } catch (FactoryException | MismatchedDimensionException | TransformException e) {
            logger.debug(e.getMessage());
            return geometry;
        }
    }

    /**
     * Keeps Point2D in x-then-y order across CRSs whose declared order is north then east. For
     * example, with a north-east source such as EPSG:4326 as decoded here, the point (116, 39) is
     * fed to GeoTools as (39, 116). A result in a north-east target is swapped back the same way
     * before it is returned.
     */
    private static Point2D transformPoint(Point2D point, TransformParameter transformParameter)
            throws MismatchedDimensionException, TransformException {
        DirectPosition2D sourcePt = null;
        if(CRS.AxisOrder.NORTH_EAST.equals(transformParameter.sourceAxisOrder)){
            sourcePt = new DirectPosition2D(point.y, point.x);
        }else {
            sourcePt = new DirectPosition2D(point.x, point.y);
        }
        DirectPosition2D targetPt = new DirectPosition2D();

        transformParameter.transform.transform(sourcePt, targetPt);
        sourcePt = null;
        Point2D temPt = null;
        if (CRS.AxisOrder.NORTH_EAST.equals(transformParameter.targetAxisOrder)) {
            temPt = new Point2D(targetPt.y, targetPt.x);
        }
        else {
            temPt = new Point2D(targetPt.x, targetPt.y);
        }

        return temPt;
    }

    /**
     * 通过产品自定义的投影对象构建OGC标准的坐标系统对象。
     *
     * @param prjCoordSys 产品内部投影坐标系统对象。
     * @return OGC标准坐标系统。
     */
    private static CoordinateReferenceSystem toCoordinateReferenceSystem(PrjCoordSys prjCoordSys) {
        int epsgCode = prjCoordSys.epsgCode;

        CoordinateReferenceSystem coordinateReferenceSystem = null;
        // An EPSG code above zero is tried first, but its CRS is used directly only when its text
        // has a longitude_of_center or latitude_of_center parameter. Otherwise the WKT built from
        // the product object wins, and the EPSG CRS is only the fallback when the WKT does not
        // parse.
        if (epsgCode > 0) {
            coordinateReferenceSystem = decodeEpsgCrs(epsgCode);
            if (coordinateReferenceSystem != null &&
                    (coordinateReferenceSystem.toString().contains("longitude_of_center")
                            || coordinateReferenceSystem.toString().contains("latitude_of_center"))
                    ) {
                return coordinateReferenceSystem;
            }
        }

        String wkt = PrjCoordSysConversionTool.toWKT(prjCoordSys);
        // 读取出来的wkt的数据库参数没有对应的7参数和3参数的，需要修改wkt， toWkt方法就是没有进行数据转换。
        CoordinateReferenceSystem wktCoordinateReferenceSystem = parseWktCrs(wkt);
        // The result is null only when the WKT fails and no EPSG CRS was decoded, e.g. for an
        // object with code 0 whose WKT cannot be parsed.
        return wktCoordinateReferenceSystem != null ? wktCoordinateReferenceSystem : coordinateReferenceSystem;
    }

    /**
     * Decodes with the authority's own axis order, not forced longitude-first, which is why
     * transformPoint checks axis order. The method is synchronized, so concurrent callers decode
     * one at a time; unknown or invalid codes yield null.
     */
    private synchronized static CoordinateReferenceSystem decodeEpsgCrs(final int epsgCode) {
        CoordinateReferenceSystem coordinateReferenceSystem = null;
        StringBuilder epsgCodeBuilder = new StringBuilder();
        epsgCodeBuilder.append("EPSG:").append(epsgCode);
        try {
            coordinateReferenceSystem = CRS.decode(epsgCodeBuilder.toString());
        } catch (FactoryException e) {
            return null;
        }
        return coordinateReferenceSystem;
    }

    private static CoordinateReferenceSystem parseWktCrs(final String wkt) {
        if (wkt == null) {
            return null;
        }
        CoordinateReferenceSystem coordinateReferenceSystem = null;
        try {
            String modifyWkt = wkt;

            String upperWkt = wkt.toUpperCase();
            // WKT without a TOWGS84 clause gets a zero one, placed right after the first bracket
            // that follows DATUM: DATUM["D",SPHEROID[...]] becomes
            // DATUM[TOWGS84[0,0,0,0,0,0,0],"D",SPHEROID[...]]. The seven zeros give the datum a
            // null shift to WGS84, so GeoTools has shift parameters to build datum transforms
            // with. The search runs on the upper-cased copy but cuts the original text, so the
            // rest of the WKT keeps its case.
            if (!(upperWkt.indexOf("TOWGS84") >= 0)) {
                String defaultStr = "TOWGS84[0,0,0,0,0,0,0],";

                int loc = upperWkt.indexOf("DATUM");
                if (loc > 0) {
                    int insertLocation = modifyWkt.indexOf('[', loc);
                    String insertText = defaultStr;
                    String str1 = modifyWkt.substring(0, insertLocation + 1);
                    String str2 = modifyWkt.substring(insertLocation + 1);
                    modifyWkt = str1 + insertText + str2;
                }
            }
            // Any parse failure, including an unknown authority code inside the WKT, returns null
            // so the caller can fall back to the EPSG CRS.
            coordinateReferenceSystem = CRS.parseWKT(modifyWkt);
        } catch (NoSuchAuthorityCodeException e) {
            return null;
        } catch (FactoryException ex) {
            return null;
        }
        return coordinateReferenceSystem;
    }

    /**
     * 将 DefaultCoordinateOperationFactory 的日志级别调整为只输出严重错误。
     */
    private static void suppressGeoToolsWarnings() {
        // The level is set on GeoTools' shared static logger, so it affects every user of that
        // logger in the JVM, not only this class.
        DefaultCoordinateOperationFactory.LOGGER.setLevel(Level.SEVERE);
    }


    /**
     * <p>对输入的空间几何对象进行坐标转换。</p>
     *
     * @param geo          待转换坐标的空间几何对象。
     * @param srcPrj  源空间几何对象的投影坐标系统。
     * @param desPrj 目标空间几何对象的投影坐标系统。
     * @return 坐标转换后的空间几何对象。
     */
    public static com.torrerio.services.components.commontypes.Geometry convert(
                                   com.torrerio.services.components.commontypes.Geometry geo,
                                   PrjCoordSys srcPrj, PrjCoordSys desPrj) {
        // Runs on every call before any check, so the logger level is lowered even for null input.
        suppressGeoToolsWarnings();
        if (geo == null) {
            return null;
        }

        // 源投影空间为空，或者源投影为无效投影，则不不处理，直接返回源对象
        if (srcPrj == null || srcPrj.coordSystem == null || srcPrj.type.equals(
                                                                                  PrjCoordSysType.PCS_NON_EARTH)
        ) {
            return geo;
        }
        // 目标投影为空，或者目标投影为无效投影，则不不处理，直接返回源对象
        if (desPrj == null || desPrj.coordSystem == null || PrjCoordSysType.PCS_NON_EARTH.equals(
                                                                                  desPrj.type)
        ) {
            return geo;
        }

        // Identical positive EPSG codes skip conversion and return the caller's own object, not
        // the copy made below.
        if (srcPrj.epsgCode == desPrj.epsgCode && srcPrj.epsgCode > 0) {
            return geo;
        }
        // The copy is returned only when points are null or at least one point converts, and in
        // the latter case its points are replaced.
        com.torrerio.services.components.commontypes.Geometry desGeometry =
                new com.torrerio.services.components.commontypes.Geometry(geo);
        // 解析投影坐标系统
        TransformParameter transformParameter = getTransformParameter(srcPrj, desPrj);
        // If no CRS or transform can be resolved, the input is left unchanged.
        if (transformParameter == null) {
            return geo;
        }

        if (geo.points == null) {
            return desGeometry;
        }

        List<Point2D> temList = new ArrayList<>();
        Point2D temPt;
        for (Point2D pt : geo.points) {
            try {
                // When converting from code 4326 or 4490 to 3857, latitudes are clamped to plus or
                // minus MaxLatitiude first: (120, 89) becomes (120, 85.05112877980659). A new
                // Point2D is made so the caller's points array is not altered.
                if ((srcPrj.epsgCode == 4326 || srcPrj.epsgCode == 4490) && desPrj.epsgCode == 3857){
                   if (pt.y > MaxLatitiude){
                       pt = new Point2D(pt.x, MaxLatitiude);
                   }
                    if (pt.y < -MaxLatitiude){
                        pt = new Point2D(pt.x, -MaxLatitiude);
                    }
                }
                temPt = transformPoint(pt, transformParameter);
                temList.add(temPt);
            } catch (MismatchedDimensionException e) {
                String temp = resourceManager.getMessage(
                        "CoordinateConversionTool.convert.tranFormPoint", new Object[]{pt.x, pt.y});
                String msg = Tool.getExceptionMsg(temp, e);
                logger.debug(msg);
            } catch (TransformException e) {
                String temp = resourceManager.getMessage(
                        "CoordinateConversionTool.convert.tranFormPoint", new Object[]{pt.x, pt.y});
                String msg = Tool.getExceptionMsg(temp, e);
                logger.debug(msg);
            }
        }
        // If every point failed, the original geometry is returned rather than an empty copy.
        if (temList.size() == 0){
            return geo;
        }
        desGeometry.points = new Point2D[temList.size()];
        desGeometry.points = temList.toArray(desGeometry.points);
        return desGeometry;
    }

    /**
     * 墨卡托投影可表示的最大纬度。
     */
    private static final double MaxLatitiude = 85.05112877980659;


    /**
     * <p>对输入的矩形范围进行坐标转换。</p>
     *
     * @param bounds          待转换坐标的矩形范围。
     * @param srcPrj  源空间几何对象的投影坐标系统。
     * @param desPrj 目标空间几何对象的投影坐标系统。
     * @return 坐标转换后的矩形范围。
     */
    public static Rectangle2D convert(Rectangle2D bounds, PrjCoordSys srcPrj, PrjCoordSys desPrj) {
        // The rectangle is turned into a four-corner region (left-bottom, right-bottom, right-top,
        // left-top), converted, and replaced by the bounds of the converted corners. Only the
        // corners are transformed, not points along the edges.
        if (bounds == null) {
            throw new IllegalArgumentException("bounds null");
        }
        com.torrerio.services.components.commontypes.Geometry geoBounds =
                new com.torrerio.services.components.commontypes.Geometry();
        geoBounds.type = GeometryType.REGION;
        geoBounds.points = new Point2D[4];
        geoBounds.points[0] = new Point2D(bounds.getLeft(), bounds.getBottom());
        geoBounds.points[1] = new Point2D(bounds.getRight(),
                bounds.getBottom());
        geoBounds.points[2] = new Point2D(bounds.getRight(),
                bounds.getTop());
        geoBounds.points[3] = new Point2D(bounds.getLeft(), bounds.getTop());

        geoBounds = convert(geoBounds, srcPrj, desPrj);
        // Empty output falls back to the original rectangle. When convert returns its input
        // unchanged, the bounds of the corners equal the original rectangle.
        if (geoBounds.points == null || geoBounds.points.length <= 0) {
            return bounds;
        }
        bounds = geoBounds.getBounds();
        // For a geographic target, edges that overshoot ±180 or ±90 by less than 1E-10 are snapped
        // to the limit, e.g. a right edge of 180.00000000001 becomes 180. A right edge at or below
        // -180 plus that tolerance is set to 180.
        double delta = 1E-10;
        if (PrjCoordSysConversionTool.isGCS(desPrj)) {
            if (bounds.getRight() <= -180.0 + delta) {
                bounds.setRight(180.0);
            }
            if (bounds.getRight() > 180 && bounds.getRight() < 180 + delta) {
                bounds.setRight(180.0);
            }
            if (bounds.getLeft() < -180 && bounds.getLeft() > -180 - delta) {
                bounds.setLeft(-180.0);
            }
            if (bounds.getTop() > 90 && bounds.getTop() < 90 + delta) {
                bounds.setTop(90.0);
            }
            if (bounds.getBottom() < -90 && bounds.getBottom() > -90 - delta) {
                bounds.setBottom(-90.0);
            }
        }

        // When converting from code 4490 to 3857, a right edge at or below -20037508.34258038 plus
        // the tolerance is set to the positive value.
        if (srcPrj != null && srcPrj.epsgCode == 4490 && desPrj != null
                && desPrj.epsgCode == 3857) {
            if (bounds.getRight() <= -20037508.34258038 + delta) {
                bounds.setRight(20037508.34258038);
            }
        }
        return bounds;
    }

    /**
     *     如果点的源空间参考为EPSG:4326，将点的x，y值交换
     *
     * @param point 数据点
     * @param srs 客户端所使用的空间参考
     */
    public static void rectifyPointIfEPSG4326(Point2D point, String srs) {
        // Swaps the coordinates in place and returns nothing; any other SRS leaves the point as it
        // is.
        if (epsg4326Pattern.matcher(srs).find()) {
            double temp = point.x;
            point.x = point.y;
            point.y = temp;
        }
    }

    /**
     * 返回 epsg 离散化范围时使用的 bounds。
     * 如果离散化范围不确定，就返回 bounds 为 null
     *
     * @param epsg 空间参考系统代码
     * @return 离散化范围，不确定时为 null
     */
    public static Rectangle2D getEnvelope(int epsg) {
        Rectangle2D bounds = null;

        try {
            // These codes get fixed extents without consulting GeoTools: degrees for the first
            // pair, and the ±20037508.342789244 square for the second group.
            if (epsg == 4326 || epsg == 104903) {
                bounds = new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
            } else if (epsg == 3857 || epsg == 102100 || epsg == 102113
                    || epsg == 900913) {
                double min = -20037508.342789244;
                double max = 20037508.342789244;
                bounds = new Rectangle2D(min, min, max, max);
            } else {
                // Other codes are decoded with longitude forced first, so dimension 0 of the
                // envelope is x. A CRS without a known envelope gives null, and a decoding failure
                // is logged and also gives null.
                Envelope bds = CRS.getEnvelope(CRS.decode("EPSG:" + epsg,
                        true));
                if (bds == null) {
                    return null;
                }
                bounds = new Rectangle2D(bds.getMinimum(0), bds.getMinimum(1),
                        bds.getMaximum(0), bds.getMaximum(1));
            }
        } catch (NoSuchAuthorityCodeException e) {
            logger.debug(e.getMessage());
        } catch (FactoryException ex) {
            logger.debug(ex.getMessage());
        }
        return bounds;
    }

    /**
     * Looks up the proj4 parameter text for an EPSG code in the line-based table from
     * parameterListFactory. The first line starting with "<code>" wins, and the text between that
     * tag and the last "<>" is trimmed and returned: for code 27700, "<27700> +a +b <>" gives "+a
     * +b". A missing table, a read error or no matching line yields an empty string. A matching
     * line needs a closing "<>", or substring gets an end index of -1 and throws.
     */
    public static String getPrjParameterByEpsg(int epsgcode) {
        String parameterList = "";
        String epsgcodeString = "<" + String.valueOf(epsgcode) + ">";
        List<String> pro4jInitStringList = new ArrayList<>();
        InputStream inputStream = null;
        try {
            inputStream = parameterListFactory.getParameterList();
            if (inputStream != null) {
                pro4jInitStringList = IOUtils.readLines(inputStream, "utf-8");
            } else {
                logger.warn(resourceManager.getMessage("CoordinateConversionTool.getPrjParameterByEpsg"));
            }
        } catch (UncheckedIOException e) {
            logger.warn(e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                logger.warn(e.getMessage());
            }
        }

        for (String pro4jInitString : pro4jInitStringList) {
            if (pro4jInitString.startsWith(epsgcodeString)) {
                parameterList = pro4jInitString
                        .substring(pro4jInitString.indexOf(epsgcodeString)
                                + epsgcodeString.length(), pro4jInitString.lastIndexOf("<>"));
                parameterList = parameterList.trim();
                break;
            }
        }
        return parameterList;
    }

    /**
     * Supplies the proj4 table stream; a null stream means no table is available.
     */
    interface ParameterListFactory {
        InputStream getParameterList();
    }

    static class ParameterListFactoryImp implements ParameterListFactory {

        @Override
        public InputStream getParameterList () {
            // Reads the classpath resource proj4/epsg through the thread's context class loader,
            // so the table is resolved against whatever loader the calling thread carries.
            return Thread.currentThread().getContextClassLoader().getResourceAsStream("proj4/epsg");
        }
    }

    /**
     * Replaces the table source for all later calls in the JVM; the assignment is not
     * synchronized.
     */
    static void setParameterListFactory (ParameterListFactory listFactory) {
        parameterListFactory = listFactory;
    }

     /** 获取数据索引的范围
     *
     * @param desprj 数据索引的投影类型
     * @return 数据索引的范围
     */
    public static Rectangle2D getIndexBounds(PrjCoordSys desprj) {
        // Geographic systems start from the whole globe in degrees, and Mercator and sphere
        // Mercator use the fixed ±20037508.342789244 square.
        Rectangle2D resultBounds = new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
        com.torrerio.services.components.commontypes.Geometry geometry;
        // Non-geographic systems need a projection; without one an UnsupportedOperationException
        // is thrown.
        if (desprj.type != PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
            if (desprj.projection == null) {
                throw new UnsupportedOperationException("unsupport to get the bounds for plane without projection coordinate system!");
            }
            if (desprj.projection.type == ProjectionType.PRJ_MERCATOR
                    || desprj.projection.type == ProjectionType.PRJ_SPHERE_MERCATOR) {
                resultBounds.setLeft(-20037508.342789244);
                resultBounds.setTop(20037508.342789244);
                resultBounds.setRight(20037508.342789244);
                resultBounds.setBottom(-20037508.342789244);
            } else {
                // For other projections the extent is sampled. A WGS 1984 grid every 2 degrees (91
                // latitudes by 181 longitudes, 16471 points) is added twice, row by row and column
                // by column, as one line. The line is projected and its bounds taken; convert
                // drops any points the projection cannot handle.
                PrjCoordSys srcPrjCoord = PrjCoordSysConversionTool.getWGS1984();
                geometry = new com.torrerio.services.components.commontypes.Geometry();
                geometry.type = GeometryType.LINE;
                List<Point2D> points = new ArrayList<>();
                for (int y = 90; y >= -90; y -= 2) {
                    for (int x = -180; x <= 180; x += 2) {
                        points.add(new Point2D(x, y));
                    }
                }
                for (int x = -180; x <= 180; x += 2) {
                    for (int y = 90; y >= -90; y -= 2) {
                        points.add(new Point2D(x, y));
                    }
                }
                geometry.points = points.toArray(new Point2D[]{});
                geometry = convert(geometry, srcPrjCoord, desprj);
                resultBounds = geometry.getBounds();
            }
        }
        // 真实的索引大小为一个正方形，这里把范围扩展成正方形
        double maxWH = Math.max(resultBounds.width(), Math.abs(resultBounds.height()));
        resultBounds.setRight(resultBounds.getRight() + (maxWH - resultBounds.width()));
        resultBounds.setBottom(resultBounds.getBottom() - (maxWH - Math.abs(resultBounds.height())));
        return resultBounds;
    }
}
