/*
 * Declares the operations of a security storage on top of UsernamePasswordAuthorizingDAO. It
 * covers resetting from a storage setting, and adding, altering, removing and reading users, user
 * groups and roles, with paged reads through startRecord and maxRecords. It also covers reading
 * and writing role permissions and the authorisation settings of service instances, renaming or
 * removing instances, and granting permissions to a user. The PasswordService comes from outside
 * through setPasswordService.
 */
package com.torrerio.services.security.storages;

import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.security.QueryResult;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.RolePermissions;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UsernamePasswordAuthorizingDAO;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import org.apache.shiro.authc.credential.PasswordService;

/**
 * Storage of the security information: users, groups, roles and the permissions on service
 * instances. Created by a {@link StorageFactory} from a {@link SecurityInfoStorageSetting}.
 */
public interface Storage extends UsernamePasswordAuthorizingDAO {
    /**
     * The only method of this interface that declares ConnectionException.
     */
    void resetStorageSetting(SecurityInfoStorageSetting setting) throws ConnectionException;

    void setPasswordService(PasswordService passwordService);

    void dispose();

    void addUser(User toAdd);

    void removeUsers(String[] userNames);

    /**
     * alterUser, alterUserGroup and alterRole take the current name apart from the object that
     * holds the new state.
     */
    void alterUser(String name, User toAlter);

    User getUser(String name);

    /**
     * startRecord and maxRecords pick the slice of records, which comes back wrapped in a
     * QueryResult.
     */
    QueryResult<User> getUsers(int startRecord, int maxRecords);

    void addUserGroup(UserGroup toAdd);

    void removeUserGroups(String[] groupNames);

    void alterUserGroup(String name, UserGroup toAlter);

    QueryResult<UserGroup> getGroups(int startRecord, int maxRecords);

    void addRole(Role toAdd);

    void alterRole(String name, Role toAlter);

    void removeRoles(String[] roleNames);

    Role getRole(String name);

    QueryResult<Role> getRoles(int startRecord, int maxRecords);

    Set<String> getPublicServiceNames();

    /**
     * Takes a user, its groups and roles and a set of resource ids, and answers with a set of
     * strings; groups and roles accept any collection of strings.
     */
    Set<String> getPermission(String user, Collection<? extends String> groups,
            Collection<? extends String> roles, Set<String> resourceIds);

    Map<String, RolePermissions> getRolePermissions(String[] roleNames);

    void updateInstanceAuthorisation(String instanceName, AuthorizeSetting setting);

    Map<String, AuthorizeSetting> getInstanceAuthorisations();

    void removeInstances(String[] names);

    void renameInstance(String oldName, String newName);

    /**
     * Sets a role's permissions together with an array of ServiceBeanPermission entries.
     */
    void setRolePermissions(String roleName, RolePermissions rolePermissions, ServiceBeanPermission[] sbps);

    void grantUser(String user, RolePermissions permission);

    void insert(ServiceBeanPermission[] sbps);
}
