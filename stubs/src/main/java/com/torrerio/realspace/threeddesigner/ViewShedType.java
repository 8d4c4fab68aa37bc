package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): view shed type.
 */
public final class ViewShedType extends com.torrerio.data.Enum {

    private ViewShedType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final ViewShedType VISIBLEBODY = new ViewShedType(0, 0);
    public static final ViewShedType HIDDENBODY = new ViewShedType(1, 1);
}
