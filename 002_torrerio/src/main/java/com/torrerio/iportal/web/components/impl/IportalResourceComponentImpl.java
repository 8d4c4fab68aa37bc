/*
 * Decides who may read, manage or share portal resources of several types and rewrites their share
 * settings, using the DAOs for ownership and permission rows and the current Shiro subject for
 * admin privileges. Read-side checks combine rows from the permission DAO with the admin privilege
 * found by getManagerPermission, which is limited to resources whose owner the caller can manage
 * when the department feature is on. updateShareSettings works one resource at a time: it checks
 * share rights, diffs old against new permission rows, replaces the rows, then updates apply
 * records, user messages, proxy-cache and spatial permissions, linked builder apps and the search
 * index. Shiro permission strings come from three switches over ResourceType, so a new type needs
 * an entry in each.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase.EntityType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo.ApplyStatus;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.SpatialPermissionDeleteParameter;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.ManagerPermissionDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.MultiTableDao;
import com.torrerio.iportal.web.dao.ResourceApplyInfoDao;
import com.torrerio.iportal.web.dao.SpatialPermissionDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under an explicit bean name so other components can look it up by that name; it keeps
 * no per-request state, only injected DAOs and components.
 */
@Service("iportalResourceComponent")
public class IportalResourceComponentImpl implements IportalResourceComponent {
	/**
	 * Static localized logger chain: the resource manager supplies both log message bundles and
	 * the texts for revoke and grant notifications.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(IportalResourceComponentImpl.class);

	/**
	 * The two levels an admin privilege maps to; READ is the weaker, and getHighestPermissions
	 * lets a per-user row win over a READ but not over a DELETE.
	 */
	private static final String READ_PERMISSION = "READ";
	private static final String DELETE_PERMISSION = "DELETE";
	@Autowired
    MultiTableDao multiTableDao;
	@Autowired
	IportalPermissionDao permissionDao;
	@Autowired
	private ManagerPermissionDao managerPermissionDao;
	@Autowired
	private DepartmentComponent departmentComponent;
	@Autowired
	private ProxyCacheComponentWrapper proxyCacheComponentWrapper;
	@Autowired
	ResourceApplyInfoDao applyInfoDao;
	@Autowired
	private MessageDao messageDao;
	@Autowired
	private IportalAppDao appDao;
	@Autowired
	private SpatialPermissionDao spatialPermissionDao;
	@Autowired
	private CommonDao commonDao;

	/**
	 * Delegates the check for a whole id list to the DAO in one call, while isResourcesExist below
	 * resolves the table name first and checks a single id.
	 */
	@Override
	public boolean areResourcesExist(ResourceType resourceType, List<Integer> resourceIds) {
		return multiTableDao.selectResourcesAreExist(resourceType, resourceIds);
	}

	@Override
	public boolean isResourcesExist(ResourceType resourceType, Integer resourceId) {
		String tableName = DaoTool.getTableNameByResourceType(resourceType);
		return commonDao.isResourceExist(tableName, resourceId);
	}

	@Override
	public String getUserNameByResourceId(ResourceType resourceType, Integer resourceId) {
		return commonDao.selectUserNameByResourceId(resourceType, resourceId);
	}

