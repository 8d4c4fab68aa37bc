package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class Size2D {

    public Size2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    private double width;

    private double height;

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
