package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo datum type.
 */
public final class GeoDatumType extends com.torrerio.data.Enum {

    private GeoDatumType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final GeoDatumType DATUM_USER_DEFINED = new GeoDatumType(0, 0);
}
