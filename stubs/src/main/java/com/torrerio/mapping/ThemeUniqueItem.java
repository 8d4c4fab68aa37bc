/*
 * Each getter returns what its setter last stored, or the field's default.
 */
package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme unique item.
 */
public class ThemeUniqueItem {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
    private String unique;

    public String getUnique() {
        return unique;
    }
    private com.torrerio.data.GeoStyle style;

    public com.torrerio.data.GeoStyle getStyle() {
        return style;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setStyle(com.torrerio.data.GeoStyle style) {
        this.style = style;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }
}
