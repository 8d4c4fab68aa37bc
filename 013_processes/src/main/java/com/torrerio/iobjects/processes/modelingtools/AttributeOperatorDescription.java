/*
 * Supplies display titles for the AttributeOperator enum. getTitles builds a new map on each call,
 * pairing every constant with its getTitle text, and getEnumType names the enum it describes.
 */
package com.torrerio.iobjects.processes.modelingtools;

import com.torrerio.iobjects.common.utils.JavaEnumDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据遍历属性过滤时字段过滤操作符
 */
public class AttributeOperatorDescription implements JavaEnumDescription<AttributeOperator> {

    @Override public Class<AttributeOperator> getEnumType() {
        return AttributeOperator.class;
    }

    @Override public Map<AttributeOperator, String> getTitles() {
        Map<AttributeOperator, String> titles = new HashMap<AttributeOperator, String>();
        for (AttributeOperator v : AttributeOperator.values()) {
            titles.put(v, v.getTitle());
        }
        return titles;
    }
}
