package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): graduated mode.
 */
public final class GraduatedMode extends com.torrerio.data.Enum {

    private GraduatedMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
