/*
 * Maps a component to the names it serves. A VectorTile yields its getVectorTileNames list, which
 * can trigger lazy name loading, and any other object yields a new empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.VectorTile;

import java.util.ArrayList;
import java.util.List;

public class VectorTileNameMapping implements NameMapping {

    /**
     * @param component 组件实现
     * @return 能提供的服务的名称 {@link List}
     */
    @Override
    public List<String> getNames(Object component) {
        if(component instanceof VectorTile) {
            return ((VectorTile)component).getVectorTileNames();
        }
        return new ArrayList<>();
    }
}
