/*
 * Getters return fields that are never set, so null or false, not the engine's dataset layer
 * state.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 ddataset.
 */
public class Layer3DDataset extends Layer3D {
    private com.torrerio.realspace.Layer3DSetting additionalSetting;

    public com.torrerio.realspace.Layer3DSetting getAdditionalSetting() {
        return additionalSetting;
    }
    private com.torrerio.realspace.Theme3D theme;

    public com.torrerio.realspace.Theme3D getTheme() {
        return theme;
    }
    private com.torrerio.data.Dataset dataset;

    public com.torrerio.data.Dataset getDataset() {
        return dataset;
    }
    private boolean isBuildOSGBCache;

    public boolean getIsBuildOSGBCache() {
        return isBuildOSGBCache;
    }
    private String preCachePath;

    public String getPreCachePath() {
        return preCachePath;
    }
}
