/*
 * Front for the server's security administration, kept as one process-wide instance published
 * through setInstance. Changes to users, groups and roles pass guards that protect the system
 * user, the built-in roles and existing names, and then go to the SecurityInfoDAO. When the DAO's
 * storage is an AdvancedStorage, queries go to it directly; otherwise the full list is fetched and
 * filtered in memory. URL rules, built-in roles, CAS rules and the Keycloak role mapping are read
 * from the shiro ini file on each call, and changes are written back to it. The cached
 * securityEnabled flag changes only in reload, which tells listeners of a change; creating the
 * first administrator triggers that reload. The DAOs and the password service arrive through
 * setters, and most user, group and role methods call securityInfoDAO directly, so it must be set
 * before they are used.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.AccountInfoRuleSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.pac4j.DefaultPac4jConfiguratorFactory;
import com.torrerio.services.security.storages.AdvancedStorage;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.security.storages.DefaultStorageFactory;
import com.torrerio.services.security.storages.Storage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ProductTypeUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.credential.PasswordService;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.ini4j.Ini;
import org.ini4j.Profile;
import org.slf4j.cal10n.LocLogger;

/**
 * The security manager of the server: users, groups and roles (kept by the {@link SecurityInfoDAO}
 * and its storage), instance authorisations (kept by the {@link ServiceBeanPermissionDAO}), URL
 * rules and CAS rules (kept in the shiro ini file), the account rules, and whether security is on.
 */
public class Manager implements UsernamePasswordRealmListener {
    private static final ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(Manager.class, resourceManager);
    private static final String ADMIN_ROLE = Constant.ADMIN_ROLE_NAME;

    /**
     * Volatile, so a Manager published by setInstance on one thread is seen by request threads;
     * getInstance returns null until that happens.
     */
    private static volatile Manager instance;

    /**
     * loadIni and storeIni read and rewrite this file on every URL-rule, role-removal, CAS and
     * Keycloak call; no parsed copy is kept between calls.
     */
    private final File shiroIniFile;
    private final SecuritySetting setting;
    private final DefaultWebSecurityManager webSecurityManager;
    private SecurityInfoDAO securityInfoDAO;
    private ServiceBeanPermissionDAO beanPermissionDAO;
    private PasswordService passwordService;
    private ServerConfiguration serverConfiguration;
    private Map<String, List<AccountInfoRuleSetting>> accountInfoRuleSettings;
    private AccountInfoComplianceChecker accountInfoComplianceChecker;
    private UsernamePasswordRealmListener extendedUserStore;
    /**
     * Cached result of computeSecurityEnabled and assigned only in reload. It starts false, so
     * security counts as off until reload first runs. It is volatile because request threads read
     * it while setup may change it.
     */
    private volatile boolean securityEnabled;
    /**
     * Copy-on-write lists let listeners be added while a notification loop is running, without a
     * ConcurrentModificationException and without locking.
     */
    private final List<SecurityEnabledListener> securityEnabledListeners = new CopyOnWriteArrayList<SecurityEnabledListener>();
    private final List<CreateAdminUserListener> createAdminUserListeners = new CopyOnWriteArrayList<CreateAdminUserListener>();
    /**
     * Shared counter handed out by getIportalLicenseUserCount; this class only hands it out and
     * never changes its value.
     */
    private final AtomicInteger iportalLicenseUserCount = new AtomicInteger();

    /**
     * Told once an administrator exists.
     */
    public interface CreateAdminUserListener {
        void adminUserCreated();
    }

    /**
     * Null until setInstance has run.
     */
    public static Manager getInstance() {
        return instance;
    }

    public static void setInstance(Manager value) {
        instance = value;
    }

    /**
     * Only the ini file, the setting and the Shiro security manager are fixed here. The DAOs,
     * password service, configuration, account rules and checker come through setters.
     */
    public Manager(File shiroIniFile, SecuritySetting setting, DefaultWebSecurityManager webSecurityManager) {
        this.shiroIniFile = shiroIniFile;
        this.setting = setting;
        this.webSecurityManager = webSecurityManager;
    }

    // region settings and wiring

    public SecuritySetting getSetting() {
        return setting;
    }

    public DefaultWebSecurityManager getWebSecurityManager() {
        return webSecurityManager;
    }

    public void setSecurityInfoDAO(SecurityInfoDAO value) {
        this.securityInfoDAO = value;
    }

