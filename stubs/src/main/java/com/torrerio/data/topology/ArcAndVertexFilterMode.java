package com.torrerio.data.topology;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a filter mode of the topology processing.
 */
public final class ArcAndVertexFilterMode extends Enum {

    private ArcAndVertexFilterMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final ArcAndVertexFilterMode NONE = new ArcAndVertexFilterMode(0, 0);
    public static final ArcAndVertexFilterMode ARC_AND_VERTEX = new ArcAndVertexFilterMode(1, 1);
    public static final ArcAndVertexFilterMode ARC_OR_VERTEX = new ArcAndVertexFilterMode(2, 2);
}
