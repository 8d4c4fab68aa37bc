/*
 * Stores management permissions per role and works out the effective permission set for a user.
 * updatePermissions replaces a role's rows, then notifies the inherited listeners and clears the
 * proxy and user-profile caches for that role. getPermission builds a set from the user's roles
 * and their expansions. It then passes that same mutable set through filterPermissions and the
 * onCheck methods, which look up each protected resource and add a per-resource grant or a
 * missing-resource marker. The remaining methods react to removed users and roles and to
 * department-setting changes by cleaning up related data and caches.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Sets;
import com.torrerio.iportal.security.DefaultRolePrivilegeSet;
import com.torrerio.iportal.security.PrivilegePermissionSet;
import com.torrerio.iportal.security.RoleUtil;
import com.torrerio.iportal.web.cache.UserProfileCache;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.cache.component.impl.ProxyUseCacheComponentImpl;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.ManagerModulePermission;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.ManagerPermissionComponent;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.Design3DDao;
import com.torrerio.iportal.web.dao.GPAModelDao;
import com.torrerio.iportal.web.dao.GroupInfoDao;
import com.torrerio.iportal.web.dao.InsightsWorkspaceDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.ManagerPermissionDao;
import com.torrerio.iportal.web.dao.MapDashboardDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.dao.impl.PermissionDAOBase;
import com.torrerio.iportal.web.utils.IportalSettingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("managerPermissionComponent")
public class ManagerPermissionComponentImpl extends PermissionDAOBase implements ManagerPermissionComponent {

	/**
	 * Granted by getPermission only when the department switch is off and protected modules are
	 * present.
	 */
	private static final String resourceAllPermission = "manager:resource:all";
	/**
	 * Each protected module string is one of these prefixes followed by a numeric id; the matching
	 * onCheck method strips the prefix by its length and parses the rest as an int.
	 */
	private static final String mapPermissionPrefix = "manager:map:";
	private static final String servicePermissionPrefix = "manager:service:";
	private static final String scenePermissionPrefix = "manager:scene:";
	private static final String groupPermissionPrefix = "manager:group:";
	private static final String appPermissionPrefix = "manager:app:";
	private static final String dataPermissionPrefix = "manager:data:";
	private static final String insightsPermissionPrefix = "manager:insights:";
	private static final String mapDashboardPermissionPrefix = "manager:mapdashboard:";
	private static final String gpaModelPermissionPrefix = "manager:gpamodel:";
	private static final String design3dPermissionPrefix  = "manager:design3d:";
	
	@Autowired
	private DepartmentComponent departmentComponent;
	
	@Autowired
	private ManagerPermissionDao managerPermissionDao;
	
	@Autowired
	private ViewerMapDao viewerMapDao;
	
	@Autowired
	private ServiceInfoDao serviceInfoDao;
	
	@Autowired
	private SceneInfoDao sceneInfoDao;
	
	@Autowired
	private GroupInfoDao groupInfoDao;
	
	@Autowired
	private IportalAppDao appDao;
	
	@Autowired
	private DataItemDao dataItemDao;
	
	@Autowired
	private ProxyCacheComponentWrapper proxyCacheComponentWrapper;
	
	@Autowired
	private IportalPermissionDao iportalPermissionDao;
	
	@Autowired
	private InsightsWorkspaceDao insightsWorkspaceDao;
	
	@Autowired
	private MapDashboardDao mapDashboardDao;
	
	@Autowired
	private GPAModelDao gpaModelDao;
	
	@Autowired
	private Design3DDao design3DDao;
	@Autowired
	public IportalUserDao iportalUserDao;
	@Override
	public void updatePermissions(String roleName, List<String> perms) {
		// The delete runs before the null/empty check, so passing an empty or null list leaves the
		// role with no management permissions at all.
		managerPermissionDao.deletePermissionByRoleName(roleName);
		if (CollectionUtils.isNotEmpty(perms) && roleName != null) {
			List<ManagerModulePermission> permissions = new ArrayList<ManagerModulePermission>();
			for(String perm : perms) {
				permissions.add(new ManagerModulePermission(roleName, perm));
			}
			managerPermissionDao.insertPermissions(permissions);
		}
		//刷新权限
		listeners.permissionModified(null, null, null);
		// Both caches are cleared for the role so users holding it do not keep being served
		// permissions computed from the old rows.
		proxyCacheComponentWrapper.deleteCacheWhenRolePermissionAltered(roleName);
		UserProfileCache.getInstance().removeAllByRole(roleName);
	}

	@Override
	public List<String> getPermissionStrsByRoleName(String roleName) {
		return managerPermissionDao.selectPermissionStrsByRoleName(roleName);
	}

	@Override
	public List<ManagerModulePermission> getPermissionsByRoleNames(Collection<? extends String> roleNames) {
		return managerPermissionDao.selectPermissionsByRoleNames(roleNames);
	}
	
	@Override
	public boolean deletePermissionByRoleName(String roleName) {
		//删除单个角色所有权限 
		boolean result = managerPermissionDao.deletePermissionByRoleName(roleName);
		// Listeners are notified only when the DAO reports that rows were deleted; no caches are
		// cleared here.
		if(result) {
			listeners.permissionModified(null, null, null);
		}
		return result;
	}

	@Override
	public List<String> getRoleNamesByPermission(String permissionStr) {
		return managerPermissionDao.selectRoleNamesByPermission(permissionStr);
	}
	
	 
		@Override
		public Set<String> getPermission(String p, Collection<? extends  String> groups, Collection<? extends String> roles, Set<String> protectedModules) {
			Set<String> permissions = new HashSet<String>();
			
			// A guest gets an empty set before any role lookup.
			if("GUEST".equalsIgnoreCase(p)) {
				return permissions;
			}
			// A null role collection, or one that contains "ADMIN", also returns an empty set and
			// skips every step below.
			if (null == roles || (CollectionUtils.isNotEmpty(roles) && roles.contains("ADMIN"))) {
				return permissions;
			}
			
			// The general privilege is added when at least one role lies outside
			// RoleUtil.PORTAL_UNSUPPORTED_ROLES; if every role is unsupported, the difference is
			// empty and nothing is added.
			if( !SetUtils.difference(Sets.newHashSet(roles), RoleUtil.PORTAL_UNSUPPORTED_ROLES).isEmpty()) {
				permissions.add("portal:user:generalPrivilege");
				permissions.addAll(PrivilegePermissionSet.getPermissionSet(Arrays.asList("portal:user:generalPrivilege")));
			}

			List<ManagerModulePermission> rolePermissions = getPermissionsByRoleNames(roles);
			if (CollectionUtils.isNotEmpty(rolePermissions)) {
				// The raw role permissions are added and also expanded through
				// PrivilegePermissionSet. The type-level entries such as "portal:admin:map/" that
				// the resource checks below require must already be in the set by this point.
				Set<String> perms = rolePermissions.stream().map(rp -> rp.permission).collect(Collectors.toSet());
				permissions.addAll(perms);
				permissions.addAll(PrivilegePermissionSet.getPermissionSet(perms));
			}
			//部门开关是否打开
			boolean isEabled = true;
			if(null != IportalSettingManager.getInstance() && null != IportalSettingManager.getInstance().getIportalSetting()) {
				isEabled = IportalSettingManager.getInstance().getIportalSetting().departmentSetting.enable;
			}
			
			// With no protected modules, no resource checks run and no per-resource grants or
			// markers are added.
			if (CollectionUtils.isNotEmpty(protectedModules)) { 
				if(!isEabled) {
					//开关未打开  有所有的权限
					permissions.add(resourceAllPermission);
					// With an empty related-user list and isEnabled false, a resource is granted
					// whenever the matching type-level permission is present, whoever created it.
					filterPermissions(protectedModules,new ArrayList<>(),permissions,false);
				}else {
					// A department admin may act on resources created by the users they manage;
					// the user is always added to the list, and the contains check keeps them from
					// appearing twice.
					List<String> relatedUser = new ArrayList<>();
					if(departmentComponent.isDepartmentAdmin(p)) {
						relatedUser.addAll(departmentComponent.getCanManagedUserNames(p)); 
					}
					if(!relatedUser.contains(p)) {
						relatedUser.add(p);
					}

					filterPermissions(protectedModules,relatedUser,permissions,true);
				}
			}
			IportalUser iportalUser = iportalUserDao.selectUserInfo(p);
			if(IportalUser.UserType.VIEWER.equals(iportalUser.type)) {
				// The viewer filter runs after the resource checks, so it can also remove the
				// per-resource grants and resourceAllPermission added above.
				permissions.retainAll(DefaultRolePrivilegeSet.PORTAL_VIEWER_ALLOWED_PERMISSIONS);
			}

			if(IportalUser.UserType.CREATOR.equals(iportalUser.type)) {
				// Creator privileges are added after the viewer filter, so that filter never
				// removes them.
				permissions.add("portal:creator:generalPrivilege");
				permissions.addAll(PrivilegePermissionSet.getPermissionSet(Collections.singletonList("portal:creator:generalPrivilege")));
			}

			return permissions;
		}
		// Dispatches each protected module to the check for its resource type
		private Set<String> filterPermissions(Set<String> protectedModules, List<String> relatedUser,
				Set<String> permissions,boolean isEnabled) {
			// Modules that match no prefix are skipped, and each check adds to the set passed in,
			// which is also the value returned.
			for (String module : protectedModules) {
				if (module.startsWith(mapDashboardPermissionPrefix)) {
					onCheckMapDashboard(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(mapPermissionPrefix)) {
					onCheckMap(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(servicePermissionPrefix)) {
					onCheckService(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(scenePermissionPrefix)) {
					onCheckScene(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(groupPermissionPrefix)) {
					onCheckGroup(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(appPermissionPrefix)) {
					onCheckApp(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(dataPermissionPrefix)) {
					onCheckData(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(insightsPermissionPrefix)) {
					onCheckInsightsWorkspace(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(gpaModelPermissionPrefix)) {
					onCheckGPAModel(module, relatedUser, permissions,isEnabled);
				} else if (module.startsWith(design3dPermissionPrefix)) {
					onCheckDesign3d(module, relatedUser, permissions,isEnabled);
				}
			}
			return permissions;
		}

		private void onCheckMap(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// Example: "manager:map:12" gives id "12" and mapId 12. A non-numeric suffix makes
			// Integer.valueOf throw NumberFormatException, which ends the whole getPermission
			// call.
			String id = module.substring(mapPermissionPrefix.length());
			int mapId = Integer.valueOf(id);
			// For a map that does not exist, a marker string is added instead of a grant. Every
			// check method uses the same marker, so several missing resources still produce only
			// one entry.
			if (!viewerMapDao.selectMapsIsExist(Arrays.asList(mapId))) {
				permissions.add("does_not_exist_resource");
			} else {
				// If map 12 exists and the checks pass, "portal:admin:map/12" is added; the owner
				// passed in is the map's user name.
				if(isResourceAccessible(isEnabled,permissions,relatedUser,viewerMapDao.selectUserNameByMapId(mapId),"portal:admin:map/"))
					permissions.add("portal:admin:map/" + id);
			}
		}
		
		/**
		 * Both conditions must hold. Example: the set contains "portal:admin:map/", isEnabled is
		 * true, relatedUser is [alice] and the creator is bob, so the result is false. With
		 * isEnabled false, only the type-level permission is checked.
		 */
		private boolean isResourceAccessible(boolean isEnabled, Set<String> permissions,List<String> relatedUser,String creator,String permission) {
			return permissions.contains(permission) && (!isEnabled || relatedUser.contains(creator));
		}

		private void onCheckService(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// Works the same way as onCheckMap. Existence comes from a batch query over a
			// one-element list, and the owner comes from selectUserName.
			String id = module.substring(servicePermissionPrefix.length());
			int serviceId = Integer.valueOf(id);
			if (!serviceInfoDao.selectServicesIsExist(Arrays.asList(serviceId))) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,serviceInfoDao.selectUserName(serviceId),"portal:admin:service/"))
					permissions.add("portal:admin:service/" + id);
			}
		}

		private void onCheckScene(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// Scenes follow the map pattern, with the owner looked up by scene id.
			String id = module.substring(scenePermissionPrefix.length());
			int sceneId = Integer.valueOf(id);
			if (!sceneInfoDao.selectScenesIsExist(Arrays.asList(sceneId))) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,sceneInfoDao.selectUserNameBySceneId(sceneId),
						"portal:admin:scene/"))
					permissions.add("portal:admin:scene/" + id);
			}
		}
		
		private void onCheckGroup(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// A group counts as existing when its info lookup returns non-null, and its creator
			// field is the owner compared against relatedUser.
			String id = module.substring(groupPermissionPrefix.length());
			int groupId = Integer.valueOf(id);
			GroupBasicInfo groupInfo = groupInfoDao.selectGroupInfoById(groupId);
			if (null == groupInfo) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,groupInfo.creator,
						"portal:admin:group/"))
					permissions.add("portal:admin:group/" + id);
			}
		}
		
		private void onCheckApp(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// The app lookup both proves that the app exists and supplies its userName as the
			// owner.
			String id = module.substring(appPermissionPrefix.length());
			int appId = Integer.valueOf(id);
			IportalApp app = appDao.selectAppById(appId);
			if (null == app) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,app.userName,"portal:admin:app/"))
					permissions.add("portal:admin:app/" + id);
			}
		}
		
		private void onCheckData(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// Existence is checked with a one-element Integer array, and the creator comes from a
			// separate query.
			String id = module.substring(dataPermissionPrefix.length());
			int dataId = Integer.valueOf(id);
			if (!dataItemDao.verifyDataIsExist(new Integer[] { dataId })) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,dataItemDao.selectCreatorByDataItemId(dataId),
						"portal:admin:data/"))
					permissions.add("portal:admin:data/" + id);
			}
		}
		
		private void onCheckInsightsWorkspace(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// The module prefix and the granted key both use "insights", and the workspace's
			// userName is the owner.
			String id = module.substring(insightsPermissionPrefix.length());
			int dataId = Integer.valueOf(id);
			InsightsWorkspace insightsWorkspace = insightsWorkspaceDao.selectInsightsWorkspaceById(dataId);
			if (null == insightsWorkspace) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,insightsWorkspace.userName,
						"portal:admin:insights/"))
					permissions.add("portal:admin:insights/" + id);
			}
		}
		
		private void onCheckMapDashboard(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// The module prefix says "mapdashboard" but the grant key says "dashboard". For
			// example, "manager:mapdashboard:5" can add "portal:admin:dashboard/5".
			String id = module.substring(mapDashboardPermissionPrefix.length());
			int dataId = Integer.valueOf(id);
			MapDashboard mapDashboard = mapDashboardDao.selectMapDashboardById(dataId);
			if (null == mapDashboard) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,mapDashboard.userName,
						"portal:admin:dashboard/"))
					permissions.add("portal:admin:dashboard/" + id);
			}
		}
		
		private void onCheckGPAModel(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			String id = module.substring(gpaModelPermissionPrefix.length());
			int dataId = Integer.valueOf(id);
			// The GPA model's userName is the owner. The grant key is "portal:admin:gpamodel/"
			// followed by the id.
			GPAModel mapDashboard = gpaModelDao.selectGPAModelById(dataId);
			if (null == mapDashboard) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,mapDashboard.userName,
						"portal:admin:gpamodel/"))
					permissions.add("portal:admin:gpamodel/" + id);
			}
		}
		
		private void onCheckDesign3d(String module, List<String> relatedUser, Set<String> permissions, boolean isEnabled) {
			// Same lookup-then-own check as the other methods, keyed by "design3d".
			String id = module.substring(design3dPermissionPrefix.length());
			int dataId = Integer.valueOf(id);
			Design3D design3d = design3DDao.selectDesign3DById(dataId);
			if (null == design3d) {
				permissions.add("does_not_exist_resource");
			} else {
				if(isResourceAccessible(isEnabled,permissions,relatedUser,design3d.userName,
						"portal:admin:design3d/"))
					permissions.add("portal:admin:design3d/" + id);
			}
		}
	
	@Override
	public void usersRemoved(String[] names) {
		// Removed users are dropped as both department members and department admins, with null
		// passed as the department argument; a null array does nothing.
		if(null != names) {
			departmentComponent.deleteDepartmentMembers(null,Arrays.asList(names));
			departmentComponent.deleteDepartmentAdmins(null,Arrays.asList(names));
		}
	}
	
	@Override
	public void rolesRemoved(String[] names) {
		// Each role's rows go through deletePermissionByRoleName, which notifies listeners once
		// for every successful delete. The profile cache is cleared per role, and the proxy cache
		// is cleared once for all names at the end.
		if(names != null && names.length > 0) {
			UserProfileCache userProfileCache = UserProfileCache.getInstance();
			for(String name : names) {
				deletePermissionByRoleName(name);
				userProfileCache.removeAllByRole(name);
			}
			proxyCacheComponentWrapper.deleteCacheWhenRoleAlteredOrRemoved(names);
		}
	}

	@Override
	public void departmentSettingUpdated() {
		// Cached proxy permissions are cleared only when the active proxy cache component is
		// ProxyUseCacheComponentImpl. In that case, every service resource with department-scoped
		// authorizations is evicted, because the setting change can alter who may reach those
		// services. Listeners are notified in every case.
		if(proxyCacheComponentWrapper.getProxyCacheComponent() instanceof ProxyUseCacheComponentImpl) {
			List<Integer> resIds = iportalPermissionDao.selectResIdsByResAndScopeType(ResourceEntity.ResourceType.SERVICE,IportalAuthorizeEntityBase.EntityType.DEPARTMENT,null);
			if(CollectionUtils.isNotEmpty(resIds)) {
				proxyCacheComponentWrapper.deletePermissions(resIds.toArray(new Integer[resIds.size()]));
			}
		}
		//刷新权限
		listeners.permissionModified(null, null, null);
	}

}
