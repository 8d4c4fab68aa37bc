/*
 * Data property that adds a boolean delete operation on a given object.
 */
package com.torrerio.sps.core.parameters;

/**
 * 数据属性支持清理垃圾流程中的过程数据
 */
public interface IDataPropertyCleanable extends IDataProperty {

    boolean delete(Object obj);

}
