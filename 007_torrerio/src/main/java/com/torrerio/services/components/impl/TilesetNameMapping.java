/*
 * Supplies names for name mapping: a Tiling yields its map names, and any other object, null
 * included, yields a new empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.Tiling;

import java.util.ArrayList;
import java.util.List;

public class TilesetNameMapping implements NameMapping {
    @SuppressWarnings("unchecked")
    @Override
    public List<String> getNames(Object object) {
        if (object instanceof Tiling) {
            return ((Tiling) object).getMapNames();
        } else {
            return new ArrayList<String>();
        }
    }
}
