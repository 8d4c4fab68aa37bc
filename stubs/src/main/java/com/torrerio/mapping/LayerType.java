package com.torrerio.mapping;

import com.torrerio.data.*;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the kind of a map layer.
 */
public final class LayerType extends Enum {

    private LayerType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final LayerType SUBLAYER_MOSAIC = new LayerType(0, 0);
}
