package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataItem;

/**
 * 根据不同的资源构造获取不同的唯一标识
 */
@FunctionalInterface
public interface DataItemCheckIdBuilder {

    /**
     * 根据不同的数据构建唯一标识
     *
     * @param dataItem 数据资源
     * @return 返回唯一标识
     */
    int buildId(DataItem dataItem);
}
