package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;

/**
*  集合数据项
 * @param <T>
 */
public interface ICollectionDataItem<T> extends IWorkflowItem {
    /**
     * 获取集合的数据定义
     * @return 集合数据定义
     */
    ICollectionDataDefinition<T> getDataDefinition();

    /**
     * 获取数据值提供者
     * @return 数据值提供者
     */
    ICollectionValueProvider<T> getValueProvider();
}
