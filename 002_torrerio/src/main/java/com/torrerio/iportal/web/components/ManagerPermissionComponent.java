/*
 * Declares the mapping between role names and manager permission strings, looked up in both
 * directions, with update and delete by role name.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.ManagerModulePermission;

import java.util.Collection;
import java.util.List;

public interface ManagerPermissionComponent {
    List<String> getPermissionStrsByRoleName(String roleName);

    void updatePermissions(String roleName, List<String> pages);

    /**
     * Accepts any Collection of role names and returns ManagerModulePermission objects, not
     * strings.
     */
    List<ManagerModulePermission> getPermissionsByRoleNames(Collection<? extends String> names);

    boolean deletePermissionByRoleName(String roleName);

    List<String> getRoleNamesByPermission(String permStr);

    /**
     * Takes no arguments and returns nothing.
     */
    void departmentSettingUpdated();
}
