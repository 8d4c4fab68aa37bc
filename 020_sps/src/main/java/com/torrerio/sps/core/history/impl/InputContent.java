/*
 * Writes a values array under the inputs key and reads it back from there. A null array gives an
 * empty JSON object, and reading an object without inputs returns null.
 */
package com.torrerio.sps.core.history.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * @description: 输入内容
 */
public class InputContent extends AbstractValuesContent {
    public static final String TAG = "inputs";

    @Override
    protected JSONObject buildJSONObj(JSONArray values) {
        JSONObject jsonObject = new JSONObject();
        if (values != null) {
            jsonObject.put(TAG, values);
        }
        return jsonObject;
    }

    @Override
    protected JSONArray readJSONObj(JSONObject jsonObject) {
        return jsonObject.getJSONArray(TAG);
    }
}
