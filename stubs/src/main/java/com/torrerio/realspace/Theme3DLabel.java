package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme3 dlabel.
 */
public class Theme3DLabel extends Theme3D {
    private String labelExpression;

    public String getLabelExpression() {
        return labelExpression;
    }
    private com.torrerio.data.TextStyle uniformStyle;

    public com.torrerio.data.TextStyle getUniformStyle() {
        return uniformStyle;
    }
}
