/*
 * Wraps a pluggable Storage and exposes it as the security DAO for users, groups, roles, OAuth
 * bindings and service permissions. Most methods pass straight through to the storage. Write
 * methods then report the change to a SecurityInfoListener delegate, and permission-affecting
 * writes also call notifyPermissionModified. Optional operations are picked at run time by testing
 * whether the storage is an AdvancedStorage, UsernamePasswordRealmListener or
 * UsernamePasswordAuthorizingDAO; when it is not, the method either does nothing or throws
 * NotSupportedException. A storage must be attached through setStorage before any data method is
 * called. The password service may be set before or after the storage.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.security.storages.AdvancedStorage;
import com.torrerio.services.security.storages.Storage;
import com.torrerio.services.security.storages.StorageStateObserver;
import com.torrerio.services.security.storages.StorageStatusListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.authc.credential.PasswordService;

/**
 * 安全数据库操作实现类
 *
 * <p>
 * 实现了接口:<br> com.torrerio.services.security.SecurityInfoDAO<br>
 *
 * <p>
 * 依赖于：org.apache.shiro.authc.credential.PasswordService<br>
 * 可设属性： {@link #setPasswordService(PasswordService)}
 *
 */
public class DefaultSecurityInfoDAO implements
    GetPasswordServiceClassType,
    SecurityInfoDAO,
  ServiceBeanPermissionDAO, UsernamePasswordAuthorizingDAO, UsernamePasswordRealmListener {
    /**
     * Listeners added through addSecurityInfoListener are attached to this SimpleEventHelper
     * delegate. Each write method reports through it only after the storage call has returned, so
     * a storage exception means no event.
     */
    private SecurityInfoListener securityInfoListener = SimpleEventHelper.createDelegate(
        SecurityInfoListener.class);
    /**
     * notifyPermissionModified calls this object. setPermissionModifiedListener can replace it,
     * and from then on notifications and later addPermissionModifiedListener registrations use the
     * new object.
     */
    private PermissionDAO.PermissionModifiedListener permissionModifiedListener = SimpleEventHelper.createDelegate(
        PermissionDAO.PermissionModifiedListener.class);

    /**
     * Kept so that a storage attached later still receives it in setStorage;
     * getPasswordServiceClassType also reads it.
     */
    private PasswordService passwordService;
    private Storage storage;

    @Override
    public Storage getStorage() {
        return storage;
    }

    @Override
    public void setStorage(Storage storage) {
        // A null storage is accepted and skips all wiring below. Every data method dereferences
        // the field, so they fail until a real storage is set.
        this.storage = storage;
        if (null == this.storage) {
            return;
        }
        // A storage status change is reported as a permission change. Each call adds a new
        // listener, so passing the same observer twice registers two.
        if (this.storage instanceof StorageStateObserver) {
            ((StorageStateObserver) this.storage).addStorageListener(new StorageStatusListener() {
                @Override
                public void onStorageStatusChanged() {
                    notifyPermissionModified();
                }
            });
        }

        // Covers the order where setPasswordService ran first; setPasswordService covers the
        // opposite order.
        if (passwordService != null) {
            this.storage.setPasswordService(passwordService);
        }
    }

    @Override
    public void dispose() {
        // dispose is a no-op when no storage was ever attached.
        if (null == storage) {
            return;
        }
        storage.dispose();
    }

    public void setPasswordService(PasswordService value) {
        passwordService = value;
        // A null value clears the field but leaves the storage's previously set service in place.
        if (storage != null && value != null) {
            storage.setPasswordService(value);
        }
    }

    @Override
    public void addUser(User toAdd) {
        storage.addUser(toAdd);
        securityInfoListener.userAdded(toAdd);
    }

    @Override
  public void addUser(User toAdd, String nickname) {
    // The nickname goes only to the listener event; the storage receives the user alone.
    storage.addUser(toAdd);
    securityInfoListener.userAdded(toAdd, nickname);
  }

  @Override
    public void removeUsers(String[] names) {
        storage.removeUsers(names);
        securityInfoListener.usersRemoved(names);

        // Removing users also counts as a permission change, unlike adding them.
        notifyPermissionModified();
    }

    @Override
    public void alterUser(String name, User user) {
        // The stored user is read before the alteration so that the listener gets both the before
        // and after states, and so that the role arrays can be compared.
        User existing = storage.getUser(name);
        storage.alterUser(name, user);
        securityInfoListener.userAltered(existing, user);
        if (isRolesChanged(existing, user)) {
            notifyPermissionModified();
        }
    }

    /**
     * Compares the role arrays in order, so {"a","b"} against {"b","a"} counts as changed even
     * though the same roles are held.
     */
    private boolean isRolesChanged(User user, User other) {
        if (user.roles.length != other.roles.length) {
            return true;
        }

        if (!Arrays.equals(user.roles, other.roles)) {
            return true;
        }

        return false;
    }

    @Override
    public User getUser(String name) {
        return storage.getUser(name);
    }

    @Override
    public QueryResult<String> getUsersOfGroups(String[] groupNames, int startIndex, int expectCount) {
        // Only AdvancedStorage can list users by group; any other storage throws.
        if (!isAdvancedStorage()) {
            throw new NotSupportedException("method getGroups by username does not be supported");
        }
        return ((AdvancedStorage) storage).getUsersOfGroups(groupNames, startIndex, expectCount);
    }

    @Override
    public QueryResult<User> getUsers(int startIndex, int expectCount) {
        return storage.getUsers(startIndex, expectCount);
    }

    @Override
    public void addUserGroup(UserGroup toAdd) {
        storage.addUserGroup(toAdd);
        securityInfoListener.groupsAdded(toAdd);
    }

    @Override
    public void removeUserGroups(String[] names) {
        storage.removeUserGroups(names);
        securityInfoListener.groupsRemoved(names);
    }

    @Override
    public void alterUserGroup(String name, UserGroup userGroup) {
        storage.alterUserGroup(name, userGroup);
        // Unlike addUserGroup and removeUserGroups, altering a group also sends a
        // permission-modified notification.
        securityInfoListener.groupsAltered(name, userGroup);

        notifyPermissionModified();
    }

    @Override
    public QueryResult<UserGroup> getGroups(int startIndex, int expectCount) {
        return storage.getGroups(startIndex, expectCount);
    }

    @Override
    public void addRole(Role toAdd) {
        storage.addRole(toAdd);
        securityInfoListener.roleAdded(toAdd);
    }

    @Override
    public void alterRole(String name, Role role) {
        // Role changes here notify only securityInfoListener, not permission listeners.
        storage.alterRole(name, role);
        securityInfoListener.roleAltered(name, role);
    }

    @Override
    public void removeRoles(String[] names) {
        storage.removeRoles(names);
        securityInfoListener.rolesRemoved(names);
    }

    @Override
    public QueryResult<Role> getRoles(int startIndex, int expectCount) {
        return storage.getRoles(startIndex, expectCount);
    }

    @Override
    public void isSameAsFormPassword(String userName, String newPassword) {
        // Silently skipped for a plain storage. The method returns nothing, so any result of the
        // check can only surface from the AdvancedStorage call itself.
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).isSameAsFormPassword(userName, newPassword);
    }

    @Override
    public void setFormPasswordSavedCount(int formPasswordSavedCount) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).setFormPasswordSavedCount(formPasswordSavedCount);
    }

    @Override
    public void extendedUserAdded(String extendedStorage, String username, ExtendedUserInfo info) {
        // Forwarded only when the storage also listens for realm events; otherwise the event is
        // dropped.
        if (!(storage instanceof UsernamePasswordRealmListener)) {
            return;
        }
        ((UsernamePasswordRealmListener) storage).extendedUserAdded(extendedStorage, username, info);
    }

    @Override
    public void lockUser(String userName, Long lockedTimeMillis) {
      // Unlike most advanced-only methods, locking throws instead of being ignored on a plain
      // storage.
      if (isAdvancedStorage()) {
        ((AdvancedStorage) storage).lockUser(userName, lockedTimeMillis);
        return;
      }
      throw new NotSupportedException("method lockUser does not be supported");
    }

    @Override
    public void unlockUser(String userName) {
      if (isAdvancedStorage()) {
        ((AdvancedStorage) storage).unlockUser(userName);
        return;
      }
      throw new NotSupportedException("method unlockUser does not be supported");
    }

    @Override
    public boolean isUserExist(String name) {
        // Existence is a null test on a full user lookup.
        return storage.getUser(name) != null;
    }

    @Override
    public boolean isGroupExist(String name) {
        // Unlike isRoleExist, group lookup requires AdvancedStorage.
        if (!isAdvancedStorage()) {
            throw new NotSupportedException("method getGroups by username does not be supported");
        }
        return ((AdvancedStorage) storage).getGroup(name) != null;
    }

    @Override
    public boolean isRoleExist(String name) {
        return storage.getRole(name) != null;
    }

    @Override
    public boolean[] isRolesExist(String[] names) {
        // AdvancedStorage answers in one call. Otherwise one getRole lookup runs per name, and the
        // results stay aligned by index: {"admin","x"} with only admin stored gives {true,false},
        // and an empty array gives an empty result.
        if (isAdvancedStorage()) {
            return ((AdvancedStorage) storage).isRolesExist(names);
        }

        boolean[] results = new boolean[names.length];

        for (int i = 0; i < results.length; i++) {
            results[i] = storage.getRole(names[i]) != null;
        }

        return results;
    }

    /**
     * Every advanced-only method casts the storage only after this check.
     */
    boolean isAdvancedStorage() {
        return storage instanceof AdvancedStorage;
    }

    @Override
    public void addSecurityInfoListener(SecurityInfoListener listener) {
        SimpleEventHelper.addListener(securityInfoListener, listener);
    }

    @Override
    public void removeSecurityInfoListener(SecurityInfoListener listener) {
        SimpleEventHelper.removeListener(securityInfoListener, listener);
    }

    @Override
    public String getUserNameByOpenID(String openID, String loginType) {
      if (!isAdvancedStorage()) {
        throw new NotSupportedException("method getGroups by username does not be supported");
      }
        return ((AdvancedStorage) storage).getUserNameByOpenID(openID, loginType);
    }

    @Override
    public void addOAuthUser(String openID, String loginType, User user) {
        // Delegates with an empty nickname.
        addOAuthUser(openID, loginType, user, "");
    }

  @Override
  public void addOAuthUser(String openID, String loginType, User user, String nickname) {
    // On a plain storage nothing is stored and no userAdded event fires.
    if (!isAdvancedStorage()) {
      return;
    }
    ((AdvancedStorage) storage).addOAuthUser(openID, loginType, user);
    securityInfoListener.userAdded(user, nickname);
  }

  @Override
    public void bindOAuthUser(String openID, String loginType, String userName) {
      if (!isAdvancedStorage()) {
        return;
      }
        ((AdvancedStorage) storage).bindOAuthUser(openID, loginType, userName);
    }

  @Override
  public Set<String> getGroups(String username) {
    // Unlike getRoles and authenticate below, which return null, this throws when the storage
    // cannot authorize by username and password.
    if (!(storage instanceof UsernamePasswordAuthorizingDAO)) {
      throw new NotSupportedException("method getGroups by username does not be supported");
    }
    return storage.getGroups(username);
  }

  @Override
  public Set<String> getRoles(String username, Set<String> groups) {
    if (!(storage instanceof UsernamePasswordAuthorizingDAO)) {
      // Callers must handle null here as meaning the operation is unsupported.
      return null;
    }
    return storage.getRoles(username, groups);
  }

  @Override
  public AuthenticateUsernamePasswordResult authenticate(String username, char[] password) {
    if (!(storage instanceof UsernamePasswordAuthorizingDAO)) {
      return null;
    }
    return storage.authenticate(username, password);
  }

  @Override
    public Set<String> getPublicServiceNames() {
        return storage.getPublicServiceNames();
    }

    @Override
    public Set<String> getPermission(String user, Collection<? extends String> groups, Collection<? extends String> roles,
            Set<String> resourceIds) {
        return storage.getPermission(user, groups, roles, resourceIds);
    }

    @Override
    public Map<String, RolePermissions> getRolePermissions(String[] roleNames) {
        return storage.getRolePermissions(roleNames);
    }

    @Override
    public void updateInstanceAuthorisation(String instanceName, AuthorizeSetting value) {
        // Instance authorisation changes always notify, because the method is on the base Storage.
        storage.updateInstanceAuthorisation(instanceName, value);

        notifyPermissionModified();
    }

    @Override
    public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
        return storage.getInstanceAuthorisations();
    }

    @Override
    public void removeComponents(String[] componentNames) {
        // This removal and the other component, provider and interface removals and renames below
        // apply only to AdvancedStorage. On a plain storage they return without storing anything
        // or notifying.
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).removeComponents(componentNames);
        notifyPermissionModified();
    }

    @Override
    public void removeComponentSets(String[] componentSetNames) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).removeComponentSets(componentSetNames);

        notifyPermissionModified();
    }

    @Override
    public void removeProviders(String[] providerNames) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).removeProviders(providerNames);

        notifyPermissionModified();
    }

    @Override
    public void removeProviderSets(String[] providerSetNames) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).removeProviderSets(providerSetNames);

        notifyPermissionModified();
    }

    @Override
    public void removeInterfaces(String[] interfaceNames) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).removeInterfaces(interfaceNames);
        notifyPermissionModified();
    }

    @Override
    public void renameInterface(String oldName, String newName) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).renameInterface(oldName, newName);

        notifyPermissionModified();
    }

    @Override
    public void renameComponent(String oldComponentName, String newComponentName) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).renameComponent(oldComponentName, newComponentName);

        notifyPermissionModified();
    }

    @Override
    public void renameComponentSet(String oldCsName, String newCsName) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).renameComponentSet(oldCsName, newCsName);

        notifyPermissionModified();
    }

    @Override
    public void renameProviderSet(String oldPsName, String newPsName) {
      if (!isAdvancedStorage()) {
        return;
      }
        ((AdvancedStorage) storage).renameProviderSet(oldPsName, newPsName);

        notifyPermissionModified();
    }

    @Override
    public void renameProvider(String oldProviderName, String newProviderName) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).renameProvider(oldProviderName, newProviderName);

        notifyPermissionModified();
    }

    @Override
    public void removeInstances(String[] instanceNames) {
        // Instance removal and renaming are on the base Storage, so they always run and always
        // notify.
        storage.removeInstances(instanceNames);

        notifyPermissionModified();
    }

    @Override
    public void renameInstance(String oldInstanceName, String newInstanceName) {
        storage.renameInstance(oldInstanceName, newInstanceName);

        notifyPermissionModified();
    }

    @Override
    public void setRolePermissions(String roleName, RolePermissions roleInstanceCount,
        ServiceBeanPermission[] instancePermissions) {
        // Replaces the role's permissions in storage, then notifies.
        storage.setRolePermissions(roleName, roleInstanceCount, instancePermissions);

        notifyPermissionModified();
    }

    @Override
    public void grantUser(String userName, RolePermissions roleInstanceCount) {
        storage.grantUser(userName, roleInstanceCount);

        notifyPermissionModified();
    }

  @Override
  public void insert(ServiceBeanPermission[] permissions) {
      // Bulk permission insert, followed by a single notification for the whole batch.
      storage.insert(permissions);
      notifyPermissionModified();
  }

  @Override
  public void addPermissionModifiedListener(PermissionDAO.PermissionModifiedListener listener) {
      SimpleEventHelper.addListener(permissionModifiedListener, listener);
  }

    @Override
    public void usersRemoved(String[] usersName) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).usersRemoved(usersName);

        notifyPermissionModified();
    }

  /**
   * Role additions and alterations need no storage follow-up here, so these callbacks are empty.
   */
  @Override
  public void roleAltered(String roleName, Role role) {

  }

  @Override
  public void roleAdded(Role role) {

  }

  @Override
  public void rolesRemoved(String[] roleNames) {
    // Role removal is forwarded only to AdvancedStorage, which notifies afterwards.
    if (!isAdvancedStorage()) {
      return;
    }
    ((AdvancedStorage) storage).rolesRemoved(roleNames);

    notifyPermissionModified();
  }

  @Override
  public void groupsAdded(UserGroup userGroup){
    // do nothing
  }
    @Override
    public void groupsRemoved(String[] usersName) {
        // Like rolesRemoved, this is forwarded only to AdvancedStorage and then notifies.
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).groupsRemoved(usersName);

        notifyPermissionModified();
    }

    @Override
    public void groupsAltered(String groupName, UserGroup after) {
    }

    @Override
    public void userAdded(User user) {
        // Forwarded to AdvancedStorage only; no permission notification.
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).userAdded(user);
    }

    /**
     * (Non-Javadoc)
     *
     * @see com.torrerio.services.security.SecurityInfoListener#userAltered(com.torrerio.services.security.User,
     * com.torrerio.services.security.User)
     */
    @Override
    public void userAltered(User before, User after) {
        // Forwarded to AdvancedStorage only; no permission notification follows.
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).userAltered(before, after);
    }

  @Override
  public void userAdded(User user, String nickname) {
    // The nickname is dropped; only the user is forwarded.
    userAdded(user);
  }

  /*
     * 设置安全数据库的DataSource
     */
    public void setSecurityDataSource(SQLiteDataSource securityDataSource) {
        // The storage must be attached first: with a null storage the instanceof check fails and
        // the data source is silently ignored.
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).setSecurityDataSource(securityDataSource);

    }

    /**
     * 设置权限数据库的DataSource
     *
     * @param permissionDataSource 存储权限的SQLiteDataSource实例
     */
    public void setPermissionDataSource(SQLiteDataSource permissionDataSource) {
        // Same ordering rule as setSecurityDataSource: call setStorage first or this has no
        // effect.
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).setPermissionDataSource(permissionDataSource);
    }

  private void notifyPermissionModified() {
        // All three arguments are null, so listeners learn only that some permission changed, not
        // which.
        permissionModifiedListener.permissionModified(null, null, null);
    }

    /**
     * Package-private. It swaps the whole delegate rather than adding a listener to it.
     */
    void setPermissionModifiedListener(PermissionDAO.PermissionModifiedListener permissionModifiedListener) {
        this.permissionModifiedListener = permissionModifiedListener;
    }

    @Override
    public Class getPasswordServiceClassType() {
        // Returns the runtime class of the configured service, or null before setPasswordService
        // is given a value.
        if (passwordService == null) {
            return null;
        }
        return passwordService.getClass();
    }

}
