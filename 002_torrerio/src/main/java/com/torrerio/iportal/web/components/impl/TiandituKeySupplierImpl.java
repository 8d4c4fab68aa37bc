/*
 * On each call, parses the map viewer config JSON held by MemoryConfigManager and returns its
 * tiandituKey field, or null when that field is absent.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Component;

@Component
public class TiandituKeySupplierImpl implements TiandituKeySupplier{
    @Override
    public String get() {
        String mapViewerConfig = MemoryConfigManager.getInstance().getMapViewerConfig();
        JSONObject object = JSON.parseObject(mapViewerConfig);
        return object.getString("tiandituKey");
    }
}
