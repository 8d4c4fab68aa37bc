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

    public void setCaption(String arg0) {
        this.caption = arg0;
    }

    public void setStyle(com.torrerio.data.GeoStyle arg0) {
        this.style = arg0;
    }

    public void setVisible(boolean arg0) {
        this.visible = arg0;
    }

    public void setUnique(String arg0) {
        this.unique = arg0;
    }
}
