/*
 * Serialises a Colors collection as a JSON array of "#rrggbb" strings, delegating each element to
 * ColorStringConvertor, and rebuilds the collection from such an array.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSON;
import com.torrerio.data.Colors;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.awt.Color;
import java.util.List;

/**
 * 颜色数组序列化
 */
public class ColorsStringConvertor extends TargetStringConvertor<Colors> {

    @Override
    public Class<Colors> getSourceType() {
        return Colors.class;
    }

    @Override
    protected String internalValueTo(Colors value) {
        if (value == null) {
            return "";
        }
        ColorStringConvertor convertor = new ColorStringConvertor();
        // The array is sized from getCount(), so its order follows the collection's indices.
        String[] colors = new String[value.getCount()];
        for (int i = 0; i < value.getCount(); i++) {
            String valueTo = convertor.valueTo(value.get(i));
            colors[i] = valueTo;
        }
        return JSON.toJSONString(colors);
    }

    @Override
    protected Colors internalValueOf(String target) {
        if (StringUtils.isNullOrEmpty(target)) {
            // Empty input gives an empty Colors instead of null.
            return new Colors();
        }
        ColorStringConvertor convertor = new ColorStringConvertor();
        List<String> strings = JSON.parseArray(target, String.class);
        Color[] colors = new Color[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            // Each element goes through ColorStringConvertor, whose parsing turns malformed text
            // into white.
            colors[i] = convertor.valueOf(strings.get(i));
        }
        return new Colors(colors);
    }
}
