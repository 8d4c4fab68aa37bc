/*
 * Each getter returns what its setter last stored, or 0, false or null before that.
 */
package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme label item.
 */
public class ThemeLabelItem {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private com.torrerio.data.TextStyle style;

    public com.torrerio.data.TextStyle getStyle() {
        return style;
    }
    private double start;

    public double getStart() {
        return start;
    }
    private double end;

    public double getEnd() {
        return end;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setStyle(com.torrerio.data.TextStyle style) {
        this.style = style;
    }
}
