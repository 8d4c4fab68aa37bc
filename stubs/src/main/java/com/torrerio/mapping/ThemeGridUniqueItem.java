package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme grid unique item.
 */
public class ThemeGridUniqueItem {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
    private double unique;

    public double getUnique() {
        return unique;
    }
    private java.awt.Color color;

    public java.awt.Color getColor() {
        return color;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setUnique(double unique) {
        this.unique = unique;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setColor(java.awt.Color color) {
        this.color = color;
    }
}
