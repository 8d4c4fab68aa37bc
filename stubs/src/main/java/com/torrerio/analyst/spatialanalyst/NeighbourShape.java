package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the neighbourhood of a raster
 * neighbourhood analysis; each subclass is one shape.
 */
public abstract class NeighbourShape {

    private NeighbourUnitType unitType;

    public NeighbourUnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(NeighbourUnitType unitType) {
        this.unitType = unitType;
    }

    public abstract NeighbourShapeType getShapeType();
}
