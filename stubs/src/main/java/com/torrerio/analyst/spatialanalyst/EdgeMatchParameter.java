/*
 * Takes edge-match settings through setters only; this stub keeps each value in a private field
 * with no getter, and nothing in it checks or reads them.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class EdgeMatchParameter {

    private EdgeMatchAttributeMethod edgeMatchAttributeMethod;

    public void setEdgeMatchAttributeMethod(EdgeMatchAttributeMethod edgeMatchAttributeMethod) {
        this.edgeMatchAttributeMethod = edgeMatchAttributeMethod;
    }

    private EdgeMatchMode edgeMatchMode;

    public void setEdgeMatchMode(EdgeMatchMode edgeMatchMode) {
        this.edgeMatchMode = edgeMatchMode;
    }

    private String outputDatasetLinkName;

    public void setOutputDatasetLinkName(String outputDatasetLinkName) {
        this.outputDatasetLinkName = outputDatasetLinkName;
    }

    private com.torrerio.data.Datasource outputDatasource;

    public void setOutputDatasource(com.torrerio.data.Datasource outputDatasource) {
        this.outputDatasource = outputDatasource;
    }

    private String[] sourceFieldNames;

    public void setSourceFieldNames(String[] sourceFieldNames) {
        this.sourceFieldNames = sourceFieldNames;
    }

    private String[] targetFieldNames;

    public void setTargetFieldNames(String[] targetFieldNames) {
        this.targetFieldNames = targetFieldNames;
    }

    private double tolerance;

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    private boolean union;

    public void setUnion(boolean union) {
        this.union = union;
    }
}
