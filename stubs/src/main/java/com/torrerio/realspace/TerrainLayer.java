/*
 * Terrain layer fields have no setters or constructor, so every getter returns null or false.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): terrain layer.
 */
public class TerrainLayer {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private String dataName;

    public String getDataName() {
        return dataName;
    }
    private String description;

    public String getDescription() {
        return description;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
    private String password;

    public String getPassword() {
        return password;
    }
    private com.torrerio.data.Dataset dataset;

    public com.torrerio.data.Dataset getDataset() {
        return dataset;
    }
    private com.torrerio.data.Rectangle2D bounds;

    public com.torrerio.data.Rectangle2D getBounds() {
        return bounds;
    }
}
