/*
 * Every conversion overload, for datasets, dataset models, datasources, point sets, geometries and
 * files, throws UnsupportedOperationException at once, so nothing is converted and the runnable
 * passed to the dataset overload is never called.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's CoordSysTranslator operations, which need the native engine.
 */
public class CoordSysTranslator {

    public static boolean convert(Dataset dataset, PrjCoordSys prjCoordSys, CoordSysTransParameter parameter, CoordSysTransMethod method) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Dataset convert(Dataset dataset, PrjCoordSys prjCoordSys, Datasource datasource, String name, CoordSysTransParameter parameter, CoordSysTransMethod method) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean convert(Point2Ds points, PrjCoordSys source, PrjCoordSys target, CoordSysTransParameter parameter, CoordSysTransMethod method) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean convert(Geometry geometry, PrjCoordSys source, PrjCoordSys target, CoordSysTransParameter parameter, CoordSysTransMethod method) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean convertDatasetModel(Dataset dataset, PrjCoordSys prjCoordSys, CoordSysTransParameter parameter, CoordSysTransMethod method, boolean inPlace) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Dataset convertDatasetModel(Dataset dataset, PrjCoordSys prjCoordSys, Datasource datasource, String name, CoordSysTransParameter parameter, CoordSysTransMethod method, boolean inPlace) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean convert(Datasource datasource, PrjCoordSys prjCoordSys, CoordSysTransParameter parameter, CoordSysTransMethod method) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean convert(Datasource source, Datasource target, CoordSysTransParameter parameter, CoordSysTransMethod method) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Dataset convert(Dataset dataset, PrjCoordSys prjCoordSys, Datasource datasource, String name, CoordSysTransParameter parameter, CoordSysTransMethod method, CoordSysTransRunnable runnable) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean convert(String inputFile, String outputFile, PrjCoordSys source, PrjCoordSys target, CoordSysTransParameter parameter, CoordSysTransMethod method, double resolution) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
