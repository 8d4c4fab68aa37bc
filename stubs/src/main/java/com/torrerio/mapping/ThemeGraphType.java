package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme graph type.
 */
public final class ThemeGraphType extends com.torrerio.data.Enum {

    private ThemeGraphType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
