/*
 * Mutable holder of map providers, a map config and string properties. The provider list is copied
 * on both get and set, so callers never share the stored list with the context.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.spi.MapProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地图服务上下文：不通过组件上下文创建 {@code MapImpl} 时，由它给出地图服务提供者、配置和属性。
 */
public class MapContext {

    private List<MapProvider> providers = new ArrayList<MapProvider>();

    private MapConfig config;

    private java.util.Map<String, String> properties = new HashMap<String, String>();

    public List<MapProvider> getProviders() {
        return new ArrayList<MapProvider>(providers);
    }

    public void setProviders(List<MapProvider> providers) {
        // A null list becomes an empty list, so getProviders never returns null.
        this.providers = providers == null ? new ArrayList<MapProvider>() : new ArrayList<MapProvider>(providers);
    }

    public MapConfig getConfig() {
        return config;
    }

    public void setConfig(MapConfig config) {
        this.config = config;
    }

    /**
     * Returns null for a name never set. setProperty overwrites any earlier value for the same
     * name.
     */
    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
