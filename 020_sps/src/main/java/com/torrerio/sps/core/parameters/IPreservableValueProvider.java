package com.torrerio.sps.core.parameters;

/**
 * 标识一个值提供者，用于全局缓存和复用数据的（副本输出），如矢量缓存数据集、上传数据的Url
 * 可以使用接口、注解等方式标识该提供者
 */
public interface IPreservableValueProvider<T> extends IValueProvider<T> {
}
