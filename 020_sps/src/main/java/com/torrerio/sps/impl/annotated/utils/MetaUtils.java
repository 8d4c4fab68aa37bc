/*
 * Converts meta objects and arrays back into Hutool JSON, recursing through nested objects and
 * arrays. Only strings, meta objects and meta arrays carry over. Any other value maps to null and
 * is dropped from its parent.
 */
package com.torrerio.sps.impl.annotated.utils;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;

public class MetaUtils {

    public static JSONObject toHutoolJSONObject(IMetaObject metaObject) {
        JSONObject json = new JSONObject();
        for (String key : metaObject.getKeys()) {
            // A key whose value converts to null is left out of the JSON object entirely.
            Object v = toHutoolObject(metaObject.get(key));
            if (v != null) {
                json.set(key, v);
            }
        }
        return json;
    }

    public static JSONArray toHutoolJSONArray(IMetaArray metaArray) {
        JSONArray array = new JSONArray();
        int length = metaArray.length();
        for (int i = 0; i < length; i++) {
            // Skipping nulls shifts later items down, so positions can differ from the meta array;
            // for example [a, 5, b] becomes [a, b].
            Object v = toHutoolObject(metaArray.get(i));
            if (v != null) {
                array.put(v);
            }
        }
        return array;
    }

    public static Object toHutoolObject(Object value) {
        if (value instanceof String) {
            return value;
        } else if (value instanceof IMetaObject) {
            return toHutoolJSONObject((IMetaObject) value);
        } else if (value instanceof IMetaArray) {
            return toHutoolJSONArray((IMetaArray) value);
        }
        // Numbers, booleans and null all end here and are discarded by the callers.
        return null;
    }
}
