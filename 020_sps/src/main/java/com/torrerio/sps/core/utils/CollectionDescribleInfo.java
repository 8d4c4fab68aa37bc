package com.torrerio.sps.core.utils;

import java.util.List;
import java.util.function.Function;

/**
 * 集合描述类接口，负责对算法集合类、或者对一些集合类参数、对象进行信息描述。
 *
 */
public interface CollectionDescribleInfo extends DescribeInfo {
    /**
     * 获取字符串转集合函数
     * @return 字符串转集合函数
     */
    Function<String, List<String>> getStringToListFunc();

    /**
     * 设置字符串转集合函数
     *
     * @param stringToListFunc 字符串转集合函数
     */
    void setStringToListFunc(Function<String, List<String>> stringToListFunc);

    /**
     * 获取集合转字符串函数
     * @return 集合转字符串函数
     */
    Function<List<String>, String> getListToStringFunc();

    /**
     * 设置集合转字符串函数
     *
     * @param listToStringFunc 集合转字符串函数
     */
    void setListToStringFunc(Function<List<String>, String> listToStringFunc);
}
