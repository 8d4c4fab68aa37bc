/*
 * Items are kept in a list: addToTail casts its argument and appends it, getItem reads by index
 * and clear empties the list. reverseColor does nothing.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme grid range.
 */
public class ThemeGridRange extends Theme {
    private final java.util.List<com.torrerio.mapping.ThemeGridRangeItem> items = new java.util.ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public com.torrerio.mapping.ThemeGridRangeItem getItem(int arg0) {
        return items.get(arg0);
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }
    private com.torrerio.mapping.RangeMode rangeMode;

    public com.torrerio.mapping.RangeMode getRangeMode() {
        return rangeMode;
    }
    private boolean specialValueTransparent;

    public boolean isSpecialValueTransparent() {
        return specialValueTransparent;
    }
    private double themeSpecialValue;

    public double getThemeSpecialValue() {
        return themeSpecialValue;
    }

    public void clear() {
        items.clear();
    }

    public void setMemoryData(java.util.Map memoryData) {
        this.memoryData = memoryData;
    }

    public void reverseColor() {
    }

    public void setSpecialValueTransparent(boolean specialValueTransparent) {
        this.specialValueTransparent = specialValueTransparent;
    }

    public void setThemeSpecialValue(double themeSpecialValue) {
        this.themeSpecialValue = themeSpecialValue;
    }

    public void addToTail(Object arg0) {
        items.add((com.torrerio.mapping.ThemeGridRangeItem) arg0);
    }
}
