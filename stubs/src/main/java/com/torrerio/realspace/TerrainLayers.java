package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): terrain layers.
 */
public class TerrainLayers {
    private int count;

    public int getCount() {
        return count;
    }
    private com.torrerio.realspace.HypsometricSetting hypsometricSetting;

    public com.torrerio.realspace.HypsometricSetting getHypsometricSetting() {
        return hypsometricSetting;
    }

    public com.torrerio.realspace.TerrainLayer get(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
