/*
 * Extends the result record with the id and source of a sub-process. Both are written next to the
 * outputs, status and error info, and both are restored before the inherited fields are read.
 */
package com.torrerio.sps.core.history.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.sps.core.Optional;

/**
 * @description: 子结果内容，记录子流程的结果。
 */
public class SubResultContent extends ResultContent {
    public static final String TAG = "subResult";
    public static final String KEY_SUB_PROCESS_ID = "subProcessId";
    public static final String KEY_SUB_PROCESS_FROM = "subProcessFrom";

    // 子流程ID
    private String subProcessId;
    // 子流程来源
    private String subProcessFrom;

    public String getSubProcessId() {
        return subProcessId;
    }

    public void setSubProcessId(String subProcessId) {
        this.subProcessId = subProcessId;
    }

    public String getSubProcessFrom() {
        return subProcessFrom;
    }

    public void setSubProcessFrom(String subProcessFrom) {
        this.subProcessFrom = subProcessFrom;
    }

    @Override
    protected JSONObject buildJSONObj(JSONArray values) {
        // Removes the title key from each JSON object in values before serialization. This changes
        // the caller's array in place and leaves any other elements untouched.
        if (values != null) {
            for (Object o : values) {
                if (o instanceof JSONObject) {
                    ((JSONObject) o).remove("title");
                }
            }
        }
        final JSONObject jsonObject = super.buildJSONObj(values);
        jsonObject.put(KEY_SUB_PROCESS_ID, subProcessId);
        jsonObject.put(KEY_SUB_PROCESS_FROM, subProcessFrom);
        return jsonObject;
    }

    @Override
    protected JSONArray readJSONObj(JSONObject jsonObject) {
        // Each sub-process field is set only when present, so a stored object lacking it keeps the
        // current value.
        Optional.ofNullable(jsonObject.getString(KEY_SUB_PROCESS_ID)).ifPresent(this::setSubProcessId);
        Optional.ofNullable(jsonObject.getString(KEY_SUB_PROCESS_FROM)).ifPresent(this::setSubProcessFrom);
        return super.readJSONObj(jsonObject);
    }
}
