/*
 * Every static operation here throws UnsupportedOperationException without reading its arguments,
 * while the engine computes the result natively; callers therefore get this exception, never a
 * null, false or zero result, when the native engine is absent.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's Geometrist operations, which need the native engine.
 */
public class Geometrist {

    public static boolean canContain(Geometry geometry, GeoRegion region) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static GeoRegion computeConcaveHull(Point2Ds points, double angle, SteppedListener... listeners) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static double computeGeodesicArea(Geometry geometry, PrjCoordSys prjCoordSys) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static double computeGeodesicDistance(Point2Ds points, double majorAxis, double flatten) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Point2D computePerpendicularPosition(Point2D point, Point2D start, Point2D end) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Point2D[] createRandomPoints(GeoRegion region, int count, double minDistance) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Geometry erase(Geometry geometry, GeoRegion region) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean isProjectOnLineSegment(Point2D point, Point2D start, Point2D end) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Geometry union(Geometry geometry1, Geometry geometry2) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static boolean hasIntersection(com.torrerio.data.Geometry arg0, com.torrerio.data.Geometry arg1) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static com.torrerio.data.Geometry resample(Object arg0, com.torrerio.data.ResampleType arg1, double arg2) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static double distance(Geometry geometry1, Geometry geometry2) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Geometry clip(Geometry geometry, Geometry clipGeometry) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public static Geometry intersect(Geometry geometry1, Geometry geometry2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static Geometry identity(Geometry geometry1, Geometry geometry2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static Geometry update(Geometry geometry1, Geometry geometry2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static Geometry xOR(Geometry geometry1, Geometry geometry2) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
