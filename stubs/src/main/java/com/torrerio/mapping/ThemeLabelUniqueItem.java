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

    public void setCaption(String arg0) {
        this.caption = arg0;
    }

    public void setOffsetX(double arg0) {
        this.offsetX = arg0;
    }

    public void setOffsetY(double arg0) {
        this.offsetY = arg0;
    }

    public void setStyle(com.torrerio.data.TextStyle arg0) {
        this.style = arg0;
    }

    public void setUnique(String arg0) {
        this.unique = arg0;
    }

    public void setVisible(boolean arg0) {
        this.visible = arg0;
    }
}
