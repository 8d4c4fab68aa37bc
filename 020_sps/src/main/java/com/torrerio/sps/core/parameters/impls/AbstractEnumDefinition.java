/*
 * Base for enum-like definitions whose allowed values sit in items, which subclasses fill.
 * getItemTitles turns each item into display text through a registered convertor to String, and it
 * falls back to toString() when no convertor exists or the convertor yields nothing.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：枚举类型定义抽象类
 *
 */
public abstract class AbstractEnumDefinition<T> extends AbstractDataDefinition<T> implements ISingleDataDefinition<T> {

    private Class<T> type;
    /**
     * 枚举值
     */
    protected List<T> items;

    public AbstractEnumDefinition(Class<T> type) {
        // A null type throws IllegalArgumentException here, so getType() never returns null.
        this.type = Optional.ofNullable(type).orElseThrow(IllegalArgumentException::new);
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public T defaultValue() {
        return defaultValue;
    }

    /**
     * 获取枚举的所有值
     *
     * @return List of Enum value
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 获取枚举所有项的显示文本
     *
     * @return List of Enum title
     */
    public List<String> getItemTitles() {
        List<String> titles = new ArrayList<>();
        // Looked up once per call; it may be null, which sends every item down the toString()
        // branch.
        IConvertor<T, String> convert = Convertors.instance().find(type, String.class);
        // Expects items to be set; the titles come out one per item, in the same order as items.
        for (T t : items) {
            if (convert != null) {
                String str = convert.valueTo(t);
                //如果为空,则返回弱类型枚举的toString()方法获取的文本
                titles.add(StringUtils.isNullOrEmpty(str) ? t.toString() : str);
            } else {
                titles.add(t.toString());
            }
        }
        return titles;
    }
}
