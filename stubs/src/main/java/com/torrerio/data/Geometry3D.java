package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): base of the 3D geometries.
 */
public abstract class Geometry3D extends Geometry {

    protected OrientedBoundingBox m_orientedBoundingBox;
    protected boolean m_orientedBoundingBoxDirty = true;

    public OrientedBoundingBox getOrientedBoundingBox() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
