/*
 * Radius and angles are stored unchecked, and the shape type is always WEDGE.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a wedge neighbourhood.
 */
public class NeighbourShapeWedge extends NeighbourShape {

    private double radius;

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    private double startAngle;

    public double getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    private double endAngle;

    public double getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(double endAngle) {
        this.endAngle = endAngle;
    }

    @Override
    public NeighbourShapeType getShapeType() {
        return NeighbourShapeType.WEDGE;
    }
}
