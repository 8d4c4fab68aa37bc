package com.torrerio.sps.core.parameters;

import java.util.List;

/**
 * Output whose value is a collection of T. Items are read by index from 0 up to size().
 */
public interface ICollectionOutput<T> extends IOutput<T> {
    /**
     * 基于输入参数自身的数据定义实现类的泛型本身为基础类型
     * 
     * @return
     */
    @Override
    ICollectionDataDefinition<T> getDataDefinition();

    /**
     * 根据索引获取数据定义的对象集合的元素，是基础泛型的预处理包装类
     * 
     * @param index
     * @return
     */
    T getItem(int index);

    /**
     * 获取输出容器的size
     * 
     * @return
     */
    int size();

    /**
     * 批量添加元素
     * 
     * @param items
     */
    void addItems(T... items);

    /**
     * 根据对象泛型判断是否包含
     * 
     * @param item
     * @return
     */
    boolean contains(T item);

    /**
     * 获取对象泛型的输出集合
     * 
     * @return
     */
    List<T> getValueList();
}
