/*
 * Getters return fields that are never set, so each gives null instead of the engine's vector
 * setting.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dsetting vector.
 */
public class Layer3DSettingVector extends Layer3DSetting {
    private String bottomAltitudeField;

    public String getBottomAltitudeField() {
        return bottomAltitudeField;
    }
    private String extendedHeightField;

    public String getExtendedHeightField() {
        return extendedHeightField;
    }
    private String sideTextureField;

    public String getSideTextureField() {
        return sideTextureField;
    }
    private String tilingUField;

    public String getTilingUField() {
        return tilingUField;
    }
    private String tilingVField;

    public String getTilingVField() {
        return tilingVField;
    }
    private String topTextureField;

    public String getTopTextureField() {
        return topTextureField;
    }
    private com.torrerio.data.GeoStyle3D style;

    public com.torrerio.data.GeoStyle3D getStyle() {
        return style;
    }
}
