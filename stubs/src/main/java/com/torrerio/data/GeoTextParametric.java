package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parametric text.
 */
public class GeoTextParametric extends GeometryParametric {

    @Override
    public void dispose() {
        clearHandle();
    }
    private String text;

    public void setText(String text) {
        this.text = text;
    }
    private com.torrerio.data.TextStyle textStyle;

    public void setTextStyle(com.torrerio.data.TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public com.torrerio.data.PointParametric get(int arg0) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public String getText() {
        return text;
    }

    public com.torrerio.data.TextStyle getTextStyle() {
        return textStyle;
    }
}
