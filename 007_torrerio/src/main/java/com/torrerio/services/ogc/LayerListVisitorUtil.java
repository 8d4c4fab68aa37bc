/*
 * Walks a list of layers depth-first and calls the visitor on each layer before its sublayers;
 * visitAllLayer starts the walk and visitLayer recurses through each layer's subLayers collection.
 */
package com.torrerio.services.ogc;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;

import java.util.List;

/**
 * 图层列表的遍历
 */
public final class LayerListVisitorUtil {
    public interface LayerVisitor {
        void visit(Layer layer);
    }

    private LayerListVisitorUtil() {
    }

    /**
     * Only top-level elements that are Layer instances are visited, and any other objects in the
     * list are skipped silently.
     */
    public static void visitAllLayer(List<?> layers, LayerVisitor visitor) {
        for (int i = 0; i < layers.size(); i++) {
            Object layer = layers.get(i);
            if (layer instanceof Layer) {
                visitLayer((Layer)layer, visitor);
            }
        }
    }

    /**
     * 遍历图层及其子图层
     */
    private static void visitLayer(Layer layer, LayerVisitor visitor) {
        visitor.visit(layer);
        LayerCollection subLayers = layer.subLayers;
        // 有子图层的话，遍历子图层
        if (subLayers != null) {
            for (int i = 0; i < subLayers.size(); i++) {
                visitLayer(subLayers.get(i), visitor);
            }
        }
    }

}
