package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a compound curve.
 */
public class GeoCompoundCurve extends Geometry {

    @Override
    public void dispose() {
        clearHandle();
    }

    public int getCurveCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Geometry getCurve(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public void addCurve(com.torrerio.data.Geometry arg0) {
    }

    public com.torrerio.data.GeoLine convertToLine() {
        return null;
    }
}
