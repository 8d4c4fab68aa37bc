package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): scene type.
 */
public final class SceneType extends com.torrerio.data.Enum {

    private SceneType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final SceneType NONEARTHFLAT = new SceneType(0, 0);
}
