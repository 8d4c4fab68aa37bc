package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;

/**
 * Review records for data sources waiting to be published, keyed by original name plus item type.
 * Inserting an existing key updates the record instead of adding another.
 */
public interface DataItemCheckInfoDao {
    /**
     * 插入一条待发布数据源的待审信息，存在则更新
     *
     * @param dataItemCheckInfo
     * @return
     */
    boolean insertDataItemCheckInfoOnDuplicateUpdate(DataItemCheckInfo dataItemCheckInfo);

    /**
     * 发布审核通过后，删除待发布数据源待审数据
     *
     * @param originalName
     * @param itemType
     * @return
     */
    boolean deleteDataItemCheckInfo(String originalName, DataItem.DataItemType itemType);

    /**
     * 根据数据名称查询待审数据
     *
     * @param originalName
     * @param itemType
     * @return
     */
    DataItemCheckInfo getDataItemCheckInfo(String originalName, DataItem.DataItemType itemType);
}
