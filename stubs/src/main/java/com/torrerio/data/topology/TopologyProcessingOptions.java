/*
 * Setters store each option with no checks, but only linesIntersected, arcFilterString and
 * vertexFilterRecordset can be read back. vertexFilterRecordset has no setter, so
 * getVertexFilterRecordset always returns null.
 */
package com.torrerio.data.topology;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the options of the topology processing.
 */
public class TopologyProcessingOptions {

    private boolean linesIntersected;

    public void setLinesIntersected(boolean linesIntersected) {
        this.linesIntersected = linesIntersected;
    }

    public boolean areLinesIntersected() {
        return linesIntersected;
    }

    private String arcFilterString;

    public void setArcFilterString(String arcFilterString) {
        this.arcFilterString = arcFilterString;
    }

    public String getArcFilterString() {
        return arcFilterString;
    }

    private com.torrerio.data.Recordset vertexFilterRecordset;

    public com.torrerio.data.Recordset getVertexFilterRecordset() {
        return vertexFilterRecordset;
    }

    private boolean adjacentEndpointsMerged;

    public void setAdjacentEndpointsMerged(boolean adjacentEndpointsMerged) {
        this.adjacentEndpointsMerged = adjacentEndpointsMerged;
    }

    private boolean duplicatedLinesCleaned;

    public void setDuplicatedLinesCleaned(boolean duplicatedLinesCleaned) {
        this.duplicatedLinesCleaned = duplicatedLinesCleaned;
    }

    private boolean overshootsCleaned;

    public void setOvershootsCleaned(boolean overshootsCleaned) {
        this.overshootsCleaned = overshootsCleaned;
    }

    private boolean pseudoNodesCleaned;

    public void setPseudoNodesCleaned(boolean pseudoNodesCleaned) {
        this.pseudoNodesCleaned = pseudoNodesCleaned;
    }

    private boolean redundantVerticesCleaned;

    public void setRedundantVerticesCleaned(boolean redundantVerticesCleaned) {
        this.redundantVerticesCleaned = redundantVerticesCleaned;
    }

    private boolean undershootsExtended;

    public void setUndershootsExtended(boolean undershootsExtended) {
        this.undershootsExtended = undershootsExtended;
    }

    private ArcAndVertexFilterMode filterMode;

    public void setFilterMode(ArcAndVertexFilterMode filterMode) {
        this.filterMode = filterMode;
    }
}
