package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme3 drange item.
 */
public class Theme3DRangeItem {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private double end;

    public double getEnd() {
        return end;
    }
    private com.torrerio.data.GeoStyle3D style;

    public com.torrerio.data.GeoStyle3D getStyle() {
        return style;
    }
    private double start;

    public double getStart() {
        return start;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
}
