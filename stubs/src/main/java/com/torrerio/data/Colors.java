package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class Colors {

    private final java.util.List<java.awt.Color> colors = new java.util.ArrayList<>();

    public Colors() {
    }

    public Colors(java.awt.Color[] colors) {
        this.colors.addAll(java.util.Arrays.asList(colors));
    }

    public int getCount() {
        return colors.size();
    }

    public java.awt.Color get(int arg0) {
        return colors.get(arg0);
    }

    public void clear() {
        colors.clear();
    }
}