	/**
	 * Returns true as soon as any one of the ids grants the named permission, so the result means
	 * "at least one", not "all"; blank inputs or an empty id list give false before any query.
	 */
	@Override
	public boolean hasPermission(ResourceType resourceType, List<Integer> resourceIds, User user, String permissionTypeStr) {
		if(resourceType == null || CollectionUtils.isEmpty(resourceIds) || StringUtils.isBlank(permissionTypeStr)) {
			return false;
		}
		// An anonymous caller is checked as a user named GUEST, so guest permission rows still
		// apply instead of the DAO getting null.
		if(user == null) {
			user = new User();
			user.name = "GUEST";
		}

		for (Integer resourceId : resourceIds) {
			boolean hasRoles = permissionDao.hasPermission(resourceType, resourceId, user, permissionTypeStr);
			if (hasRoles) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the result from two sources: the DAO's per-user rows (without manager roles) and the
	 * admin privilege from getManagerPermission, merged per id.
	 */
	@Override
	public Map<Integer, String> getHighestPermissions(ResourceType resourceType, User user, Set<Integer> resourceIds) {
		// A null user queries with an empty user name; getManagerPermission then returns null for
		// every id, so only the DAO rows are returned.
		String userName = user == null ? "" : user.name;
		Map<Integer, String> highestPermissions = permissionDao.getHighestPermissionsWithoutManagerRole(resourceType, userName, resourceIds);
		// Example: DAO gives {7: "READ"} and the admin privilege for 7 is DELETE, so 7 becomes
		// DELETE; if the admin privilege is READ, the existing entry stays, and an id with no row
		// gets READ.
		for(Integer resourceId: resourceIds) {
			String managerPermission = getManagerPermission(resourceType, resourceId, user);
			if(managerPermission != null && commonDao.isResourceExist(DaoTool.getTableNameByResourceType(resourceType),resourceId)) {
				// 只对资源存在时才能设置权限（避免用户权限表脏数据的影响）
				if (managerPermission.equals(READ_PERMISSION)) {
					highestPermissions.putIfAbsent(resourceId, managerPermission); // 只有未设置时才能 put，避免非管理员被拿到高权限的 permission
				} else {
					highestPermissions.put(resourceId, DELETE_PERMISSION); // 都可以 put
				}
			}
		}
		return highestPermissions;
	}

	/**
	 * Works out the level an admin-type role gives over one resource: full admins always get
	 * DELETE; others get DELETE or READ from the Shiro privilege for the type, then lose it if the
	 * owner is outside the users they may manage.
	 */
	@Override
	public String getManagerPermission(ResourceType resourceType, Integer id, User user) {
		// Users without roles never get an admin-level permission; full admins return before the
		// owner lookup, so they get DELETE even for an id with no owner.
		if(resourceType == null || user == null || ArrayUtils.isEmpty(user.roles)) {
			return null;
		}
		if(user.isRole("ADMIN")) {
			return DELETE_PERMISSION;
		}
		// A missing owner means the resource row was not found, so no admin permission is granted.
		String ownerName = multiTableDao.selectResourceOwner(resourceType, id);
		if(ownerName == null) {
			return null;
		}

		String highestPermission = null;
		// The Shiro subject is taken from the current thread, so this must run on a request thread
		// where the security context is bound.
		Subject subject = ThreadContext.getSubject();
		switch (resourceType) {
			case APP:
			case BUILDER_APP:
				highestPermission = subject.isPermitted("portal:admin:addUpdateDeleteApps") ? DELETE_PERMISSION :
					(subject.isPermitted("portal:admin:viewApps") ? READ_PERMISSION : null);
				break;
			case DATA:
				highestPermission = subject.isPermitted("portal:admin:updateDeleteData") ? DELETE_PERMISSION :
					(subject.isPermitted("portal:admin:viewData") ? READ_PERMISSION : null);
				break;
			case INSIGHTS_WORKSPACE:
				highestPermission = subject.isPermitted("portal:admin:updateDeleteInsights") ? DELETE_PERMISSION :
					(subject.isPermitted("portal:admin:viewInsights") ? READ_PERMISSION : null);
				break;
			case MAP:
				highestPermission = subject.isPermitted("portal:admin:updateDeleteMaps") ? DELETE_PERMISSION :
					(subject.isPermitted("portal:admin:viewMaps") ? READ_PERMISSION : null);
				break;
			case MAP_DASHBOARD:
				highestPermission = subject.isPermitted("portal:admin:updateDeleteDashboards") ? DELETE_PERMISSION :
					(subject.isPermitted("portal:admin:viewDashboards") ? READ_PERMISSION : null);
				break;
			case SCENE:
				highestPermission = subject.isPermitted("portal:admin:updateDeleteScenes") ? DELETE_PERMISSION :
					(subject.isPermitted("portal:admin:viewScenes") ? READ_PERMISSION : null);
				break;
			case SERVICE:
				highestPermission = subject.isPermitted("portal:admin:updateDeleteServices") ? DELETE_PERMISSION :
					(subject.isPermitted("portal:admin:viewServices") ? READ_PERMISSION : null);
				break;
			case GPA_MODEL:
				highestPermission = subject.isPermitted("portal:admin:updateDeleteGPAModels") ? DELETE_PERMISSION :
						(subject.isPermitted("portal:admin:viewGPAModels") ? READ_PERMISSION : null);
				break;
			case DESIGN_3D:
				highestPermission = subject.isPermitted("portal:admin:updateDeleteDesign3Ds") ? DELETE_PERMISSION :
						(subject.isPermitted("portal:admin:viewDesign3Ds") ? READ_PERMISSION : null);
				break;
			// Types with no case here, such as NOTEBOOK, leave the result null, so no admin
			// privilege applies to them in this method.
			default:
				break;
		}
		if(highestPermission == null) {
			return null;
		}

		// 开启部门（或未取到部门设置）时，只能管理可管理用户创建的资源
		IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
		// The owner check is skipped only when the setting is present and departments are
		// explicitly disabled; a missing setting is treated like an enabled one.
		if (iportalSetting == null || iportalSetting.departmentSetting == null || iportalSetting.departmentSetting.enable){
			List<String> canManagedUserNames = IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name);
			if (!canManagedUserNames.contains(ownerName)) {
				highestPermission = null;
			}
		}
		return highestPermission;
	}

	/**
	 * Runs in one transaction, so the HttpException thrown for an unauthorized resource should
	 * roll back rows already rewritten for earlier ids in the list.
	 */
	@Transactional
	@Override
	public boolean updateShareSettings(ResourceType resourceType, List<Integer> resourceIds,
									   List<? extends IportalAuthorizeEntityBase> permissions, User user) {
		if(resourceType == null || CollectionUtils.isEmpty(resourceIds) || user == null) {
			return false;
		}

		// The same requested permission list is applied to every id, but default entries are added
		// per resource from that resource's owner.
		for (Integer resourceId : resourceIds) {
			String ownerName = multiTableDao.selectResourceOwner(resourceType, resourceId);
			// Passes if the subject has the share privilege for the type or the caller owns the
			// resource; owner names are compared case-sensitively here.
			if (!hasShareAdminPermission(resourceType) && !user.name.equals(ownerName)) {
				String resourceTypeName = resourceType.name();
				logger.warn("current user {} has no permission to update {} resource's(resourceId is {}) sharesetting.",
						user.name, resourceTypeName, resourceId);
				throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "no permission");
			}

			// 发送消息前获取添加后的用户集合
			List<Integer> resourceIdList = new ArrayList<>();
			resourceIdList.add(resourceId);
			// Adds the default entries (built from the owner name) to the requested list; the
			// diffs below run against this full list, not the raw input.
			List<? extends IportalAuthorizeEntityBase> newPermissions = IportalPermissionUtils.addDefaultPermission(resourceType, permissions, ownerName);
			// Old rows must be read before deletePermissions runs, or nothing would be left to
			// diff against.
			List<? extends IportalAuthorizeEntityBase> oldPermissions = permissionDao.selectPermissionsToUser(resourceType, resourceId);
			// Collects user names whose rows vanish, plus users who held SEARCH and still get
			// SEARCH (see collectNamesToNotify); these get the REFUSE status below.
			List<String> deletedUsers = collectNamesToNotify(oldPermissions, newPermissions, EntityType.USER, resourceType);
			// Only user rows count as new grants; the owner is excluded, so owners are not
			// notified about their own resources.
			List<String> addedUsers = collectNewUserNames(oldPermissions, newPermissions, ownerName);
			List<String> deletedGroups = new ArrayList<>();
			List<String> deletedDepartments = new ArrayList<>();
			// Group and department diffs are only needed for services, because only services have
			// spatial permissions to clean up; other types keep these lists empty.
			if (resourceType.equals(ResourceType.SERVICE)) {
				oldPermissions = permissionDao.selectPermissionsToGroup(resourceType, resourceId);
				deletedGroups = collectNamesToNotify(oldPermissions, newPermissions, EntityType.IPORTALGROUP, resourceType);

				oldPermissions = permissionDao.selectPermissionsToDepartment(resourceType, resourceId);
				deletedDepartments = collectNamesToNotify(oldPermissions, newPermissions, EntityType.DEPARTMENT, resourceType);
			}
			// Replaces rows by delete then insert, so permissions dropped from the list are
			// removed instead of merged with the old rows.
			permissionDao.deletePermissions(resourceType, resourceIdList);
			permissionDao.insertPermissions(resourceType, resourceId, newPermissions);

			// Removed users get their apply records set to REFUSE with the revoke text, new users
			// get PASS with the grant text; empty lists make each call a no-op.
			updateApplyStatusAndNotify(resourceType, resourceId, deletedUsers, user.name,
				ApplyStatus.REFUSE, resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_AUTHORIZATION_REVOKED));
			updateApplyStatusAndNotify(resourceType, resourceId, addedUsers, user.name,
				ApplyStatus.PASS, resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_AUTHORIZATION_GOTTEN));

