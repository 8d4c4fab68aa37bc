/*
 * Lists ESRI length and coordinate units and maps the platform's Unit values onto them through
 * valueOf(Unit).
 */
package com.torrerio.services.components.commontypes;

/**
 * ESRI单位。 用于表示ESRI几何对象的坐标轴或长度单位。
 */
public enum EsriUnits {
    /**
     * 厘米
     */
    esriCentimeters,
    /**
     * 度
     */
    esriDecimalDegrees,
    /**
     * 分米
     */
    esriDecimeters,
    /**
     * 英尺
     */
    esriFeet,
    /**
     * 英寸
     */
    esriInches,
    /**
     * 公里
     */
    esriKilometers,
    /**
     * 米
     */
    esriMeters,
    /**
     * 英里
     */
    esriMiles,
    /**
     * 毫米
     */
    esriMillimeters,
    /**
     * 海里
     */
    esriNauticalMiles,
    /**
     * 点
     */
    esriPoints,
    /**
     * 未知单位
     */
    esriUnknownUnits,
    /**
     * 码
     */
    esriYards;


    /**
     * 根据长度单位获取ESRI 长度单位
     *
     * @param unit
     *            长度单位
     * @return ESRI长度单位
     */
    public static EsriUnits valueOf(Unit unit) {

       // Starts as esriUnknownUnits, so any Unit that has no case below falls through default and
       // returns the unknown unit.
       EsriUnits result = EsriUnits.esriUnknownUnits;
        // Switching on a null unit throws NullPointerException before any case is tried.
        switch (unit) {
        case METER:
            result = EsriUnits.esriMeters;
            break;
        case KILOMETER:
            result = EsriUnits.esriKilometers;
            break;
        case MILE:
            result = EsriUnits.esriMiles;
            break;
        case YARD:
            result = EsriUnits.esriYards;
            break;
        case DEGREE:
            result = EsriUnits.esriDecimalDegrees;
            break;
        // Example: Unit.MILIMETER maps to esriMillimeters. No Unit maps to esriNauticalMiles or
        // esriPoints, so this method never returns them.
        case MILIMETER:
            result = EsriUnits.esriMillimeters;
            break;
        case CENTIMETER:
            result = EsriUnits.esriCentimeters;
            break;
        case INCH:
            result = EsriUnits.esriInches;
            break;
        case DECIMETER:
            result = EsriUnits.esriDecimeters;
            break;
        case FOOT:
            result = EsriUnits.esriFeet;
            break;
        default:
            break;
        }
        return result;
    }

}
