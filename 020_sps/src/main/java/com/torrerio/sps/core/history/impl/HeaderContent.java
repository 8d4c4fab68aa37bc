/*
 * Keeps string key-value pairs for a history header and stores them as a JSON object.
 */
package com.torrerio.sps.core.history.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.history.AbstractHistoryContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 首部内容
 */
public class HeaderContent extends AbstractHistoryContent {
    /**
     * tag
     */
    public static final String TAG = "header";

    /**
     * 值
     */
    private final Map<String, String> values;

    /**
     * 构造函数
     */
    public HeaderContent() {
        this.values = new HashMap<>();
    }

    /**
     * 添加
     *
     * @param key   键
     * @param value 值
     * @return HeaderContent
     */
    public HeaderContent add(String key, String value) {
        // Null or empty keys are dropped, and putIfAbsent keeps the first value: adding a and then
        // b under one key leaves a.
        if (!StringUtils.isNullOrEmpty(key)) {
            this.values.putIfAbsent(key, value);
        }
        return this;
    }

    /**
     * 返回对应键的值
     *
     * @param key 键
     * @return 值
     */
    public String getValue(String key) {
        return this.values.getOrDefault(key, null);
    }


    @Override
    public String internalContentToString() {
        return JSON.toJSONString(this.values);
    }

    @Override
    public void readContent(String contentStr) {
        Map<String, Object> infoObj = JSON.parseObject(contentStr);
        Set<Map.Entry<String, Object>> entries = infoObj.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            // Unlike add, reading overwrites existing keys and skips the key check; a non-string
            // JSON value makes this cast throw ClassCastException.
            values.put(entry.getKey(), (String) entry.getValue());
        }
    }
}
