package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme3 dunique item.
 */
public class Theme3DUniqueItem {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private com.torrerio.data.GeoStyle3D style;

    public com.torrerio.data.GeoStyle3D getStyle() {
        return style;
    }
    private String unique;

    public String getUnique() {
        return unique;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
}
