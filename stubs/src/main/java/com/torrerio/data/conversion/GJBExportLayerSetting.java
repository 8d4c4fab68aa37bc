package com.torrerio.data.conversion;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the layer settings of a GJB export.
 */
public class GJBExportLayerSetting {

    private GJBLayerType layerType;

    public GJBLayerType getLayerType() {
        return layerType;
    }

    public void setLayerType(GJBLayerType layerType) {
        this.layerType = layerType;
    }

    private String[] dtNamesBeLayer;

    public String[] getDtNamesBeLayer() {
        return dtNamesBeLayer;
    }

    public void setDtNamesBeLayer(String[] dtNamesBeLayer) {
        this.dtNamesBeLayer = dtNamesBeLayer;
    }
}
