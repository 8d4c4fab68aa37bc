package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class OverlayAnalystParameter {

    private double tolerance;

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    private String[] sourceRetainedFields;

    public void setSourceRetainedFields(String[] sourceRetainedFields) {
        this.sourceRetainedFields = sourceRetainedFields;
    }

    private String[] operationRetainedFields;

    public void setOperationRetainedFields(String[] operationRetainedFields) {
        this.operationRetainedFields = operationRetainedFields;
    }

    private boolean supportOverlapInLayer;

    public void setSupportOverlapInLayer(boolean supportOverlapInLayer) {
        this.supportOverlapInLayer = supportOverlapInLayer;
    }
}
