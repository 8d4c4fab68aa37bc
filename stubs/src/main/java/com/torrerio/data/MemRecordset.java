package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): mem recordset.
 */
public class MemRecordset {

    public void moveFirst() {
    }
    private boolean bOF;

    public boolean isBOF() {
        return bOF;
    }
    private boolean eOF;

    public boolean isEOF() {
        return eOF;
    }
    private com.torrerio.data.Geometry geometry;

    public com.torrerio.data.Geometry getGeometry() {
        return geometry;
    }

    public void moveNext() {
    }
}
