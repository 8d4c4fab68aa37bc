/*
 * Fourteen area-unit constants, each with value equal to ugcValue, numbered 0 to 13 in
 * alphabetical order of name.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class AreaUnit extends Enum {

    private AreaUnit(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final AreaUnit ACRE = new AreaUnit(0, 0);
    public static final AreaUnit ARE = new AreaUnit(1, 1);
    public static final AreaUnit HECTARE = new AreaUnit(2, 2);
    public static final AreaUnit MU = new AreaUnit(3, 3);
    public static final AreaUnit QING = new AreaUnit(4, 4);
    public static final AreaUnit SQUARECENTIMETER = new AreaUnit(5, 5);
    public static final AreaUnit SQUAREDECIMETER = new AreaUnit(6, 6);
    public static final AreaUnit SQUAREFOOT = new AreaUnit(7, 7);
    public static final AreaUnit SQUAREINCH = new AreaUnit(8, 8);
    public static final AreaUnit SQUAREKILOMETER = new AreaUnit(9, 9);
    public static final AreaUnit SQUAREMETER = new AreaUnit(10, 10);
    public static final AreaUnit SQUAREMILE = new AreaUnit(11, 11);
    public static final AreaUnit SQUAREMILLIMETER = new AreaUnit(12, 12);
    public static final AreaUnit SQUAREYARD = new AreaUnit(13, 13);
}
