/*
 * A matrix of numbers whose default cell is Integer 0, whatever element type is given. Unlike the
 * base class, it writes cells to JSON as plain values rather than converted strings. Reading
 * parses each row with the element type and passes the rows to setValues, which sizes the matrix
 * to the row count and the longest row, padding shorter rows with the default.
 */
package com.torrerio.sps.core.parameters.beans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字类型的矩阵,默认值为0
 *
 *
 */
public class NumberMatrix2<T extends Number> extends Matrix2<T> {
    public NumberMatrix2(Class<? extends T> type) {
        super(type);
        setDefaultValue((T) Integer.valueOf(0));
    }

    public NumberMatrix2() {
        // The double cast is needed because Number.class cannot be converted straight to Class<?
        // extends T>.
        this((Class<? extends T>) (Class) Number.class);
    }

    @Override
    public String valuesToJson() {
        // getValues returns copied rows, so the output reflects the current cells without exposing
        // the stored lists.
        return JSON.toJSONString(getValues());
    }

    @Override
    public void fromJson(String json) {
        if (StringUtils.isNullOrEmpty(json)) {
            return;
        }
        // A null parse result ends the call and leaves the matrix unchanged.
        JSONArray array = JSON.parseArray(json);
        if (array == null) {
            return;
        }
        List<List<T>> values = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            // The raw List cast lets the parsed row, typed by getType(), go into the
            // List<List<T>>. An empty array, or rows that are all empty, leave the matrix as it
            // was, because setValues returns early on those.
            values.add((List) array.getJSONArray(i).toJavaList(getType()));
        }
        this.setValues(values);
    }
}
