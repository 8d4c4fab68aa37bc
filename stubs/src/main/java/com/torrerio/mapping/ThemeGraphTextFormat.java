package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme graph text format.
 */
public final class ThemeGraphTextFormat extends com.torrerio.data.Enum {

    private ThemeGraphTextFormat(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
