package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an annulus neighbourhood.
 */
public class NeighbourShapeAnnulus extends NeighbourShape {

    private double innerRadius;

    public double getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(double innerRadius) {
        this.innerRadius = innerRadius;
    }

    private double outerRadius;

    public double getOuterRadius() {
        return outerRadius;
    }

    public void setOuterRadius(double outerRadius) {
        this.outerRadius = outerRadius;
    }

    @Override
    public NeighbourShapeType getShapeType() {
        return NeighbourShapeType.ANNULUS;
    }
}
