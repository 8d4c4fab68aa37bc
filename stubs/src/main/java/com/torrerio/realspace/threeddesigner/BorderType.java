package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): border type.
 */
public final class BorderType extends com.torrerio.data.Enum {

    private BorderType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final BorderType PROJECTBORDER = new BorderType(0, 0);
    public static final BorderType TOPOBORDER = new BorderType(1, 1);
}
