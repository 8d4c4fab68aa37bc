package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer.
 */
public class Layer {
    private com.torrerio.mapping.LayerSetting additionalSetting;

    public com.torrerio.mapping.LayerSetting getAdditionalSetting() {
        return additionalSetting;
    }
    private com.torrerio.mapping.Theme theme;

    public com.torrerio.mapping.Theme getTheme() {
        return theme;
    }
    private String name;

    public String getName() {
        return name;
    }
    private com.torrerio.data.Dataset dataset;

    public Layer() {
    }

    Layer(com.torrerio.data.Dataset dataset) {
        this.dataset = dataset;
    }

    public com.torrerio.data.Dataset getDataset() {
        return dataset;
    }
    private com.torrerio.data.QueryParameter displayFilter;

    public com.torrerio.data.QueryParameter getDisplayFilter() {
        return displayFilter;
    }
    private String caption;

    public String getCaption() {
        return caption;
    }
    private String description;

    public String getDescription() {
        return description;
    }
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
    private boolean selectable;

    public boolean isSelectable() {
        return selectable;
    }
    private int opaqueRate;

    public int getOpaqueRate() {
        return opaqueRate;
    }
    private String representationField;

    public String getRepresentationField() {
        return representationField;
    }
    private boolean completeLineSymbolDisplayed;

    public boolean isCompleteLineSymbolDisplayed() {
        return completeLineSymbolDisplayed;
    }
    private double maxVisibleScale;

    public double getMaxVisibleScale() {
        return maxVisibleScale;
    }
    private double minVisibleScale;

    public double getMinVisibleScale() {
        return minVisibleScale;
    }
    private boolean symbolScalable;

    public boolean isSymbolScalable() {
        return symbolScalable;
    }
    private int minVisibleGeometrySize;

    public int getMinVisibleGeometrySize() {
        return minVisibleGeometrySize;
    }
    private double symbolScale;

    public double getSymbolScale() {
        return symbolScale;
    }
    private com.torrerio.data.Rectangle2D bounds;

    public com.torrerio.data.Rectangle2D getBounds() {
        return bounds;
    }
    private com.torrerio.mapping.FieldValuesDisplayFilter fieldValuesDisplayFilter;

    public com.torrerio.mapping.FieldValuesDisplayFilter getFieldValuesDisplayFilter() {
        return fieldValuesDisplayFilter;
    }
    private com.torrerio.data.GeoRegion clipRegion;

    public com.torrerio.data.GeoRegion getClipRegion() {
        return clipRegion;
    }
    private boolean clipRegionEnabled;

    public boolean isClipRegionEnabled() {
        return clipRegionEnabled;
    }
    private boolean antialias;

    public boolean isAntialias() {
        return antialias;
    }

    public LayerType getSubLayerType() {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void setVisible(boolean visible) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
