/*
 * Every generalization operation here, from point aggregation to vector resampling, throws
 * UnsupportedOperationException before using any argument, so no dataset is read, created or
 * changed and no SteppedListener is ever notified, where the engine runs the analysis. Code that
 * calls these methods can only be exercised against the native engine.
 */
package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's Generalization operations, which need the native engine.
 */
public class Generalization {

    /**
     * Even registering or removing a progress listener throws in this stub, unlike the engine,
     * where it only adds or drops the listener, so a call site that registers listeners fails
     * before it reaches the analysis call.
     */
    public static void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean aggregatePoints(DatasetVector dataset, double distance, Unit unit, int minPileCount, Datasource datasource, String name, String fieldName, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector aggregatePolygons(DatasetVector dataset, Datasource datasource, String name, AggregatePolygonParameter parameter, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector createRandomPoints(DatasetVector dataset, RandomPointsParameter parameter, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector createStripMapPages(DatasetVector dataset, DatasetVector lineDataset, Datasource datasource, String name, double width, double height, double overlap, double scale, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector createVectorPyramid(DatasetVector dataset, int minLevel, int maxLevel, int step, double weight, VectorPyramidMethod method, boolean rebuild, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector dissolve(DatasetVector dataset, Datasource datasource, String name, DissolveParameter parameter, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector dualLineToCenterLine(Recordset recordset, double maxWidth, double minWidth, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean edgeMatch(DatasetVector source, DatasetVector target, EdgeMatchParameter parameter, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector eliminate(DatasetVector dataset, Datasource datasource, String name, String[] groupFields, String[] priorityFields, double regionTolerance, double vertexTolerance, EliminateMode mode, boolean deleteSingleRegion, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean eliminate(DatasetVector dataset, String[] groupFields, String[] priorityFields, double regionTolerance, double vertexTolerance, EliminateMode mode, boolean deleteSingleRegion, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector eliminateSpecifiedRegions(DatasetVector dataset, Datasource datasource, String name, int[] smallRegionIDs, int[] excludeRegionIDs, String[] groupFields, String[] priorityFields, boolean maxBorder, double vertexTolerance, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean eliminateSpecifiedRegions(DatasetVector dataset, int[] smallRegionIDs, int[] excludeRegionIDs, String[] groupFields, String[] priorityFields, boolean maxBorder, double vertexTolerance, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector featureEnvelope(DatasetVector dataset, String name, Datasource datasource, boolean single) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean integrate(DatasetVector dataset, double tolerance, Unit unit, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector pointsRegionalization(DatasetVector dataset, Datasource datasource, String name, double distance, Unit unit, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector regionToCenterLine(Recordset recordset, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector regularizeBuildingFootprint(DatasetVector dataset, Datasource datasource, String name, RegularizeParameter parameter, boolean retainAttributes, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static DatasetVector vectorResample(DatasetVector dataset, ResampleInformation information, Datasource datasource, String name, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean eliminate(DatasetVector dataset, double regionTolerance, double vertexTolerance, EliminateMode mode, boolean deleteSingleRegion, SteppedListener... listeners) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
