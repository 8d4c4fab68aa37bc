/*
 * An ArrayList of Layer that also finds and removes layers by name through one linear scan.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

/**
 * 图层集合，可按序号或图层名称取图层。
 */
public class LayerCollection extends ArrayList<Layer> {

    private static final long serialVersionUID = 1L;

    public LayerCollection() {
        super();
    }

    /**
     * 拷贝构造，逐个复制其中的图层。
     */
    public LayerCollection(LayerCollection layers) {
        super();
        if (layers != null) {
            for (Layer layer : layers) {
                // Each layer is duplicated via copy(); null entries stay null, and a null source
                // leaves this collection empty.
                this.add(layer == null ? null : layer.copy());
            }
        }
    }

    /**
     * 按名称取图层，没有同名图层时返回 null。
     */
    public Layer get(String layerName) {
        int index = indexOfName(layerName);
        return index < 0 ? null : get(index);
    }

    /**
     * 按名称删除图层，返回被删除的图层，没有同名图层时返回 null。
     */
    public Layer remove(String layerName) {
        int index = indexOfName(layerName);
        return index < 0 ? null : remove(index);
    }

    /**
     * 集合中的图层（即本集合）。
     */
    public List<Layer> getLayers() {
        // Returns this very list, so edits made through it change the collection.
        return this;
    }

    private int indexOfName(String layerName) {
        for (int i = 0; i < size(); i++) {
            Layer layer = get(i);
            // Skips null entries and unnamed layers and returns the first match, so with names a,
            // b, a, looking up a gives index 0.
            if (layer != null && layer.name != null && layer.name.equals(layerName)) {
                return i;
            }
        }
        return -1;
    }
}
