package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataCapacityInfo;
import com.torrerio.iportal.web.commontypes.DataContentInfo;
import com.torrerio.iportal.web.commontypes.DataContentSearchParameter;
import com.torrerio.iportal.web.commontypes.DataDownloadRecord;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemAttributes;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.DatabaseInfo;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.PublishValidateParameter;
import com.torrerio.iportal.web.commontypes.RegisterDBConnectionInfo;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.commontypes.TableNameSearchParameter;
import com.torrerio.iportal.web.commontypes.UserDataCapacityParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据组件接口
 */
public interface DataItemComponent extends DataItemComponentBase {


	/**
	 * 获取用户的数据
	 */
	Page<DataItem> getDataItemsByUser(DataItemSearchParameter dataSearchParameter);

	/**
	 * 判断数据是否存在
	 * @param dataIds 数据id组
	 */
	boolean verifyDataIsExist(Integer[] dataIds);

	/**
	 * 获得数据列表
	 */
	Page<DataItem> getDataItems(DataItemSearchParameter dataSearchParameter);

    /**
     * Returns only the number of matching items, without building a page.
     */
    Integer getDataCountBySearchParameter(DataItemSearchParameter searchParameter);

    /**
     * Same search as getDataCountBySearchParameter, but returns several counts keyed by Integer.
     */
    Map<Integer, Integer> getDataCountMapBySearchParameter(DataItemSearchParameter searchParameter);
	
	/**
	 * 检查连接
	 */
	void checkConnection(DatabaseInfo databaseInfo);

	/**
	 * Takes the acting user, unlike deleteDataItems in the base interface, which takes only ids.
	 */
	boolean deleteDataItem(List<Integer> dataIds, User user);
	
	/**
	 * 根据dataId获取对应的storageId
	 * @param dataId dataId
	 * @return storageId或null
	 */
	String getStorageIdByDataItemId(String dataId);
	
	/**
	 * 根据dataId增加数据对应的数据大小
	 * @param dataId 数据ID
	 * @param appendSize 增加的数据大小
	 * @return 成功与否
	 */
	boolean increamentDataSize(Integer dataId, long appendSize);
	
	/**
	 * 设置数据文件大小
	 * @param dataId  数据ID
	 * @param dataSize 数据大小
	 * @return 成功与否
	 */
	boolean setDataSize(Integer dataId, long dataSize);
	
	/**
	 * 修改数据服务状态
	 */
	@Deprecated
	boolean updateServiceStatus(Integer dataId, DataItem.ServiceStatus serviceStatus);

	/**
	 * Counterpart of updateDataItemIgnorePermission that receives the acting user.
	 */
	boolean updateDataItem(DataItem dataItem, User user);


	/**
     * 功能描述 更新dataItem，忽略掉了一些权限判断
     *
     * @param dataItem 需要更新执行更新的dataItem对象
     * @return boolean 成功时返回true,失败时返回false
     */
	@Override
	boolean updateDataItemIgnorePermission(DataItem dataItem);

	/**
	 * Changes only the coordinate type of one data item.
	 */
	boolean updateDataCoordType(Integer dataId, DataItem.DataCoordType dataCoordType);

	/**
	 * The result is a long, wide enough for totals past Integer.MAX_VALUE.
	 */
	long getUserCurrentCapacity(String userName);

	String getDataCreatorName(Integer dataId);

    /**
     * 判断该用户是否是该所有数据项目的作者。
     */
	boolean isAuthorByDataItemId(User user, List<Integer> dataId);

	/**
	 * Share settings of one data item, as IportalDataAuthorizeEntity entries.
	 */
	List<IportalDataAuthorizeEntity> getShareSetting(Integer dataId);

    /**
     * 获取数据的权限组。
     */
	List<IportalDataAuthorizeEntity> getDataPermissionGroup(Integer dataId);
	
	/**
	 * Checks a single permission type for one user on one data item.
	 */
	boolean hasDataPermissionByUser(Integer dataId, User user, IportalDataAuthorizeEntity.DataPermissionType permissionType);

	/**
	 * Redeclared from DataItemComponentBase; both interfaces resolve to one implementation.
	 */
	@Override
	DataItem getDataItemByDataId(Integer dataId);

	/**
	 * Reverse lookup from a service id to the data item behind it.
	 */
	DataItem getDataItemByServiceId(String serviceId);

	boolean isServiceIdAvailable(String serviceId);

