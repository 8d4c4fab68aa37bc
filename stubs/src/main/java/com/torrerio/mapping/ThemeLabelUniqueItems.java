package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme label unique items.
 */
public class ThemeLabelUniqueItems {
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.mapping.ThemeLabelUniqueItem getItem(int arg0) {
        return null;
    }

    public void clear() {
    }

    public double add(Object arg0) {
        return 0;
    }
}
