package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): buffer parameter.
 */
public class BufferParameter {
    private double offset;

    public void setOffset(double offset) {
        this.offset = offset;
    }
    private com.torrerio.realspace.threeddesigner.JoinType type;

    public void setType(com.torrerio.realspace.threeddesigner.JoinType type) {
        this.type = type;
    }
}
