package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;

import java.util.List;

/**
 * Services published from data items. A service is addressed by its serviceID string, which some
 * methods name EKeywords. getDataServiceInfosByDataId may return an empty or null list;
 * RemoveUnexpectedStatusDataTask treats both as no services.
 * getDataItemServiceByServiceTypeAndDataId takes the data id as a String, while the other methods
 * take an Integer.
 */
public interface DataItemServiceDao {
    /**
     * 插入转列服务信息
     *
     * @param dataItemService
     * @return
     */
    boolean addService(DataServiceInfo dataItemService);

    /**
     * 根据serviceID更新dataItemService中的状态
     *
     * @param serviceID
     * @param status
     * @return
     */
    boolean updateServiceStatusByServiceID(String serviceID, DataItem.ServiceStatus status);

    /**
     * 根据serviceID更新dataItemService中的服务名字
     *
     * @param serviceID
     * @param newName
     * @return
     */
    boolean updatServiceNameByServiceId(String serviceID, String newName);

    /**
     * 根据serviceID删除dataItemService
     *
     * @param serviceID
     * @return
     */
    boolean deleteServiceByServiceID(String serviceID);

    /**
     * 获取数据项服务ID列表
     *
     * @return
     */
    List<String> getDataItemServiceIDs();

    /**
     * 根据数据ID获取数据项服务基础信息
     *
     * @return
     */
    List<DataServiceInfo> getDataServiceInfosByDataId(Integer dataId);

    /**
     * Returns only service ids. getDataServiceInfosByDataId returns the full records for the same
     * data id.
     */
    List<String> getServiceIDsBydataId(Integer dataId);

    /**
     * 根据EKeywords获取数据项服务信息
     *
     * @param EKeywords
     * @return
     */
    DataServiceInfo getDataServiceInfoByServiceId(String EKeywords);

    /**
     * 根据EKeywords更新服务最大访问次数
     *
     * @param EKeywords
     * @param accessCount
     * @return
     */
    boolean updateAccessCountByServiceId(String EKeywords, long accessCount);

    /**
     * 根据服务节点获取负载到该节点上的服务信息
     *
     * @param serviceNode
     * @return
     */
    List<DataServiceInfo> getDataServiceInfosByServiceNode(String serviceNode);

    /**
     * 根据EKeywords更新服务可编辑属性
     *
     * @param EKeywords
     * @return
     */
    boolean updateEditableByServiceId(String EKeywords, boolean editable);

    /**
     * 设置所有dataService的可编辑属性
     *
     * @return
     */
    boolean updateEditableForDataServices(boolean editable);

    /**
     * 更新服务的serviceId及状态
     *
     * @param dataId
     * @param oldServiceId
     * @param newServiceId
     * @param status
     * @return
     */
    boolean updateServiceIdAndStatus(Integer dataId, String oldServiceId, String newServiceId, DataItem.ServiceStatus status);

    /**
     * 根据数据id及服务类型 获取dataService
     *
     * @param serviceType
     * @param dataId
     * @return
     */
    DataServiceInfo getDataItemServiceByServiceTypeAndDataId(String serviceType, String dataId);

    /**
     * 更新服务的配置信息
     *
     * @param dataId
     * @param serviceId
     * @param item
     * @return
     */
    boolean updateServiceSetting(Integer dataId, String serviceId, String item);
}
