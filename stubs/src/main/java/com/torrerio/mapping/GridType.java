package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the type of a grid layer setting (a layer setting type).
 */
public final class GridType extends LayerSettingType {

    private GridType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
