package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a rectangle neighbourhood.
 */
public class NeighbourShapeRectangle extends NeighbourShape {

    private double width;

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    private double height;

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public NeighbourShapeType getShapeType() {
        return NeighbourShapeType.RECTANGLE;
    }
}
