/*
 * Kinds of map layer, stored in Layer's layerType field.
 */
package com.torrerio.iportal.web.commontypes;

public enum LayerType {
	BASE_LAYER, OVERLAY_LAYER, FEATURE_LAYER, MARKER_LAYER, GRAPHIC_LAYER, HEATMAP_LAYER
}
