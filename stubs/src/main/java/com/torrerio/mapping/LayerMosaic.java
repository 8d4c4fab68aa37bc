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

    private final java.util.List<GridFunctionType> gridFunctions = new java.util.ArrayList<>();

    public void addGridFunction(GridFunctionType type, java.util.Map<String, String> properties) {
        gridFunctions.add(type);
    }

    public int getGridFunctonCount() {
        return gridFunctions.size();
    }

    public boolean removeGridFunction(int index) {
        if (index < 0 || index >= gridFunctions.size()) {
            return false;
        }
        gridFunctions.remove(index);
        return true;
    }

    public String toXML() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
