/*
 * Decides which roles may be assigned to viewer-type and creator-type portal users, and rejects
 * requests that contain any other roles. Custom roles come from Manager.getInstance().listRoles().
 * A custom role suits viewers when its permission strings, after the four general privileges are
 * removed, all lie within viewerPrivileges. userRolesCheck calls
 * filterRolesCanNotBeAssociatedWithUser, which applies the viewer or creator rule, and turns a
 * non-empty result into a bad-request error.
 */
package com.torrerio.iportal.security;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.components.ManagerPermissionComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.restlet.data.Status;

public class RoleUtil {
  private RoleUtil() {

  }

  private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(IPortalResource.class);

  public static final Set<String> SYSTEM_DEFAULT_ROLES = Sets.newHashSet(
      "PORTAL_VIEWER", "PORTAL_USER", "DATA_CENTER", "ADMIN", "PUBLISHER", "NOPASSWORD", "USER"
  );

  public static final Set<String> PORTAL_UNSUPPORTED_ROLES = Sets.newHashSet(
      "PUBLISHER", "NOPASSWORD", "USER"
  );

  /**
   * 默认拥有的部分普通权限
   */
  public static final Set<String> PORTAL_DEFAULT_GENERAL_PRIVILEGES = Sets.newHashSet(
      "portal:user:generalPrivilege",
      "portal:viewer:generalPrivilege",
      "portal:creator:generalPrivilege",
      "portal:admin:generalPrivilege"
  );

  /**
   * This copy of the viewer defaults, minus the general privileges, is what a viewer role's
   * remaining permissions are checked against. The removal in the static block runs after both
   * fields are initialized, because static code runs in textual order.
   */
  private static final Set<String> viewerPrivileges = Sets.newHashSet(DefaultRolePrivilegeSet.PORTAL_VIEWER_PRIVILEGE_SET);

  static {
    viewerPrivileges.removeAll(PORTAL_DEFAULT_GENERAL_PRIVILEGES);
  }

  /**
   * 获取可以关联访客的角色
   */
  public static Set<String> getRolesCanBeAssociatedWithViewer(ManagerPermissionComponent managerPermissionComponent) {
    // PORTAL_VIEWER is added up front, so it is in the result even though the system roles are
    // removed below.
    Set<String> roles = Sets.newHashSet(
        "PORTAL_VIEWER"
    );
    // 所有角色
    Set<String> roleNames = Sets.newHashSet(Manager.getInstance().listRoles());

    // 移除系统角色
    roleNames.removeAll(SYSTEM_DEFAULT_ROLES);
    for (String roleName : roleNames) {

      List<String> permissionStrsByRoleName = managerPermissionComponent.getPermissionStrsByRoleName(roleName);
      if (CollectionUtils.isEmpty(permissionStrsByRoleName)) {
        roles.add(roleName);
        continue;
      }
      Set<String> permissions = Sets.newHashSet(permissionStrsByRoleName);
      permissions.removeAll(PORTAL_DEFAULT_GENERAL_PRIVILEGES);

      // containsAll on an empty set is true. So a role holding only general privileges, such as
      // {"portal:user:generalPrivilege"}, qualifies. A role with any other privilege outside the
      // viewer set is left out.
      if (viewerPrivileges.containsAll(permissions)) {
        roles.add(roleName);
      }
    }
    return roles;
  }

  /**
   * portal 创作者可以关联所有一般角色
   */
  public static Set<String> getRolesCanBeAssociatedWithCreator() {
    Set<String> roles = Sets.newHashSet(Manager.getInstance().listRoles());
    roles.removeAll(PORTAL_UNSUPPORTED_ROLES);
    return roles;
  }

  /**
   * 过滤无法被分配的角色
   */
  public static Set<String> filterRolesCanNotBeAssociatedWithUser(IportalUser.UserType userType, String[] roleArray, ManagerPermissionComponent managerPermissionComponent) {
    Set<String> result = Sets.newHashSet();
    // A null user type, or a missing or empty role array, yields an empty set, so the check
    // passes.
    if (userType == null || roleArray == null || roleArray.length <= 0) {
      return result;
    }
    Set<String> roleSet = Sets.newHashSet(roleArray);
    if (IportalUser.UserType.VIEWER.equals(userType)) {
      result = SetUtils.difference(roleSet, RoleUtil.getRolesCanBeAssociatedWithViewer(managerPermissionComponent));
    }
    // For creators, only the three unsupported roles are rejected. Any user type other than viewer
    // or creator gets an empty result.
    if (IportalUser.UserType.CREATOR.equals(userType)) {
      result = SetUtils.intersection(roleSet, RoleUtil.PORTAL_UNSUPPORTED_ROLES);
    }
    return result;
  }

  /**
   * 对用户所分配的角色进行检验，以免分配不支持的角色
   */
  public static void userRolesCheck(IportalUser.UserType userType, String[] roleArray, ManagerPermissionComponent managerPermissionComponent) {
    Set<String> invalidRoles = filterRolesCanNotBeAssociatedWithUser(userType, roleArray, managerPermissionComponent);
    if (CollectionUtils.isNotEmpty(invalidRoles)) {
      // The message lists the rejected roles as a JSON array; the method returns normally when the
      // set is empty.
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ROLES_ASSIGNED_INVALID, userType, JSON.toJSONString(invalidRoles)));
    }
  }
}
