package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.Rectangle2D;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a density analysis.
 */
public class DensityAnalystParameter {

    private Rectangle2D bounds;

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    private double resolution;

    public void setResolution(double resolution) {
        this.resolution = resolution;
    }

    private double searchRadius;

    public void setSearchRadius(double searchRadius) {
        this.searchRadius = searchRadius;
    }
}
