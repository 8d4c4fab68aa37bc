package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IProcessItem;

/**
 * serializeFrom pairs the process item with its data providers. getFailedMsg returns the load
 * failures collected on the way.
 */
public interface IProcessItemSerializer {

    /**
     * 源对象转换为流程项对象，相应数据提供者列表
     *
     * @param data 源对象
     * @return Tuple
     */
    Tuple2<IProcessItem, ?> serializeFrom(Object data);

    /**
     * 流程项对象转换为目标对象
     *
     * @param processItem 流程项对象
     * @return 转换后的对象
     */
    Object serializeTo(IProcessItem processItem);

    /**
     * 获得内部的失败的信息
     *
     * @return 失败的信息
     */
    String getFailedMsg();
}