    public SecurityInfoDAO getSecurityInfoDAO() {
        return securityInfoDAO;
    }

    public void setBeanPermissionDAO(ServiceBeanPermissionDAO value) {
        this.beanPermissionDAO = value;
    }

    /**
     * The password service is also pushed into a DefaultSecurityInfoDAO. This call must therefore
     * come after setSecurityInfoDAO for that DAO to receive it.
     */
    public void setPasswordService(PasswordService value) {
        this.passwordService = value;
        if (securityInfoDAO instanceof DefaultSecurityInfoDAO) {
            ((DefaultSecurityInfoDAO) securityInfoDAO).setPasswordService(value);
        }
    }

    public void setServerConfiguration(ServerConfiguration value) {
        this.serverConfiguration = value;
    }

    public ServerConfiguration getServerConfiguration() {
        return serverConfiguration;
    }

    public IportalSetting getIportalSetting() {
        return serverConfiguration == null ? null : serverConfiguration.getIportalSetting();
    }

    public void setAccountInfoRuleSettings(Map<String, List<AccountInfoRuleSetting>> value) {
        this.accountInfoRuleSettings = value;
    }

    public Map<String, List<AccountInfoRuleSetting>> getAccountInfoRuleSettings() {
        return accountInfoRuleSettings;
    }

    public void setAccountInfoComplianceChecker(AccountInfoComplianceChecker value) {
        this.accountInfoComplianceChecker = value;
    }

    public void setExtendedUserStore(UsernamePasswordRealmListener value) {
        this.extendedUserStore = value;
    }

    @Override
    public void extendedUserAdded(String extendedStorageKey, String userName, ExtendedUserInfo userInfo) {
        if (extendedUserStore != null) {
            extendedUserStore.extendedUserAdded(extendedStorageKey, userName, userInfo);
        }
    }

    public boolean getCacheSecurityInfoToMemory() {
        // A missing setting counts as not caching.
        return setting != null && setting.cacheInfoToMemory;
    }

    public AtomicInteger getIportalLicenseUserCount() {
        return iportalLicenseUserCount;
    }

