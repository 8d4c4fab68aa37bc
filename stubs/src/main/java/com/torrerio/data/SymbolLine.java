package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): symbol line.
 */
public class SymbolLine extends Symbol {
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.data.SymbolLineBase get(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
