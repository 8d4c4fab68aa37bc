package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme range item.
 */
public class ThemeRangeItem {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
    private double start;

    public double getStart() {
        return start;
    }
    private double end;

    public double getEnd() {
        return end;
    }
    private com.torrerio.data.GeoStyle style;

    public com.torrerio.data.GeoStyle getStyle() {
        return style;
    }

    public void setCaption(String arg0) {
        this.caption = arg0;
    }

    public void setVisible(boolean arg0) {
        this.visible = arg0;
    }

    public void setStart(double arg0) {
        this.start = arg0;
    }

    public void setEnd(double arg0) {
        this.end = arg0;
    }
}
