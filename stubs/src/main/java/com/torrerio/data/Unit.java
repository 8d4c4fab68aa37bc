package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class Unit extends Enum {

    private Unit(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final Unit CENTIMETER = new Unit(0, 0);
    public static final Unit DECIMETER = new Unit(1, 1);
    public static final Unit FOOT = new Unit(2, 2);
    public static final Unit INCH = new Unit(3, 3);
    public static final Unit KILOMETER = new Unit(4, 4);
    public static final Unit METER = new Unit(5, 5);
    public static final Unit MILE = new Unit(6, 6);
    public static final Unit MILIMETER = new Unit(7, 7);
    public static final Unit YARD = new Unit(8, 8);
    public static final Unit DEGREE = new Unit(9, 9);
    public static final Unit MINUTE = new Unit(10, 10);
    public static final Unit SECOND = new Unit(11, 11);
    public static final Unit RADIAN = new Unit(12, 12);
}
