/*
 * Nothing sets these fields, so the getters return 0, false or null.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): fog.
 */
public class Fog {
    private java.awt.Color color;

    public java.awt.Color getColor() {
        return color;
    }
    private double density;

    public double getDensity() {
        return density;
    }
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }
    private double endDistance;

    public double getEndDistance() {
        return endDistance;
    }
    private com.torrerio.realspace.FogMode fogMode;

    public com.torrerio.realspace.FogMode getFogMode() {
        return fogMode;
    }
    private double startDistance;

    public double getStartDistance() {
        return startDistance;
    }
}
