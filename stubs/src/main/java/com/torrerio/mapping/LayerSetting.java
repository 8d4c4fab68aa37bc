package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer setting.
 */
public class LayerSetting {
    private com.torrerio.mapping.LayerSettingType type;

    public com.torrerio.mapping.LayerSettingType getType() {
        return type;
    }
}
