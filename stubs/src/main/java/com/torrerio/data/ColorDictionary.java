package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): color dictionary.
 */
public class ColorDictionary {
    private int count;

    public int getCount() {
        return count;
    }
    private double[] keys;

    public double[] getKeys() {
        return keys;
    }

    public java.awt.Color getColor(double arg0) {
        return null;
    }

    public void setColor(double arg0, Object arg1) {
    }

    public void clear() {
        count = 0;
        keys = null;
    }
}
