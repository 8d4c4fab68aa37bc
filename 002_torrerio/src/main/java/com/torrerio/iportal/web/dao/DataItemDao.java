package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataDownloadRecord;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemAttributes;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * DataItemDao
 */
public interface DataItemDao {

    /**
     * 根据条件获取数据
     *
     * @param searchParameter
     * @return
     */
    Page<DataItem> selectDataItems(DataItemSearchParameter searchParameter);

    /**
     * 根据搜索条件获取数据总数
     *
     * @param searchParameter
     * @return
     */
    Integer selectDataCountBySearchParameter(DataItemSearchParameter searchParameter);

    /**
     * Returns only ids for the same parameter type used by selectDataItems and
     * selectDataCountBySearchParameter. RemoveUnexpectedStatusDataTask needs the count to be
     * non-null because it unboxes it, and reads pages with a 1-based currentPage and pageSize rows
     * per page.
     */
    List<Integer> selectDataIdsBySearchParameter(DataItemSearchParameter searchParameter);

    /**
     * 上传数据流
     *
     * @param dataItem
     * @return
     */
    boolean insertDataItem(DataItem dataItem);

    /**
     * 删除数据
     *
     * @param dataItemIDs
     * @return
     */
    boolean deleteDataItem(List<Integer> dataItemIDs);

    /**
     * 通过数据ID查询数据存放的ID
     *
     * @param dataItemID
     * @return
     */
    String getStorageIdByDataItemId(String dataItemID);

    /**
     * 增加数据的大小
     *
     * @param id
     * @param inc
     */
    boolean increamentDataSize(Integer id, long inc);

    /**
     * 设置数据大小
     *
     * @param id
     * @param length
     */
    boolean setDataSize(Integer id, long length);

    /**
     * 修改数据
     *
     * @param dataItem
     * @return
     */
    boolean updateDataItem(DataItem dataItem);

    /**
     * 更新数据项中转列服务状态
     *
     * @param id
     * @param serviceStatus
     * @return
     */
    @Deprecated
    boolean updateServiceStatus(Integer id, DataItem.ServiceStatus serviceStatus);

    /**
     * Keyed by creator name, not user id. Returns a long total.
     */
    long getUserCurrentCapacity(String creator);

    /**
     * 判断某个数据是不是拥有者创建
     *
     * @param user
     * @param dataIds
     * @return
     */
    boolean isAuthorByDataItemId(User user, List<Integer> dataIds);

    /**
     * Returns the creator of a single item. isAuthorByDataItemId checks a batch of ids against a
     * User instead.
     */
    String selectCreatorByDataItemId(Integer dataId);

    /**
     * 通过id获取数据
     *
     * @param dataId
     * @return
     */
    DataItem getDataItemByDataID(Integer dataId);

    /**
     * 修改坐标系信息
     *
     * @param dataItemId
     * @return
     */
    boolean updateCoordType(Integer dataItemId, DataItem.DataCoordType type);

    /**
     * 数据是否存在
     *
     * @param ids
     * @return
     */
    boolean verifyDataIsExist(Integer[] ids);

    /**
     * 更新资源数据的上传状态
     *
     * @param id
     * @param status
     */
    boolean updateStatus(Integer id, StoredItemInfo.Status status);

    /**
     * 为资源数据添加md5编码
     *
     * @param id
     * @param md5
     */
    boolean addMD5(Integer id, String md5);

    /**
     * 根据EKeyword获取服务
     *
     * @param key
     * @return
     */
    DataItem getDataItemByServiceId(String key);

    /**
     * 根据MD5获取数据
     *
     * @param md5s
     * @return
     */
    List<DataItem> getDataItemByMD5(String[] md5s);

    /**
     * 可被当前用户管理的数据
     *
     * @param searchParameter
     * @return
     */
    Page<DataItem> selectCanManagedDataItems(DataItemSearchParameter searchParameter);

    /**
     * 判断是否可被某些用户管理
     *
     * @param dataItemIDs
     * @param creators
     * @return
     */
    boolean areDataItemsCreatedByThoseUsers(List<Integer> dataItemIDs, List<String> creators);

    /**
     * 统计个数
     *
     * @param startTimeBySecond
     * @param endTimeBySecond
     * @return
     */
    Integer selectDataItemsCount(Long startTimeBySecond, Long endTimeBySecond);

    /**
     * 获取资源数据最先的创建时间
     *
     * @return
     */
    Long selectFirstCreateTime();

    /**
     * 修改注册数据的storageId
     *
     * @param dataId
     * @param storageId
     * @return
     */
    boolean updateStorageId(Integer dataId, String storageId);

    /**
     * 插入下载记录
     *
     * @param downloadRecord
     * @return
     */
    boolean insertDownloadRecord(DataDownloadRecord downloadRecord);

    /**
     * 在数据升级过程中，将 String 类型的 createTime 变成 long 类型的 createTime
     */
    void upgradeCreateTime();

    /**
     * 根据基础名称匹配查找有括号的下一名称
     *
     * @param baseName
     * @param itemType
     * @param name
     * @return
     */
    List<DataItem> selectSameFileInfosByBaseNameWithBracket(String baseName, DataItem.DataItemType itemType, String name);

    /**
     * 根据全名匹配查找同名文件
     *
     * @param name
     * @param itemType
     * @param nameWithoutSuffix
     * @return
     */
    List<DataItem> selectSameFileInfosByFullName(String name, DataItem.DataItemType itemType, String nameWithoutSuffix);

    /**
     * 更新资源属性
     *
     * @param dataItem
     * @return
     */
    boolean updataDateItemAttributes(DataItemAttributes dataItem);

    /**
     * 下载记录中最先的下载时间
     *
     * @return
     */
    @Deprecated
    Long selectFirstDownloadTime();

    /**
     * 删除所有的下载记录
     *
     * @return
     */
    boolean deleteAllDownloadRecords();

    /**
     * 通过id列表获取数据
     *
     * @param dataIds
     * @return
     */
    List<DataItem> selectDataItemsByIds(List<Integer> dataIds);

    /**
     * 更新资源数据属性
     *
     * @param dataItem
     * @return
     */
    boolean updateDataItemParams(DataItem dataItem);

    /**
     * 更新最后上云的节点id
     *
     * @param dataId
     * @param nodeId
     * @return
     */
    boolean updateLastPushedNodeId(Integer dataId, String nodeId);
}
