package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of a 3D material.
 */
public final class MaterialType extends Enum {

    private MaterialType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final MaterialType COMMON = new MaterialType(0, 0);
    public static final MaterialType PBR = new MaterialType(1, 1);
}
