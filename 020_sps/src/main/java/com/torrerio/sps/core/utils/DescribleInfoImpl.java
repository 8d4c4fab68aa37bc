/*
 * Default DescribeInfo holding name, title, description, the list of supported values and a value
 * type. The getters cascade: an empty title falls back to the name, and an empty description falls
 * back to the resolved title. A missing value type is reported as String, and isCollection is
 * always false here.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述信息实现类
 *
 */
public class DescribleInfoImpl implements DescribeInfo {
    private String name;
    private String title;
    private String description;
    private List<DescribeSupportValue> supportValues;
    private Class<?> valueType;

    public DescribleInfoImpl(String name, String title, String description) {
        // Starts with its own empty, mutable list of supported values.
        this(name, title, description, new ArrayList<>());
    }

    public DescribleInfoImpl(String name, String title, String description, List<DescribeSupportValue> supportValues) {
        this(name, title, description, supportValues, null);
    }

    public DescribleInfoImpl(String name, String title, String description, List<DescribeSupportValue> supportValues, Class<?> valueType) {
        this.name = name;
        this.title = title;
        this.description = description;
        this.supportValues = supportValues;
        this.valueType = valueType;
    }

    public DescribleInfoImpl(DescribeInfo describeInfo) {
        // Copies only the three texts through the getters, so resolved fallbacks are stored as
        // real values; supported values start empty and the value type is left null.
        this(describeInfo.getName(), describeInfo.getTitle(), describeInfo.getDescription());
    }

    /**
     * 获取 name
     *
     * @return name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * 设置 name
     *
     * @param name
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取标题
     *
     * @return
     */
    @Override
    public String getTitle() {
        // e.g. name "x" with title null or "" returns "x".
        return StringUtils.isNullOrEmpty(title) ? name : title;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取 description
     *
     * @return description 数据描述
     */
    @Override
    public String getDescription() {
        // Falls back to getTitle, not the field, so with only a name set, name, title and
        // description all return the name.
        return StringUtils.isNullOrEmpty(description) ? getTitle() : description;
    }

    /**
     * 设置 description
     *
     * @param description 数据描述
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 是否是集合类型
     *
     * @return 否
     */
    @Override
    public boolean isCollection() {
        return false;
    }

    /**
     * 设置值类型
     *
     * @param valueType
     */
    @Override
    public void setValueType(Class<?> valueType) {
        this.valueType = valueType;
    }

    /**
     * 获取值类型
     *
     * @return
     */
    @Override
    public Class<?> getValueType() {
        // A null type reads as String.class, so callers never get null from here.
        return valueType == null ? String.class : valueType;
    }

    /**
     * 获取支持的值列表。
     *
     * @return 支持值的列表
     */
    @Override
    public List<DescribeSupportValue> getSupportValues() {
        // Returns the list held by this object, not a copy.
        return supportValues;
    }
}
