/*
 * Converts geometries, rectangles and points from one projected coordinate system to another
 * through CoordSysTranslator, always with the coordinate-frame method and a default
 * CoordSysTransParameter. The service-level overloads turn their arguments into the
 * com.torrerio.data types with CommontypesConversion, hand them to the matching data-level
 * overload, and convert the result back. Rectangles are handled by transforming their four corners
 * and taking the bounds of the transformed shape. Two isPlaneCoordSys overloads report whether a
 * coordinate system, service-level or data-level, is of the non-earth type, and a null one counts
 * as not planar.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 使用 UGO 提供的坐标转换工具
 */
public class CoordinateConversionToolUseUGO {
    /**
     * 坐标转换方法
     *
     * @param geometry           要进行坐标转换的Geometry (有效，不能为null)
     * @param sourcePrjCoordSys  要转换的Geometry 对应的源坐标系 (有效，不能为null)
     * @param targetPrjCoordSys  要转换的目标坐标系 (有效，不能为null)
     * @return 转换投影后的Geometry
     */
    public static Geometry convert(Geometry geometry, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
        if (geometry == null) {
            throw new IllegalArgumentException("geometry null");
        }
        if (sourcePrjCoordSys == null) {
            throw new IllegalArgumentException("sourcePrjCoordSys null");
        }
        if (targetPrjCoordSys == null) {
            throw new IllegalArgumentException("targetPrjCoordSys null");
        }
        // The three service-level arguments are converted independently; the null checks above
        // make sure none of these conversions receives null.
        com.torrerio.data.PrjCoordSys ugoSourcePrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(sourcePrjCoordSys);
        com.torrerio.data.PrjCoordSys ugoTargetPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(targetPrjCoordSys);
        com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(geometry);
        // The returned value is ignored, because the data-level overload returns the same object
        // it was given, so the converted coordinates are read back from ugoGeometry.
        convert(ugoGeometry, ugoSourcePrjCoordSys, ugoTargetPrjCoordSys);
        geometry = CommontypesConversion.getGeometry(ugoGeometry);
        return geometry;
    }

    /**
     * 坐标转换方法
     *
     * @param rect2D             要进行坐标转换的Rectangle2D (有效，不能为null)
     * @param sourcePrjCoordSys  要转换的Rectangle2D 对应的源坐标系 (有效，不能为null)
     * @param targetPrjCoordSys  要转换的目标坐标系 (有效，不能为null)
     * @return 转换投影后的Rectangle2D
     */
    public static Rectangle2D convert(Rectangle2D rect2D, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
        if (rect2D == null) {
            throw new IllegalArgumentException("bounds null");
        }

        // The rectangle becomes a four-point REGION so it can reuse the geometry path; for left=0,
        // bottom=0, right=10, top=5 the ring is (0,0), (10,0), (10,5), (0,5).
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        geometry.points = new Point2D[4];
        geometry.points[0] = new Point2D(rect2D.getLeft(), rect2D.getBottom());
        geometry.points[1] = new Point2D(rect2D.getRight(), rect2D.getBottom());
        geometry.points[2] = new Point2D(rect2D.getRight(), rect2D.getTop());
        geometry.points[3] = new Point2D(rect2D.getLeft(), rect2D.getTop());
        // Only the rectangle is null-checked here; the coordinate systems are checked by the
        // geometry overload this call reaches.
        geometry = convert(geometry, sourcePrjCoordSys, targetPrjCoordSys);
        // Corners may not stay axis-aligned after projection, so the result is the bounding box of
        // the four transformed corners, not a transform of the rectangle itself.
        return geometry.getBounds();
    }

    /**
     * 坐标转换方法
     *
     * @param ugoGeometry             要进行坐标转换的ugoGeometry (有效，不能为null)
     * @param ugoSourcePrjCoordSys    要转换的ugoGeometry 对应的源坐标系 (有效，不能为null)
     * @param ugoTargetPrjCoordSys    要转换的目标坐标系 (有效，不能为null)
     * @return 转换投影后的Geometry
     */
    public static com.torrerio.data.Geometry convert(com.torrerio.data.Geometry ugoGeometry,
            com.torrerio.data.PrjCoordSys ugoSourcePrjCoordSys, com.torrerio.data.PrjCoordSys ugoTargetPrjCoordSys) {
        if (ugoGeometry == null) {
            throw new IllegalArgumentException("geometry null");
        }
        if (ugoSourcePrjCoordSys == null) {
            throw new IllegalArgumentException("sourcePrjCoordSys null");
        }
        if (ugoTargetPrjCoordSys == null) {
            throw new IllegalArgumentException("targetPrjCoordSys null");
        }

        // No copy is made: the caller's ugoGeometry is the object passed to CoordSysTranslator and
        // the object returned.
        com.torrerio.data.Geometry geometry = ugoGeometry;
        //设置坐标参数
        CoordSysTransParameter param = new CoordSysTransParameter();
        CoordSysTranslator.convert(geometry, ugoSourcePrjCoordSys, ugoTargetPrjCoordSys,
                param, CoordSysTransMethod.MTH_COORDINATE_FRAME);
        return geometry;
    }

