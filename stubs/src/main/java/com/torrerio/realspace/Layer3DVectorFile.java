package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dvector file.
 */
public class Layer3DVectorFile extends Layer3D {
    private com.torrerio.data.GeoStyle3D style;

    public com.torrerio.data.GeoStyle3D getStyle() {
        return style;
    }
    private String password;

    public String getPassword() {
        return password;
    }
}
