/*
 * Parses a JSON object string with Hutool and rebuilds it as nested meta objects and arrays.
 * convertValue recurses through objects and arrays and trims keys and string values. It turns
 * every other leaf into a string, using a registered converter when one exists. Blank content
 * makes read() return null, which MetaReader takes as the signal to use key=value contents
 * instead.
 */
package com.torrerio.sps.impl.annotated.utils;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.impls.MetaArrayImpl;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;

import java.util.Map;
import java.util.Set;

public class HutoolJSONMetaReader {
    private String metaContent;

    public String getMetaContent() {
        return metaContent;
    }

    public void setMetaContent(String metaContent) {
        // Null becomes an empty string, so read() treats null and blank input alike.
        this.metaContent = Optional.ofNullable(metaContent)
                .map(String::trim)
                .orElse("");
    }

    public HutoolJSONMetaReader() {
    }

    public IMetaObject read() {
        if (StringUtils.isNullOrEmpty(metaContent)) {
            return null;
        }
        // Nothing is caught here, so a Hutool parse failure propagates to the caller.
        JSONObject jsonObject = JSONUtil.parseObj(metaContent);
        return convertObject(jsonObject);
    }

    private IMetaObject convertObject(JSONObject jsonObject) {
        IMetaObject metaObject = new MetaObjectImpl();
        for (Map.Entry<String, Object> jsonKVEntry : jsonObject.entrySet()) {
            metaObject.set(jsonKVEntry.getKey().trim(), convertValue(jsonKVEntry.getValue()));
        }
        return metaObject;
    }

    private IMetaArray convertArray(JSONArray jsonArray) {
        IMetaArray metaArray = new MetaArrayImpl();
        for (Object element : jsonArray) {
            Object value = convertValue(element);
            metaArray.add(value);
        }
        return metaArray;
    }

    private Object convertValue(Object value) {
        if (value instanceof JSONObject) {
            return convertObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return convertArray((JSONArray) value);
        }
        // For example, a JSON number 3 goes through a number-to-String converter if one is
        // registered; otherwise toString gives "3".
        if (!(value instanceof String)) {
            IConvertor convertor = Convertors.instance().find(value.getClass(), String.class);
            if (convertor != null) {
                return convertor.valueTo(value);
            }
            return value.toString();
        }
        // Here the value is a String, so this yields it trimmed.
        return Optional.ofNullable(value)
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .map(String::trim)
                .orElse("");

    }
}
