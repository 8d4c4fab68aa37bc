package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer mosaic.
 */
public class LayerMosaic extends Layer {

    private LayerSettingImage layerSettingImage;

    public LayerSettingImage getLayerSettingImage() {
        return layerSettingImage;
    }

    public void setLayerSettingImage(LayerSettingImage layerSettingImage) {
        this.layerSettingImage = layerSettingImage;
    }
}
