/*
 * Each getter returns what its setter last stored, or 0, false or null before that.
 */
package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme label unique item.
 */
public class ThemeLabelUniqueItem {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private double offsetX;

    public double getOffsetX() {
        return offsetX;
    }
    private double offsetY;

    public double getOffsetY() {
        return offsetY;
    }
    private com.torrerio.data.TextStyle style;

    public com.torrerio.data.TextStyle getStyle() {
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

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public void setStyle(com.torrerio.data.TextStyle style) {
        this.style = style;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
