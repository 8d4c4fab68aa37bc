/*
 * Eight layer kinds; reordering the constants changes their ordinal values.
 */
package com.torrerio.services.components.commontypes;

public enum UGCLayerType {
    IMAGE,
    GRID,
    VECTOR,
    THEME,
    HEATMAP,
    MOSAIC,
    MOSAICIMAGE,
    LAYERCOLLECTION;
}
