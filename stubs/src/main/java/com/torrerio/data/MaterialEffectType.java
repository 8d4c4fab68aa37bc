package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the effect of a 3D material.
 */
public final class MaterialEffectType extends Enum {

    private MaterialEffectType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final MaterialEffectType WATER = new MaterialEffectType(1, 1);
}
