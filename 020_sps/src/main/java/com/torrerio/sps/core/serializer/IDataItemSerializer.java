package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.workflow.IDataItem;

/**
 * 数据解析器
 */
public interface IDataItemSerializer {
    /**
     * 从输入变量对象转化为 IDataItem 对象
     *
     * @param data 输入变量
     * @return {@link IDataItem}
     */
    IDataItem serializeFrom(Object data);

    /**
     * 从 IDataItem 对象转化为输出变量对象
     *
     * @param dataItem 输入的 {@link IDataItem}
     * @return {@link Object} 输出变量
     */
    Object serializeTo(IDataItem dataItem);
}
