package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer setting type.
 */
public class LayerSettingType extends com.torrerio.data.Enum {

    protected LayerSettingType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final LayerSettingType VECTOR = new LayerSettingType(0, 0);
    public static final LayerSettingType IMAGE = new LayerSettingType(1, 1);
    public static final LayerSettingType GRID = new LayerSettingType(2, 2);
}
