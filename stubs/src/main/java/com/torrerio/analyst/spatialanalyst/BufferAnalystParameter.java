/*
 * Stores buffer distances as untyped objects and starts with a ROUND end type, 4 semicircle
 * segments and metres as the unit, none of them checked.
 */
package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the parameters of a buffer analysis, kept in memory.
 */
public class BufferAnalystParameter {

    private Object leftDistance;
    private Object rightDistance;
    private BufferEndType endType = BufferEndType.ROUND;
    private int semicircleLineSegment = 4;
    private BufferRadiusUnit radiusUnit = BufferRadiusUnit.Meter;

    public Object getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(Object leftDistance) {
        this.leftDistance = leftDistance;
    }

    public Object getRightDistance() {
        return rightDistance;
    }

    public void setRightDistance(Object rightDistance) {
        this.rightDistance = rightDistance;
    }

    public BufferEndType getEndType() {
        return endType;
    }

    public void setEndType(BufferEndType endType) {
        this.endType = endType;
    }

    public int getSemicircleLineSegment() {
        return semicircleLineSegment;
    }

    public void setSemicircleLineSegment(int semicircleLineSegment) {
        this.semicircleLineSegment = semicircleLineSegment;
    }

    public BufferRadiusUnit getRadiusUnit() {
        return radiusUnit;
    }

    public void setRadiusUnit(BufferRadiusUnit radiusUnit) {
        this.radiusUnit = radiusUnit;
    }
}
