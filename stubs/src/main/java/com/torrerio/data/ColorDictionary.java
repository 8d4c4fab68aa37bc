package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): color dictionary.
 */
public class ColorDictionary {
    private final java.util.TreeMap<Double, java.awt.Color> colors = new java.util.TreeMap<>();

    public int getCount() {
        return colors.size();
    }

    public double[] getKeys() {
        return colors.keySet().stream().mapToDouble(Double::doubleValue).toArray();
    }

    public java.awt.Color getColor(double arg0) {
        return colors.get(arg0);
    }

    public void setColor(double arg0, Object arg1) {
        colors.put(arg0, (java.awt.Color) arg1);
    }

    public void clear() {
        colors.clear();
    }
}
