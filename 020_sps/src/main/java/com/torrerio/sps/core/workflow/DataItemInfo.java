/*
 * Describes one item data type: its Java class, its describing info, the data property types it
 * supports, and factories for single or collection items.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.utils.DescribeInfo;

/**
 * 
 * 数据项提供者
 *
 * @param <T>
 */
public interface DataItemInfo<T> {
    
    /**
     * 
     * @return 类型
     */
    Class<T> getType();
    
    
    DescribeInfo getTypeDescribe();
    
    /**
     * 
     * @return 数据属性列表
     */
    Class<? extends IDataProperty>[] getDataPropertyTypes();
    /**
     *
     * @param type 数据属性类型
     * @return 单个数据项定义
     */
    IDataItem<T> createSingleDataItem(Class<? extends IDataProperty> type);
    
    
    /**
     * Collection counterpart of createSingleDataItem for a given property type.
     */
    IDataItem<T> createCollectionDataItem(Class<? extends IDataProperty> type);
}
