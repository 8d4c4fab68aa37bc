package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the result of a burst analysis, its edges, normal nodes and
 * critical nodes; only the native engine builds it.
 */
public class BurstAnalyseResult {

    public int[] getEdges() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public int[] getNormalNodes() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public int[] getCriticalNodes() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
