package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class SurfaceExtractParameter {

    private double datumValue;

    public void setDatumValue(double datumValue) {
        this.datumValue = datumValue;
    }

    private double interval;

    public void setInterval(double interval) {
        this.interval = interval;
    }

    private double resampleTolerance;

    public void setResampleTolerance(double resampleTolerance) {
        this.resampleTolerance = resampleTolerance;
    }

    private SmoothMethod smoothMethod;

    public void setSmoothMethod(SmoothMethod smoothMethod) {
        this.smoothMethod = smoothMethod;
    }

    private int smoothness;

    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
    }
}
