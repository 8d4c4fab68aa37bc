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

    public void setCaption(String arg0) {
        this.caption = arg0;
    }

    public void setUnique(double arg0) {
        this.unique = arg0;
    }

    public void setVisible(boolean arg0) {
        this.visible = arg0;
    }

    public void setColor(java.awt.Color arg0) {
        this.color = arg0;
    }
}
