/*
 * Items are kept in a list: addToTail casts its argument, appends it and always returns true. The
 * other members are plain fields.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme range.
 */
public class ThemeRange extends Theme {
    private String rangeExpression;

    public String getRangeExpression() {
        return rangeExpression;
    }
    private double precision;

    public double getPrecision() {
        return precision;
    }
    private final java.util.List<com.torrerio.mapping.ThemeRangeItem> items = new java.util.ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public com.torrerio.mapping.ThemeRangeItem getItem(int arg0) {
        return items.get(arg0);
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }

    public void setMemoryData(java.util.Map memoryData) {
        this.memoryData = memoryData;
    }

    public void setRangeExpression(String rangeExpression) {
        this.rangeExpression = rangeExpression;
    }

    public void setPrecision(double precision) {
        this.precision = precision;
    }

    public void clear() {
        items.clear();
    }

    public boolean addToTail(Object arg0) {
        return items.add((com.torrerio.mapping.ThemeRangeItem) arg0);
    }
}
