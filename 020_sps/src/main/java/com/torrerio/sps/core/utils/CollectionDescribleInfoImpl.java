/*
 * Marks a description as describing a collection and carries the two functions that turn a string
 * into a list of strings and back. Both default to MetaAnalystUtils' converters when the object is
 * built, and the getters fall back to those converters again if a setter was given null, so
 * callers always receive a function.
 */
package com.torrerio.sps.core.utils;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * 集合描述信息实现类
 *
 */
public class CollectionDescribleInfoImpl extends DescribleInfoImpl implements CollectionDescribleInfo {

    /**
     * Initialised here, not in the constructors, so every constructor, the copy constructor
     * included, starts with the default converters.
     */
    private Function<String, List<String>> stringToListFunc = MetaAnalystUtils.getStringToList();
    private Function<List<String>, String> listToStringFunc = MetaAnalystUtils.getListToString();

    public CollectionDescribleInfoImpl(String name, String title, String description) {
        super(name, title, description);
    }

    public CollectionDescribleInfoImpl(String name, String title, String description, List<DescribeSupportValue> supportValues) {
        super(name, title, description, supportValues);
    }

    public CollectionDescribleInfoImpl(String name, String title, String description, List<DescribeSupportValue> supportValues, Class<?> valueType) {
        super(name, title, description, supportValues, valueType);
    }

    /**
     * The copy gets only name, title and description from info; the converters are not copied and
     * start as the defaults.
     */
    public CollectionDescribleInfoImpl(DescribeInfo info) {
        super(info);
    }

    /**
     * 是否是集合类型
     *
     * @return 是
     */
    @Override
    public boolean isCollection() {
        return true;
    }

    /**
     * 获取字符串转集合函数，未设置时使用默认实现
     *
     * @return 字符串转集合函数
     */
    @Override
    public Function<String, List<String>> getStringToListFunc() {
        // A null set through the setter yields a fresh default from MetaAnalystUtils instead of
        // null.
        return Optional.ofNullable(stringToListFunc).orElse(MetaAnalystUtils.getStringToList());
    }

    /**
     * 设置字符串转集合函数
     *
     * @param stringToListFunc 字符串转集合函数
     */
    @Override
    public void setStringToListFunc(Function<String, List<String>> stringToListFunc) {
        this.stringToListFunc = stringToListFunc;
    }

    /**
     * 获取集合转字符串函数，未设置时使用默认实现
     *
     * @return 集合转字符串函数
     */
    @Override
    public Function<List<String>, String> getListToStringFunc() {
        // Same fallback as the string-to-list getter: null means the default converter.
        return Optional.ofNullable(listToStringFunc).orElse(MetaAnalystUtils.getListToString());
    }

    /**
     * 设置集合转字符串函数
     *
     * @param listToStringFunc 集合转字符串函数
     */
    @Override
    public void setListToStringFunc(Function<List<String>, String> listToStringFunc) {
        this.listToStringFunc = listToStringFunc;
    }
}
