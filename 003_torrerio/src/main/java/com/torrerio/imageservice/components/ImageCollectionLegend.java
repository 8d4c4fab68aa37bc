/*
 * A serializable bean describing the legend of one layer: its name and type, a LegendType, a
 * minimum and maximum scale, and the LegendCell entries that make up the legend. It does not
 * override equals, so two instances compare by identity.
 */
package com.torrerio.imageservice.components;

import java.io.Serializable;

/**
 * 影像集合的图例
 */
public class ImageCollectionLegend implements Serializable {
    private static final long serialVersionUID = 1676427350766367781L;

    private String layerName;
    private String layerType;
    private LegendType legendType;
    /**
     * minScale and maxScale are primitive doubles that read 0.0 until set.
     */
    private double minScale;
    private double maxScale;
    private LegendCell[] legendCells;

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerType() {
        return layerType;
    }

    public void setLayerType(String layerType) {
        this.layerType = layerType;
    }

    public LegendType getLegendType() {
        return legendType;
    }

    public void setLegendType(LegendType legendType) {
        this.legendType = legendType;
    }

    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * The array is returned and stored as is, without a copy, so changes made through either
     * reference show in the legend.
     */
    public LegendCell[] getLegendCells() {
        return legendCells;
    }

    public void setLegendCells(LegendCell[] legendCells) {
        this.legendCells = legendCells;
    }
}
