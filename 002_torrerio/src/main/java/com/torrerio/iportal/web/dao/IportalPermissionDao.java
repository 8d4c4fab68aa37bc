/*
 * Declares access to resource sharing permissions. It stores, deletes and checks grants to users,
 * groups and departments. It finds the groups an operator may share to, and it maps from a share
 * scope back to resource ids. Most per-resource methods for maps, services, scenes, apps, data and
 * service root URLs are deprecated. The generic insertPermissions, deletePermissions,
 * hasPermission and selectPermissionsTo methods take a ResourceEntity.ResourceType instead.
 * Permission kinds appear in three forms: IportalAuthorizeEntity.PermissionType,
 * DataPermissionType for data items, and a plain String in the generic check.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.services.security.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IportalPermissionDao {

    /**
     * Like the other deprecated methods here, this puts the resource kind in the method name,
     * while the generic methods take a ResourceEntity.ResourceType argument.
     */
    @Deprecated
    boolean insertMapPermissions(Integer id, List<IportalAuthorizeEntity> portalAuthorizeEntities);

    @Deprecated
    boolean deleteMapPermission(List<Integer> id);

    @Deprecated
    List<IportalAuthorizeEntity> selectMapPermission(Integer mapId);

    /**
     * Deprecated check that takes the PermissionType enum. hasPermission is the generic form and
     * takes the permission type as a String.
     */
    @Deprecated
    boolean hasMapPermission(Integer mapId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    @Deprecated
    boolean insertServicePermissions(Integer serviceId, List<IportalAuthorizeEntity> portalAuthorizeEntities);

    @Deprecated
    boolean deleteServicePermission(List<Integer> serviceId);

    @Deprecated
    boolean deleteServicePermissionByUser(Integer serviceId, String username, IportalAuthorizeEntity.PermissionType permissionType);

    /**
     * Removes one grant named by resource, identity and identity type, with both identity fields
     * passed as strings. The deprecated deleteServicePermissionByUser instead fixes the identity
     * to a username and adds a permission type.
     */
    boolean deletePermission(ResourceEntity.ResourceType resourceType, Integer resourceId, String identity, String identityType);

    @Deprecated
    List<IportalAuthorizeEntity> selectServicePermission(Integer serviceId);

    /**
     * 如果用户user拥有服务serviceId的permissionType权限，则返回true，否则返回false
     *
     * @param serviceId      服务id
     * @param user           待验证的用户
     * @param permissionType 待验证的权限类型
     * @return 拥有权限则返回true, 否则false
     */
    @Deprecated
    boolean hasServicePermission(Integer serviceId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    @Deprecated
    boolean hasScenePermission(Integer sceneId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    /**
     * Not deprecated, unlike deleteServiceRootUrlPermission, though both take a list of service
     * root URL ids.
     */
    boolean deletePermissionByServiceRootUrlIds(List<Integer> id);


    /**
     * 获取当前用户可共享的用户组
     * 1.返回管理员所在的用户组及子用户组
     * 2.返回当前用户有写权限的用户组
     */
    List<GroupBasicInfo> selectSharableGroupByCurrentUser(User operator);

    /**
     * 获取当前用户可共享的用户组
     * 1.返回管理员所在的用户组及子用户组
     * 2.返回当前用户有写权限的用户组
     * @param resId 资源id
     */
    List<GroupBasicInfo> selectSharableGroupByMapId(Integer resId, User operator);

    /**
     * Deprecated. selectAuthorizedGroupIds takes a resource id and user for any ResourceType and
     * also returns a list of group ids.
     */
    @Deprecated
    List<Integer> selectMapPermissionGroupIds(Integer mapId, User user);

    @Deprecated
    List<IportalAuthorizeEntity> selectMapPermissionToGroup(Integer mapId);

    /**
     * Service counterpart of selectSharableGroupByMapId, taking the same resource id and operator.
     */
    List<GroupBasicInfo> selectSharableGroupByServiceId(Integer resId, User operator);

    /**
     * Deprecated service counterpart of selectMapPermissionGroupIds.
     */
    @Deprecated
    List<Integer> selectServicePermissionGroupIds(Integer servceId, User user);

    @Deprecated
    List<IportalAuthorizeEntity> selectServicePermissionToGroup(Integer serviceId);

    /**
     * Takes the resource type and id together with the user, so one method covers every resource
     * kind.
     */
    boolean hasWritePermissionToGroup(ResourceEntity.ResourceType resourceType, Integer resourceId, User user);

    /**
     * Data grants use IportalDataAuthorizeEntity and its DataPermissionType, not the shared
     * PermissionType.
     */
    @Deprecated
    boolean insertDataPermissions(Integer dataId, List<IportalDataAuthorizeEntity> entities);

    @Deprecated
    boolean hasDataPermissionByUser(Integer dataId, User user, IportalDataAuthorizeEntity.DataPermissionType dataPermissionType);

    @Deprecated
    boolean deleteDataPermission(List<Integer> ids);

    @Deprecated
    List<IportalDataAuthorizeEntity> selectDataPermission(Integer dataId);

    /**
     * Unlike the map, scene and app group lookups, this data group lookup is not deprecated, and
     * it returns data-specific entities.
     */
    List<IportalDataAuthorizeEntity> selectDataPermissionToGroup(Integer dataId);

    @Deprecated
    boolean insertScenePermissions(Integer id, List<IportalAuthorizeEntity> portalSceneEntities);

    @Deprecated
    boolean deleteScenePermissions(List<Integer> id);

    @Deprecated
    List<IportalAuthorizeEntity> selectScenePermission(Integer sceneId);

    @Deprecated
    List<IportalAuthorizeEntity> selectScenePermissionToGroup(Integer dataId);

    List<Integer> selectIdListByDataId();

    @Deprecated
    boolean insertAppPermissions(Integer appId, List<IportalAuthorizeEntity> portalAuthorizeEntities);

    @Deprecated
    boolean deleteAppPermission(List<Integer> appId);

    @Deprecated
    boolean hasAppPermission(Integer appId, User user, IportalAuthorizeEntity.PermissionType permissionType);

    @Deprecated
    List<IportalAuthorizeEntity> selectAppPermission(Integer appId);

    @Deprecated
    List<IportalAuthorizeEntity> selectAppPermissionToGroup(Integer appId);

    @Deprecated
    boolean insertServiceRootUrlPermissions(Integer serviceRootUrlId, List<IportalAuthorizeEntity> portalAuthorizeEntities);

    @Deprecated
    boolean deleteServiceRootUrlPermission(List<Integer> serviceRootUrlId);

    @Deprecated
    List<IportalAuthorizeEntity> selectServiceRootUrlPermission(Integer serviceRootUrlId);

    @Deprecated
    List<IportalAuthorizeEntity> selectServiceRootUrlPermissionToGroup(Integer serviceRootUrlId);

    List<IportalAuthorizeEntity> selectPermissionsToDepartment(ResourceEntity.ResourceType type, Integer resId);

    List<IportalDataAuthorizeEntity> selectDataPermissionToDepartment(Integer resourceId);

    /**
     * Accepts a list of any IportalAuthorizeEntityBase subtype, so one generic insert serves the
     * different entity kinds.
     */
    boolean insertPermissions(ResourceEntity.ResourceType type, Integer resId, List<? extends IportalAuthorizeEntityBase> entities);

    boolean deletePermissions(ResourceEntity.ResourceType type, List<Integer> resId);

    /**
     * The permission type is a plain String, not one of the enums used by the deprecated checks,
     * so the value must match what the stored grants use.
     */
    boolean hasPermission(ResourceEntity.ResourceType resourceType, Integer resId, User user, String permissionType);

    /**
     * Returns base entities, while selectPermissionsToGroup returns IportalAuthorizeEntity, so
     * user grants and group grants come back as different types.
     */
    List<IportalAuthorizeEntityBase> selectPermissionsToUser(ResourceEntity.ResourceType type, Integer resId);

    /**
     * 获取该用户有权限的用户组
     *
     * @param resourceType 资源类型
     * @param resId        资源id
     * @param user         用户
     */
    List<Integer> selectAuthorizedGroupIds(ResourceEntity.ResourceType resourceType, Integer resId, User user);

    List<IportalAuthorizeEntity> selectPermissionsToGroup(ResourceEntity.ResourceType type, Integer resId);

    /**
     * 查询某资源，某共享类型的所有共享对象
     * @param resType 资源类型
     * @param scopeType 资源的共享类型
     * @param scopeValues 若共享类型为User，则本参数为用户名列表；若共享类型为Group，则本参数为组名列表；共享类型为Department本参数为组id列表
     * @return 符合条件的资源id集合
     */
    List<Integer> selectResIdsByResAndScopeType(ResourceEntity.ResourceType resType, IportalAuthorizeEntityBase.EntityType scopeType, List<? extends Serializable> scopeValues);

    /**
     * 查询某共享类型，且跟资源id相同的所有server id列表
     * @param scopeType 资源的共享类型
     * @param mapId 地图资源的id
     * @return 资源id
     */
    List<Integer> selectServiceIdsByShareScopeAndUsers(IportalAuthorizeEntityBase.EntityType scopeType, Integer mapId, List<String> userNameList);

    /**
     * 根据资源类型，共享类型，查询出全部共享到某用户组，或者当前组的用户组或用户的资源id
     * @param resType 资源类型
     * @param scopeType 共享的类型
     * @param currentGroupId 当前部门或组id
     * @param userNameList 用户名列表
     * @return 资源id列表
     */
    List<Integer> selectResIdsSharedToGroupOrDept(ResourceEntity.ResourceType resType, IportalAuthorizeEntityBase.EntityType scopeType, Integer currentGroupId, List<String> userNameList);

    /**
     * 删除某共享范围下用户的权限
     * @param resId 组id
     * @param userNameList 用户列表
     * @param resType 资源类型
     * @return 是否删除成功
     */
    boolean deleteDeptResourcesByUsers(Integer resId, List<String> userNameList, ResourceEntity.ResourceType resType);

    /**
     * 清空用户权限信息。
     */
    void clearUserPermissionCache(Collection<String> usernames);

    /**
     * 根据用户名或id，资源id（list集合）,查询出这些资源对应的资源所拥有的最高权限。
     * @param resourceType 资源类型
     * @param identity 用户名或者id
     * @param resIds 资源id列表
     * @return 资源id与资源拥有最高权限的key-value对象。如果没有权限设置，默认返回读权限
     */
    Map<Integer,String> getHighestPermissionsWithoutManagerRole(ResourceEntity.ResourceType resourceType, String identity, Set<Integer> resIds);


    /**
     * 根据资源类型和资源id，查询出该资源所有的权限。权限没有简化
     * @param resourceType 资源类型
     * @param resId 资源id
     * @return 资源所有的权限。如果没有权限设置，默认返回空的权限列表。
     */
    List<IportalAuthorizeEntityBase> selectResourceAllPermissions(ResourceEntity.ResourceType resourceType, Integer resId);

    /**
     * Looks up the IportalUser.UserType for a name passed as owner, alongside the permission
     * checks that take a full User.
     */
    IportalUser.UserType getUserType(String owner);
}
