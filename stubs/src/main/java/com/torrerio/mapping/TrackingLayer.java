package com.torrerio.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the tracking layer of a map, a
 * list of geometries drawn on top of the map.
 */
public class TrackingLayer {

    private final List<Object> geometries = new ArrayList<>();

    public int getCount() {
        return geometries.size();
    }

    public void clear() {
        geometries.clear();
    }
}
