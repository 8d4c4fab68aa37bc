/*
 * Items are kept in a list. add appends an item and returns its index, so the first add returns 0.
 * The copy constructor copies only the other theme's item references, so both themes share the
 * same item objects. dispose does nothing.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme unique.
 */
public class ThemeUnique extends Theme {
    private String uniqueExpression;

    public String getUniqueExpression() {
        return uniqueExpression;
    }
    private com.torrerio.data.GeoStyle defaultStyle;

    public com.torrerio.data.GeoStyle getDefaultStyle() {
        return defaultStyle;
    }
    private final java.util.List<com.torrerio.mapping.ThemeUniqueItem> items = new java.util.ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public com.torrerio.mapping.ThemeUniqueItem getItem(int arg0) {
        return items.get(arg0);
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }
    private String customMarkerAngleExpression;

    public String getCustomMarkerAngleExpression() {
        return customMarkerAngleExpression;
    }
    private String customMarkerSizeExpression;

    public String getCustomMarkerSizeExpression() {
        return customMarkerSizeExpression;
    }

    public void setMemoryData(java.util.Map memoryData) {
        this.memoryData = memoryData;
    }

    public void setUniqueExpression(String uniqueExpression) {
        this.uniqueExpression = uniqueExpression;
    }

    public void setDefaultStyle(com.torrerio.data.GeoStyle defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    public void setCustomMarkerAngleExpression(String customMarkerAngleExpression) {
        this.customMarkerAngleExpression = customMarkerAngleExpression;
    }

    public void setCustomMarkerSizeExpression(String customMarkerSizeExpression) {
        this.customMarkerSizeExpression = customMarkerSizeExpression;
    }

    public void clear() {
        items.clear();
    }

    public void dispose() {
    }

    public ThemeUnique(com.torrerio.mapping.ThemeUnique arg0) {
        items.addAll(arg0.items);
    }

    public int add(Object arg0) {
        items.add((com.torrerio.mapping.ThemeUniqueItem) arg0);
        return items.size() - 1;
    }
}
