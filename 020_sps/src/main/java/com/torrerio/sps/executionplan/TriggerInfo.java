/*
 * Carries a trigger's ID, type, enabled flag and property values in a plain form that can go to a
 * map or to JSON and be turned back into a trigger by TriggerFactory. It is filled either from a
 * live trigger, with the property values converted to text, or by parsing JSON.
 */
package com.torrerio.sps.executionplan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iobjects.common.convertor.ConvertorUtils;

import java.util.HashMap;
import java.util.Map;

public class TriggerInfo {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String ENABLE = "enable";
    public static final String PROPERTY_VALUES = "propertyValues";

    private String id;

    private String type;

    private boolean enable;

    private Map<String, Object> propertyValues;

    public TriggerInfo() {
        propertyValues = new HashMap<>();
    }

    public TriggerInfo(ITrigger trigger) {
        this.id = trigger.getID();
        this.type = trigger.getType();
        this.enable = trigger.getEnable();
        this.propertyValues = new HashMap<>(trigger.getPropertyValues());
        // The values are copied first and then converted in place: array values toward String[]
        // and all others toward String, whatever the trigger's own types. Replacing the values of
        // existing keys does not change the map's structure during iteration.
        propertyValues.forEach((k,v) -> {
            Class<?> targetType = v.getClass().isArray() ? String[].class : String.class;
            propertyValues.put(k, ConvertorUtils.tryConvert(v, targetType));
        });
    }

    public TriggerInfo(String triggerInfoJSON) {
        JSONObject jsonObject = JSON.parseObject(triggerInfoJSON);
        this.type = jsonObject.getString(TYPE);
        this.id = jsonObject.getString(ID);
        this.enable = jsonObject.getBoolean(ENABLE);
        this.propertyValues = new HashMap<>();
        jsonObject.getJSONObject(PROPERTY_VALUES).forEach((k, v) -> {
            // JSON arrays become plain Object arrays, so list-valued properties reach setProperty
            // as arrays, matching the array form produced from a live trigger.
            if ( v instanceof JSONArray) v = ((JSONArray) v).toArray();
            this.propertyValues.put(k, v);
        });

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Map<String, Object> getPropertyValues() {
        return propertyValues;
    }

    public void setPropertyValues(Map<String, Object> propertyValues) {
        this.propertyValues = propertyValues;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put(ID,id);
        result.put(TYPE, type);
        result.put(ENABLE, enable);
        // The property map itself is put, not a copy, so changes made through the returned map
        // reach this object.
        result.put(PROPERTY_VALUES, propertyValues);
        return result;
    }

}