			// For services the proxy-cache permissions of the resource are dropped so the next
			// access reloads the rows just written.
			if (resourceType.equals(ResourceType.SERVICE)) {
				proxyCacheComponentWrapper.deletePermissions(resourceId);
				// 删除代理中心缓存的同时，删除被移除的用户、组和部门在该服务上的空间权限
				deleteSpatialPermissions(resourceId, deletedUsers, deletedGroups, deletedDepartments);
			}
			// An APP row can point to a builder app, whose rows are kept equal to the app's.
			if (resourceType.equals(ResourceType.APP)) {
				updateBuilderAppPermissions(resourceId, newPermissions);
			}
			// 更新es索引中的权限信息
			ResourceESMessenger.getInstance().updatePermission(resourceType, resourceId, newPermissions);
		}
		return true;
	}

	/**
	 * Joins user, group and department rows into one list in that order; user rows are cast to
	 * IportalAuthorizeEntity, so they must be of that class.
	 */
	@Override
	public List<IportalAuthorizeEntity> getShareSetting(ResourceType resourceType, Integer resourceId) {
		List<IportalAuthorizeEntity> results = new ArrayList<>();

		results.addAll(permissionDao.selectPermissionsToUser(resourceType, resourceId).stream()
				.map(p -> (IportalAuthorizeEntity) p).collect(Collectors.toList()));
		results.addAll(permissionDao.selectPermissionsToGroup(resourceType, resourceId));
		results.addAll(permissionDao.selectPermissionsToDepartment(resourceType, resourceId));

		return results;
	}

	/**
	 * Maps a resource type to its Shiro share privilege; types without a case return false, so
	 * only owners may share them.
	 */
	private boolean hasShareAdminPermission(ResourceType type){
		boolean permitted = false;
		Subject subject = ThreadContext.getSubject();
		switch (type) {
			case APP:
				permitted = subject.isPermitted("portal:admin:shareApps");
				break;
			case DATA:
				permitted = subject.isPermitted("portal:admin:shareData");
				break;
			case INSIGHTS_WORKSPACE:
				permitted = subject.isPermitted("portal:admin:shareInsights");
				break;
			case MAP:
				permitted = subject.isPermitted("portal:admin:shareMaps");
				break;
			case MAP_DASHBOARD:
				permitted = subject.isPermitted("portal:admin:shareDashboards");
				break;
			case SCENE:
				permitted = subject.isPermitted("portal:admin:shareScenes");
				break;
			case SERVICE:
				permitted = subject.isPermitted("portal:admin:shareServices");
				break;
			case GPA_MODEL:
				permitted = subject.isPermitted("portal:admin:shareGPAModels");
				break;
			case DESIGN_3D:
				permitted = subject.isPermitted("portal:admin:shareDesign3Ds");
				break;
			case NOTEBOOK:
				permitted = subject.isPermitted("portal:admin:shareNotebooks");
				break;
			default:
				break;
		}
		return permitted;
	}

	/**
	 * True for full admins, or for users holding the view or manage privilege of the type whose
	 * owner passes the department check; false if the owner or the user's roles are missing.
	 */
	@Override
	public boolean isPermitManageByUser(ResourceType resourceType, Integer resourceId, User user) {
		String ownerName = multiTableDao.selectResourceOwner(resourceType, resourceId);
		if(ownerName != null && user != null && !ArrayUtils.isEmpty(user.roles)) {
			if(user.isRole("ADMIN")) {
				return true;
			}
			// isPermitted with an array returns one boolean per string, so holding either the view
			// or the manage privilege is enough; an unknown type gives an empty array and thus
			// false.
			if(ArrayUtils.contains(ThreadContext.getSubject().isPermitted(getViewAndManagePermissions(resourceType)), true)) {
                IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
                // Same department rule as getManagerPermission: only an explicitly disabled
                // setting skips the managed-users check.
                if (iportalSetting != null && iportalSetting.departmentSetting != null && !iportalSetting.departmentSetting.enable){
                    return true;
                }
                List<String> canManagedUserNames = IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name);
				if(canManagedUserNames.contains(ownerName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gives the view and manage privileges checked together by isPermitManageByUser; unlike
	 * getManagerPermission, this list includes NOTEBOOK.
	 */
	private String[] getViewAndManagePermissions(ResourceType type) {
		String[] permissions = new String[0];
		if(type == null) {
			return permissions;
		}
		switch (type) {
			case APP:
				permissions = new String[] { "portal:admin:viewApps", "portal:admin:addUpdateDeleteApps" };
				break;
			case DATA:
				permissions = new String[] { "portal:admin:viewData", "portal:admin:updateDeleteData" };
				break;
			case INSIGHTS_WORKSPACE:
				permissions = new String[] { "portal:admin:viewInsights", "portal:admin:updateDeleteInsights" };
				break;
			case MAP:
				permissions = new String[] { "portal:admin:viewMaps", "portal:admin:updateDeleteMaps" };
				break;
			case MAP_DASHBOARD:
				permissions = new String[] { "portal:admin:viewDashboards", "portal:admin:updateDeleteDashboards" };
				break;
			case SCENE:
				permissions = new String[] { "portal:admin:viewScenes", "portal:admin:updateDeleteScenes" };
				break;
			case SERVICE:
				permissions = new String[] { "portal:admin:viewServices", "portal:admin:updateDeleteServices" };
				break;
			case GPA_MODEL:
				permissions = new String[] { "portal:admin:viewGPAModels", "portal:admin:updateDeleteGPAModels" };
				break;
			case DESIGN_3D:
				permissions = new String[] { "portal:admin:viewDesign3Ds", "portal:admin:updateDeleteDesign3Ds" };
				break;
			case NOTEBOOK:
				permissions = new String[] { "portal:admin:viewNotebooks", "portal:admin:updateDeleteNotebooks" };
				break;
			default:
				break;
		}
		return permissions;
	}

	@Override
	public String getResourceOwnerUserName(ResourceType resourceType, Integer resourceId) {
		// Null arguments give an empty name rather than null, while a missing resource passes on
		// whatever the DAO returns.
		if(resourceType == null || resourceId == null) {
			return "";
		}
		return multiTableDao.selectResourceOwner(resourceType, resourceId);
	}

	/**
	 * Full admin is detected by an exact "ADMIN" entry in the roles array; otherwise the caller
	 * must match the owner name exactly.
	 */
	@Override
	public boolean isResourceOwnerOrHasAdminRole(ResourceType resourceType, Integer resourceId, User currentUser) {
		if(resourceType == null || resourceId == null || currentUser == null) {
			return false;
		} else {
			return ArrayUtils.contains(currentUser.roles, "ADMIN")
					|| currentUser.name.equals(multiTableDao.selectResourceOwner(resourceType, resourceId));
		}
	}

	/**
	 * Copies an app's rows onto the builder app named in its address; apps of other types, blank
	 * addresses or missing apps are left alone.
	 */
	private void updateBuilderAppPermissions(Integer appId, List<? extends IportalAuthorizeEntityBase> permissions) {
		IportalApp iportalApp = appDao.selectAppById(appId);
		if (iportalApp == null || !IportalApp.AppType.BUILDERAPP.equals(iportalApp.type) || StringUtils.isBlank(iportalApp.address)) {
			return;
		}
		// Example: an address ending in "builder/42" yields "42" and builder id 42; a tail that is
		// not all digits is skipped, so a bad address cannot break the share update.
		String builderIdText = StringUtils.substringAfterLast(iportalApp.address, "builder/");
		if (StringUtils.isNumeric(builderIdText)) {
			Integer builderId = Integer.valueOf(builderIdText);
			// Same delete-then-insert replacement as for the app itself, so the builder app's rows
			// match the new list.
			permissionDao.deletePermissions(ResourceType.BUILDER_APP, Arrays.asList(builderId));
			permissionDao.insertPermissions(ResourceType.BUILDER_APP, builderId, permissions);
		}
	}

	/**
	 * Sets the status of matching apply records for the given users, then leaves each user an
	 * unread notification holding that record as JSON.
	 */
	private void updateApplyStatusAndNotify(ResourceType type, Integer resourceId, List<String> userNames, String operatorName, ApplyStatus status, String reason) {
		if (CollectionUtils.isEmpty(userNames)) {
			return;
		}
		// The status update runs first so the records read back in the loop already carry the new
		// status and reason.
		applyInfoDao.updateApplyStatus(type, resourceId, userNames, operatorName, status, reason);
		// Users without an apply record get no message, so grants made without a prior application
		// notify nobody.
		for (String userName : userNames) {
			// 查询对应的申请信息
			ResourceApplyInfo applyInfo = applyInfoDao.selectApplyInfo(type, resourceId, userName);
			if (applyInfo != null) {
				// 插入消息
				MessageInfo messageInfo = new MessageInfo(userName, MessageType.NOTIFICATION, MessageStatus.UNREAD,
						MessageObjectType.RESOURCE_APPLY_INFO, applyInfo.id);
				messageInfo.objectInfo = JsonConverter.toJson(applyInfo);
				messageDao.insertMessage(messageInfo);
			}
		}
	}

	/**
	 * 找出需要通知的授权对象集合：在目标权限集合中被删除的对象，以及原有查看权限且目标权限仍为查看权限的用户
	 * 
	 * @param existing 已存在的权限集合
	 * @param newPermissions 目标权限集合
	 * @param entityType 权限授予对象类型
	 * @param resourceType 资源类型
	 * @return 需要通知的对象名（用户）或ID（其余类型）集合
	 */
	private static List<String> collectNamesToNotify(List<? extends IportalAuthorizeEntityBase> existing,
			List<? extends IportalAuthorizeEntityBase> newPermissions, EntityType entityType, ResourceType resourceType) {
		// With no existing rows nothing can be removed, so the new list is not examined.
		if (CollectionUtils.isEmpty(existing)) {
			return new ArrayList<>();
		}
		List<String> existingNames = extractEntityNames(existing, entityType);
		List<String> namesToNotify = new ArrayList<>();
		List<String> newNames = extractEntityNames(newPermissions, entityType);
		// Names for users, string ids for groups and departments, as built by extractEntityNames.
		for (String name : existingNames) {
			if (!newNames.contains(name)) {
				namesToNotify.add(name);
			}
			// 如果该用户在后台被设置为取消查看权限，那么需要通知该用户资源被删除
			for (IportalAuthorizeEntityBase permission : newPermissions) {
				// Only user rows for the same name matter; for group or department ids this
				// normally never matches, so only removals are reported for them.
				if (!EntityType.USER.equals(permission.entityType) || !name.equals(permission.entityName)) {
					continue;
				}
				// Stops scanning once the user's first old user row is not SEARCH, so only
				// SEARCH-to-SEARCH users go on to the checks below.
				if (!hasSearchPermission(name, existing, resourceType)) {
					break;
				}
				// DATA rows carry a data-specific permission field, so the cast and enum differ by
				// resource type.
				if (ResourceType.DATA.equals(resourceType)) {
					IportalDataAuthorizeEntity userPermission = (IportalDataAuthorizeEntity) permission;
					if (DataPermissionType.SEARCH.equals(userPermission.dataPermissionType)) {
						namesToNotify.add(name);
					}
				} else {
					IportalAuthorizeEntity userPermission = (IportalAuthorizeEntity) permission;
					if (PermissionType.SEARCH.equals(userPermission.permissionType)) {
						namesToNotify.add(name);
					}
				}
			}

		}
		return namesToNotify;
	}

	/**
	 * 判断指定用户在已有权限集合中的首条用户权限是否为查看权限
	 * @param userName 用户名
	 * @param existing 已存在的权限集合
	 * @param resourceType 资源类型
	 * @return 是否为查看权限
	 */
	private static boolean hasSearchPermission(String userName, List<? extends IportalAuthorizeEntityBase> existing, ResourceType resourceType) {
		// Returns on the first user row for the name, so later rows for the same user are ignored.
		for (IportalAuthorizeEntityBase permission : existing) {
			if (!EntityType.USER.equals(permission.entityType) || !userName.equals(permission.entityName)) {
				continue;
			}
			// Compares the enum name with "SEARCH", which works for both permission enums; a row
			// of the other class for this type would fail the cast.
			return "SEARCH".equals(ResourceType.DATA.equals(resourceType) ? ((IportalDataAuthorizeEntity) permission).dataPermissionType.name() : ((IportalAuthorizeEntity) permission).permissionType.name());
		}
		return false;
	}
	/**
	 * 找出在目标权限集合中新增的用户名集合（不含资源创建者）
	 * 
	 * @param existing 已存在的权限集合
	 * @param newPermissions 目标权限集合
	 * @param ownerName 资源创建者
	 * @return 新增的用户名集合
	 */
	private static List<String> collectNewUserNames(List<? extends IportalAuthorizeEntityBase> existing,
			List<? extends IportalAuthorizeEntityBase> newPermissions, String ownerName) {
		// An empty target list yields no new users even though the existing list is not read.
		if (CollectionUtils.isEmpty(newPermissions)) {
			return new ArrayList<>();
		}
		List<String> existingUserNames = extractEntityNames(existing, EntityType.USER);
		List<String> newUserNames = new ArrayList<>();
		List<String> userNames = extractEntityNames(newPermissions, EntityType.USER);
		// The owner check ignores case, unlike the owner comparison in updateShareSettings.
		for (String userName : userNames) {
			// 如果集合中不包含该用户，且不是资源创建者
			if (!existingUserNames.contains(userName) && !ownerName.equalsIgnoreCase(userName)) {
				newUserNames.add(userName);
			}
		}
		return newUserNames;
	}
	
	/**
	 * Returns names or ids only for rows of the requested type; a null or empty list gives an
	 * empty, modifiable list.
	 */
	private static List<String> extractEntityNames(List<? extends IportalAuthorizeEntityBase> list, EntityType entityType) {
		List<String> names = new ArrayList<>();
		if (CollectionUtils.isEmpty(list)) {
			return names;
		}
		for (IportalAuthorizeEntityBase entity : list) {
			if (entityType.equals(entity.entityType)) {
				// 用户用名字，其余的用ID
				if (entityType.equals(EntityType.USER)) {
					names.add(entity.entityName);
				} else {
					// Non-user rows are keyed by id text, so the notify and spatial-permission
					// lists for groups and departments hold ids, not names.
					names.add(entity.entityId.toString());
				}
			}
		}
		return names;
	}
	
	/**
	 * 删除指定资源某些用户/组/部门的空间权限记录
	 * @param resourceId 资源id
	 * @param userNames 被删除的用户名集合
	 * @param groupIds 被删除的组Id集合
	 * @param departmentIds 被删除的部门Id集合
	 */
	private void deleteSpatialPermissions(Integer resourceId, List<String> userNames, List<String> groupIds, List<String> departmentIds) {

		// Each kind of grantee gets its own delete call, and empty lists are skipped so no
		// unfiltered delete is issued.
		if (resourceId == null) {
			return;
		}
		// The delete parameters always use SERVICE, since only service updates call this method.
		List<Integer> resourceIds = Arrays.asList(resourceId);
		// 删除被移除的用户的空间权限
		if (CollectionUtils.isNotEmpty(userNames)) {
			spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(
				new SpatialPermissionDeleteParameter(ResourceType.SERVICE, resourceIds, EntityType.USER, userNames));
		}

		// 删除被移除的组的空间权限
		if (CollectionUtils.isNotEmpty(groupIds)) {
			spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(
				new SpatialPermissionDeleteParameter(ResourceType.SERVICE, resourceIds, EntityType.IPORTALGROUP, groupIds));
		}

		if(CollectionUtils.isNotEmpty(departmentIds)){
			spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(
					new SpatialPermissionDeleteParameter(ResourceType.SERVICE, resourceIds, EntityType.DEPARTMENT, departmentIds));
		}

	}

	@Override
	public boolean updateThumbnail(ResourceType resourceType, Integer resourceId, String base64) {
		// Builds the thumbnail type from the enum name in lower case, e.g. MAP gives "map".
		String type = resourceType.toString().toLowerCase();
		// MAP_DASHBOARD would lower-case to "map_dashboard", so it is replaced with
		// "mapdashboard".
		if (ResourceType.MAP_DASHBOARD.equals(resourceType)) {
			type = "mapdashboard";
		}
		return IportalResourceUtil.updateResourceThumbnail(resourceType, type, resourceId, base64, commonDao);
	}

	@Override
	public boolean updateThumbnailByUrl(ResourceType resourceType, Integer resourceId, String path) {
		// Unlike updateThumbnail, this just stores the given path on the resource row found
		// through the type's table name.
		String tableName = IportalResourceUtil.getResourceTableNameByType(resourceType);
		return commonDao.updateResourceThumbnailById(tableName, resourceId, path);
	}

	@Override
	public boolean areResourcesCreatedByThoseUsers(String tableName, List<Integer> ids, List<String> userNames) {
		return commonDao.areResourcesCreatedByThoseUsers(tableName, ids, userNames);
	}

	/**
	 * The index heat is raised by one only when the database count was actually updated, keeping
	 * index and table in step.
	 */
	@Override
	public boolean updateResourceVisitCount(ResourceType resourceType, Integer resourceId) {
		boolean result = commonDao.updateResourceVisitCount(resourceType, resourceId);
		if (result) {
			// 更新es索引中的资源热度
			ResourceESMessenger.getInstance().updateResourceHeat(resourceType, resourceId, 1);
		}
		return result;
	}

	/**
	 * Reassigns the owner column directly; no permission rows or index entries are changed here.
	 */
	@Override
	public boolean updateUserNameByResourceId(ResourceType resourceType, Integer resourceId, String userName) {

		String tableName = IportalResourceUtil.getResourceTableNameByType(resourceType);
		return commonDao.updateUserNameByResourceId(tableName, resourceId, userName);
	}

	/**
	 * Reads the check status via the multi-table DAO, while getUserNameAndCheckStatus below
	 * returns owner and status together in one search item.
	 */
	@Override
	public String getResourceCheckStatus(ResourceType resourceType, Integer resourceId) {
		return multiTableDao.selectResourceCheckStatus(resourceType, resourceId);
	}

	@Override
	public ResourceItem getUserNameAndCheckStatus(ResourceType resourceType, Integer resourceId) {
		return commonDao.selectUserNameAndCheckStatus(resourceType, resourceId);
	}

}