    /**
     * Opens the storage named by the storage setting and hands it to the security info DAO. A
     * storage that cannot be connected is logged and the DAO keeps its former storage.
     */
    public void reloadStorage() {
        // Nothing happens without a setting, a storage setting and a DAO to receive the storage.
        if (setting == null || setting.storageSetting == null || securityInfoDAO == null) {
            return;
        }
        try {
            Storage storage = new DefaultStorageFactory().newInstance(setting.storageSetting);
            // The password service is put on the storage before the DAO receives it, so the
            // storage has it before the DAO starts to use it.
            if (passwordService != null) {
                storage.setPasswordService(passwordService);
            }
            securityInfoDAO.setStorage(storage);
        } catch (ConnectionException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Reads the configuration again; with notify, the security-enabled listeners hear of a change.
     */
    public void reload(boolean notify) {
        // Listeners hear only of a real change. Example: security is enabled in the setting and
        // the first administrator was just added, so the flag flips from false to true and
        // onEnabledModified(true) fires once. A reload that gives the same value fires nothing,
        // and so does any reload called with notify false.
        boolean before = securityEnabled;
        securityEnabled = computeSecurityEnabled();
        if (notify && before != securityEnabled) {
            fireSecurityEnabled();
        }
    }

    public void dispose() {
        if (securityInfoDAO != null) {
            securityInfoDAO.dispose();
        }
    }

    // endregion

    // region security enabled

    /**
     * Security is on when the setting enables it and an administrator exists (until then the
     * server is being set up).
     */
    private boolean computeSecurityEnabled() {
        // isAdminExistsOrNot lists users through the storage, so every reload costs a user query.
        return setting != null && setting.isSecurityEnabled && isAdminExistsOrNot();
    }

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public void addSecurityEnabledListener(SecurityEnabledListener listener) {
        securityEnabledListeners.add(listener);
    }

    public void refreshSecurityEnabled() {
        reload(true);
    }

    private void fireSecurityEnabled() {
        for (SecurityEnabledListener listener : securityEnabledListeners) {
            listener.onEnabledModified(securityEnabled);
        }
    }

    public void addCreateAdminUserListener(CreateAdminUserListener listener) {
        createAdminUserListeners.add(listener);
    }

    /**
     * Each listener runs before the flag is recomputed, so inside adminUserCreated
     * isSecurityEnabled still shows the former value.
     */
    private void fireAdminUserCreated() {
        for (CreateAdminUserListener listener : createAdminUserListeners) {
            listener.adminUserCreated();
        }
        // Passes notify true, so a flag that flips because an administrator now exists reaches the
        // security-enabled listeners.
        refreshSecurityEnabled();
    }

    // endregion

    // region account rules

    private static String nullToEmpty(String value) {
        // A null language becomes an empty string before it reaches the checker.
        return value == null ? "" : value;
    }

    public void checkUsername(String userName, String lang) {
        if (accountInfoComplianceChecker != null) {
            // Without a checker, no naming rule applies; the name check passes an empty map of
            // extra parameters.
            accountInfoComplianceChecker.checkUserName(userName, new HashMap<String, String>(), nullToEmpty(lang));
        }
    }

    /**
     * The user name is passed along, for rules that forbid the password to contain it.
     */
    public void checkPassword(String userName, String password, String lang) {
        if (accountInfoComplianceChecker != null) {
            HashMap<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("username", userName);
            accountInfoComplianceChecker.checkPassword(password, extraParams, nullToEmpty(lang));
        }
    }

    public void checkUsergroup(String groupName, String lang) {
        if (accountInfoComplianceChecker != null) {
            accountInfoComplianceChecker.checkUsergroup(groupName, new HashMap<String, String>(), nullToEmpty(lang));
        }
    }

    public void checkRolename(String roleName, String lang) {
        if (accountInfoComplianceChecker != null) {
            accountInfoComplianceChecker.checkRolename(roleName, new HashMap<String, String>(), nullToEmpty(lang));
        }
    }

    // endregion

    // region users

    private AdvancedStorage advancedStorage() {
        // Null when there is no DAO, no storage, or a storage without the advanced queries;
        // callers then scan whole lists instead.
        Storage storage = securityInfoDAO == null ? null : securityInfoDAO.getStorage();
        return storage instanceof AdvancedStorage ? (AdvancedStorage) storage : null;
    }

    public User getUser(String name) {
        // A null name or a missing DAO gives null instead of an exception.
        return securityInfoDAO == null || name == null ? null : securityInfoDAO.getUser(name);
    }

    public List<User> getAllUsers() {
        // Built from getUsers(0, 0). A null result or a null record list gives an empty list, and
        // the returned list is always a new one that callers may change.
        QueryResult<User> result = securityInfoDAO.getUsers(0, 0);
        return result == null || result.records == null ? new ArrayList<User>() : new ArrayList<User>(result.records);
    }

    public Page<User> getPageUsers(UserSearchParameter parameter) {
        AdvancedStorage storage = advancedStorage();
        // Paged search exists only with an AdvancedStorage; otherwise the result is null, not an
        // empty page.
        return storage == null ? null : storage.getUsers(parameter);
    }

    public int getUsersCount() {
        AdvancedStorage storage = advancedStorage();
        if (storage != null) {
            return storage.getAllUsersCount();
        }
        // Without an AdvancedStorage, the count is the totalCount of the same query that
        // getAllUsers uses, or 0 when the DAO answers null.
        QueryResult<User> result = securityInfoDAO.getUsers(0, 0);
        return result == null ? 0 : result.totalCount;
    }

    public List<String> listUsers() {
        List<String> names = new ArrayList<String>();
        for (User user : getAllUsers()) {
            names.add(user.name);
        }
        return names;
    }

    /**
     * Names of the users that hold includedRole (if given), at least one of anyIncludedRoles (if
     * given) and none of excludedRoles.
     */
    public List<String> listUsers(String includedRole, List<String> anyIncludedRoles, List<String> excludedRoles) {
        AdvancedStorage storage = advancedStorage();
        if (storage != null) {
            return storage.listUsers(includedRole, anyIncludedRoles, excludedRoles);
        }
        // In-memory fallback, in which a user with null roles holds none. Example: includedRole
        // admin, anyIncludedRoles [a, b], excludedRoles [x]. A user with [admin, b] is kept,
        // [admin, b, x] is dropped by the exclusion, and [admin, c] is dropped for holding neither
        // a nor b.
        List<String> names = new ArrayList<String>();
        for (User user : getAllUsers()) {
            List<String> roles = user.roles == null ? Collections.<String>emptyList() : Arrays.asList(user.roles);
            if (includedRole != null && !roles.contains(includedRole)) {
                continue;
            }
            // An empty anyIncludedRoles list is treated as no condition, not as one that nobody
            // meets.
            if (anyIncludedRoles != null && !anyIncludedRoles.isEmpty()
                    && Collections.disjoint(roles, anyIncludedRoles)) {
                continue;
            }
            if (excludedRoles != null && !Collections.disjoint(roles, excludedRoles)) {
                continue;
            }
            names.add(user.name);
        }
        return names;
    }

    public User getSystemUser() {
        AdvancedStorage storage = advancedStorage();
        if (storage != null) {
            return storage.getSystemUser();
        }
        // When several users hold the system role, the first name in list order is returned.
        List<String> systemUsers = listUsers(Constant.SYSTEM_ROLE_NAME, null, null);
        return systemUsers.isEmpty() ? null : getUser(systemUsers.get(0));
    }

    /**
     * Whether the user holds the SYSTEM role.
     */
    private boolean isSystemUser(String name) {
        AdvancedStorage storage = advancedStorage();
        return storage != null ? storage.existSystemUser(new String[] {name})
                : listUsers(Constant.SYSTEM_ROLE_NAME, null, null).contains(name);
    }

    /**
     * A change the manager refuses; the security resources answer it with its message.
     */
    private static IllegalArgumentException refusal(SecurityManageResource key, Object... args) {
        // The message is looked up in the manager's resource bundle, with args filled in.
        return new IllegalArgumentException(resourceManager.getMessage(key, args));
    }

    public boolean isAdminExistsOrNot() {
        // False while no storage is attached, so computeSecurityEnabled keeps security off until a
        // storage and an administrator both exist.
        return securityInfoDAO != null && securityInfoDAO.getStorage() != null
                && !listUsers(ADMIN_ROLE, null, null).isEmpty();
    }

    private static boolean isAdmin(User user) {
        return user != null && ArrayUtils.contains(user.roles, ADMIN_ROLE);
    }

    public void addUser(User user) {
        // A name that is taken is refused before the password is hashed or anything is stored.
        if (getUser(user.name) != null) {
            throw refusal(SecurityManageResource.MANAGER_USER_EXISTS, user.name);
        }
        // Computed before the add, because afterwards the new user is already an administrator and
        // this could no longer tell whether it was the first one.
        boolean firstAdmin = isAdmin(user) && !isAdminExistsOrNot();
        securityInfoDAO.addUser(withStoredPassword(user, null));
        if (firstAdmin) {
            fireAdminUserCreated();
        }
    }

    /**
     * Adds a user who signed in through an OAuth provider, bound to its open id.
     */
    public void addUser(User user, String openID, String loginType, String nickname) {
        // Unlike the other addUser, this one makes no duplicate-name check and no
        // first-administrator notification.
        securityInfoDAO.addOAuthUser(openID, loginType, withStoredPassword(user, null), nickname);
    }

    /**
     * The store keeps password hashes: a new plain password is replaced by its hash, an empty one by
     * the stored hash.
     */
    private User withStoredPassword(User user, User stored) {
        // Example: the stored hash is H. An update with an empty password keeps H, an update
        // carrying H itself keeps H as is, and an update carrying secret stores
        // encryptPassword(secret). For a new user (stored is null), an empty password becomes
        // null. Without a password service, a non-empty value is stored unchanged.
        if (StringUtils.isEmpty(user.password)) {
            user.password = stored == null ? null : stored.password;
        } else if (passwordService != null && (stored == null || !user.password.equals(stored.password))) {
            user.password = passwordService.encryptPassword(user.password);
        }
        return user;
    }

    public void addAdminUser(String userName, String password) {
        User user = new User();
        user.name = userName;
        user.password = password;
        // The administrator made at setup is the system account as well.
        user.roles = new String[] {ADMIN_ROLE, Constant.SYSTEM_ROLE_NAME};
        addUser(user);
    }

    /**
     * Users from LDAP are added on first sign-in, and their roles are updated later on.
     */
    public void addLdapUser(User user) {
        // Add or alter, depending on whether the name is already stored; both paths go through the
        // same guards as a manual change.
        if (getUser(user.name) == null) {
            addUser(user);
        } else {
            alterUser(user.name, user);
        }
    }

    /**
     * The system user keeps each role it holds itself.
     */
    public void alterUser(String name, User user) {
        User stored = getUser(name);
        // The user's own roles are used if set, else its roles.
        String[] held = stored == null ? null : ObjectUtils.defaultIfNull(stored.ownRoles, stored.roles);
        // Example: the system user holds the admin and system roles. An update to only the admin
        // role is refused because a held role would be lost, while one that adds a further role
        // passes. For other users, or a name with nothing stored, roles are not checked.
        if (held != null && isSystemUser(name)
                && !Arrays.asList(ArrayUtils.nullToEmpty(user.roles)).containsAll(Arrays.asList(held))) {
            throw refusal(SecurityManageResource.MANAGER_CHECKUSER_ALTERUSER_ROLEHASSYSTEM, name);
        }
        // The stored user supplies the hash that is kept when the update carries no password.
        securityInfoDAO.alterUser(name, withStoredPassword(user, stored));
    }

    /**
     * Changes a user's own password: the original password must match the stored one and the new
     * one must differ from the remembered former passwords.
     */
    public void alterUserPassword(String name, String newPassword, String originPassword) {
        User user = getUser(name);
        // A missing user, a null original password or a missing password service all give the same
        // wrong-credentials message as a mismatch, so the caller cannot tell them apart.
        if (user == null || originPassword == null || passwordService == null
                || !passwordService.passwordsMatch(originPassword, user.password)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SecurityManageResource.TOKENUTIL_GENERATETOKEN_USERNAME_OR_PASSWORD_ERROR));
        }
        // Runs before the copy is made, so a refusal here leaves the stored user untouched.
        securityInfoDAO.isSameAsFormPassword(name, newPassword);
        // Works on a copy, so the object returned by getUser is not changed. alterUser then hashes
        // the new plain password, because it differs from the stored hash.
        User altered = user.copy();
        altered.password = newPassword;
        // Records the time of the change as a java.sql.Timestamp of the current moment.
        altered.passwordLastModified = new java.sql.Timestamp(System.currentTimeMillis());
        alterUser(name, altered);
    }