	/**
	 * Both builders derive an id from the data name and the service type; the next one also adds
	 * random text.
	 */
	String createUniqueServiceId(String nameData, DataServiceType dataServiceType);

	String createUniqueServiceIdWithRandomText(String nameData, DataServiceType dataServiceType);

	DatabaseInfo getDatabaseInfo(Integer dataId, boolean visible);

	boolean addService(DataServiceInfo restConfig);

	/**
	 * Changes service status by service id, not by data id.
	 */
	boolean updateServiceStatusByServiceID(String resourceID, DataItem.ServiceStatus status);

	boolean deleteServiceByServiceID(String serviceID);

	List<String> getServiceIDsBydataId(Integer dataId);

	List<DataServiceInfo> getDataServiceInfosByDataId(Integer dataId);

	DataServiceInfo getDataServiceInfoByServiceId(String resourceId);

	boolean updateDataServiceAccessCountByServiceID(String serviceId, long dataServiceAccessCount);

	/**
	 * Redeclared from DataItemComponentBase with the same signature.
	 */
	@Override
	boolean updateStatus(Integer dataId, StoredItemInfo.Status status);

	boolean addMD5(Integer dataId, String md5);

	List<DataServiceInfo> getDataServiceInfosByServiceNode(String serviceNodeName);

	/**
	 * 判断用户的数据空间是否足够该数据
	 * @param userName 用户名
	 * @param usedCapacity 已经使用了的容量大小
	 * @param capacity 保存文件的大小
	 * @return true 不够 false 够
	 */
	boolean isDataCapacityEnough(String userName, long usedCapacity, long capacity);

	/**
	 * 用户数据容量信息
	 * @param userName 用户名
	 * @return 用户信息
	 */
	DataCapacityInfo getUserDataCapacity(String userName);

    /**
     * 获取可以管理的数据项资源，比如管理员可以管理自己的资源和自己部门下的用户资源
     * @param searchParameter 数据查找条件
     * @return 返回可以管理的数据列表
     */
	Page<DataItem> getCanManagedDataItems(DataItemSearchParameter searchParameter);

    /**
     * 判断是否所有的数据都由所给用户创建
     * @param dataIds 数据ID列表
     * @param userNames 用户名列表
     */
	boolean areDataItemsCreatedByThoseUsers(List<Integer> dataIds, List<String> userNames);

    /**
     * 判断是否可以对所给的数据项进行修改删除操作
     * @param dataId 数据ID
     * @param user 用户
     * @return 为true 拥有相应的权限，反之则false
     */
	boolean isPermitManageByUser(Integer dataId, User user);

	/**
     * 保存数据审核记录，若已经存在则进行更新操作
     * @param checkInfo 数据审核记录
     * @return true 添加或更新成功
     */
	boolean insertDataItemCheckInfoOnDuplicateUpdate(DataItemCheckInfo checkInfo);

    /**
     * 删除相对应的数据审核记录
     * @param dataName 数据名称
     * @param dataType 数据类型
     * @return true 删除成功 false删除失败
     */
	boolean deleteDataCheckInfoWhenNoDataExisted(String dataName, DataItem.DataItemType dataType);

    /**
     * 获取对应的数据审核记录
     * @param dataName 数据名称
     * @param dataType 数据类型
     * @return 对应的数据审核记录
     */
	DataItemCheckInfo getDataItemCheckInfo(String dataName, DataItem.DataItemType dataType);

    /**
     * 保存服务审核记录，若已经存在则进行更新操作
     * @param checkInfo 数据服务审核记录
     * @return true 添加或更新成功
     */
	boolean insertDataItemServiceCheckInfoOnDuplicateUpdate(DataItemServiceCheckInfo checkInfo);

    /**
     * 获取数据审核中对应的服务审核记录
     * @param dataName 数据名称
     * @param dataType 数据类型
     * @return 对应的服务审核记录
     */
	List<DataItemServiceCheckInfo> getDataItemServiceCheckInfosByDataItem(String dataName, DataItem.DataItemType dataType);

	/**
	 * 更新用户数据容量信息
	 * @param parameter 用户数据容量参数
	 * @return 操作是否成功
	 */
	boolean updateMaxDataCapacity(UserDataCapacityParameter parameter);

	/**
	 * 更新文件关联的ID
	 *
	 * @param dataId    数据ID
	 * @param storageId 存储ID
	 * @return true 更新成功 false 更新失败
	 */
	boolean updateStorageId(Integer dataId, String storageId);

