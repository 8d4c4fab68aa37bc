/*
 * Core data item operations: adding an item, fetching it by id, and updating its status, its
 * thumbnail or the whole item without permission checks. It also deletes items and their external
 * database connection info. Other members find items by exact file name, tell whether a type is
 * queried from an external database, and return the file suffix blacklist and whitelist.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;

import java.util.List;

public interface DataItemComponentBase {

    /**
     * 添加数据项
     */
    boolean addDataItem(DataItem dataItem);

    /**
     * 判断数据类型是否是从外部数据库里面查询数据
     */
    boolean isDBDataItemType(DataItem.DataItemType dataItemType);

    /**
     * 删除数据项
     */
    boolean deleteDataItems(List<Integer> dataIds);

    boolean updateThumbnailByDataId(Integer dataId, String thumbnail);

    DataItem getDataItemByDataId(Integer dataId);

    List<DataItem> selectSameFileNameByFullName(String userName, DataItem.DataItemType supported, String name);

    boolean updateStatus(Integer dataId, StoredItemInfo.Status status);

    /**
     * 更新dataItem，忽略掉了一些权限判断
     *
     * @param dataItem 需要更新执行更新的dataItem对象
     * @return boolean 成功时返回true, 失败时返回false
     */
    boolean updateDataItemIgnorePermission(DataItem dataItem);

    boolean deleteDBDataConnectionInfo(List<Integer> dataId);

    List<String> getFileSuffixBlackList();

    List<String> getFileSuffixWhiteList();
}
