package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): plane.
 */
public class Plane {

    public Plane(com.torrerio.data.PlaneType arg0) {
    }
}