    public void removeUser(String name) {
        // Goes through the batch removal with a one-element array.
        securityInfoDAO.removeUsers(new String[] {name});
    }

    public void lockUser(String name, Long lockedTime) {
        // The system user may not be locked; for other users, lockedTime is passed to the DAO as
        // given.
        if (isSystemUser(name)) {
            throw refusal(SecurityManageResource.MANAGER_CHECKUSE_LOCK_SYSTEMUSER, name);
        }
        securityInfoDAO.lockUser(name, lockedTime);
    }

    public void unlockUser(String name) {
        securityInfoDAO.unlockUser(name);
    }

    /**
     * Whether the user is locked as now stored, so that its open sessions end.
     */
    public boolean isLatestLockedUser(String name) {
        // Read again from the DAO on each call, so a lock set after sign-in is seen. An unknown
        // user counts as not locked.
        User user = getUser(name);
        return user != null && user.isLocked;
    }

    // endregion

    // region groups and roles

    public UserGroup getUserGroup(String name) {
        AdvancedStorage storage = advancedStorage();
        if (storage != null) {
            return storage.getGroup(name);
        }
        // Without an AdvancedStorage, the group is found by scanning the full list for an exact,
        // case-sensitive name match.
        for (UserGroup group : getAllUserGroup()) {
            if (StringUtils.equals(group.name, name)) {
                return group;
            }
        }
        return null;
    }

