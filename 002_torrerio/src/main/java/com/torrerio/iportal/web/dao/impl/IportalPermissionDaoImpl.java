/*
 * Stores and queries per-resource sharing permissions (maps, services, scenes, apps, data and
 * other resource kinds) through named MyBatis statements, and also reacts to security-manager
 * events about users, groups and roles. Permission checks flow through getPermission, which merges
 * fixed privilege sets for built-in roles with per-resource rows that PermissionBuilder folds into
 * compact "prefix:ids:actions" strings. The resource-specific public methods are thin wrappers
 * that fix a ResourceType and delegate to generic insert, delete, select and hasPermission
 * routines. The event handlers keep the user table, user-count snapshots, the user profile cache,
 * the proxy cache wrapper and the in-memory proxy cookies in step with each change. Deletions and
 * cache-clearing calls end by notifying the inherited listeners so cached permissions can be
 * dropped.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.security.DefaultRolePrivilegeSet;
import com.torrerio.iportal.security.PrivilegePermissionSet;
import com.torrerio.iportal.web.cache.UserProfileCache;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase.EntityType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUser.UserType;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeySearchParameter;
import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.SpatialPermissionDeleteParameter;
import com.torrerio.iportal.web.commontypes.UserCountSnapShot;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.components.UserCountSnapShotComponent;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.KeyDao;
import com.torrerio.iportal.web.dao.ResourceApplyInfoDao;
import com.torrerio.iportal.web.dao.SpatialPermissionDao;
import com.torrerio.iportal.web.dao.UserExtensionDao;
import com.torrerio.iportal.web.dao.UserFavoriteResourceDao;
import com.torrerio.iportal.web.proxy.ProxyCookieKeeper;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.security.ExtendedUserInfo;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UsernamePasswordRealmListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = "iportalPermissionDao")
public class IportalPermissionDaoImpl extends PermissionDAOBase implements IportalPermissionDao, UsernamePasswordRealmListener {
	
	/**
	 * Parameter keys that double as column names: shareScopeColumnOf returns these for ROLE and
	 * IPORTALGROUP scopes, and tableNameKey and resourceIdsKey name the parameters of the count
	 * query.
	 */
	private final static String roleNameKey = "roleName";
	private final static String groupIdKey = "groupId";
	private final static String tableNameKey = "tableName";
	private final static String resourceIdsKey = "resourceIds";
	
	/**
	 * MyBatis session used for every query; statement ids all live in the IportalPermission
	 * namespace.
	 */
	@Autowired
	public SqlSession session;
	@Autowired
	public IportalUserDao iportalUserDao;
	@Autowired
	private CheckInfoDao checkInfoDao;
	@Autowired
	private DepartmentDao departmentDao;
	@Autowired
	private UserExtensionDao userExtensionDao;
	@Autowired
	private ProxyCacheComponentWrapper proxyCacheComponentWrapper;
	@Autowired
	UserCountSnapShotComponent userCountSnapShotComponent;
	@Autowired
	SpatialPermissionDao spatialPermissionDao;
	@Autowired
	KeyDao keyDao;
	@Autowired
	ResourceApplyInfoDao applyInfoDao;
	@Autowired
	UserFavoriteResourceDao userFavoriteResourceDao;
	
	static final String resourceNamePlaceholder = "{resourceName}";
	static final String resourceIdPlaceholder = "{resourceId}";
	static final String permissionTypePlaceholder = "{permissionType}";
	/**
	 * Map keys for statement parameters; userNameKey and departmentIdKey also serve as share-scope
	 * column names in shareScopeColumnOf.
	 */
	private final static String mapIdKey = "mapId";
	private final static String serviceIdKey = "serviceId";
	private final static String userNameKey = "userName";
	private final static String departmentIdKey = "departmentId";
	private final static String resourceTypeKey = "resourceType";

	/**
	 * Checks that the requested "type:id" resources exist and fills existedResourceIds with the
	 * ids to look up. For {"map:12","map:13"} it parses ids "12" and "13", counts matching rows in
	 * the map table, and returns true only if that count is 2; existedResourceIds becomes
	 * {"12","13"}. If no entry parses into exactly two tokens, the raw requested strings are
	 * copied into existedResourceIds and the method returns true without comparing counts.
	 */
	private boolean resourcesExist(Set<String> requestedResourceIds,
			Set<String> existedResourceIds, ResourceType resourceType) {
		//第一步提取资源名称中的数字
		List<String> resourceIds = new ArrayList<>();
		for(String resourceName : requestedResourceIds){
			String[] resourceNameTokens = StringUtils.split(resourceName, ':');
			// Entries that do not split into exactly a type and an id are left out of the count
			// but still count in requestedResourceIds.size() below.
			if(resourceNameTokens.length == 2){
				resourceIds.add(resourceNameTokens[1]);
			}
		}
		String tableName = DaoTool.getTableNameByResourceType(resourceType);
		int validResourceCount = 0;
		// With no table for the type, the count stays 0, so any parsed id makes the check fail.
		if(tableName != null){
			validResourceCount = countResourcesByIds(tableName, resourceIds);
		}
		existedResourceIds.addAll(resourceIds);
		if(CollectionUtils.isEmpty(existedResourceIds)){
			existedResourceIds.addAll(requestedResourceIds);
			return true;
		}
		return validResourceCount == requestedResourceIds.size();
	}
	
	/**
	 * 计算出指定数据表的资源数目。
	 * @param tableName
	 * @param resourceIds
	 * @return
	 */
	private int countResourcesByIds(String tableName, List<String> resourceIds){
		// Returns how many rows of the given table match the ids; the table name is passed as a
		// parameter, so one statement serves every resource type.
		String statementName = "IportalPermission.getResourceCountByIds";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(tableNameKey, tableName);
		param.put(resourceIdsKey, resourceIds);
		return session.selectOne(statementName, param);
	}

	/**
	 * Builds the permission set for a user: role-based privileges first, then per-resource
	 * permission strings for the requested resources. The resource type is taken from one element
	 * of the set only, so all entries are expected to share a prefix.
	 */
	@Override
	public Set<String> getPermission(String userName, Collection<? extends String> groups,
			Collection<? extends String> roles, Set<String> resources) {
		Set<String> permissions = new HashSet<>();
		permissions.addAll(permissionsForRoles(roles));
		if (CollectionUtils.isNotEmpty(resources)) {
			HashSet<String> existedResourceIds = new HashSet<>();
			ResourceType type = resourceTypeOf(resources);
			// When the type is unknown (null) the check is skipped and the else branch runs, where
			// selectResourcePermissions returns nothing for a null type; a failed existence check
			// instead adds the marker string "does_not_exist_resource" and no resource
			// permissions.
			if (type != null && !resourcesExist(resources, existedResourceIds, type)) {
				permissions.add("does_not_exist_resource");
			} else {
				permissions.addAll(selectResourcePermissions(type, userName, existedResourceIds));
			}
		}
		return permissions;
	}
	
	/**
	 * Each built-in role name found adds both its privilege set and the permission set derived
	 * from it; the checks are independent, so a user with several of these roles gets their union,
	 * and unrecognised role names add nothing.
	 */
	private static Set<String> permissionsForRoles(Collection<? extends String> roles) {
		Set<String> permissions = new HashSet<>();
		if (CollectionUtils.isNotEmpty(roles)) {
			if (roles.contains("EVERYONE")) {
				permissions.addAll(DefaultRolePrivilegeSet.EVERYONE_PRIVILEGE_SET);
				permissions.addAll(PrivilegePermissionSet.getPermissionSet(DefaultRolePrivilegeSet.EVERYONE_PRIVILEGE_SET));
			}
			if (roles.contains("PORTAL_VIEWER")) {
				permissions.addAll(DefaultRolePrivilegeSet.PORTAL_VIEWER_PRIVILEGE_SET);
				permissions.addAll(PrivilegePermissionSet.getPermissionSet(DefaultRolePrivilegeSet.PORTAL_VIEWER_PRIVILEGE_SET));
			}
			if (roles.contains("PORTAL_USER")) {
				permissions.addAll(DefaultRolePrivilegeSet.PORTAL_USER_PRIVILEGE_SET);
				permissions.addAll(PrivilegePermissionSet.getPermissionSet(DefaultRolePrivilegeSet.PORTAL_USER_PRIVILEGE_SET));
			}
			if(roles.contains("DATA_CENTER")){
				permissions.addAll(DefaultRolePrivilegeSet.DATA_CENTER_PRIVILEGE_SET);
				permissions.addAll(PrivilegePermissionSet.getPermissionSet(DefaultRolePrivilegeSet.DATA_CENTER_PRIVILEGE_SET));
			}
		}
		return permissions;
	}
	
	/**
	 * Loads the user's permission rows for the given ids and turns them into permission strings; a
	 * null user name is queried as "GUEST", and a null type or empty id set gives an empty set
	 * without touching the database.
	 */
	private Set<String> selectResourcePermissions(ResourceType resourceType, String userName, Set<String> resourceIds){
		if(resourceType != null && !CollectionUtils.isEmpty(resourceIds)){
			String statementName = "IportalPermission.selectResourcePermissionByIds";
			Map<String, Object> param = new HashMap<>();
			param.put(userNameKey, Optional.ofNullable(userName).orElse("GUEST"));
			param.put(resourceTypeKey, resourceType);
			param.put(resourceIdsKey, resourceIds);
			List<Map<String,Object>> results = session.selectList(statementName, param);
			return toPermissionStrings(results, resourceType);
		}
		return new HashSet<>();
	}
	
	/**
	 * Folds result rows into PermissionBuilder, reading each row's "permissionType" as a
	 * DataPermissionType for DATA resources and as a PermissionType otherwise.
	 */
	private static Set<String> toPermissionStrings(List<Map<String,Object>> results, ResourceType type){
		if(CollectionUtils.isEmpty(results) || type == null){
			return new HashSet<>();
		}
		PermissionBuilder builder = new PermissionBuilder(type);
		if(ResourceType.DATA.equals(type)){
			for(Map<String, Object> row : results){
				DataPermissionType dataPermissionType = EnumUtils.getEnum(DataPermissionType.class, (String)row.get("permissionType"));
		        // Names that do not match an enum constant give null from EnumUtils.getEnum and
		        // the row is dropped rather than failing.
		        if (dataPermissionType == null) {
		            continue;
		        }
		        builder.add((Integer) row.get("resourceId"), dataPermissionType);
		    }
		}else{
			for (Map<String, Object> row : results) {
		        PermissionType permissionType = EnumUtils.getEnum(PermissionType.class, (String)row.get("permissionType"));
		        if (permissionType == null) {
		            continue;
		        }
		        builder.add((Integer) row.get("resourceId"), permissionType);
		    } 
		}
		return builder.build();
	}
	
	/**
	 * Maps the text before the colon (case-insensitive) to a ResourceType; "insights" maps to
	 * INSIGHTS_WORKSPACE and "mapdashboard" to MAP_DASHBOARD. Only the first element the set's
	 * iterator returns is inspected, and any other shape or prefix yields null.
	 */
	private static ResourceType resourceTypeOf(Set<String> resources) {
		ResourceType type = null;
		if (CollectionUtils.isEmpty(resources)) {
			return type;
		}
		String resource = resources.iterator().next();
		String[] strs = StringUtils.split(resource, ':');
		if (strs.length == 2) {
			String resourceType = strs[0];
			if(resourceType.equalsIgnoreCase("map")){
				type = ResourceType.MAP;
			}else if(resourceType.equalsIgnoreCase("service")){
				type = ResourceType.SERVICE;
			}else if(resourceType.equalsIgnoreCase("scene")){
				type = ResourceType.SCENE;
			}else if(resourceType.equalsIgnoreCase("app")){
				type = ResourceType.APP;
			}else if(resourceType.equalsIgnoreCase("insights")){
				type = ResourceType.INSIGHTS_WORKSPACE;
			}else if(resourceType.equalsIgnoreCase("mapdashboard")){
				type = ResourceType.MAP_DASHBOARD;
			}else if(resourceType.equalsIgnoreCase("notebook")){
				type = ResourceType.NOTEBOOK;
			}else if(resourceType.equalsIgnoreCase("data")){
				type = ResourceType.DATA;
			}else if(resourceType.equalsIgnoreCase("gpamodel")){
				type = ResourceType.GPA_MODEL;
			}else if(resourceType.equalsIgnoreCase("design3d")){
				type = ResourceType.DESIGN_3D;
			}
		}
		return type;
	}

	
	@Override
	public boolean insertMapPermissions(Integer mapID, List<IportalAuthorizeEntity> permissions) {
		return insertPermissions(ResourceType.MAP, mapID, permissions);
	}

	@Override
	public boolean deleteMapPermission(List<Integer> mapIds) {
		return deletePermissions(ResourceType.MAP, mapIds);
	}

	@Override
	public List<IportalAuthorizeEntity> selectMapPermission(Integer mapID) {
		// The generic query returns the base type; for non-DATA types toAuthorizeEntities only
		// creates IportalAuthorizeEntity instances, so the cast holds.
		List<? extends IportalAuthorizeEntityBase> permissions = selectPermissionsToUser(ResourceType.MAP, mapID);
		return permissions.stream().map(entity -> (IportalAuthorizeEntity)entity).collect(Collectors.toList());
	}

	/**
	 * Converts user-permission rows into USER entities whose alias is the stored nickname; DATA
	 * rows become IportalDataAuthorizeEntity, all others IportalAuthorizeEntity, and an unknown
	 * permission name leaves the entity's permission type null.
	 */
	private List<IportalAuthorizeEntityBase> toAuthorizeEntities(ResourceType type, List<Map<String, Object>> results){
		List<IportalAuthorizeEntityBase> entities = new ArrayList<>();
		if(CollectionUtils.isNotEmpty(results)){
			for(Map<String, Object> row : results){
				String userName = (String)row.get("userName");
				String nickname = (String)row.get("nickname");
				IportalAuthorizeEntityBase entity = null;
				if(type.equals(ResourceType.DATA)){
					entity = new IportalDataAuthorizeEntity(EntityType.USER, userName, EnumUtils.getEnum(DataPermissionType.class,(String)row.get("permissionType")));	
				}else{
					entity = new IportalAuthorizeEntity(EntityType.USER, userName, EnumUtils.getEnum(PermissionType.class, (String)row.get("permissionType")));
				}
				entity.aliasName = nickname;
				entities.add(entity);
			}
		}
		return entities;
	}
	
	@Override
	public boolean insertServicePermissions(Integer serviceID, List<IportalAuthorizeEntity> permissions) {
		return insertPermissions(ResourceType.SERVICE, serviceID, permissions);
	}

	@Override
	public boolean deleteServicePermission(List<Integer> serviceIds) {
		return deletePermissions(ResourceType.SERVICE, serviceIds);
	}
	
	@Override
	public boolean deleteServicePermissionByUser(Integer serviceId, String userName, PermissionType type){
		return deletePermission(ResourceType.SERVICE, serviceId, userName, type.name());
	}

	/**
	 * Deletes one user's grant of one permission type on one resource; any null or blank argument
	 * returns false with no query.
	 */
	@Override
	public boolean deletePermission(ResourceType resourceType, Integer resourceId, String userName, String type) {
		if (resourceType == null || resourceId == null || StringUtils.isBlank(userName) || StringUtils.isBlank(type)) {
			return false;
		}
		String statementName = "IportalPermission.deleteResPermByUserAndPermType";
		Map<String, Object> param = new HashMap<>();
		param.put("resourceType", resourceType);
		param.put("resourceId", resourceId);
		param.put("userName", userName);
		param.put("permissionType", type);
		int num = session.delete(statementName, param);
		// Listeners are notified with all-null arguments after the delete, whether or not a row
		// was removed.
		listeners.permissionModified(null, null, null);
		return num > 0;
	}

	@Deprecated
	@Override
	public List<IportalAuthorizeEntity> selectServicePermission(Integer serviceID) {
		List<? extends IportalAuthorizeEntityBase> permissions = selectPermissionsToUser(ResourceType.SERVICE, serviceID);
		return permissions.stream().map(entity -> (IportalAuthorizeEntity)entity).collect(Collectors.toList());
	}
	
	@Override
	public boolean hasMapPermission(Integer mapId, User user, PermissionType type) {
		if(type == null){
			return false;
		}
		return hasPermission(ResourceType.MAP, mapId, user, type.name());
	}
	
	@Override
	public boolean hasServicePermission(Integer serviceId, User user, PermissionType type){
		if(type == null){
			return false;
		}
		return hasPermission(ResourceType.SERVICE, serviceId, user, type.name());
	}
	
	@Override
	public boolean deletePermissionByServiceRootUrlIds(List<Integer> rootUrlIds) {
		if (CollectionUtils.isEmpty(rootUrlIds)) {
			return false;
		}
		String statementName = "IportalPermission.deletePermissionsByRootUrlId";
		Integer num = session.delete(statementName, rootUrlIds);
		listeners.permissionModified(null, null, null);
		return num > 0;
	}

	/**
	 * Runs when users are deleted in the security manager. All cleanup is gated on deleteUserInfo
	 * succeeding: then caches, proxy cookies, keys, check records, department links, extension
	 * rows, spatial permissions, search-index data and favourites are removed, and a snapshot with
	 * the count lowered by the number of names is recorded.
	 */
	@Transactional
	@Override
	public void usersRemoved(String[] removedUsers) {
		if(removedUsers != null && removedUsers.length > 0){
			List<String> userNames = Arrays.asList(removedUsers);
			if (iportalUserDao.deleteUserInfo(userNames)) {
				//删除用户信息缓存
				UserProfileCache.getInstance().removeAll(userNames);
				proxyCacheComponentWrapper.deleteUsers(removedUsers);
				//删除已删除用户的proxycookie
				removeProxyCookiesForUsers(userNames);
				//删除 keys
				deleteKeysForUsers(userNames);
				//删除已删除用户的checkinfo
				checkInfoDao.deleteUserCheckInfosByUsernames(userNames);
				//删除已删除用户在部门管理员表中的记录
				departmentDao.deleteDepartmentAdmins(null, userNames);
				//删除已删除用户在部门成员表中的记录
				departmentDao.deleteDepartmentMembers(null, userNames);
				//删除用户拓展表数据
				userExtensionDao.deleteUserExtensions(userNames);
				//更新用户数目快照
				this.updateUserCountSnapShot(-1 * removedUsers.length);
				//删除空间权限中的 用户相关权限
				spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(new SpatialPermissionDeleteParameter(EntityType.USER, userNames));
				//删除es中的资源数据
				ResourceESMessenger.getInstance().deleteResourcesByUsers(userNames);
				// Index permissions and favourites are removed per user because those calls take a
				// single user name; passing null as the last argument to deleteResourcePermissions
				// is how the call is made for every resource of that user.
				for(String userName : userNames){
					//删除 es中的资源权限数据
					ResourceESMessenger.getInstance().deleteResourcePermissions(EntityType.USER, userName, null);
					//删除用户收藏的资源数据
					userFavoriteResourceDao.deleteFavoriteResourceRecordsByUser(userName);
				}
			}
		}
	}
	
	/**
	 * Scans every live proxy cookie and removes those whose content belongs to one of the given
	 * users; cookies whose content is null are kept.
	 */
	private void removeProxyCookiesForUsers(List<String> userNames){
		ProxyCookieKeeper keeper = ProxyCookieKeeper.getInstance();
		Set<String> proxyCookies = keeper.getKeyList();
		if(CollectionUtils.isNotEmpty(proxyCookies)){
			for(String proxyCookie : proxyCookies){
				ProxyCookieContent content = keeper.getValue(proxyCookie);
				if(content != null && userNames.contains(content.userName)){
					keeper.removeElement(proxyCookie);
				}
			}
		}
	}
	
	/**
	 * Deletes all keys of each user, evicts each from the proxy cache, then removes apply records
	 * filed under KEY_MAXCOUNT for those key ids. The single parameter object is reused per user
	 * with pageSize set to Integer.MAX_VALUE so one query returns every key.
	 */
	private void deleteKeysForUsers(List<String> userNames){
		KeySearchParameter param = new KeySearchParameter();
		userNames.forEach(userName -> {
			param.userName = userName;
			param.pageSize = Integer.MAX_VALUE;
			List<KeyInfo> keyInfos = keyDao.selectKeyInfosBySearchParam(param);
			List<Integer> keyIds = new ArrayList<>();
			if (keyInfos != null) {
				keyInfos.forEach(keyInfo -> {
					keyDao.deleteKey(keyInfo.id);
					proxyCacheComponentWrapper.deleteKeyInfo(keyInfo.userName, keyInfo.key);
					keyIds.add(keyInfo.id);
				});
			}
			// Users with no keys skip the apply-info delete.
			if(CollectionUtils.isNotEmpty(keyIds)){
				applyInfoDao.deleteApplyInfosByResourceIds(ResourceType.KEY_MAXCOUNT, keyIds);
			}
		});
	}

	/**
	 * Group removal or change can affect any user's effective permissions, so both caches are
	 * cleared entirely rather than per user.
	 */
	@Override
	public void groupsRemoved(String[] groupNames) {
		proxyCacheComponentWrapper.clear();
		UserProfileCache.getInstance().clear();
	}

	@Override
	public void groupsAltered(String groupNameBeforeModified, UserGroup userGroupAfterModified) {
		proxyCacheComponentWrapper.clear();
		UserProfileCache.getInstance().clear();
	}

	@Override
	public void groupsAdded(UserGroup userGroupAfterAdded) {
		for (String userName : userGroupAfterAdded.users) {
			proxyCacheComponentWrapper.deleteCacheWhenUserRoleAltered(userName);
		}
		UserProfileCache.getInstance().removeAll(Arrays.asList(userGroupAfterAdded.users));
	}

	@Transactional
	@Override
	public void userAdded(User user) {
		saveUserInfo(user);
	}

	@Transactional
	@Override
	public void userAdded(User user, String nickName) {
		IportalUser iportalUser = new IportalUser(user);
		if(StringUtils.isNotBlank(nickName) && !iportalUserDao.isNicknameRegistered(nickName)){
			iportalUser.nickname = nickName;
		}
		saveUserInfo(iportalUser);
	}

	@Transactional
	@Override
	public void userAltered(User userBeforeModified, User userAfterModified) {
		Set<String> rolesOld = userBeforeModified.roles == null ? new HashSet<>() : new HashSet<>(Arrays.asList(userBeforeModified.roles));
		Set<String> roleNews = userAfterModified.roles == null ? new HashSet<>() : new HashSet<>(Arrays.asList(userAfterModified.roles));
		Set<String> groupOlds = userBeforeModified.userGroups == null?new HashSet<>(): new HashSet<>(Arrays.asList(userBeforeModified.userGroups));
		Set<String> groupNews = userAfterModified.userGroups == null?new HashSet<>(): new HashSet<>(Arrays.asList(userAfterModified.userGroups));
		//此处删除user role，防止无用的user role缓存项
		roleNews.remove("USER");
		// Order sets aside, any difference in role names or group names triggers the refresh;
		// "USER" has been removed only from the new role set before this comparison.
		if (!rolesOld.equals(roleNews) || !(groupOlds.equals(groupNews))) {
			updateProxyCookieRoles(userAfterModified);
			proxyCacheComponentWrapper.deleteCacheWhenUserRoleAltered(userBeforeModified.name);
			UserProfileCache.getInstance().remove(userBeforeModified.name);
		}
		saveUserInfo(userAfterModified);
	}
	
	/**
	 * Inserts the user if no row exists, defaulting the nickname to the name and adding one to the
	 * user-count snapshot when the insert succeeds; for an existing row only the type is written,
	 * and only when the stored type is null or differs. The type is derived from roles when the
	 * passed user has none.
	 */
	private void saveUserInfo(User user){
		IportalUser iportalUser = user instanceof IportalUser ? (IportalUser)user : new IportalUser(user);
		IportalUser originUserInfo = iportalUserDao.selectUserInfo(iportalUser.name);
		iportalUser.type = iportalUser.type == null ? userTypeOf(iportalUser.roles) : iportalUser.type;
		if(originUserInfo == null){
			if(StringUtils.isBlank(iportalUser.nickname)){
				iportalUser.nickname = iportalUser.name;
			}
			if(iportalUserDao.insertUser(iportalUser)){
				updateUserCountSnapShot(1);
			}
		}else{
			if(originUserInfo.type == null || !originUserInfo.type.equals(iportalUser.type)){
				iportalUserDao.updateUserType(iportalUser.name, iportalUser.type);
			}
		}
	}
	
	/**
	 * Null roles, no roles, or exactly one role "PORTAL_VIEWER" give VIEWER; anything else is
	 * CREATOR, so {"PORTAL_VIEWER","PORTAL_USER"} gives CREATOR.
	 */
	private static UserType userTypeOf(String[] roles){
		boolean isViewer = roles == null || roles.length == 0 || (roles.length == 1 && roles[0].equals("PORTAL_VIEWER"));
		return isViewer ? UserType.VIEWER : UserType.CREATOR;
	}
	
	@Override
	public UserType getUserType(String userName) {
		if(StringUtils.isNotBlank(userName)){
			IportalUser iportalUser = iportalUserDao.selectUserInfo(userName);
			return iportalUser != null ? iportalUser.type : null;
		}
		return null;
	}
	
	/**
	 * Records a snapshot at the current time whose count is the security manager's user count plus
	 * the given delta, e.g. 40 users with delta -2 records 38.
	 */
	private void updateUserCountSnapShot(int count){
		UserCountSnapShot snapShot = new UserCountSnapShot(System.currentTimeMillis(), Manager.getInstance().getUsersCount() + count);
		userCountSnapShotComponent.addSnapShot(snapShot);
	}
	
	/**
	 * 修改角色时更新已经登录用户的proxycookie中的角色。
	 * @param user
	 */
	private void updateProxyCookieRoles(User user) {
		// Content objects are changed in place, so the keeper sees the new roles without storing
		// the content again; the cookie's roles array becomes the same array object as user.roles.
		ProxyCookieKeeper keeper = ProxyCookieKeeper.getInstance();
		Set<String> proxyCookies = keeper.getKeyList();
		if (CollectionUtils.isNotEmpty(proxyCookies)) {
			for (String proxyCookie : proxyCookies) {
				ProxyCookieContent content = keeper.getValue(proxyCookie);
				if (content != null &&  StringUtils.equals(content.userName, user.name)) {
					content.roles = user.roles;
				}
			}
		}
	}

	@Override
	public void extendedUserAdded(String arg0, String userName, ExtendedUserInfo arg2) {
		IportalUser user = iportalUserDao.selectUserInfo(userName);
		//如果在数据库中找不到这个用户，则新建用户。
		if(user == null){
			user = new IportalUser();
			user.name = userName;
			user.nickname = userName;
			if(iportalUserDao.insertUser(user)){
				updateUserCountSnapShot(1);
			}
		}
	}
	
	/**
	 * Collects resource ids by permission level and renders them as one string per level, e.g.
	 * "iportal:maps:12,13:search,view". Higher levels also add their ids to the lower sets, so a
	 * resource granted DELETE appears in the view, edit and delete strings.
	 */
	public static class PermissionBuilder{
		private final static String mapsPrefix = "iportal:maps:";
		private final static String servicesPrefix = "iportal:services:";
		private final static String scenesPrefix = "iportal:scenes:";
		private final static String builderAppsPrefix = "iportal:builderapps:";
		private final static String appsPrefix = "iportal:apps:";
		private final static String insightsPrefix = "iportal:insights:";
		private final static String mapDashboardsPrefix = "iportal:mapdashboards:";
		private final static String notebooksPrefix = "iportal:notebooks:";
		private final static String datasPrefix = "iportal:datas:";
		private final static String gpaModelsPrefix = "iportal:gpamodels:";
		private final static String design3dsPrefix = "iportal:design3ds:";
		/**
		 * Action lists are cumulative: each longer suffix extends the shorter one, matching the
		 * way collectors copy an id into every lower-level set.
		 */
		private final static String searchSuffix = ":search";
        private final static String searchViewSuffix = searchSuffix + ",view";
        private final static String searchDownloadSuffix = searchSuffix + ",download";
        private final static String searchViewEditSuffix = searchViewSuffix + ",edit";
        private final static String searchViewEditDeleteSuffix = searchViewEditSuffix + ",delete";
        private final static String searchDownloadDeleteSuffix = searchDownloadSuffix + ",delete";
        
        /**
         * LinkedHashSet keeps ids in the order rows were added, which fixes the order of ids
         * inside each rendered string.
         */
        private Set<Integer> searchIds = new LinkedHashSet<>();
        private Set<Integer> viewIds = new LinkedHashSet<>();
        private Set<Integer> downloadIds = new LinkedHashSet<>();
        private Set<Integer> editIds = new LinkedHashSet<>();
        private Set<Integer> deleteIds = new LinkedHashSet<>();
        private Set<Integer> downloadDeleteIds = new LinkedHashSet<>();
        
        /**
         * Set once in the constructor; both collector maps point at the same id sets above, so
         * ordinary and data permissions share searchIds.
         */
        private String resourcePrefix = null;
        private Map<PermissionType, ResourceIdCollector> authorizeCollectors = null;
        private Map<DataPermissionType, ResourceIdCollector> dataCollectors = null;
        
        public PermissionBuilder(ResourceType resourceType){
        	// A null resource type is treated as MAP; types without a case here leave
        	// resourcePrefix null.
        	switch (resourceType == null ? ResourceType.MAP : resourceType){
            	case MAP:
            		resourcePrefix = PermissionBuilder.mapsPrefix;
            		break;
            	case SERVICE:
            		resourcePrefix = PermissionBuilder.servicesPrefix;
            		break;
            	case SCENE:
            		resourcePrefix = PermissionBuilder.scenesPrefix;
            		break;
            	case BUILDER_APP:
            		resourcePrefix = PermissionBuilder.builderAppsPrefix;
            		break;
            	case APP:
            		resourcePrefix = PermissionBuilder.appsPrefix;
            		break;
        		case INSIGHTS_WORKSPACE:
        			resourcePrefix = PermissionBuilder.insightsPrefix;
        			break;
        		case MAP_DASHBOARD:
        			resourcePrefix = PermissionBuilder.mapDashboardsPrefix;
        			break;
        		case NOTEBOOK:
        			resourcePrefix = PermissionBuilder.notebooksPrefix;
        			break;
        		case DATA:
        			resourcePrefix = PermissionBuilder.datasPrefix;
        			break;
        		case GPA_MODEL:
        			resourcePrefix = PermissionBuilder.gpaModelsPrefix;
        			break;
        		case DESIGN_3D:
            		resourcePrefix = PermissionBuilder.design3dsPrefix;
            		break;
				default:
					break;
        		}
        		
        		authorizeCollectors = new EnumMap<>(PermissionType.class);
        		// A single set argument resolves to the non-varargs constructor, giving a
        		// collector that writes only into that set; two or more sets use the varargs
        		// constructor and write into each.
        		authorizeCollectors.put(PermissionType.SEARCH, new ResourceIdCollector(searchIds));
        		authorizeCollectors.put(PermissionType.READ, new ResourceIdCollector(viewIds));
        		authorizeCollectors.put(PermissionType.READWRITE, new ResourceIdCollector(viewIds, editIds));
        		authorizeCollectors.put(PermissionType.DELETE, new ResourceIdCollector(viewIds, editIds, deleteIds));
        		
        		// Data permissions use separate download sets: DOWNLOAD fills downloadIds and
        		// DELETE fills downloadDeleteIds only, so a data DELETE yields just the
        		// ":search,download,delete" string.
        		dataCollectors = new EnumMap<>(DataPermissionType.class);
        		dataCollectors.put(DataPermissionType.SEARCH, new ResourceIdCollector(searchIds));
        		dataCollectors.put(DataPermissionType.DOWNLOAD, new ResourceIdCollector(downloadIds));
        		dataCollectors.put(DataPermissionType.DELETE, new ResourceIdCollector(downloadDeleteIds));
        }
        
        /**
         * 如 范例：
         * iportal:maps:12,13,14:search
         * iportal:maps:12,13,14,15:search,view
         * iportal:maps:12,13,14:search,view,edit
         * iportal:maps:12,13:search,view,edit,delete
         * @return
         */
        public Set<String> build(){
            // Renders at most six strings, one per non-empty id set. Adding (12, READ) and (13,
            // DELETE) for maps yields "iportal:maps:12,13:search,view",
            // "iportal:maps:13:search,view,edit" and "iportal:maps:13:search,view,edit,delete".
            Set<String> permissions = new HashSet<>(6);
            appendPermissionKeys(permissions, resourcePrefix, searchIds, searchSuffix);
            appendPermissionKeys(permissions, resourcePrefix, viewIds, searchViewSuffix);
            appendPermissionKeys(permissions, resourcePrefix, editIds, searchViewEditSuffix);
            appendPermissionKeys(permissions, resourcePrefix, deleteIds, searchViewEditDeleteSuffix);
            appendPermissionKeys(permissions, resourcePrefix, downloadIds, searchDownloadSuffix);
            appendPermissionKeys(permissions, resourcePrefix, downloadDeleteIds, searchDownloadDeleteSuffix);
            
            return permissions;
        }
        
        private void appendPermissionKeys(Set<String> permissions, String resourcePrefix, Set<Integer> permissionResourceIds, String permissionTypes) {
        	// Empty levels produce no string, so an empty builder returns an empty set.
        	if (permissionResourceIds.isEmpty()) {
                return;
            }
            String resourceIds = StringUtils.join(permissionResourceIds, ',');
            permissions.add(resourcePrefix + resourceIds + permissionTypes);
        }
        
        /**
         * Looks up the collector for the type and records the id in every set that level covers;
         * only SEARCH, READ, READWRITE and DELETE have collectors.
         */
        public void add(Integer resourceId, PermissionType permissionType){
        	collectorFor(permissionType).add(resourceId);
        }
        
        /**
         * Only SEARCH, DOWNLOAD and DELETE have data collectors.
         */
        public void add(Integer resoureId, DataPermissionType permissionType){
        	dataCollectorFor(permissionType).add(resoureId);
        }
        
        private ResourceIdCollector collectorFor(PermissionType type){
        	return authorizeCollectors.get(type);
        }
        
        private ResourceIdCollector dataCollectorFor(DataPermissionType type){
        	return dataCollectors.get(type);
        }
        
        /**
         * Writes one id into either a single set or a fixed group of sets; exactly one of idSet
         * and sets is non-null depending on which constructor built it.
         */
        private static class ResourceIdCollector {
            private Set<Integer>[] sets;
            private Set<Integer> idSet;

            ResourceIdCollector(Set<Integer>... setRefs) {
                // The argument array is copied, so the collector keeps its own array of references
                // to the builder's shared sets.
                this.sets = setRefs.clone();
            }

            ResourceIdCollector(Set<Integer> idSet){
            	this.idSet = idSet;
            }

            void add(Integer resourceId) {
            	if(idSet != null){
            		idSet.add(resourceId);
            	}else{
            		for (Set<Integer> set : sets) {
                        set.add(resourceId);
                    }
            	}
            }
        }
    }

	@Override
	public List<GroupBasicInfo> selectSharableGroupByCurrentUser(User user) {
		return selectSharableGroups(null, null, user);
	}
	
	@Override
	public List<GroupBasicInfo> selectSharableGroupByMapId(Integer mapID, User user) {
		return selectSharableGroups(ResourceType.MAP, mapID, user);
	}

	@Override
	public List<Integer> selectMapPermissionGroupIds(Integer mapID, User user) {
		return selectAuthorizedGroupIds(ResourceType.MAP, mapID, user);
	}

	@Override
	public List<Integer> selectIdListByDataId() {
		// Runs a parameterless statement and returns its id list as is.
		return session.selectList("IportalPermission.selectIdListByDataId");
	}

	@Override
	public List<IportalAuthorizeEntity> selectMapPermissionToGroup(Integer mapID) {
		return selectPermissionsToGroup(ResourceType.MAP, mapID);
	}
	
	/**
	 * 查询用户可共享的组。resourceId 为空时按当前用户查询，否则按地图或服务查询。
	 * @param resourceType
	 * @param resourceId
	 * @param user
	 * @return user 为空时返回 null
	 */
	private List<GroupBasicInfo> selectSharableGroups(ResourceType resourceType, Integer resourceId, User user){
		List<GroupBasicInfo> groupInfos = null;
		if(user != null && resourceId == null){
			String userName = user.name;
			String statementName = "IportalPermission.selectPermissionGroupByCurrentUser";
			groupInfos = session.selectList(statementName, userName);
		}
		if(user != null && resourceId != null){	
			Map<String, Object> parameters = new HashMap<>();
			parameters.put(userNameKey, user.name);
			if(resourceType == ResourceType.MAP){
				String statementName = "IportalPermission.selectPermissionGroupByMapId";
				parameters.put(mapIdKey, resourceId);
				parameters.put("groupIds", selectMapPermissionGroupIds(resourceId, user));
				groupInfos = session.selectList(statementName, parameters);
			}
			if(resourceType == ResourceType.SERVICE){
				String statementName = "IportalPermission.selectPermissionGroupByServiceId";
				parameters.put(serviceIdKey, resourceId);
				parameters.put("groupIds", selectServicePermissionGroupIds(resourceId, user));
				groupInfos = session.selectList(statementName, parameters);
			}
		}
		return groupInfos;
	}
	
	@Override
	public List<IportalAuthorizeEntity> selectPermissionsToGroup(ResourceType resourceType, Integer resourceId){
		List<IportalAuthorizeEntity> entities = new ArrayList<>();
		if(resourceType == null || resourceId == null){
			return entities;
		}
		String statementName = "IportalPermission.selectPermissionsToGroup";
		Map<String, Object> param = new HashMap<String, Object> ();
		param.put("resourceType", resourceType);
		param.put("resourceId", resourceId);
		List<Map<String, Object>> results = session.selectList(statementName, param);
		if(CollectionUtils.isNotEmpty(results)){
			for(Map<String, Object> row : results){
				IportalAuthorizeEntity entity = new IportalAuthorizeEntity();
				Integer groupId = (Integer)row.get("groupId");
				String groupName = (String)row.get("groupName");
				PermissionType permissionType = EnumUtils.getEnum(PermissionType.class, (String)row.get("permissionType"));
				if(!StringUtils.isEmpty(groupName)){					
					entity.setEntityType(EntityType.IPORTALGROUP);
					entity.setEntityName(groupName);
					entity.setEntityId(groupId);
					entity.setPermissionType(permissionType);
				}
				entities.add(entity);
			}
		}
		return entities;
		
	}

	@Override
	public List<Integer> selectResIdsByResAndScopeType(ResourceType resourceType,
			EntityType shareScopeType, List<? extends Serializable> scopeItems) {
		List<Integer> ids = new ArrayList<>();
		if(resourceType == null || shareScopeType == null){
			return ids;
		}
		String resourceIdColName = DaoTool.getResourceIdColNameByType(resourceType);
		String shareScopeColName = shareScopeColumnOf(shareScopeType);
		if(StringUtils.isEmpty(resourceIdColName) || StringUtils.isEmpty(shareScopeColName)){
			return ids;
		}
		String statementName = "IportalPermission.selectResIdsByResAndScopeType";
		Map<String,Object> param = new HashMap<>();
		param.put("resourceIdColName", resourceIdColName);
		param.put("shareScopeTypeColName", shareScopeColName);
		param.put("scopeItems", scopeItems);
		ids = session.selectList(statementName, param);
		return ids;
	}

	@Override
	public List<Integer> selectServiceIdsByShareScopeAndUsers(
			EntityType shareScopeType, Integer groupOrDeptId, List<String> userNames) {
		List<Integer> resultList = new ArrayList<>();
		if(shareScopeType == null || groupOrDeptId == null || CollectionUtils.isEmpty(userNames)){
			return resultList;
		}
		if(shareScopeType.equals(EntityType.IPORTALGROUP) || shareScopeType.equals(EntityType.DEPARTMENT)){
			String shareScopeColName = shareScopeColumnOf(shareScopeType);
			if(StringUtils.isNotEmpty(shareScopeColName)){
				String statementName = "IportalPermission.selectServiceIdsByShareScopeAndUsers";
				Map<String,Object> param = new HashMap<>();
				param.put("shareScopeTypeColName", shareScopeColName);
				param.put("groupOrDeptId", groupOrDeptId);
				param.put("userNames", userNames);
				resultList = session.selectList(statementName, param);
			}
		}
		return resultList;
	}

	@Override
	public List<Integer> selectResIdsSharedToGroupOrDept(ResourceType resourceType,
			EntityType shareScopeType, Integer groupOrDeptId, List<String> shareScopeItems) {
		List<Integer> resultList = new ArrayList<>();
		if(ObjectUtils.allNotNull(resourceType, shareScopeType, groupOrDeptId) && !CollectionUtils.isEmpty(shareScopeItems)){
			if(shareScopeType.equals(EntityType.IPORTALGROUP) || shareScopeType.equals(EntityType.DEPARTMENT)){
				String resIdColName = DaoTool.getResourceIdColNameByType(resourceType);
				String tableName = DaoTool.getTableNameByResourceType(resourceType);
				String shareScopeColName = shareScopeColumnOf(shareScopeType);
				if(StringUtils.isNotEmpty(shareScopeColName)){
					String statementName = "IportalPermission.selectResIdsSharedToGroupOrDept";
					Map<String,Object> param = new HashMap<>();
					param.put("resourceIdColName", resIdColName);
					param.put("tableName", tableName);
					param.put("shareScopeTypeColName", shareScopeColName);
					param.put("groupOrDeptId", groupOrDeptId);
					param.put("userNames", shareScopeItems);
					resultList = session.selectList(statementName, param);
				}
			}
		}
		return resultList;
	}

	@Override
	public boolean deleteDeptResourcesByUsers(Integer departmentId, List<String> userNames, ResourceType resourceType) {
		boolean success = false;
		if(departmentId != null && CollectionUtils.isNotEmpty(userNames) && resourceType != null){
			String resourceIdColName = DaoTool.getResourceIdColNameByType(resourceType);
			String table = DaoTool.getTableNameByResourceType(resourceType);
			if(StringUtils.isNotEmpty(resourceIdColName) && StringUtils.isNotEmpty(table)){
				String statementName = "IportalPermission.deleteDeptResourcesByUsers";
				Map<String,Object> param = new HashMap<>();
				param.put("resourceIdColName", resourceIdColName);
				param.put("userNames", userNames);
				param.put("tableName", table);
				param.put("departmentId", departmentId);
				int effectedCount = session.delete(statementName, param);
				success = effectedCount > 0;
			}
		}
		return success;
	}

	@Override
	public List<GroupBasicInfo> selectSharableGroupByServiceId(Integer serviceID, User user) {
		return selectSharableGroups(ResourceType.SERVICE, serviceID, user);
	}

	@Override
	public List<Integer> selectServicePermissionGroupIds(Integer serviceId, User user) {
		return selectAuthorizedGroupIds(ResourceType.SERVICE, serviceId, user);
	}

	@Override
	public List<IportalAuthorizeEntity> selectServicePermissionToGroup(Integer serviceID) {
		return selectPermissionsToGroup(ResourceType.SERVICE, serviceID);
	}
	
	@Override
	public boolean hasWritePermissionToGroup(ResourceType resType, Integer resId, User user) {
		boolean hasWritePermission = false;
		if(resType == null || resId == null || user == null || user.name == null){
			return hasWritePermission;
		}
		Map<String, Object> param = new HashMap<>();
		String statementName = "IportalPermission.selectCountOfGroupWhichHasWritePermission";
		String resourceIdColName = DaoTool.getResourceIdColNameByType(resType);
		if(StringUtils.isEmpty(resourceIdColName)){
			return hasWritePermission;
		}
		param.put("resourceIdColName", resourceIdColName);
		param.put("resourceId", resId);
		param.put("userName", user.name);
		Integer count = session.selectOne(statementName, param);
		hasWritePermission = count > 0;
		return hasWritePermission;
	}

	@Override
	public boolean insertDataPermissions(Integer dataId, List<IportalDataAuthorizeEntity> permissions) {
		return insertPermissions(ResourceType.DATA, dataId, permissions);
	}

	@Override
	public boolean hasDataPermissionByUser(Integer dataId, User user, DataPermissionType dataPermissionType) {
		if(dataPermissionType == null){
			return false;
		}
		return hasPermission(ResourceType.DATA, dataId, user, dataPermissionType.name());
	}

	@Override
	public boolean deleteDataPermission(List<Integer> dataIds) {
		return deletePermissions(ResourceType.DATA, dataIds);
	}
	
	@Override
	public List<IportalDataAuthorizeEntity> selectDataPermission(Integer dataId) {
		List<? extends IportalAuthorizeEntityBase> permissions = selectPermissionsToUser(ResourceType.DATA, dataId);
		return permissions.stream().map(entity -> (IportalDataAuthorizeEntity)entity).collect(Collectors.toList());
	}

	@Override
	public List<IportalDataAuthorizeEntity> selectDataPermissionToGroup(Integer dataId) {
		List<IportalDataAuthorizeEntity> entities = new ArrayList<>();
		List<Map<String, Object>> resultList = null;
		String statementName = "IportalPermission.selectDataPermissionGroup";
		resultList = session.selectList(statementName, dataId);
		if (resultList != null) {
			for (Map<String, Object> row : resultList) {
				IportalDataAuthorizeEntity entity = new IportalDataAuthorizeEntity();
				Integer groupId = (Integer) row.get("groupId");
				String groupName = (String) row.get("groupName");
				DataPermissionType permissionType = EnumUtils.getEnum(DataPermissionType.class,
						(String) row.get("permissionType"));
				if (!StringUtils.isEmpty(groupName)) {
					entity.entityType = EntityType.IPORTALGROUP;
					entity.entityName = groupName;
					entity.entityId = groupId;
					entity.dataPermissionType = permissionType;
				}
				entities.add(entity);
			}
		}
		return entities;
	}

	@Override
	public boolean insertScenePermissions(Integer sceneId, List<IportalAuthorizeEntity> permissions) {
		return insertPermissions(ResourceType.SCENE, sceneId, permissions);
	}

	@Override
	public boolean deleteScenePermissions(List<Integer> sceneIds) {
		return deletePermissions(ResourceType.SCENE, sceneIds);
	}

	@Override
	public List<IportalAuthorizeEntity> selectScenePermission(Integer sceneId) {
		List<? extends IportalAuthorizeEntityBase> permissions = selectPermissionsToUser(ResourceType.SCENE, sceneId);
		return permissions.stream().map(entity -> (IportalAuthorizeEntity)entity).collect(Collectors.toList());
	}

	@Override
	public List<IportalAuthorizeEntity> selectScenePermissionToGroup(Integer sceneId) {
		return selectPermissionsToGroup(ResourceType.SCENE, sceneId);
	}

	@Override
	public boolean hasScenePermission(Integer sceneId, User user, PermissionType type) {
		if(type == null){
			return false;
		}
		return hasPermission(ResourceType.SCENE, sceneId, user, type.name());
	}
	
	@Override
	public boolean insertAppPermissions(Integer appId, List<IportalAuthorizeEntity> permissions){
		return insertPermissions(ResourceType.APP, appId, permissions);
	}
	
	@Override
	public boolean deleteAppPermission(List<Integer> appIds) {
		return deletePermissions(ResourceType.APP, appIds);
	}
	
	@Override
	public boolean hasAppPermission(Integer appId, User user, PermissionType type){
		if(type == null){
			return false;
		}
		return hasPermission(ResourceType.APP, appId, user, type.name());
	}
	
	@Override
	public List<IportalAuthorizeEntity> selectAppPermission(Integer appId) {
		List<? extends IportalAuthorizeEntityBase> permissions = selectPermissionsToUser(ResourceType.APP, appId);
		return permissions.stream().map(entity -> (IportalAuthorizeEntity)entity).collect(Collectors.toList());
	}

	@Override
	public List<IportalAuthorizeEntity> selectAppPermissionToGroup(Integer appId) {
		return selectPermissionsToGroup(ResourceType.APP, appId);
	}

	@Override
	public boolean insertServiceRootUrlPermissions(Integer rootUrlId, List<IportalAuthorizeEntity> permissions) {
		return insertPermissions(ResourceType.SERVICEROOTURL, rootUrlId, permissions);
	}

	@Override
	public boolean deleteServiceRootUrlPermission(List<Integer> rootUrlIds) {
		return deletePermissions(ResourceType.SERVICEROOTURL, rootUrlIds);
	}

	@Override
	public List<IportalAuthorizeEntity> selectServiceRootUrlPermission(Integer rootUrlId) {
		List<? extends IportalAuthorizeEntityBase> permissions = selectPermissionsToUser(ResourceType.SERVICEROOTURL, rootUrlId);
		return permissions.stream().map(entity -> (IportalAuthorizeEntity)entity).collect(Collectors.toList());
	}

	@Override
	public List<IportalAuthorizeEntity> selectServiceRootUrlPermissionToGroup(Integer rootUrlId) {
		return selectPermissionsToGroup(ResourceType.SERVICEROOTURL, rootUrlId);
	}

	@Override
	public List<IportalAuthorizeEntity> selectPermissionsToDepartment(ResourceType resourceType, Integer resourceId) {
		if(resourceType.equals(ResourceType.DATA)){
			return new ArrayList<>();
		}
		String statementName = "IportalPermission.selectPermissionsToDepartment";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("resourceType", resourceType);
		param.put("resourceId", resourceId);
		List<Map<String, Object>> results = session.selectList(statementName, param);
		List<IportalAuthorizeEntity> entities = new ArrayList<>();
		for(Map<String, Object> row : results){
			IportalAuthorizeEntity entity = new IportalAuthorizeEntity();
			entity.entityType = EntityType.DEPARTMENT;
			entity.permissionType = EnumUtils.getEnum(PermissionType.class, (String)row.get("permissionType"));
			entity.entityId = (Integer)row.get("departmentId");
			entity.entityName = (String)row.get("departmentName");
			entities.add(entity);
		}
		
		return entities;
	}
	
	@Override
	public List<IportalDataAuthorizeEntity> selectDataPermissionToDepartment(Integer dataId) {
		String statementName = "IportalPermission.selectDataItemPermissionToDepartment";
		List<Map<String, Object>> results = session.selectList(statementName, dataId);
		List<IportalDataAuthorizeEntity> entities = new ArrayList<>();
		for (Map<String, Object> row : results) {
			IportalDataAuthorizeEntity entity = new IportalDataAuthorizeEntity();
			entity.entityType = EntityType.DEPARTMENT;
			entity.dataPermissionType = EnumUtils.getEnum(DataPermissionType.class, (String) row.get("permissionType"));
			entity.entityId = (Integer) row.get("departmentId");
			entity.entityName = (String) row.get("departmentName");
			entities.add(entity);
		}

		return entities;
	} 
	
	@Override
	public void roleAltered(String roleNameBeforeAltered, Role roleAfterAltered) {
		//角色重命名，或修改users，需要重新更新权限	
		boolean addUserRole = "PORTAL_USER".equalsIgnoreCase(roleNameBeforeAltered)
				&& "PORTAL_USER".equalsIgnoreCase(roleAfterAltered.name);
		boolean addAdminRole = "ADMIN".equalsIgnoreCase(roleNameBeforeAltered) 
				&& "ADMIN".equalsIgnoreCase(roleAfterAltered.name);
		if (addUserRole || addAdminRole) {
			UserSearchParameter param = new UserSearchParameter();
			// A default search parameter is used to fetch existing user names, and
			// CollectionUtils.removeAll keeps the role members that are not among them.
			List<String> existedUsers = iportalUserDao.selectUserNames(param);
			@SuppressWarnings("unchecked")
			List<String> notExistedUsers = (List<String>) CollectionUtils.removeAll(Arrays.asList(roleAfterAltered.users), existedUsers);
			if(CollectionUtils.isNotEmpty(notExistedUsers)){
				if(iportalUserDao.batchAddUsers(notExistedUsers)){
					updateUserCountSnapShot(notExistedUsers.size());
				}
			}
		}
		proxyCacheComponentWrapper.deleteCacheWhenRoleAlteredOrRemoved(roleNameBeforeAltered);
		proxyCacheComponentWrapper.deleteUsers(roleAfterAltered.users);
		UserProfileCache.getInstance().removeAllByRole(roleNameBeforeAltered);
		updateRoleInProxyCookies(roleAfterAltered);
	}

	/**
	 * 更新proxyCookie中的用户角色
	 * @param role
	 */
	private void updateRoleInProxyCookies(Role role) {
		String roleName = role.name;
		List<String> users = role.users != null? Arrays.asList(role.users) : new ArrayList<>();
		ProxyCookieKeeper keeper = ProxyCookieKeeper.getInstance();
		Set<String> proxyCookies = keeper.getKeyList();
		if (CollectionUtils.isNotEmpty(proxyCookies)) {
			for (String proxyCookie : proxyCookies) {
				ProxyCookieContent content = keeper.getValue(proxyCookie);
				if (content != null) {
					List<String> proxyCookieRoles = Arrays.asList(content.roles);
					List<String> currentRoles = new ArrayList<>();
					currentRoles.addAll(proxyCookieRoles);
					//判断是否需要添加该角色
					if(users.contains(content.userName) && !proxyCookieRoles.contains(roleName)){
						currentRoles.add(roleName);
					}else if(!users.contains(content.userName) && proxyCookieRoles.contains(roleName)){
						currentRoles.remove(roleName);
					}else{
						// Nothing changes for this cookie, so its roles array is not replaced.
						continue;
					}
					//添加完成后，更新cookie
					content.roles = currentRoles.toArray(new String[currentRoles.size()]);
				}
			}
		}
	}

	@Override
	public void roleAdded(Role role) {
		updateRoleInProxyCookies(role);
		proxyCacheComponentWrapper.deleteCacheWhenRoleAdded(role);
		//更新用户信息缓存
		if(role.users != null && role.users.length > 0){
			UserProfileCache.getInstance().removeAll(Arrays.asList(role.users));
		}
	}
	
	@Override
	public boolean insertPermissions(ResourceType resourceType, Integer resourceId, List<? extends IportalAuthorizeEntityBase> permissions){
		if(resourceType == null || resourceId == null || CollectionUtils.isEmpty(permissions)){
			return false;
		}
		if(resourceType.equals(ResourceType.DATA)){
			if(!(permissions.get(0) instanceof IportalDataAuthorizeEntity)){
				return false;
			}
		}else{
			if(!(permissions.get(0) instanceof IportalAuthorizeEntity)){
				return false;
			}
		}
		String statementName = "IportalPermission.insertPermissions";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resourceType", resourceType);
		params.put("resourceId", resourceId);
		params.put("permissions", permissions);
		int num = session.insert(statementName, params);
		return num > 0;
	}
	
	/**
	 * 判断删除成功
	 * @param resIds
	 * @return
	 */
	@Override
	public boolean deletePermissions(ResourceType resourceType, List<Integer> resIds) {
		if(resourceType == null || CollectionUtils.isEmpty(resIds)){
			return false;
		}
		String statetmentName = "IportalPermission.deletePermissions";
		Map<String, Object> params = new HashMap<String, Object> ();
		String resourceIdColName = DaoTool.getResourceIdColNameByType(resourceType);
		if(StringUtils.isEmpty(resourceIdColName)){
			return false;
		}
		params.put("resourceIdColName", resourceIdColName);
		params.put("resourceIds", resIds);
		int num = session.delete(statetmentName, params);
		listeners.permissionModified(toResourceKeys(resourceType, resIds));
		return num > 0;
	}
	
	/**
	 * Builds "type:id" keys from the lower-cased enum name, e.g. SERVICE with ids [5, 7] gives
	 * "service:5" and "service:7".
	 */
	private static String[] toResourceKeys(ResourceType type, List<Integer> resourceIds){
		String[] resourceKeys = new String[resourceIds.size()];
		for(int i = 0; i < resourceKeys.length; i++){
			resourceKeys[i] = type.name().toLowerCase() + ":" + resourceIds.get(i);
		}
		return resourceKeys;
	}
		
	/**
	 * Maps a share scope to the column holding its identifier; scope types other than the four
	 * listed return null, which callers treat as "no query".
	 */
	private static String shareScopeColumnOf(EntityType type){
		String column = null;
		switch (type) {
			case USER:
				column = userNameKey;
				break;
			case ROLE:
				column = roleNameKey;
				break;
			case IPORTALGROUP:
				column = groupIdKey;
				break;
			case DEPARTMENT:
				column = departmentIdKey;
				break;
			default:
				break;
		}
		return column;
	}

	@Override
	public boolean hasPermission(ResourceType resourceType, Integer resourceId, User user, String type) {
		if(resourceType == null || resourceId == null || StringUtils.isBlank(type)){
			return false;
		}
		user = Optional.ofNullable(user).orElseGet(() -> {
			User user1 = new User();
			user1.name = "GUEST";
			return user1;
		});
		//如果当前用户是管理员，则一定有修改权限。
		if(ArrayUtils.contains(user.roles, "ADMIN")){
			return true;
		}
		String statementName = "IportalPermission.hasPermission";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resourceType", resourceType);
		params.put("resourceId", resourceId);
		params.put("user", user);
		params.put("adminRoleName", "ADMIN");
		params.put("permissionType", type);
		Integer numOfResults = session.selectOne(statementName, params);
		return numOfResults > 0;
	}

	@Override
	public List<IportalAuthorizeEntityBase> selectPermissionsToUser(ResourceType resourceType, Integer resourceId){
		if(resourceType == null || resourceId == null){
			return new ArrayList<>();
		}
		String statementName = "IportalPermission.selectPermissionsToUser";
		Map<String, Object> param = new HashMap<String, Object> ();
		param.put("resourceType", resourceType);
		param.put("resourceId", resourceId);
		List<Map<String, Object>> results = session.selectList(statementName, param);
		return toAuthorizeEntities(resourceType, results);
	}
	
	@Override
	public List<Integer> selectAuthorizedGroupIds(ResourceType resourceType, Integer resourceId, User user) {
		if(resourceType == null || resourceId == null){
			return new ArrayList<>();
		}
		if(user == null || user.name == null){
			return new ArrayList<>();
		}
		String statementName = "IportalPermission.selectAuthorizedGroupIds";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("resourceType", resourceType);
		param.put("resourceId", resourceId);
		param.put("userName", user.name);
		return session.selectList(statementName, param);
	}
	
	@Override
	public void clearUserPermissionCache(Collection<String> userNames){
		if(CollectionUtils.isEmpty(userNames)){
			return;
		}
		listeners.permissionModified(userNames.toArray(new String[userNames.size()]), null, null);
	}
	
	@Override
	public Map<Integer,String> getHighestPermissionsWithoutManagerRole(ResourceType resourceType, String userName,
			Set<Integer> resources){
		Map<Integer, String> permission = new HashMap<>();
		if(resourceType == null || CollectionUtils.isEmpty(resources)){
			return permission;
		}
		String resourceIdColName = DaoTool.getResourceIdColNameByType(resourceType);
		if(StringUtils.isEmpty(resourceIdColName)){
			return permission;
		}
		String statementName = "IportalPermission.selectResourcePermissionByIds";
		Map<String, Object> param = new HashMap<>();
		param.put(userNameKey, Optional.ofNullable(userName).orElse("GUEST"));
		param.put(resourceTypeKey, resourceType);
		param.put(resourceIdsKey, resources);
		List<Map<String,Object>> results = session.selectList(statementName, param);
		permission = highestPermissionsByResource(results, resources);
		return permission;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<IportalAuthorizeEntityBase> selectResourceAllPermissions(ResourceType resourceType, Integer resourceId){
		List<IportalAuthorizeEntityBase> permissions = new ArrayList<>();
		if(ResourceType.DATA.equals(resourceType)){
			permissions.addAll(selectPermissionsToUser(ResourceType.DATA, resourceId).stream()
					.map(entity -> (IportalDataAuthorizeEntity)entity).collect(Collectors.toList()));
			permissions.addAll(selectDataPermissionToGroup(resourceId));
			permissions.addAll(selectDataPermissionToDepartment(resourceId));
		}else{
			permissions.addAll(selectPermissionsToUser(resourceType, resourceId).stream()
					.map(entity -> (IportalAuthorizeEntity)entity).collect(Collectors.toList()));
			permissions.addAll(selectPermissionsToGroup(resourceType, resourceId));
			permissions.addAll(selectPermissionsToDepartment(resourceType, resourceId));
		}
		return permissions;
	}
	
	/**
	 * Every requested id starts at score 0 with a null permission. For rows (12, READ), (12,
	 * DELETE), (13, SEARCH) and request {12, 13, 14} the result is {12: DELETE, 13: SEARCH, 14:
	 * null}.
	 */
	private Map<Integer, String> highestPermissionsByResource(List<Map<String,Object>> permissionByResources, Set<Integer> requestedResources){
		Map<Integer, String> highestPermissions = new HashMap<>();
		Map<Integer, Integer> highestPermissionScores =  new HashMap<>();
		for(Integer resourceIdInReqeust : requestedResources){
			highestPermissions.put(resourceIdInReqeust, null);
			highestPermissionScores.put(resourceIdInReqeust, 0);
		}
		if(CollectionUtils.isNotEmpty(permissionByResources)){
			//1.计算每个资源的最高权限。
			for(Map<String,Object> row : permissionByResources){
				Integer resourceId = (Integer)row.get("resourceId");
				String permissionType = (String)row.get("permissionType");
				int permissionScore = permissionLevelOf(permissionType);
				// Strictly greater replaces, so on equal scores the first row seen wins, and a
				// name scoring 0 never replaces the initial null.
				if(highestPermissionScores.get(resourceId) < permissionScore){
					highestPermissionScores.put(resourceId, permissionScore);
					highestPermissions.put(resourceId, permissionType);
				}
			}
		}
		return highestPermissions;
	}
	
	
	//权限级别：delete > readwrite > read,download > search > null。
	//例如：如果查找到的权限列表中该地图有read和write，则将read过滤掉只显示write。
	private int permissionLevelOf(String permissionType){
		// Names are compared as strings, so a data DELETE grant also scores 4 and DOWNLOAD shares
		// READ's score of 2.
		if(PermissionType.DELETE.name().equals(permissionType)){
			return 4;
		}else if(PermissionType.READWRITE.name().equals(permissionType)){
			return 3;
		}else if(PermissionType.READ.name().equals(permissionType)||DataPermissionType.DOWNLOAD.name().equals(permissionType)){
			return 2;
		}else if(PermissionType.SEARCH.name().equals(permissionType)){
			return 1;
		}
		return 0;
	}
}
