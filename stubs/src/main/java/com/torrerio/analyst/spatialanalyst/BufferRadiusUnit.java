/*
 * Lists buffer radius units, each with equal value and UGC value. Both spellings of millimetre,
 * centimetre, decimetre and kilometre appear with different numbers, so code must use whichever
 * constant it expects.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the unit of a buffer radius.
 */
public final class BufferRadiusUnit extends Enum {

    private BufferRadiusUnit(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final BufferRadiusUnit MiliMeter = new BufferRadiusUnit(0, 0);
    public static final BufferRadiusUnit CentiMeter = new BufferRadiusUnit(1, 1);
    public static final BufferRadiusUnit DeciMeter = new BufferRadiusUnit(2, 2);
    public static final BufferRadiusUnit Meter = new BufferRadiusUnit(3, 3);
    public static final BufferRadiusUnit KiloMeter = new BufferRadiusUnit(4, 4);
    public static final BufferRadiusUnit Inch = new BufferRadiusUnit(5, 5);
    public static final BufferRadiusUnit Foot = new BufferRadiusUnit(6, 6);
    public static final BufferRadiusUnit Mile = new BufferRadiusUnit(7, 7);
    public static final BufferRadiusUnit Yard = new BufferRadiusUnit(8, 8);
    public static final BufferRadiusUnit MILLIMETER = new BufferRadiusUnit(9, 9);
    public static final BufferRadiusUnit CENTIMETER = new BufferRadiusUnit(10, 10);
    public static final BufferRadiusUnit DECIMETER = new BufferRadiusUnit(11, 11);
    public static final BufferRadiusUnit KILOMETER = new BufferRadiusUnit(12, 12);
}