    public List<UserGroup> getAllUserGroup() {
        QueryResult<UserGroup> result = securityInfoDAO.getGroups(0, 0);
        return result == null || result.records == null ? new ArrayList<UserGroup>()
                : new ArrayList<UserGroup>(result.records);
    }

    public List<String> listUserGroups() {
        List<String> names = new ArrayList<String>();
        for (UserGroup group : getAllUserGroup()) {
            names.add(group.name);
        }
        return names;
    }

    public void addUserGroup(UserGroup group) {
        // Duplicate group names are refused here; alterUserGroup and removeUserGroup make no such
        // lookup.
        if (getUserGroup(group.name) != null) {
            throw refusal(SecurityManageResource.MANAGER_USERGROUP_EXISTS, group.name);
        }
        securityInfoDAO.addUserGroup(group);
    }

    public void alterUserGroup(String name, UserGroup group) {
        securityInfoDAO.alterUserGroup(name, group);
    }

    public void removeUserGroup(String name) {
        securityInfoDAO.removeUserGroups(new String[] {name});
    }

    public Role getRole(String name) {
        // Goes straight to the storage; the result is null while no storage is attached.
        Storage storage = securityInfoDAO.getStorage();
        return storage == null ? null : storage.getRole(name);
    }

    public List<Role> getAllRoles() {
        QueryResult<Role> result = securityInfoDAO.getRoles(0, 0);
        return result == null || result.records == null ? new ArrayList<Role>() : new ArrayList<Role>(result.records);
    }

