package com.torrerio.analyst.networkanalyst;

import com.torrerio.data.GeoLineM;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the result of a network analysis, for each path its edges,
 * nodes, route, weight, the weights at its stops and the indexes of the parameter's stops it visits; only the native engine
 * builds it.
 */
public class TransportationAnalystResult {

    public int[][] getEdges() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public int[][] getNodes() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public GeoLineM[] getRoutes() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double[] getWeights() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public double[][] getStopWeights() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public int[][] getStopIndexes() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
