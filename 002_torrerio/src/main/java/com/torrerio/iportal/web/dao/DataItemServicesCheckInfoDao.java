package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;

import java.util.List;

/**
 * Review records for publishing services, keyed by original service name plus item type. The
 * insert updates an existing record, so repeated submissions do not add rows.
 */
public interface DataItemServicesCheckInfoDao {
    /**
     * 插入发布服务待审数据，存在则更新
     *
     * @param dataItemServiceCheckInfo
     * @return
     */
    boolean insertDataItemServiceCheckInfoOnDuplicateUpdate(DataItemServiceCheckInfo dataItemServiceCheckInfo);

    /**
     * 删除发布服务待审数据
     *
     * @param originalName 发布服务名
     * @param itemType     数据类型
     * @return
     */
    boolean deleteDataItemServicesCheckInfos(String originalName, DataItem.DataItemType itemType);

    /**
     * 待审查询，用于判断数据源是否被锁定
     *
     * @param originalName
     * @param itemType
     * @return
     */
    List<DataItemServiceCheckInfo> getDataItemServiceCheckInfos(String originalName, DataItem.DataItemType itemType);
}
