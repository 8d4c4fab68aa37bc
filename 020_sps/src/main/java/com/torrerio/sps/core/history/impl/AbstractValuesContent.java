/*
 * Keeps an ordered list of parameters, each a type, name, title and value, and converts it to and
 * from JSON text. addItem appends entries, and the index getters read them back.
 * internalContentToString writes a JSON array of objects with type, name, title and value keys.
 * Subclasses place that array in the outer object through buildJSONObj and find it again through
 * readJSONObj. readContent parses the text and appends each element through addItem, so reading
 * into a non-empty instance adds to what is already there.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ClassUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.history.AbstractHistoryContent;
import com.torrerio.sps.core.utils.Tuple4;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** 参数内容 */
public abstract class AbstractValuesContent extends AbstractHistoryContent {

    public static final String TAG_TYPE = "type";
    public static final String TAG_NAME = "name";
    public static final String TAG_TITLE = "title";
    public static final String TAG_VALUE = "value";

    /**
     * Insertion order is kept, so an index matches the order of addItem calls and of elements in
     * the written JSON array.
     */
    private final List<Tuple4<Class<?>, String, String, Object>> items = new java.util.ArrayList<>();

    /*
     * 参数个数
     */
    public int size() {
        return items.size();
    }

    /*
     * 第n个参数的type
     */
    public Class<?> getType(int index) {
        return Optional.ofNullable(getTuple(index)).map(Tuple4::o1).orElse(null);
    }

    /*
     * 第n个参数的name
     */
    public String getName(int index) {
        return Optional.ofNullable(getTuple(index)).map(Tuple4::o2).orElse(null);
    }

    /*
     * 第n个参数的title
     */
    public String getTitle(int index) {
        return Optional.ofNullable(getTuple(index)).map(Tuple4::o3).orElse(null);
    }

    /*
     * 第n个参数的value的字符串化
     */
    public String getValueContent(int index) {
        Tuple4<Class<?>, String, String, Object> tuple = getTuple(index);
        if (tuple == null) {
            return null;
        }
        Object value = tuple.o4();
        if (value == null) {
            return null;
        }
        // Strings are returned unchanged, so abc stays abc rather than becoming quoted JSON; any
        // other value is rendered as pretty-printed JSON text.
        if (value instanceof String) {
            return (String) value;
        }
        return JSON.toJSONString(value, true);
    }

    /*
     * 添加参数
     */
    public void addItem(Class<?> type, String inputName, String inputTitle, Object value) {
        // No checks are made, so duplicates and null names or values are accepted. A null type is
        // written as a null type name by internalContentToString.
        items.add(new Tuple4<>(type, inputName, inputTitle, value));
    }

    /*
     * 指定索引的参数一组
     */
    private Tuple4<Class<?>, String, String, Object> getTuple(int index) {
        // With three items, indexes 0 to 2 return an entry while -1 or 3 return null instead of
        // throwing.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    @Override
    public String internalContentToString() {
        // With no items the array stays null, so buildJSONObj receives null rather than an empty
        // array.
        JSONArray array = null;
        if (CollUtil.isNotEmpty(items)) {
            array = new JSONArray();
            for (Tuple4<Class<?>, String, String, Object> item : items) {
                // Backed by a LinkedHashMap, so the keys are written in the order type, name,
                // title, value.
                JSONObject obj = new JSONObject(new LinkedHashMap<>());
                obj.put(TAG_TYPE, item.o1() == null ? null : item.o1().getName());
                obj.put(TAG_NAME, item.o2());
                obj.put(TAG_TITLE, item.o3());
                obj.put(TAG_VALUE, item.o4());
                array.add(obj);
            }
        }
        return JSON.toJSONString(this.buildJSONObj(array), true);
    }

    protected abstract JSONObject buildJSONObj(JSONArray array);


    @Override
    public void readContent(String contentStr) {
        JSONObject contentObj = JSON.parseObject(contentStr);
        JSONArray array = this.readJSONObj(contentObj);
        // A null array from readJSONObj means nothing is added.
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Class<?> type = loadType(obj);
            String inputName = obj.getString(TAG_NAME);
            String inputTitle = obj.getString(TAG_TITLE);
            Object value = obj.get(TAG_VALUE);
            this.addItem(type, inputName, inputTitle, value);
        }
    }

    protected abstract JSONArray readJSONObj(JSONObject obj);

    /**
     * Any failure to load the named class is logged and gives a null type, so one bad entry does
     * not stop the rest from loading.
     */
    private Class<?> loadType(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        try {
            String typeName = obj.getString(TAG_TYPE);
            return ClassUtil.loadClass(typeName);
        } catch (Exception e) {
            LoggerUtils.error(AbstractValuesContent.class, e);
            return null;
        }
    }
}
