/*
 * Storage-backed operations on service permissions: per-instance authorisation settings, the
 * public service names read by SecurityUtility for guest users, role and user grants, and bulk
 * removal or renaming of components, providers, their sets, interfaces and service instances by
 * name. It extends PermissionDAO. setStorage supplies the Storage the operations work against, and
 * dispose releases resources when the DAO is no longer used.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.security.storages.Storage;

import java.util.Map;
import java.util.Set;

public interface ServiceBeanPermissionDAO extends PermissionDAO {


    /**
     * 更新服务授权范围
     *
     * @param instance
     * @param setting
     */
    void updateInstanceAuthorisation(String instance, AuthorizeSetting setting);

    /**
     * 获取公共访问的服务名字列表
     */
    Set<String> getPublicServiceNames();

    /**
     * @deprecated 获取所有服务实例的授权配置
     */
    @Deprecated
    Map<String, AuthorizeSetting> getInstanceAuthorisations();

    /**
     * 获取指定角色的结构
     */
    Map<String,RolePermissions> getRolePermissions(String[] roleNames);

    void removeComponents(String[] components);

    void removeComponentSets(String[] componentSets);

    void removeProviders(String[] providers);

    void removeProviderSets(String[] providerSets);

    void removeInterfaces(String[] interfaces);

    void renameInterface(String oldName, String newName);

    void renameComponent(String oldName, String newName);

    void renameComponentSet(String oldName, String newName);

    void renameProviderSet(String oldName, String newName);

    void renameProvider(String oldName, String newName);

    /**
     * A role is given both its general RolePermissions and an array of per-resource
     * ServiceBeanPermission records, while grantUser takes only the general part.
     */
    void setRolePermissions(String roleName, RolePermissions allowPermissions,ServiceBeanPermission[] resourcePermissions);

    void grantUser(String userName, RolePermissions allowPermissions);

    /**
     * Takes a whole array of records, such as those built with the chained ServiceBeanPermission
     * methods, in one call.
     */
    void insert(ServiceBeanPermission[] permission);

    void removeInstances(String[] serviceNames);

    void renameInstance(String oldName, String newName);

    /**
     * 设置存储器
     * @param storage
     */
    void setStorage(Storage storage);

    /**
     * 释放资源
     */
    void dispose();
}
