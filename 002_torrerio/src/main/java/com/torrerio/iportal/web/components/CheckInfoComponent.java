package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.RegisteredUserCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

/**
 * CheckInfoComponent 类
 */
public interface CheckInfoComponent
{
	/**
	 * 添加一条审核信息 <br/>
	 * 此方法为注册用户使用，注册后添一条审核信息 <br/>
	 * @param userInfo 用户信息
	 * @param checkInfo 审核信息 会添加到该数据中
     * @return 是否添加成功
	 * @see IportalUser#registerTime 注册时间
	 * @see RegisteredUserCheckInfo#checkId 审核ID
	 *
	 */
	boolean addUserCheckInfo(IportalUser userInfo, RegisteredUserCheckInfo checkInfo);

	/**
     * 添加一条审核信息 <br/>
     * 此方法为资源创建者使用，创建资源后添一条审核信息 <br/>
     * @param checkInfo 审核信息 会添加到该数据中
     * @return 是否添加成功
     * @see ResourceCheckInfo#creator 创建者
     * @see ResourceCheckInfo#resourceType 资源类型
     * @see ResourceCheckInfo#uniqueResourceId 唯一资源ID
     * @see ResourceCheckInfo#checkId 审核ID
     */
	boolean addResourceCheckInfo(ResourceCheckInfo checkInfo);

	/**
	 * 获取所有审核信息
	 * @param searchParameter 查询条件
	 * @return 返回所有审核信息
	 */
	Page<RegisteredUserCheckInfo> getUserCheckInfos(CheckInfoSearchParameter searchParameter);

	/**
     * 获取所有资源审核信息
     * @param searchParameter 查询条件
     * @return 返回所有审核信息
     */
    Page<ResourceCheckInfo> getResourceCheckInfos(CheckInfoSearchParameter searchParameter);
	
	/**
	 * 删除用户审核信息
	 * @param checkIds 审核ID数组
	 * @return 是否删除成功
	 */
	boolean deleteUserCheckInfosByCheckIds(List<Integer> checkIds);

	/**
     * 删除审核信息
     * @param checkIds 审核ID数组
     * @return 是否删除成功
     */
	boolean deleteResourceCheckInfos(List<Integer> checkIds);
	
	/**
	 * 通过ID获取审核信息
	 * @param checkId 审核ID
	 * @return 审核信息
	 */
	RegisteredUserCheckInfo getUserCheckInfoById(Integer checkId);

	/**
     * 通过ID获取审核信息
     * @param checkId 审核ID
     * @return 审核信息
     */
    ResourceCheckInfo getResourceCheckInfoById(Integer checkId);

	/**
     * 更新用户审核信息
     * @param checkIds 审核ID列表
     * @param newCheckInfo 审核信息
     * @return 是否更新成功
     */
	boolean updateUserCheckInfos(List<Integer> checkIds, RegisteredUserCheckInfo newCheckInfo);

	/**
	 * 批量更新待审核资源信息
	 * @param checkIds 审核ID列表
	 * @param resourceInfo 待更新审核信息
	 * @return true 更新成功 其余为false
	 */
	boolean updateResourceCheckInfos(List<Integer> checkIds, ResourceCheckInfo resourceInfo);

	/**
     * 更新对应的数据状态和审核信息资源
     * @param resourceType  资源类型
     * @param resourceIds 资源ID列表
     * @param checkInfo   审核信息
     * @return true 更新成功 false 更新失败
     */
    boolean updateResourceCheckStatus(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, CheckInfo checkInfo);
    
    /**
     * 所给的部门中是否有未审核用户
     * @param departmentIds 部门ID列表
     * @param checkIds 审核ID列表
     */
    boolean areUncheckedUsersInThoseDepartments(List<Integer> departmentIds, List<Integer> checkIds);
    
    /**
     * 更新未审核资源对象信息（名字，描述）
     * @param resourceCheckInfo 资源对象信息
     * @return 返回操作是否成功
     */
    boolean updateUnCheckedResourceObjectInfo(ResourceCheckInfo resourceCheckInfo);
}