    public List<String> listRoles() {
        List<String> names = new ArrayList<String>();
        for (Role role : getAllRoles()) {
            names.add(role.name);
        }
        return names;
    }

    /**
     * Roles that are permitted the instance.
     */
    public List<Role> listRolesByInstance(String instanceName) {
        // Taken from the instance's AuthorizeSetting.permittedRoles. An instance with no setting
        // permits no role, so every role then appears in listRolesByNotInstance instead.
        Set<String> permitted = permittedRoles(instanceName);
        List<Role> result = new ArrayList<Role>();
        for (Role role : getAllRoles()) {
            if (permitted.contains(role.name)) {
                result.add(role);
            }
        }
        return result;
    }

    /**
     * Roles that are not permitted the instance.
     */
    public List<Role> listRolesByNotInstance(String instanceName) {
        Set<String> permitted = permittedRoles(instanceName);
        List<Role> result = new ArrayList<Role>();
        for (Role role : getAllRoles()) {
            if (!permitted.contains(role.name)) {
                result.add(role);
            }
        }
        return result;
    }

    private Set<String> permittedRoles(String instanceName) {
        AuthorizeSetting authorizeSetting = getInstanceAuthorisation(instanceName);
        Set<String> result = new LinkedHashSet<String>();
        if (authorizeSetting != null && authorizeSetting.permittedRoles != null) {
            result.addAll(Arrays.asList(authorizeSetting.permittedRoles));
        }
        return result;
    }

    public void addRole(Role role) {
        if (getRole(role.name) != null) {
            throw refusal(SecurityManageResource.MANAGER_ROLE_EXISTS, role.name);
        }
        securityInfoDAO.addRole(role);
    }

    /**
     * A role's users may change, but the system user keeps the role.
     */
    public void alterRole(String name, Role role) {
        Role stored = getRole(name);
        // Example: the stored users are [sys, ann, bob] and the new users are [ann]. Then sys and
        // bob are leaving, and if sys holds the system role the whole change is refused before
        // anything is stored.
        String[] leaving = stored == null ? new String[0]
                : ArrayUtils.removeElements(stored.users, ArrayUtils.nullToEmpty(role.users));
        for (String userName : leaving) {
            if (isSystemUser(userName)) {
                throw refusal(SecurityManageResource.MANAGER_CHECKUSER_ALTERUSER_ROLEHASSYSTEM, userName);
            }
        }
        securityInfoDAO.alterRole(name, role);
    }

    /**
     * The roles that shiro.ini lists under [roles] are built in and stay.
     */
    public void removeRole(String name) {
        // The ini file is read again on each call, so a role listed under [roles] counts as built
        // in without a restart. An unreadable file throws IllegalStateException before anything is
        // removed.
        Profile.Section builtInRoles = loadIni().get(Constant.ROLES_SECTIONNAME);
        if (builtInRoles != null && builtInRoles.containsKey(name)) {
            throw refusal(SecurityManageResource.MANAGER_REMOVE_ROLE_ASSERTNOT_DEFAULT, name);
        }
        securityInfoDAO.removeRoles(new String[] {name});
    }

    // endregion

    // region instance authorisations

