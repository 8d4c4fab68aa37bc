/*
 * Getters return fields that are never set, so they give null, zero or false, and hasLocalCache is
 * fixed at false, rather than the engine's real layer state.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 d.
 */
public class Layer3D {
    private com.torrerio.realspace.Layer3DType type;

    public com.torrerio.realspace.Layer3DType getType() {
        return type;
    }
    private String password;

    public String getPassword() {
        return password;
    }
    private String dataName;

    public String getDataName() {
        return dataName;
    }
    private String name;

    public String getName() {
        return name;
    }
    private String caption;

    public String getCaption() {
        return caption;
    }
    private String description;

    public String getDescription() {
        return description;
    }
    private double maxVisibleAltitude;

    public double getMaxVisibleAltitude() {
        return maxVisibleAltitude;
    }
    private double minVisibleAltitude;

    public double getMinVisibleAltitude() {
        return minVisibleAltitude;
    }
    private double visibleDistance;

    public double getVisibleDistance() {
        return visibleDistance;
    }
    private boolean alwaysRender;

    public boolean isAlwaysRender() {
        return alwaysRender;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
    private boolean editable;

    public boolean isEditable() {
        return editable;
    }
    private boolean webDatasource;

    public boolean isWebDatasource() {
        return webDatasource;
    }

    public boolean hasLocalCache() {
        return false;
    }
}
