/*
 * Holds one custom UI entry: an id plus a string key/value map that addValue fills and getValue
 * reads.
 */
package com.torrerio.sps.core.ui.impls;

import com.torrerio.sps.core.ui.ICustomUI;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认自定义结构信息对象.
 *
 */
public class DefaultCustomUI implements ICustomUI {
    private String customId;
    /**
     * Starts empty; a repeated key replaces the earlier value, and HashMap accepts null keys and
     * values.
     */
    private HashMap<String, String> values = new HashMap<>();

    public DefaultCustomUI(String id) {
        this.customId = id;
    }

    @Override
    public String getId() {
        return customId;
    }

    @Override
    public void setId(String id) {
        this.customId = id;
    }

    @Override
    public String getValue(String key) {
        return values.get(key);
    }

    @Override
    public void addValue(String key, String value) {
        values.put(key, value);
    }

    @Override
    public Map<String, String> getValues() {
        // Returns the live map, not a copy, so edits through it change this object.
        return values;
    }
}
