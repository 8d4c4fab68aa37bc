package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): texture mapping mode.
 */
public final class TextureMappingMode extends com.torrerio.data.Enum {

    private TextureMappingMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final TextureMappingMode BOX = new TextureMappingMode(0, 0);
    public static final TextureMappingMode PLANAR = new TextureMappingMode(1, 1);
    public static final TextureMappingMode SPHERICAL = new TextureMappingMode(2, 2);
}
