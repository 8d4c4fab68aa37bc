/*
 * Items are kept in a list: add casts its argument and appends it, getItem reads by index and
 * clear empties the list. The other members are plain fields.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme grid unique.
 */
public class ThemeGridUnique extends Theme {
    private final java.util.List<com.torrerio.mapping.ThemeGridUniqueItem> items = new java.util.ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public com.torrerio.mapping.ThemeGridUniqueItem getItem(int arg0) {
        return items.get(arg0);
    }
    private java.awt.Color defaultColor;

    public java.awt.Color getDefaultColor() {
        return defaultColor;
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }
    private boolean specialValueTransparent;

    public boolean isSpecialValueTransparent() {
        return specialValueTransparent;
    }

    public int GetSpecialValue() {
        return 0;
    }

    public void clear() {
        items.clear();
    }

    public void setDefaultColor(java.awt.Color defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setSpecialValueTransparent(boolean specialValueTransparent) {
        this.specialValueTransparent = specialValueTransparent;
    }
    private int specialValue;

    public void setSpecialValue(int specialValue) {
        this.specialValue = specialValue;
    }

    public void add(Object arg0) {
        items.add((com.torrerio.mapping.ThemeGridUniqueItem) arg0);
    }
}