    /**
     * 坐标转换方法
     *
     * @param ugoBounds              要进行坐标转换的com.supermap.data.Rectangle2D (有效，不能为null)
     * @param ugoSourcePrjCoordSys   要转换的Rectangle2D 对应的源坐标系
     * @param ugoTargetPrjCoordSys   要转换的目标坐标系
     * @return 转换投影后的Rectangle2D
     */
    public static com.torrerio.data.Rectangle2D convert(com.torrerio.data.Rectangle2D ugoBounds,
            com.torrerio.data.PrjCoordSys ugoSourcePrjCoordSys, com.torrerio.data.PrjCoordSys ugoTargetPrjCoordSys) {
        if (ugoBounds == null) {
            throw new IllegalArgumentException("bounds null");
        }

        // Same corner order as the service-level rectangle overload: bottom-left, bottom-right,
        // top-right, top-left.
        com.torrerio.data.Point2D[] point2Ds = new com.torrerio.data.Point2D[4];
        point2Ds[0] = new com.torrerio.data.Point2D(ugoBounds.getLeft(), ugoBounds.getBottom());
        point2Ds[1] = new com.torrerio.data.Point2D(ugoBounds.getRight(), ugoBounds.getBottom());
        point2Ds[2] = new com.torrerio.data.Point2D(ugoBounds.getRight(), ugoBounds.getTop());
        point2Ds[3] = new com.torrerio.data.Point2D(ugoBounds.getLeft(), ugoBounds.getTop());
        Point2Ds ugoPoint2Ds = new Point2Ds(point2Ds);
        //设置坐标参数
        CoordSysTransParameter param = new CoordSysTransParameter();
        // The coordinate systems are passed through without a null check in this overload.
        CoordSysTranslator.convert(ugoPoint2Ds, ugoSourcePrjCoordSys, ugoTargetPrjCoordSys,
                param, CoordSysTransMethod.MTH_COORDINATE_FRAME);
        // Putting the transformed corners into a GeoRegion lets getBounds compute the min/max
        // extent of the four points.
        GeoRegion region = new GeoRegion();
        region.addPart(ugoPoint2Ds);
        return region.getBounds();
    }

    /**
     * 坐标转换方法
     *
     * @param ugoPoint               要进行坐标转换的com.supermap.data.Point2D (有效，不能为null)
     * @param ugoSourcePrjCoordSys   要转换的Point2D 对应的源坐标系
     * @param ugoTargetPrjCoordSys   要转换的目标坐标系
     * @return 转换投影后的 com.torrerio.data.Point2D
     */
    public static com.torrerio.data.Point2D convert(com.torrerio.data.Point2D ugoPoint,
            com.torrerio.data.PrjCoordSys ugoSourcePrjCoordSys, com.torrerio.data.PrjCoordSys ugoTargetPrjCoordSys) {
        if (ugoPoint == null) {
            throw new IllegalArgumentException("point null");
        }

        // The point is wrapped in a one-element Point2Ds because the translator works on point
        // collections, and the converted value is read back from index 0 of that collection.
        Point2Ds point2Ds = new Point2Ds(new com.torrerio.data.Point2D[]{ugoPoint});
        //设置坐标参数
        CoordSysTransParameter param = new CoordSysTransParameter();
        CoordSysTranslator.convert(point2Ds, ugoSourcePrjCoordSys, ugoTargetPrjCoordSys,
                param, CoordSysTransMethod.MTH_COORDINATE_FRAME);
        return point2Ds.getItem(0);
    }

    /**
     * @param prjUnChecked 需要检查的坐标系对象
     * @return 是否是平面（非地球）坐标系
     */
    public static boolean isPlaneCoordSys(com.torrerio.data.PrjCoordSys prjUnChecked) {
        if (null == prjUnChecked) {
            return false;
        }

        // Only the non-earth type counts as planar; projected and geographic types both give
        // false.
        return PrjCoordSysType.PCS_NON_EARTH.equals(prjUnChecked.getType());
    }

    /**
     * @param prjUnChecked 需要检查的坐标系对象
     * @return 是否是平面（非地球）坐标系
     */
    public static boolean isPlaneCoordSys(PrjCoordSys prjUnChecked) {
        if (null == prjUnChecked) {
            return false;
        }

        // Same test as the data-level overload, but read from the service-level type field and
        // enum.
        return com.torrerio.services.components.commontypes.PrjCoordSysType.PCS_NON_EARTH.equals(prjUnChecked.type);
    }
}
