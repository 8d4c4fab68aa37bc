/*
 * Each of the four methods throws UnsupportedOperationException, where the engine computes the 3D
 * boolean result or check.
 */
package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): boolean operator3 d.
 */
public class BooleanOperator3D {

    public static com.torrerio.data.Geometry3D intersect(com.torrerio.data.Geometry3D arg0, com.torrerio.data.Geometry3D arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.Geometry3D erase(com.torrerio.data.Geometry3D arg0, com.torrerio.data.Geometry3D arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.Geometry3D union(com.torrerio.data.Geometry3D arg0, com.torrerio.data.Geometry3D arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean check(com.torrerio.data.Geometry3D arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
