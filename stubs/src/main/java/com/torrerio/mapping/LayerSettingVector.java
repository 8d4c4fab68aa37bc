package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer setting vector.
 */
public class LayerSettingVector extends LayerSetting {
    private Object style;

    public Object getStyle() {
        return style;
    }
}
