/*
 * Angle units (degree, minute, second, radian) followed by metric and imperial length units.
 */
package com.torrerio.services.components.commontypes;

/**
 * 长度与角度单位
 */
public enum Unit {
    DEGREE,
    MINUTE,
    SECOND,
    RADIAN,
    MILIMETER,
    CENTIMETER,
    DECIMETER,
    METER,
    KILOMETER,
    INCH,
    FOOT,
    YARD,
    MILE;
}
