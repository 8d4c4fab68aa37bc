package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme label unique items.
 */
public class ThemeLabelUniqueItems {
    private final java.util.List<com.torrerio.mapping.ThemeLabelUniqueItem> items = new java.util.ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public com.torrerio.mapping.ThemeLabelUniqueItem getItem(int arg0) {
        return items.get(arg0);
    }

    public void clear() {
        items.clear();
    }

    public double add(Object arg0) {
        items.add((com.torrerio.mapping.ThemeLabelUniqueItem) arg0);
        return items.size() - 1;
    }
}
