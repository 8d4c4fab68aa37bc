/*
 * Returns a Map component's own getMapNames list as is, without copying it, and a new empty list
 * for any other object.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.NameMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图服务组件的名称映射：组件对外提供的地图名称。
 */
public class MapNameMapping implements NameMapping<Object> {

    @Override
    public List<String> getNames(Object component) {
        if (component instanceof Map) {
            return ((Map) component).getMapNames();
        }
        return new ArrayList<String>();
    }
}
