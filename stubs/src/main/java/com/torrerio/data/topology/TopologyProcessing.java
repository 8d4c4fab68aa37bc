/*
 * Every method, listener registration and removal included, throws UnsupportedOperationException,
 * so no topology operation can run here.
 */
package com.torrerio.data.topology;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's TopologyProcessing operations, which need the native engine.
 */
public class TopologyProcessing {

    public static void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector buildRegions(DatasetVector dataset, Datasource datasource, String name, TopologyProcessingOptions options) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector pickupBorder(DatasetVector dataset, Datasource datasource, String name, boolean preProcess, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector buildRegions(DatasetVector dataset, Datasource datasource, String name, TopologyProcessingOptions options, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
