/*
 * Holds a map of execution tags and stores it as a JSON object string.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.sps.core.history.AbstractHistoryContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 执行标签内容
 */
public class ExecutionTagsContent extends AbstractHistoryContent {

    public static final String TAG = "executionTags";

    private Map<String, String> tags;

    public ExecutionTagsContent(Map<String, String> tags) {
        this.tags = tags;
    }

    public ExecutionTagsContent() {
    }

    /**
     * Returns a copy, or a new empty map when no tags are set, so callers cannot change the held
     * map through it.
     */
    public Map<String, String> getTags() {
        if (this.tags == null) {
            return new HashMap<>();
        }
        return new HashMap<>(this.tags);
    }

    @Override
    public String internalContentToString() {
        // Null or empty tags are written as an empty string rather than as an empty JSON object.
        if (MapUtil.isEmpty(this.tags)) {
            return "";
        }
        return JSON.toJSONString(this.tags);
    }

    @Override
    public void readContent(String contentStr) {
        // Input that hutool does not recognise as JSON leaves the current tags as they were.
        if (JSONUtil.isJson(contentStr)) {
            JSONObject obj = JSON.parseObject(contentStr);
            this.tags = (Map<String, String>) (Map) obj.getInnerMap();
        }
    }
}