    public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
        // A missing DAO or a null answer gives an empty map, so a lookup by instance name then
        // returns null instead of failing.
        Map<String, AuthorizeSetting> result = beanPermissionDAO == null ? null
                : beanPermissionDAO.getInstanceAuthorisations();
        return result == null ? new HashMap<String, AuthorizeSetting>() : result;
    }

    public AuthorizeSetting getInstanceAuthorisation(String instanceName) {
        return getInstanceAuthorisations().get(instanceName);
    }

    public void updateInstanceAuthorisation(String instanceName, AuthorizeSetting authorizeSetting) {
        beanPermissionDAO.updateInstanceAuthorisation(instanceName, authorizeSetting);
    }

    // endregion

    // region shiro ini: url rules and CAS rules

    private Ini loadIni() {
        Ini ini = new Ini();
        // A missing file yields an empty Ini, not an error; a read failure is logged and rethrown
        // as IllegalStateException, so callers stop before storing.
        if (shiroIniFile != null && shiroIniFile.exists()) {
            try {
                ini.load(shiroIniFile);
            } catch (IOException e) {
                logger.warn(resourceManager.getMessage(
                        SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_IOEXCEPTION,
                        shiroIniFile.getAbsolutePath(), e.getMessage()));
                throw new IllegalStateException(e);
            }
        }
        return ini;
    }

    private void storeIni(Ini ini) {
        try {
            ini.store(shiroIniFile);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(SecurityManageResource.MANAGER_STOREINI_IOEXCEPTION, e.getMessage()));
            throw new IllegalStateException(e);
        }
    }

    private static Profile.Section section(Ini ini, String name) {
        Profile.Section section = ini.get(name);
        // Creates the section when it is absent, so callers can put into it without a null check.
        return section == null ? ini.add(name) : section;
    }

    public String generateUUID() {
        // Random version-4 UUID text.
        return UUID.randomUUID().toString();
    }

    /**
     * URL rules: [urlIDs] maps the rule id to its URL template, [urls] the template to its filter
     * with the permissions, as in perms[p1,p2].
     */
    public List<UrlRule> listUrlRules() {
        Ini ini = loadIni();
        Profile.Section ids = ini.get(Constant.URLIDS_SECTIONNAME);
        Profile.Section urls = ini.get(Constant.URLS_SECTIONNAME);
        List<UrlRule> result = new ArrayList<UrlRule>();
        if (ids == null) {
            return result;
        }
        for (Map.Entry<String, String> entry : ids.entrySet()) {
            UrlRule rule = new UrlRule();
            rule.id = entry.getKey();
            rule.template = entry.getValue();
            // A template with no entry in [urls] gets an empty permission array.
            rule.permissions = parsePermissions(urls == null ? null : urls.get(rule.template));
            result.add(rule);
        }
        return result;
    }

    private static String[] parsePermissions(String filterValue) {
        // Example: authc, perms["a:read", b:write] gives [a:read, b:write]. The text between the
        // first [ and the next ] is split on commas, and each part is trimmed and stripped of
        // double quotes. A value with no brackets, a null value or a blank inside gives an empty
        // array.
        String inner = StringUtils.substringBetween(filterValue, "[", "]");
        if (StringUtils.isBlank(inner)) {
            return new String[0];
        }
        String[] parts = StringUtils.split(inner, ',');
        for (int i = 0; i < parts.length; i++) {
            parts[i] = StringUtils.strip(parts[i].trim(), "\"");
        }
        return parts;
    }

    public UrlRule getUrlRule(String id) {
        for (UrlRule rule : listUrlRules()) {
            if (StringUtils.equals(rule.id, id)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Synchronized, so two rule changes in this process cannot load the same file and overwrite
     * each other's write; alterUrlRule and removeUrlRule share the lock.
     */
    public synchronized void addUrlRule(UrlRule rule) {
        Ini ini = loadIni();
        putUrlRule(ini, rule);
        storeIni(ini);
    }

    private static void putUrlRule(Ini ini, UrlRule rule) {
        // The template is the key in [urls], so two ids with the same template share one entry,
        // and the later put replaces the earlier permissions. Permissions are written unquoted,
        // and a null array gives perms[].
        section(ini, Constant.URLIDS_SECTIONNAME).put(rule.id, rule.template);
        String permissions = rule.permissions == null ? "" : StringUtils.join(rule.permissions, ',');
        section(ini, Constant.URLS_SECTIONNAME).put(rule.template, "perms[" + permissions + "]");
    }

    public synchronized void alterUrlRule(String id, UrlRule rule) {
        Ini ini = loadIni();
        // Removal comes before the put, so a rule whose template changed leaves no old [urls]
        // entry behind.
        removeUrlRule(ini, id);
        putUrlRule(ini, rule);
        storeIni(ini);
    }

    public synchronized void removeUrlRule(String id) {
        Ini ini = loadIni();
        removeUrlRule(ini, id);
        storeIni(ini);
    }

    private static void removeUrlRule(Ini ini, String id) {
        Profile.Section ids = ini.get(Constant.URLIDS_SECTIONNAME);
        if (ids == null) {
            return;
        }
        // Only the template that the id maps to is removed from [urls]; an unknown id changes
        // nothing.
        String template = ids.remove(id);
        Profile.Section urls = ini.get(Constant.URLS_SECTIONNAME);
        if (template != null && urls != null) {
            urls.remove(template);
        }
    }

    /**
     * CAS rules from casRealm.attributeRuleMapping of the [main] section: attribute value to roles.
     */
    public List<CasRule> getCasRules() {
        List<CasRule> result = new ArrayList<CasRule>();
        Profile.Section main;
        try {
            main = loadIni().get(Constant.MAIN_SECTION_NAME);
        } catch (IllegalStateException e) {
            // An unreadable file gives no rules, so a CAS login still goes ahead with the default role.
            return result;
        }
        if (main == null) {
            return result;
        }
        // Each entry of the parsed attribute mapping becomes one rule: its key is the attribute
        // value and its list gives the roles.
        Map<String, List<String>> mapping = new CasConfigUtils().getAttributeRuleMapping(main);
        for (Map.Entry<String, List<String>> entry : mapping.entrySet()) {
            CasRule rule = new CasRule();
            rule.attributeValue = entry.getKey();
            rule.roles.addAll(entry.getValue());
            result.add(rule);
        }
        return result;
    }

    // endregion

    /** The system property that carries the login page unauthenticated requests are sent to. */
    public static final String LOGIN_URI_ENV_PARAM = "loginUri";

    /**
     * Publishes the product's own login page (the portal's or the services') as LOGIN_URI_ENV_PARAM; a CAS or
     * Keycloak login replaces it per request in SecurityAuthorizationFilter.
     */
    public void setLoginUriEnvParam() {
        // A system property is process-wide, so every component in the JVM sees the same value.
        // The portal product gets /web-ui/login, and any other product gets
        // /services/security/login.
        System.setProperty(LOGIN_URI_ENV_PARAM, ProductTypeUtil.isPortal() ? "/web-ui/login" : "/services/security/login");
    }

    // region keycloak

    /**
     * The cached Keycloak settings, or else those that the shiro environment gave the pac4j
     * configurator (keycloakConfig of shiro.ini).
     */
    public KeycloakConfig getKeycloakConfig() {
        KeycloakConfig config = KeycloakConfigCache.getKeycloakConfig();
        // The pac4j configurator is built anew on each call when nothing is cached.
        return config != null ? config : new DefaultPac4jConfiguratorFactory().newInstance().getKeycloakConfig();
    }

    /**
     * Keycloak role to server roles, as kept in the role mapping of the Keycloak config.
     */
    public Map<String, List<String>> getKeycloakRoleMapper() {
        KeycloakConfig config = getKeycloakConfig();
        if (config == null || StringUtils.isBlank(config.getRoleMapping())) {
            return new LinkedHashMap<String, List<String>>();
        }
        // The braces are removed after trimming, so a mapping written with or without enclosing
        // braces parses the same way.
        String mapping = StringUtils.removeEnd(StringUtils.removeStart(config.getRoleMapping().trim(), "{"), "}");
        return new LinkedHashMap<String, List<String>>(CasConfigUtils.parseAttributeRuleMap(mapping));
    }

    public void updateKeycloakRoleMapping(Map<String, List<String>> roleMappings) {
        KeycloakConfig config = getKeycloakConfig();
        // When no Keycloak config is found, nothing is saved, in memory or on disk.
        if (config != null) {
            String mapping = CasConfigUtils.toRepresentation(roleMappings);
            // Updating the config object in memory makes the new mapping visible to
            // getKeycloakRoleMapper before the next start.
            config.setRoleMapping(mapping);
            // Kept in shiro.ini, whose keycloakConfig the next start reads.
            Ini ini = loadIni();
            section(ini, Constant.MAIN_SECTION_NAME).put(Constant.KEYCLOAK_CONFIG_NAME + ".roleMapping", mapping);
            storeIni(ini);
        }
    }

    // endregion

}
