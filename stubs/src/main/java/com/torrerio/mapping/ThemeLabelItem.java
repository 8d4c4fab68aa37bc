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

    public void setVisible(boolean arg0) {
        this.visible = arg0;
    }

    public void setStart(double arg0) {
        this.start = arg0;
    }

    public void setEnd(double arg0) {
        this.end = arg0;
    }

    public void setCaption(String arg0) {
        this.caption = arg0;
    }

    public void setStyle(com.torrerio.data.TextStyle arg0) {
        this.style = arg0;
    }
}
