package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ManagerModulePermission;

import java.util.Collection;
import java.util.List;

/**
 * Maps role names to permission code strings, with lookups both by role and by permission. Because
 * String is final, Collection<? extends String> accepts exactly the collections Collection<String>
 * would.
 */
public interface ManagerPermissionDao {

    /**
     * 根据角色名查询所有权限代码
     * @param roleName 角色名
     * @return 该角色所拥有的权限代码集合
     */
    List<String> selectPermissionStrsByRoleName(String roleName);

    /**
     * 根据角色名删除权限
     * @param roleName 角色名
     */
    boolean deletePermissionByRoleName(String roleName);

    /**
     * 添加权限条目
     * @param permissionList 待添加的权限列表
     */
    boolean insertPermissions(List<ManagerModulePermission> permissionList);

    /**
     * 根据用户组角色Name列表进行批量查询权限信息
     * @param roleName 角色名集合
     * @return 此角色名集合拥有的所有权限条目
     */
    List<ManagerModulePermission> selectPermissionsByRoleNames(Collection<? extends String> roleName);

    /**
     * 查询权限所属的角色集合
     * @param permission 权限
     * @return 包含该权限的角色名集合
     */
    List<String> selectRoleNamesByPermission(String permission);

    /**
     * 查询所有权限
     * @return List<ManagerModulePermission> 权限列表
     */
    List<ManagerModulePermission> selectAllPermissions();
}
