package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class AttributeUpdateInfo {

    public AttributeUpdateInfo(DatasetVector sourceDataset, SpatialRelationType relation, String[] sourceFields, String[] targetFields, AttributeStatisticsType statisticsType, String separator, boolean intersectingInterior, String statisticsField) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
