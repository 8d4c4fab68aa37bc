package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class AggregatePolygonParameter {

    private String aggregateFeild;

    public void setAggregateFeild(String aggregateFeild) {
        this.aggregateFeild = aggregateFeild;
    }

    private double distance;

    public void setDistance(double distance) {
        this.distance = distance;
    }

    private Unit distanceUnit;

    public void setDistanceUnit(Unit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    private double minArea;

    public void setMinArea(double minArea) {
        this.minArea = minArea;
    }

    private double minHoleArea;

    public void setMinHoleArea(double minHoleArea) {
        this.minHoleArea = minHoleArea;
    }
}
