package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): label matrix symbol cell.
 */
public class LabelMatrixSymbolCell {
    private com.torrerio.data.GeoStyle style;

    public com.torrerio.data.GeoStyle getStyle() {
        return style;
    }
    private String symbolIDField;

    public String getSymbolIDField() {
        return symbolIDField;
    }

    public void setStyle(com.torrerio.data.GeoStyle style) {
        this.style = style;
    }

    public void setSymbolIDField(String symbolIDField) {
        this.symbolIDField = symbolIDField;
    }
}
