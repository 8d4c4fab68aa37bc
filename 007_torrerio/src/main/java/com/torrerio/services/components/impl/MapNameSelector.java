/*
 * Accepts a MapProvider whose getNames list contains the configured map name, compared with equals
 * and so case sensitive; a null list or a non-MapProvider object never matches.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProviderSelector;

import java.util.List;

/**
 * 选出提供指定名称地图的地图服务提供者，名称区分大小写。
 */
public class MapNameSelector implements ProviderSelector<Object> {
    private final String mapName;

    /**
     * @param mapName 地图名称
     */
    public MapNameSelector(String mapName) {
        this.mapName = mapName;
    }

    @Override
    public boolean select(Object o) {
        if (o instanceof MapProvider) {
            List<String> names = ((MapProvider) o).getNames();
            return names != null && names.contains(mapName);
        }
        return false;
    }
}
