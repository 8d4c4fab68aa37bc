package com.torrerio.data.conversion;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the layer kind of a GJB export.
 */
public final class GJBLayerType extends Enum {

    private GJBLayerType(int value, int ugcValue) {
        super(value, ugcValue);
    }

}
