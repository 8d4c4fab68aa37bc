package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class Transformation {

    public void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Dataset rectify(Dataset dataset, Datasource datasource, String name) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Dataset rectify(Dataset dataset, Datasource datasource, String name, TransformationResampleMode mode, double cellSize) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public DatasetVector transform(DatasetVector dataset, Datasource datasource, String name) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    /**
     * Throws with no engine, so no Transformation can be built and its other methods are never
     * reached.
     */
    public Transformation(Point2Ds originalControlPoints, Point2Ds targetControlPoints, TransformationMode mode) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
