package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class ReclassMappingTable {

    private double changeMissingValueTo;

    public void setChangeMissingValueTo(double changeMissingValueTo) {
        this.changeMissingValueTo = changeMissingValueTo;
    }

    private double changeNoValueTo;

    public void setChangeNoValueTo(double changeNoValueTo) {
        this.changeNoValueTo = changeNoValueTo;
    }

    private ReclassType reclassType;

    public void setReclassType(ReclassType reclassType) {
        this.reclassType = reclassType;
    }

    private boolean retainMissingValue;

    public void setRetainMissingValue(boolean retainMissingValue) {
        this.retainMissingValue = retainMissingValue;
    }

    private boolean retainNoValue;

    public void setRetainNoValue(boolean retainNoValue) {
        this.retainNoValue = retainNoValue;
    }

    private ReclassSegment[] segments;

    public void setSegments(ReclassSegment[] segments) {
        this.segments = segments;
    }
}