	/**
	 * 添加文件下载记录
	 * @param record 下载信息
	 */
	boolean addDownloadRecord(DataDownloadRecord record);

	/**
     * 获取文件的内容
     *
     * @param request         请求
     * @param response        返回信息
     * @param dataItem        数据项
     * @param searchParameter 查询参数
     */
	DataContentInfo getDataContent(HttpServletRequest request, HttpServletResponse response, DataItem dataItem, DataContentSearchParameter searchParameter);

    /**
     * 根据数据的主文件名称查询同名文件
     * 例如：myfile.hdr,myfile.img,myfile.json都将返回
     * @param fileName 文件名称
     * @param dataType 需要检查的类型
     * @param userName 用户名称
     * @return 关联的数据项
     */
	List<DataItem> selectSameFileNameByBaseName(String fileName, DataItem.DataItemType dataType, String userName);

	/**
	 * 根据数据名称普通的检查，一般是名称要完全符合才会返回
	 * @param fileName 文件名称
	 * @param dataType 需要检查的类型
	 * @param userName 用户名称
	 * @return 关联的数据项
	 */
	@Override
	List<DataItem> selectSameFileNameByFullName(String fileName, DataItem.DataItemType dataType, String userName);

	/**
	 * 更新数据项属性
	 *
	 * @param dataItemAttributes 属性信息
	 * @param user               用户
	 * @param dataType           数据类型
	 * @return 结果
	 */
	boolean updateDataItemAttributes(DataItemAttributes dataItemAttributes, User user, DataItem.DataItemType dataType);

	/**
	 * 根据服务ID更新服务是否可编辑
	 *
	 * @param serviceID 服务Id
	 * @param editable 是否可编辑
	 */
	boolean updateServiceEditableByServiceId(String serviceID, boolean editable);
	
	/**
	 * 更新数据对应的服务ID和状态
	 * @param dataId 数据ID
	 * @param oldServiceId 原有服务ID
	 * @param newServiceId 更新后的服务ID
	 * @param serviceStatus 服务的状态
	 * @return true 更新成功 false 更新失败
	 */
	boolean updateServiceIdAndStatus(Integer dataId, String oldServiceId, String newServiceId,
									 DataItem.ServiceStatus serviceStatus);
	
	/**
	 * 根据服务类型和dataId获取发布的服务信息
	 * 
	 * @param serviceTypeStr 
	 * 			服务类型
	 * @param dataId 
	 * 			数据Id
	 * @return 返回指定数据的发布成功的服务信息
	 */
	DataServiceInfo getDataItemServiceByServiceTypeAndDataId(String serviceTypeStr,String dataId);

	String getRelationshipStorageId(Integer dataId);

	/**
	 * 发布验证
	 *
	 * @param publishValidateParameter 发布验证参数
	 * @return 返回发布验证结果
	 */
	Map<String, Object> publishValidate(PublishValidateParameter publishValidateParameter);

	/**
	 * 检查多个数据是否被导入到RSS
	 *
	 * @param request 用户请求
	 * @param dataIds 数据ID数组
	 * @return 返回多个数据是否被导入到RSS的状态，若数据已导入到RSS，则返回true，否则返回false。示例，[true,false]
	 */
	Boolean[] checkDataImportedToRSS(HttpServletRequest request, Integer[] dataIds);

	/**
	 * Batch form: a single call for a list of data ids.
	 */
	List<DataItem> getDataItemsAllInfo(List<Integer> dataId);

    boolean updateLastPushedNodeId(Integer dataId, String nodeId);

    /**
     * Looks items up by a batch of MD5 strings.
     */
    List<DataItem> getDataItemsByMD5s(String[] md5List);

	/***
	 * 初始化结构化存储所使用的数据库
	 */
	void initDataMetaInfoDB();

    /**
     * Reads table names through the given connection string, one page per call.
     */
    Page<String> getDBTableNames(String connectionStr, TableNameSearchParameter searchParameter);

    /**
     * Variant of initDataMetaInfoDB that does not make the caller wait.
     */
    void initDataMetaInfoDBAsync();

    /**
     * Connection details registered for one data item.
     */
    RegisterDBConnectionInfo getDBConnectionInfo(Integer dataId);

    /**
     * 删除结构化数据数据库指定的用户
     * @param userName 用户名称
     * @return true 成功删除, false 删除失败
     */
    boolean deleteStructuredDataDBUser(String userName);
}
