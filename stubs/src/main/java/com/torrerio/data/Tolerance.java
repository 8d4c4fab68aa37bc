package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class Tolerance {

    private double nodeSnap;

    public void setNodeSnap(double nodeSnap) {
        this.nodeSnap = nodeSnap;
    }

    public double getNodeSnap() {
        return nodeSnap;
    }

    private double dangle;

    public void setDangle(double dangle) {
        this.dangle = dangle;
    }

    private double extend;

    public void setExtend(double extend) {
        this.extend = extend;
    }

    private double grain;

    public void setGrain(double grain) {
        this.grain = grain;
    }
}
