package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): graph axes text display mode.
 */
public final class GraphAxesTextDisplayMode extends com.torrerio.data.Enum {

    private GraphAxesTextDisplayMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final GraphAxesTextDisplayMode NONE = new GraphAxesTextDisplayMode(0, 0);
}
