/*
 * Static unit and coordinate helpers. Area conversion maps both area units to linear factors and
 * scales by their squared ratio. Distance conversion scales by the plain ratio of Unit values,
 * with meters or a non-earth system's own unit as the source. getPrjCoordSys derives an Albers
 * projection fitted to a rectangle, and convertGeometry reprojects a clone of a geometry between
 * two systems.
 */
package com.torrerio.iobjects.processes.utils;

import com.torrerio.data.AreaUnit;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.PrjParameter;
import com.torrerio.data.Projection;
import com.torrerio.data.ProjectionType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Unit;

public class ConvertUtils {
    private ConvertUtils() {
    }

    /**
     * 将面积转成其他面积单位
     *
     * @param oldUnity 原先的单位
     * @param unit     即将被转成的单位
     * @param area     面积
     * @return 转成单位的面积
     */
    public static double convertArea(AreaUnit oldUnity, AreaUnit unit, double area) {
        double v = area;
        if (oldUnity != unit) {
            double unitValue1 = getAreaUnitValue(oldUnity);
            double unitValue2 = getAreaUnitValue(unit);
            // The factors are linear, so their ratio is squared: if the old unit's factor is 10
            // times the new one's, an area of 3 becomes 3 × 10² = 300.
            v = area * Math.pow(unitValue1 / unitValue2, 2);
        }
        return v;
    }

    /**
     * Returns a linear factor per area unit. The square metric and imperial units reuse the
     * matching Unit value, the remaining listed units use fixed constants, and any other unit,
     * including null, yields -1.
     */
    private static double getAreaUnitValue(AreaUnit areaUnit) {
        double areaValue;
        if (areaUnit == AreaUnit.SQUAREMILLIMETER) {
            areaValue = Unit.MILIMETER.value();
        } else if (areaUnit == AreaUnit.SQUARECENTIMETER) {
            areaValue = Unit.CENTIMETER.value();
        } else if (areaUnit == AreaUnit.SQUAREDECIMETER) {
            areaValue = Unit.DECIMETER.value();
        } else if (areaUnit == AreaUnit.SQUAREMETER) {
            areaValue = Unit.METER.value();
        } else if (areaUnit == AreaUnit.SQUAREKILOMETER) {
            areaValue = Unit.KILOMETER.value();
        } else if (areaUnit == AreaUnit.SQUAREINCH) {
            areaValue = Unit.INCH.value();
        } else if (areaUnit == AreaUnit.SQUAREFOOT) {
            areaValue = Unit.FOOT.value();
        } else if (areaUnit == AreaUnit.SQUAREYARD) {
            areaValue = Unit.YARD.value();
        } else if (areaUnit == AreaUnit.SQUAREMILE) {
            areaValue = Unit.MILE.value();
        } else if (areaUnit == AreaUnit.ACRE) {
            areaValue = 636149.0;
        } else if (areaUnit == AreaUnit.HECTARE) {
            areaValue = 1000000.0;
        } else if (areaUnit == AreaUnit.ARE) {
            areaValue = 100000.0;
        } else if (areaUnit == AreaUnit.QING) {
            areaValue = 2581989.0;
        } else if (areaUnit == AreaUnit.MU) {
            areaValue = 258198.88974716113;
        } else {
            areaValue = -1;
        }
        return areaValue;
    }

    /**
     * Builds an Albers projected system on the target's geographic system, with the central
     * meridian at the rectangle's horizontal midpoint and the standard parallels at its top and
     * bottom edges; for left 100 and right 120 the meridian is 110.
     */
    public static PrjCoordSys getPrjCoordSys(Rectangle2D rectangle2D, PrjCoordSys tarPrjCoordSys) {
        PrjCoordSys advanceProjectioCoordSys = new PrjCoordSys();
        advanceProjectioCoordSys.setGeoCoordSys(tarPrjCoordSys.getGeoCoordSys());
        advanceProjectioCoordSys.setProjection(new Projection(ProjectionType.PRJ_ALBERS));
        PrjParameter prjParameter = new PrjParameter();
        prjParameter.setCentralMeridian((rectangle2D.getLeft() + rectangle2D.getRight()) / 2);
        prjParameter.setStandardParallel1(rectangle2D.getTop());
        prjParameter.setStandardParallel2(rectangle2D.getBottom());
        advanceProjectioCoordSys.setPrjParameter(prjParameter);
        return advanceProjectioCoordSys;
    }

    public static double convertDistance(PrjCoordSys prjCoordSys, Unit unit, double distance) {
        double result = distance;
        Unit baseUnit = Unit.METER;
        // Only a non-earth system is measured in its own coordinate unit; every other type is
        // treated as meters.
        if (prjCoordSys.getType() == PrjCoordSysType.PCS_NON_EARTH) {
            baseUnit = prjCoordSys.getCoordUnit();
        }
        result = convertDistance(baseUnit, unit, distance);
        return result;
    }

    public static double convertDistance(Unit baseUnit, Unit unit, double distance) {
        double result = distance;
        if (unit != baseUnit) {
            // The result is distance × base factor / target factor; with factors 1000 and 10, a
            // distance of 5 becomes 500. The cast makes the division floating-point.
            result = distance * ((double) baseUnit.value() / unit.value());
        }
        return result;
    }


    /**
     * 将geometry在传入坐标系的基础上转成目标坐标系的geometry对象
     *
     * @param srcGeometry        待转换的Geometry对象
     * @param srcPrjCoordSys     转换对象的坐标系
     * @param targetPrjCoordSysy 转成目标坐标系
     * @return 转成目标坐标系的Geometry对象，该对象是对原始的克隆对象
     */
    public static Geometry convertGeometry(Geometry srcGeometry, PrjCoordSys srcPrjCoordSys, PrjCoordSys targetPrjCoordSysy) {
        Geometry toGeometry = null;
        if (srcGeometry != null) {
            // Working on a clone leaves the caller's geometry unchanged; a null input or a null
            // clone yields null.
            toGeometry = srcGeometry.clone();
            if (toGeometry != null) {
                // Conversion runs only when both systems are given and differ, using default
                // transformation parameters and the coordinate frame method; otherwise the clone
                // is returned as is.
                if ((srcPrjCoordSys != null) && (targetPrjCoordSysy != null) && !srcPrjCoordSys.equals(targetPrjCoordSysy)) {
                    CoordSysTranslator.convert(toGeometry, srcPrjCoordSys, targetPrjCoordSysy, new CoordSysTransParameter(), CoordSysTransMethod.MTH_COORDINATE_FRAME);
                }
            }
        }
        return toGeometry;
    }
}
