/*
 * Serializable holder for information about a dataset in spatial data storage; it has no fields of
 * its own to copy or compare.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 空间数据存储中的数据集信息
 */
public class SpatialDatasetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public SpatialDatasetInfo() {
        super();
    }

    public SpatialDatasetInfo(SpatialDatasetInfo other) {
        CommonUtil.checkArgument(other, "other");
    }
}
