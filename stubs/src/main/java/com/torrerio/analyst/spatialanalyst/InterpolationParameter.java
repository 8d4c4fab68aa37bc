package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of an interpolation.
 */
public class InterpolationParameter {

    private double resolution;

    public void setResolution(double resolution) {
        this.resolution = resolution;
    }

    private double searchRadius;

    public void setSearchRadius(double searchRadius) {
        this.searchRadius = searchRadius;
    }

    private TerrainInterpolateType type;

    public void setType(TerrainInterpolateType type) {
        this.type = type;
    }
}
