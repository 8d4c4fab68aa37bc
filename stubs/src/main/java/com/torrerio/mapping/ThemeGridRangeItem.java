/*
 * Each getter returns what its setter last stored, or 0, false or null before that.
 */
package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme grid range item.
 */
public class ThemeGridRangeItem {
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
    private java.awt.Color color;

    public java.awt.Color getColor() {
        return color;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setColor(java.awt.Color color) {
        this.color = color;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
