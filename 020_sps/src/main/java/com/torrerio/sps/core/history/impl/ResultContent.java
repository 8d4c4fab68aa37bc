/*
 * Serializes a process result as one JSON object holding the outputs, the status and an optional
 * error info. Reading such an object restores the status and error info and returns the outputs
 * array.
 */
package com.torrerio.sps.core.history.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.workflow.ErrorInfo;

/**
 * @description: 结果内容。流程的结果会修改流程状态。
 */
public class ResultContent extends AbstractValuesContent {
    public static final String TAG = "result";
    public static final String KEY_OUTPUTS = "outputs";
    public static final String KEY_STATUS = "status";
    public static final String KEY_ERROR_INFO = "errorInfo";

    /**
     * Starts empty rather than null, so a fresh result always writes a status key. After
     * readJSONObj it becomes null if the stored object had no status.
     */
    private String status = "";
    private ErrorInfo errorInfo;

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected JSONObject buildJSONObj(JSONArray values) {
        JSONObject jsonObject = new JSONObject();
        if (values != null) {
            jsonObject.put(KEY_OUTPUTS, values);
        }
        jsonObject.put(KEY_STATUS, status);
        if (errorInfo != null) {
            jsonObject.put(KEY_ERROR_INFO, errorInfo);
        }
        return jsonObject;
    }

    @Override
    protected JSONArray readJSONObj(JSONObject jsonObject) {
        setStatus(jsonObject.getString(KEY_STATUS));
        // Error info is only replaced when the stored object has one, so an earlier value survives
        // a read without it.
        Optional.ofNullable(jsonObject.getObject(KEY_ERROR_INFO, ErrorInfo.class)).ifPresent(this::setErrorInfo);
        return jsonObject.getJSONArray(KEY_OUTPUTS);
    }
}
