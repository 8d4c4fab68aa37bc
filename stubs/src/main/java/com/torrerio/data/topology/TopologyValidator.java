/*
 * Every method, listener registration and removal included, throws UnsupportedOperationException,
 * so no validation can run here.
 */
package com.torrerio.data.topology;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's TopologyValidator operations, which need the native engine.
 */
public class TopologyValidator {

    public static void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean fixTopoError(DatasetVector dataset, DatasetVector[] referenceDatasets, DatasetVector errorDataset) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean preprocess(DatasetVector[] datasets, int[] precisionOrders, double tolerance) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector validate(DatasetVector dataset, DatasetVector referenceDataset, TopologyRule rule, double tolerance, GeoRegion validateRegion, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
