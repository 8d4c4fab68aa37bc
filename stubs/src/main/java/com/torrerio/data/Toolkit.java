package com.torrerio.data;

import java.util.List;

import com.torrerio.ProductType;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): engine utilities.
 */
public class Toolkit {

    public static boolean isZero(double value) {
        return isZero(value, -1.0E-10, 1.0E-10);
    }

    /** True when value lies within [min, max]. */
    public static boolean isZero(double value, double min, double max) {
        return value >= min && value <= max;
    }

    /** Whether the datasource keeps its dataset groups in the old layout; only the engine knows. */
    static boolean isOldDatasetGroup(Datasource datasource) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    /** The trial products, as the licence library lists them. */
    public static List<ProductType> getTrialProductTypes() {
        return com.torrerio.License.getTrialLicenses();
    }

    public static boolean CombineBand(String name, Datasource datasource, DatasetImage red, DatasetImage green, DatasetImage blue) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean compactDatasource(Datasource datasource) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean setProjection(String filePath, PrjCoordSys prjCoordSys, Boolean writeExtPrj) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static byte[] extractCacheFile2(String arg0, String arg1) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static byte[] extractCacheFiles(String[] arg0, String arg1) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    /** The engine's last error; none is recorded, as no engine runs. */
    public static ErrorInfo getLastError2() {
        return null;
    }

    public static DatasetGrid image2Grid(DatasetImage image) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean convertDatasetCAD2Model(DatasetVector source, Datasource datasource, String datasetName) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Geometry GeoJsonToGeometry(String geoJson) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static String GeometryToGeoJson(Geometry geometry) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Geometry WKTToGeometry(String wkt) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static String GeometryToWKT(Geometry geometry) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean isPathExists(String path) {
        return path != null && new java.io.File(path).exists();
    }

    /**
     * Reads only the local file system, as VirtualFile does here. A missing, unreadable or
     * malformed path gives null instead of an exception, while a null path still throws
     * NullPointerException from Paths.get.
     */
    public static byte[] getData(String path) {
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
        } catch (java.io.IOException | java.nio.file.InvalidPathException e) {
            return null;
        }
    }
}
