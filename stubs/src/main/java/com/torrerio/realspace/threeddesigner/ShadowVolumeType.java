package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): shadow volume type.
 */
public final class ShadowVolumeType extends com.torrerio.data.Enum {

    private ShadowVolumeType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final ShadowVolumeType POINTLIGHT = new ShadowVolumeType(0, 0);
    public static final ShadowVolumeType SUNLIGHT = new ShadowVolumeType(1, 1);
}
