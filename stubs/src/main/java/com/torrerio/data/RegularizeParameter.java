package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class RegularizeParameter {

    private double minArea;

    public void setMinArea(double minArea) {
        this.minArea = minArea;
    }

    private double minHoleArea;

    public void setMinHoleArea(double minHoleArea) {
        this.minHoleArea = minHoleArea;
    }

    private double offsetDistance;

    public void setOffsetDistance(double offsetDistance) {
        this.offsetDistance = offsetDistance;
    }

    private Unit offsetDistanceUnit;

    public void setOffsetDistanceUnit(Unit offsetDistanceUnit) {
        this.offsetDistanceUnit = offsetDistanceUnit;
    }

    private RegularizeMethod regularizeMethod;

    public void setRegularizeMethod(RegularizeMethod regularizeMethod) {
        this.regularizeMethod = regularizeMethod;
    }
}
