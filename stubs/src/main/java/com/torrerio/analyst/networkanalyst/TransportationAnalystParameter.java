package com.torrerio.analyst.networkanalyst;

import com.torrerio.data.Point2Ds;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the stops (node IDs or points) and the weight of a network
 * analysis, kept in memory.
 */
public class TransportationAnalystParameter {

    private int[] nodes;
    private Point2Ds points;
    private String weightName;

    public int[] getNodes() {
        return nodes;
    }

    public void setNodes(int[] nodes) {
        this.nodes = nodes;
    }

    public Point2Ds getPoints() {
        return points;
    }

    public void setPoints(Point2Ds points) {
        this.points = points;
    }

    public String getWeightName() {
        return weightName;
    }

    public void setWeightName(String weightName) {
        this.weightName = weightName;
    }
}
