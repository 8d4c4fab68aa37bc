package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): label back shape.
 */
public final class LabelBackShape extends com.torrerio.data.Enum {

    private LabelBackShape(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
