package com.torrerio.services.components.commontypes;

/**
 * 获取数据源信息时的结果需要包含的内容
 */
public enum DatasourceQueryExpectedType {
    /**
     * 返回数据源下所有矢量数据集名称
     */
    vectordatasets
}
