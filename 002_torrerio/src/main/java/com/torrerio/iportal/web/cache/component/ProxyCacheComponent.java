/*
 * Defines the operations of a proxy cache. It holds per-user permission flags for each resource,
 * service info for each resource, key info, users by token, and resource quota lists for each key.
 * It also has hooks that evict entries when roles or a user's roles change. Implementations
 * receive their backing store through setCacheDao.
 */
package com.torrerio.iportal.web.cache.component;

import com.torrerio.iportal.web.cache.CacheDao;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.List;

public interface ProxyCacheComponent {
    void setCacheDao(CacheDao cacheDao);

    /**
     * user-resource
     * **************************************************
     */
    void addPermission(Integer id, String resource, boolean hasPermission);

    /**
     * The boxed Boolean lets an implementation return null for "nothing cached", as distinct from
     * a cached false.
     */
    Boolean hasPermission(Integer id, String resource);

    /**
     * Evicts cached permissions by user id; the overload below does the same by user name.
     */
    void deletePermissions(Integer... userIds);

    void deletePermissions(String... usernames);

    /**
     * service
     * **************************************************
     */
    void addProxyService(String resource, ServiceInfo serviceInfo);

    ServiceInfo getProxyService(String resource);

    void deleteServices(Integer... resourceIds);

    /**
     * key-info
     * **************************************************
     */
    void addKeyInfo(String username, KeyInfo keyInfo);

    /**
     * Lookup goes by key string, while addKeyInfo and deleteKeyInfos take a user name.
     */
    KeyInfo getKeyInfo(String key);

    void deleteKeyInfos(String... usernames);

    /**
     * 根据用户名和 Key 删除
     * **************************************************
     */
    void deleteKeyInfo(String usernames, String key);


    /**
     * user
     * **************************************************
     */
    void addUser(String token, User user);

    User getUser(String token);

    void deleteUsers(String... tokens);

    void destroy();

    void clear();

    void deleteCacheWhenUserRoleAltered(String username);

    void deleteCacheWhenRolePermissionAltered(String roleName);

    void deleteCacheWhenRoleAlteredOrRemoved(String... roleName);

    void deleteCacheWhenRoleAdded(Role roleDto);

    List<KeyResourceQuotaInfo> getKeyResourceQuotaInfos(String key);

    /**
     * Takes an ArrayList rather than a List.
     */
    void addKeyResourceQuotaInfo(String key, ArrayList<KeyResourceQuotaInfo> keyResourceQuotaInfos);

    /**
     * Evicts quota lists by user name, although they are read by key.
     */
    void deleteKeyResourceQuotaInfos(String... usernames);

}
