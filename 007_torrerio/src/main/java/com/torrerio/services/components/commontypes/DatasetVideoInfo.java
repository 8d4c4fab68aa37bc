/*
 * DatasetInfo whose constructor replaces the default UNDEFINED type with VIDEO.
 */
package com.torrerio.services.components.commontypes;

/**
 *
 * 视频数据集信息
 */
public class DatasetVideoInfo extends DatasetInfo {
    public DatasetVideoInfo() {
        super();
        this.type = DatasetType.VIDEO;
    }
}
