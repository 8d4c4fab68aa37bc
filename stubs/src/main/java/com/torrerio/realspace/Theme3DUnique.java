package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme3 dunique.
 */
public class Theme3DUnique extends Theme3D {
    private com.torrerio.data.GeoStyle3D defaultStyle;

    public com.torrerio.data.GeoStyle3D getDefaultStyle() {
        return defaultStyle;
    }
    private String uniqueExpression;

    public String getUniqueExpression() {
        return uniqueExpression;
    }
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.realspace.Theme3DUniqueItem get(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
