package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): buffer parameter.
 */
public class BufferParameter {
    private double offset;

    public void setOffset(double arg0) {
        this.offset = arg0;
    }
    private com.torrerio.realspace.threeddesigner.JoinType type;

    public void setType(com.torrerio.realspace.threeddesigner.JoinType arg0) {
        this.type = arg0;
    }
}
