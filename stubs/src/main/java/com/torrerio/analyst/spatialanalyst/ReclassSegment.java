package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class ReclassSegment {

    private double endValue;

    public void setEndValue(double endValue) {
        this.endValue = endValue;
    }

    private double newValue;

    public void setNewValue(double newValue) {
        this.newValue = newValue;
    }

    private ReclassSegmentType segmentType;

    public void setSegmentType(ReclassSegmentType segmentType) {
        this.segmentType = segmentType;
    }

    private double startValue;

    public void setStartValue(double startValue) {
        this.startValue = startValue;
    }

    public double getStartValue() {
        return startValue;
    }

    public double getEndValue() {
        return endValue;
    }

    public double getNewValue() {
        return newValue;
    }

    public ReclassSegmentType getSegmentType() {
        return segmentType;
    }
}
