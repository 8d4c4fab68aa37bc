package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme3 drange.
 */
public class Theme3DRange extends Theme3D {
    private String rangeExpression;

    public String getRangeExpression() {
        return rangeExpression;
    }
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.realspace.Theme3DRangeItem get(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
