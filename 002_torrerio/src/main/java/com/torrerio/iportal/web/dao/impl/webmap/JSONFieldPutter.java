package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;

/**
 * Writes a value into a JSON object.
 */
public interface JSONFieldPutter<T> {
    /**
     * Changes json in place; nothing is returned to the caller.
     */
    void put(JSONObject json, T value);
}
