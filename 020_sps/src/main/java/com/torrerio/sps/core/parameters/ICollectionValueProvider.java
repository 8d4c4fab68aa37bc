/*
 * Provider of a collection's items; add, remove and indexOf each accept either a raw value or a
 * single-value provider, and getItem returns the single-value provider at a position.
 * ICollectionInput relies on size() to decide emptiness and the length of the list or array it
 * builds.
 */
package com.torrerio.sps.core.parameters;

public interface ICollectionValueProvider<T> extends IValueProvider<T> {

    /**
     * 隐藏父接口的泛型变量
     *
     * @return
     */
    @Override
    ICollectionDataDefinition<T> getDataDefinition();

    /**
     * 输入容器的大小
     *
     * @return
     */
    int size();

    /**
     * 添加集合的元素
     */
    void addItem(ISingleValueProvider<T> logicalData);

    /**
     * 添加集合的元素
     */
    void addItem(T logicalData);

    /**
     * 删除集合中指定的元素
     */
    void removeItem(ISingleValueProvider<T> logicalData);

    /**
     * 删除集合中指定的元素
     */
    void removeItem(T logicalData);

    /**
     * 查找集合中指定的元素
     */
    int indexOf(T logicalData);

    /**
     * 查找集合中指定的元素
     */
    int indexOf(ISingleValueProvider<T> singleValueProvider);


    /**
     * 根据位置获取集合中的元素，为单个数据定义的数据预处理（根据业务需要编写数据类型，值校验）的包装类
     *
     * @param index
     * @return
     */
    ISingleValueProvider<T> getItem(int index);
}
