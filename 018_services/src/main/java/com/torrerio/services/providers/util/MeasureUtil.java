/*
 * Measures the length of a point path in a requested unit, based on the coordinate system of the
 * data. Longitude/latitude systems are measured as great-circle arcs from degree coordinates; all
 * other systems are measured as planar polylines through GeoLine. The raw length is then scaled by
 * the ratio of the system's distance-unit value to the requested unit's value, and an exception is
 * thrown if either unit is angular or the system has no distance unit.
 */
package com.torrerio.services.providers.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.GeoLine;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.ResourceManager;

import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 测量工具类。LocLogger 用于记录日志，resourceManager 用于读取资源文件信息。
 */
public final class MeasureUtil {
    /**
     * The message conveyor and logger factory use the default locale that is current when the
     * class loads.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(MeasureUtil.class);
    private static final String albersProjectionName = "Albers";
    /**
     * Multiplying a degree value by this factor gives radians, e.g. 90 * π/180 = π/2.
     */
    private static final double degreeToRadian = Math.PI / 180.0d;
    private static final double HALF_CIRCLE_DEGREES = 180.0d;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.MeasureUtil");

    /**
     * 测量两点之间的距离，兼容传入 Point2D 为两点或者多点的情况
     *
     * @param point2Ds           传入 Point2D 一个或者多个
     * @param metriceUnit        测量要求的距离单位
     * @param DatasetprjCoordSys 测量的基准投影，如果是地理投影，需要进行经纬度换算
     * @return 转换后的测量距离
     */
    public static double measureDistance(final Point2D[] point2Ds,
            final Unit metriceUnit, final PrjCoordSys DatasetprjCoordSys) {
        // Delegates directly; one point or several are handled the same way, as a path through
        // consecutive points.
        return measureLength(point2Ds, metriceUnit, DatasetprjCoordSys);
    }

    /**
     * 测量线对象
     *
     * @param point2Ds           线的节点
     * @param metricUnit         测量要求的距离单位
     * @param datasetPrjCoordSys 测量的基准投影
     * @return 转换到要求单位后的长度
     */
    private static double measureLength(final Point2D[] point2Ds,
            final Unit metricUnit, final PrjCoordSys datasetPrjCoordSys) {
        double distance = 0;
        // Every type other than longitude/latitude is measured as a planar polyline in coordinate
        // units. Longitude/latitude is treated as degrees and measured as great-circle arcs on a
        // sphere whose radius is the spheroid axis.
        if (!datasetPrjCoordSys.getType()
                .equals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE)) {
            Point2Ds ugoPonit2Ds = new Point2Ds();
            for (int i = 0; i < point2Ds.length; ++i) {
                ugoPonit2Ds.add(
                        new com.torrerio.data.Point2D(point2Ds[i].x, point2Ds[i].y));
            }
            GeoLine geoline = new GeoLine();
            geoline.addPart(ugoPonit2Ds);
            try {
                distance = geoline.getLength();
            } finally {
                geoline.dispose();
            }
        } else {
            distance = sphericalPathLength(point2Ds,
                    datasetPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis());
        }
        // The check here runs after the length has already been computed for either branch.
        com.torrerio.data.Unit datasetUnit = datasetPrjCoordSys.getDistanceUnit();
        if (datasetUnit == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("MeasureUtil.measure.getDistanceUnit.null"));
        }
        // 坐标系单位或要求的单位为角度单位时不支持换算
        if (datasetUnit.equals(com.torrerio.data.Unit.DEGREE)
                || datasetUnit.equals(com.torrerio.data.Unit.MINUTE)
                || datasetUnit.equals(com.torrerio.data.Unit.SECOND)
                || datasetUnit.equals(com.torrerio.data.Unit.RADIAN)
                || Unit.DEGREE.equals(metricUnit) || Unit.MINUTE.equals(metricUnit) || Unit.SECOND.equals(
                    metricUnit) || Unit.RADIAN.equals(metricUnit)) {
            // The message key is given the Albers projection name whatever projection the data
            // actually uses.
            throw new IllegalArgumentException(
                    resourceManager.getMessage(
                            "MeasureUtil.measure.Projection.notsustain.unit",
                            albersProjectionName));
        }
        com.torrerio.data.Enum ugoUnit = CommontypesConversion.getUnit(metricUnit);
        // The cast keeps the division fractional; for example, with a dataset unit value of 10, a
        // requested unit value of 1000 and a raw distance of 1500, the result is 1500 * (10 /
        // 1000) = 15.
        return distance * ((double) datasetUnit.value() / ugoUnit.value());
    }

    /**
     * Sums arc lengths over consecutive pairs, so an array with fewer than two points gives 0;
     * each coordinate is converted from degrees to radians before the pair is measured.
     */
    private static double sphericalPathLength(Point2D[] path, double poSemiMajor) {
        double athodLength = 0.0D;

        for (int i = 0; i < path.length - 1; ++i) {
            Point2D p1 = new Point2D(path[i].x * degreeToRadian, path[i].y * degreeToRadian);

            Point2D p2 = new Point2D(path[(i + 1)].x * degreeToRadian, path[(i + 1)].y * degreeToRadian);

            athodLength += greatCircleDistance(p1, p2, poSemiMajor);
        }

        return athodLength;
    }

    /**
     * Takes coordinates in radians as given and returns the arc length on a sphere of radius pdfR;
     * any coordinate outside ±180 for x or ±90 for y makes the result 0.
     */
    static double greatCircleDistance(Point2D p1, Point2D p2, double pdfR) {
        double dfPhi;
        double dfPsi;
        if ((p1.x > 180.0D) || (p1.x < -180.0D) || (p2.x > 180.0D) || (p2.x < -180.0D) || (p1.y > 90.0D) || (p1.y < -90.0D) || (p2.y > 90.0D) || (p2.y < -90.0D)) {
            return 0.0D;
        }

        dfPhi = p1.x - p2.x;
        // Brings the longitude difference back into the range -180 to 180.
        if (dfPhi < -180.0D) {
            dfPhi += 360.0D;
        } else if (dfPhi > 180.0D) {
            dfPhi = 360.0D - dfPhi;
        }

        dfPsi = p1.y;
        double dfPhiP = p2.y;

        double cos_dfPsi = Math.cos(dfPsi);
        double cos_dfPhi = Math.cos(dfPhiP);
        double sinDiff = Math.sin(dfPsi) - Math.sin(dfPhiP);

        // 两点间弦长的平方
        double dfDistance = sinDiff * sinDiff + cos_dfPsi * cos_dfPsi + cos_dfPhi * cos_dfPhi - 2.0D * cos_dfPsi * cos_dfPhi * Math.cos(dfPhi);

        // Rounding can push a near-zero squared chord slightly below zero, which would make
        // Math.sqrt return NaN.
        dfDistance = dfDistance < 0.0D ? 0.0D : dfDistance;

        // An arc of angle θ has chord 2·sin(θ/2), so θ = 2·asin(chord/2). For example, (0,0) and
        // (π/2,0) give a squared chord of 2, a chord of about 1.414, and θ = π/2, i.e. a quarter
        // of the circumference at radius pdfR.
        return pdfR * (Math.asin((Math.sqrt(dfDistance) / 2.0D)) * 2.0D);
    }


}
