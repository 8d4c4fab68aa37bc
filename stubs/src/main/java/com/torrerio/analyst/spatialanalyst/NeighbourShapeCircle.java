package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a circle neighbourhood.
 */
public class NeighbourShapeCircle extends NeighbourShape {

    private double radius;

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public NeighbourShapeType getShapeType() {
        return NeighbourShapeType.CIRCLE;
    }
}
