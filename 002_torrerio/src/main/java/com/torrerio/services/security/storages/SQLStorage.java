/*
 * Stores users, user groups, roles, password history, lock state and service-bean permissions in a
 * relational database through MyBatis statements run on one shared SqlSession, and answers
 * authentication and authorization queries from the same tables. initializeContext must run first:
 * it builds or reuses a cached database context keyed by the connection settings, takes the
 * session and data source from it, lets the subclass prepare the schema through initStorage and
 * loads the set of publicly accessible service names. Most write methods then stamp a stored
 * modification time; executionMonitor starts a timer whose CheckTask polls that time every three
 * seconds, notifies storage listeners and reloads the public names when it changes. Inserting
 * permissions, and deleting or renaming resources, also refresh the public-name set directly, and
 * failed logins are counted per user in memory to decide when an account gets locked.
 */
package com.torrerio.services.security.storages;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.config.SQLSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.host.webapp.handlers.SecurityHandler;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.AuthenticateUsernamePasswordResult;
import com.torrerio.services.security.AuthenticateUsernamePasswordResultType;
import com.torrerio.services.security.DefaultServiceBeanPermissionDAOConstants;
import com.torrerio.services.security.ExtendedUserInfo;
import com.torrerio.services.security.MixedPermissions;
import com.torrerio.services.security.QueryResult;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.RoleBean;
import com.torrerio.services.security.RolePermissions;
import com.torrerio.services.security.SQLiteDataSource;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserAuthenticateFailedCounter;
import com.torrerio.services.security.UserBean;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UserGroupBean;
import com.torrerio.services.security.UserSearchParameter;
import com.torrerio.services.security.UsernamePasswordAuthorizingDAO;
import com.torrerio.services.security.UsernamePasswordRealmListener;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.shiro.authc.credential.PasswordService;
import org.slf4j.cal10n.LocLogger;

public abstract class SQLStorage implements UsernamePasswordAuthorizingDAO, UsernamePasswordRealmListener,
        AdvancedStorage, StorageStateObserver {
    /**
     * Prefixes put before interface and component names when renameResource builds the permission
     * strings it rewrites.
     */
    private static final String INTERFACE_PREFIX = "interface^";
    private static final String COMPONENT_PREFIX = "component^";

    /**
     * Principal whose stored permissions getPermission adds for every caller that lacks the
     * publisher role.
     */
    private static final Set<String> SYSTEM_INTERFACE_VIEW_ROLES = new HashSet<String>(Arrays.asList(
            "ROLE^SYSTEM_INTERFACE_VIEW"));

    /**
     * Spring config handed, together with MAPPER_LOCATION, to a newly created DatabaseContext in
     * initializeContext.
     */
    private static final String DATABASE_CONTEXT_CONFIG = "com/torrerio/services/security/DatabaseContext.xml";

    /**
     * Role principal whose presence makes getPermission append DEFAULT_PERMISSIONS instead of
     * querying the interface-view role.
     */
    private static final String PUBLISHER_ROLE = "ROLE^PUBLISHER";

    /**
     * Split on commas into nine fixed permission strings and wrapped unmodifiable; getPermission
     * only adds them into its own result list with addAll, leaving this list untouched.
     */
    private static final Collection<String> DEFAULT_PERMISSIONS = Collections.unmodifiableList(Arrays.asList(StringUtils
            .split(
                    "interface:*,instance:*,component:*,componentset:*,provider:*,providerset:*,publish,information:read,manager:role:read",
                    ',')));

    private static final ResourceManager RESOURCE_MANAGER = new ResourceManager(SecurityManageResource.class);
    /**
     * Process-wide cache of database contexts; instances whose connection settings produce the
     * same key share one context, and with it one session and data source.
     */
    private static final DatabaseContextContainer CONTEXT_CONTAINER = DatabaseContextContainer.getInstance();

    /**
     * How many passwords, newest first, are kept in the history and checked for reuse; default 5,
     * changed by setPasswordDiffCount or setFormPasswordSavedCount.
     */
    private int passwordHistoryCount = 5;

    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    protected final Lock rLock = rwLock.readLock();
    protected final Lock wLock = rwLock.writeLock();
    private DataSourceConnectionPoolInfo connectionPoolInfo;
    private String contextKey;
    private static final String MAPPER_LOCATION = "classpath*:com/torrerio/services/security/**/*Mapper.xml";

    /**
     * Names of instances that ROLE^EVERYONE may access; doUpdatePublicServiceNames replaces the
     * whole set and never modifies it in place, so a set already handed out by
     * getPublicServiceNames keeps its old contents.
     */
    private Set<String> publicServiceNameSet = Collections.emptySet();

    /**
     * The single session every statement in this class runs on; set from the context in
     * initializeContext or directly by setSQLSession.
     */
    private SqlSession sqlSession;
    private PasswordService passwordService;

    /**
     * Failed-login counters per user name, kept in memory only; filled with putIfAbsent, so
     * concurrent failed logins for one name end up sharing a single counter.
     */
    private ConcurrentHashMap<String, UserAuthenticateFailedCounter> failedCounters = new ConcurrentHashMap<String, UserAuthenticateFailedCounter>();

    /**
     * Delegate that addStorageListener registers listeners on; notifyStorageStatusChanged calls it
     * when CheckTask sees a new stored time.
     */
    private StorageStatusListener statusListener =
            SimpleEventHelper.createDelegate(StorageStatusListener.class);

    private DatabaseContext databaseContext;

    /**
     * Holds the last stored modification time this instance knows of, compared by CheckTask
     * against the database value.
     */
    private SQLStorage.Property property = new SQLStorage.Property();

    private DataSource dataSource;

    /**
     * Monitor timer, null until executionMonitor runs; dispose cancels it when present.
     */
    private Timer timer;
    private DataSourceConnectionPoolInfo.DataBaseType dataBaseType;
    private static ResourceManager securityResourceManager = new ResourceManager("resource.securityManageResources");
    protected static LocLogger logger = LogUtil.getLocLogger(SecurityHandler.class,
            securityResourceManager);

    Timer getTimer() {
        return timer;
    }

    /**
     * The database type supplies the default driver class used when connection settings leave the
     * driver blank.
     */
    public SQLStorage(DataSourceConnectionPoolInfo.DataBaseType dataBaseType) {
        this.dataBaseType = dataBaseType;
    }

    // region Utils

    static String buildPlaceholders(int count) {
        // Builds count comma-separated JDBC placeholders; for count 3 it returns "?" followed by
        // ",?,?", i.e. "?,?,?".
        return "?" + StringUtils.repeat(",?", count - 1);
    }

    // Joins the items of a collection, separated by joinStr.
    public static <E> String join(Collection<E> collection, String joinStr) {
        // Appends every item followed by the separator, then cuts off the trailing separator: [a,
        // b] with "," builds "a,b," and returns "a,b". A null collection or an empty separator
        // yields "".
        if (null != collection && StringUtils.isNotEmpty(joinStr)) {
            StringBuilder builder = new StringBuilder();
            Iterator<E> iterator = collection.iterator();
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                builder.append(joinStr);
            }
            String s = builder.toString();
            // remove the last joinStr.
            return s.substring(0, s.length() - joinStr.length());
        } else {
            return "";
        }
    }

    private static String[] toStringArray(List<String> values) {
        // An empty list maps to the shared empty-array constant instead of allocating a new array.
        return values.isEmpty() ? ArrayUtils.EMPTY_STRING_ARRAY : values.toArray(new String[values.size()]);
    }

    // endregion

    // region Storage
    public int getPasswordDiffCount() {
        // Reads the same field that setFormPasswordSavedCount writes; it bounds both history
        // trimming and the reuse check.
        return passwordHistoryCount;
    }

    public void setPasswordDiffCount(int passwordDiffCount) {
        this.passwordHistoryCount = passwordDiffCount;
    }

    @Override
    public void resetStorageSetting(SecurityInfoStorageSetting securityInfoStorageSetting) throws ConnectionException {
        // Only SQL settings carry connection pool info, so any other kind is rejected with
        // IllegalArgumentException before state changes; otherwise the storage is reinitialised
        // against the new connection.
        if (!(securityInfoStorageSetting instanceof SQLSecurityInfoStorageSetting)) {
            throw new IllegalArgumentException("only receive SQLSecurityInfoStorageSetting");
        }
        initializeContext(((SQLSecurityInfoStorageSetting) securityInfoStorageSetting).getConnInfo());
    }

    /**
     * 未设置驱动类时，使用数据库类型的默认驱动类。
     *
     * @param connPoolInfo
     */
    public final void setDriverClassIfEmpty(DataSourceConnectionPoolInfo connPoolInfo) {
        // Mutates the caller's connection info in place; blank covers null, empty and
        // whitespace-only driver names.
        if (StringUtils.isBlank(connPoolInfo.driverClass)) {
            connPoolInfo.driverClass = this.dataBaseType.getDriverClassName();
        }
    }

    private void initializeContext(DataSourceConnectionPoolInfo connPoolInfo) throws ConnectionException {
        // Fills the driver before the info is stored and used to build the context, so the context
        // always gets a driver class.
        setDriverClassIfEmpty(connPoolInfo);
        this.connectionPoolInfo = connPoolInfo;
        // cache mybatis context by connection pool info.
        contextKey = "security_storage_" + connPoolInfo.hashCode();
        // Only an unseen key creates, initialises and caches a DatabaseContext; the
        // databaseContext field is assigned only on this path.
        if (!CONTEXT_CONTAINER.contains(contextKey)) {
            databaseContext = new DatabaseContext();
            databaseContext.setDataSourceConnectionPoolInfo(connPoolInfo);
            databaseContext.setCustomSpringConfigLocations(new String[] {DATABASE_CONTEXT_CONFIG});
            databaseContext.setMybatisMapperLocations(MAPPER_LOCATION);
            databaseContext.initContext();
            CONTEXT_CONTAINER.put(contextKey, databaseContext);
        }
        // Session, data source and session factory are looked up by bean name from whichever
        // context the key maps to, cached or new.
        DatabaseContext context = CONTEXT_CONTAINER.get(contextKey);
        sqlSession = (SqlSession) context.getBeanFactory().getBean("sqlSession");
        dataSource = (DataSource) context.getBeanFactory().getBean("dataSource");
        SqlSessionFactory sqlSessionFactory =
                (SqlSessionFactory) context.getBeanFactory().getBean("sqlSessionFactory");
        // A failure in subclass setup or in the first public-name load surfaces as a
        // ConnectionException whose message names the database type, with the original exception
        // kept as cause.
        try {
            initStorage(dataSource, sqlSession, sqlSessionFactory);
            doUpdatePublicServiceNames();
        } catch (Exception e) {
            ConnectionException exception = new ConnectionException(
                    RESOURCE_MANAGER.getMessage(
                            SecurityManageResource.DATABASE_CONNECTION_FAILED_BECAUSE_ON_ACCESS_OR_INCORRECT_INFORMATION,
                            connPoolInfo.dbType), e);
            throw exception;
        }
        // Records the local time as the last known modification only after setup succeeded;
        // CheckTask compares against this value.
        this.property.setUpdateStorageLastModified(String.valueOf(new Timestamp(System.currentTimeMillis())));
    }

    // implemented by subclasses to prepare the storage.
    public abstract void initStorage(DataSource dataSource, SqlSession sqlSession,
                                     SqlSessionFactory sqlSessionFactory) throws SQLException;

    @Override
    public void addStorageListener(StorageStatusListener storageListener) {
        // Registers the listener on the shared delegate so later status changes reach it.
        SimpleEventHelper.addListener(this.statusListener, storageListener);
    }

    private void notifyStorageStatusChanged() {
        this.statusListener.onStorageStatusChanged();
    }


    public void executionMonitor() {
        // new Timer() starts a non-daemon background thread that keeps running CheckTask until
        // dispose cancels it.
        timer = new Timer();
        timer.schedule(new CheckTask(), 0, 3000);/* 设定指定任务task在指定延迟delay后进行固定延迟peroid的执行 */
    }

    // user operations
    @Override
    public void addUser(User toAdd) {
        // insertUser returns the new id or -1; memberships are linked only for a positive id,
        // while the stored time is updated either way.
        int id = insertUser(toAdd);
        if (id > 0) {
            linkUserGroupsAndRoles(id, toAdd, null, null);
        }
        // 更新远端存储的时间
        this.updateStorageTime();
    }

    /**
     * 更新存储信息更新时间
     */
    private void updateStorageTime() {
        // Writes the current time under the same fixed property key that getStorageTime reads, so
        // CheckTask runs in this and any other instance on the same database see a new value.
        Map<String, Object> parameterMap = new HashMap<>();
        Timestamp lastModifiedTime = new Timestamp(System.currentTimeMillis());
        String securityInfoVersion = "8.0.1_50273";
        parameterMap.put("updatestoragelastmodified", lastModifiedTime);
        parameterMap.put("propertyvalue", securityInfoVersion);
        this.sqlSession.update("SecurityInfo.updateTime", parameterMap);
    }


    @VisibleForTesting
    protected String getStorageTime() {
        // Returns the stored modification time as text; CheckTask and the write methods cache and
        // compare this exact string.
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("propertyvalue", "8.0.1_50273");
        return this.sqlSession.selectOne("SecurityInfo.getProperty", parameterMap);
    }

    private int insertUser(User user) {
        return insertUserWithPassword(user);
    }

    private int insertUserWithPassword(User user) {
        // The id is read back from the bean after the insert; it stays -1 when no row was
        // inserted, and then no history row is written.
        int userId = -1;
        UserBean userBean = new UserBean(user);
        if (this.sqlSession.insert("SecurityInfo.insertUser", userBean) > 0) {
            userId = userBean.getId();
        }

        if (-1 != userId) {
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("userid", userId);
            parameter.put("username", user.name);
            // A user without a password-change time gets the epoch, new Timestamp(0), in its
            // history row, and the current password becomes the whole initial history.
            parameter.put("passwordlastmodified",
                    user.passwordLastModified == null ? new Timestamp(0) : user.passwordLastModified);
            parameter.put("formerpasswords", user.password);
            this.sqlSession.insert("SecurityInfo.insertUserFormerPassword", parameter);
        }

        return userId;
    }

    /**
     * Looks up ids for all given names in one statement; names without a group produce no id, so
     * callers simply skip them.
     */
    private List<Integer> getUserGroupIdsByNames(String[] userGroups) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("names", userGroups);
        return this.sqlSession.selectList("SecurityInfo.getUserGroupIdsByName", parameter);
    }

    private void linkUserToUserGroup(int userId, int userGroupId) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("userid", userId);
        parameter.put("usergroupid", userGroupId);
        this.sqlSession.insert("SecurityInfo.insertUserUserGroup", parameter);
    }

    private List<RoleBean> getRolesByNames(String[] roles) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("rolenames", roles);
        return this.sqlSession.selectList("SecurityInfo.getRolesByName", parameter);
    }

    private void linkUserToRole(int userId, int roleId) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("userid", userId);
        parameter.put("roleid", roleId);
        this.sqlSession.insert("SecurityInfo.insertUserRole", parameter);
    }

    /**
     * Links every user id to the role in one batch statement, unlike the per-row inserts used for
     * group links.
     */
    private void linkUsersToRole(List<Integer> userIds, int roleId) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("userIds", userIds);
        parameter.put("roleid", roleId);
        this.sqlSession.insert("SecurityInfo.batchInsertUserRole", parameter);
    }

    private void insertOauthInfo(int userId, String openID, String loginType) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("userid", userId);
        parameter.put("openid", openID);
        parameter.put("logintype", loginType);
        this.sqlSession.insert("SecurityInfo.insertOauthInfo", parameter);
    }

    private String getUserNameByOauth(String openID, String loginType) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("openid", openID);
        parameter.put("logintype", loginType);
        return this.sqlSession.selectOne("SecurityInfo.getUserNameByOauth", parameter);
    }

    /**
     * Resolves group and role names to ids and inserts one link per match; a null or empty array
     * skips that half. The openId and oauthType arguments are not read here.
     */
    private void linkUserGroupsAndRoles(int userId, User user, String openId, String oauthType) {
        if (ArrayUtils.isNotEmpty(user.userGroups)) {
            for (Integer userGroupID : getUserGroupIdsByNames(user.userGroups)) {
                linkUserToUserGroup(userId, userGroupID);
            }
        }

        if (ArrayUtils.isNotEmpty(user.roles)) {
            for (RoleBean role : getRolesByNames(user.roles)) {
                linkUserToRole(userId, role.getId());
            }
        }
    }

    @Override
    public void extendedUserAdded(String extendedStorageKey, String userName, ExtendedUserInfo userInfo) {
        // Inserts a user row carrying only name, description and the extended storage key; with no
        // password stored, authenticateWithPassword answers EXTENDED for such a user.
        UserBean userBean = new UserBean();
        userBean.setUsername(userName);
        userBean.setExtendedstorate(extendedStorageKey);
        userBean.setDescription(userInfo.description);
        this.sqlSession.insert("SecurityInfo.insertExtendUser", userBean);
    }

    private List<UserGroupBean> queryUserGroupBeans(int startRecord, int maxRecords) {
        Map<String, Object> parameter = new HashMap<>();
        // Paging keys are added only when both arguments are positive; startRecord 0 or maxRecords
        // 0 sends the statement no startIndex or expectCount at all.
        if (startRecord > 0 && maxRecords > 0) {
            parameter.put("startIndex", startRecord);
            parameter.put("expectCount", maxRecords);
        }
        return this.sqlSession.selectList("SecurityInfo.getUserGroups", parameter);
    }

    private String[] getRoleNamesByUserGroup(String groupName) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("groupname", groupName);
        List<String> roles = this.sqlSession.selectList("SecurityInfo.getRoleByUserGroupName", parameter);
        return roles.toArray(new String[roles.size()]);
    }

    private String[] getUserNamesByUserGroup(String groupName) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("groupname", groupName);
        List<String> users = this.sqlSession.selectList("SecurityInfo.getUserByUserGroupName", parameter);
        return users.toArray(new String[users.size()]);
    }

    private String[] getUserNamesByUserGroups(String[] groupNames, int startIndex, int maxCount) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("groupnames", groupNames);
        // Unlike the other paged queries this adds paging keys when either value is positive, so
        // start 0 with max 10 still passes both keys.
        if (startIndex > 0 || maxCount > 0) {
            parameter.put("startIndex", startIndex);
            parameter.put("expectCount", maxCount);
        }
        List<String> userNames = this.sqlSession.selectList("SecurityInfo.getUserByUserGroupNames", parameter);
        return userNames.toArray(new String[userNames.size()]);
    }

    private int countUsersByUserGroups(String[] groupNames) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupnames", groupNames);
        return this.sqlSession.selectOne("SecurityInfo.getUserCountByUserGroupNames", params);
    }

    private QueryResult<UserGroup> queryGroups(int startRecord, int maxRecords) {
        QueryResult<UserGroup> result = new QueryResult<UserGroup>();
        // The total counts every row of the usergroups table, independent of the requested page.
        result.totalCount = countTableRecords("usergroups");
        List<UserGroup> records = new LinkedList<UserGroup>();
        List<UserGroupBean> userGroupBeans = queryUserGroupBeans(startRecord, maxRecords);
        // Each group costs two extra queries, one for its role names and one for its member names.
        for (UserGroupBean userGroupBean : userGroupBeans) {
            UserGroup userGroup = new UserGroup();
            userGroup.description = userGroupBean.getDescription();
            userGroup.name = userGroupBean.getName();
            userGroup.roles = getRoleNamesByUserGroup(userGroup.name);
            userGroup.users = getUserNamesByUserGroup(userGroup.name);
            records.add(userGroup);
        }
        result.records = records;
        return result;
    }

    private int countTableRecords(String tableName) {
        Map<String, Object> params = new HashMap<>();
        params.put("tableName", tableName);
        return this.sqlSession.selectOne("SecurityInfo.getTableRecordCount", params);
    }

    private List<UserBean> selectUserBeans(int startRecord, int maxRecords) {
        Map<String, Object> parameter = new HashMap<>();
        if (startRecord > 0 && maxRecords > 0) {
            parameter.put("startIndex", startRecord);
            parameter.put("expectCount", maxRecords);
        }
        return this.sqlSession.selectList("SecurityInfo.getUsers", parameter);
    }

    private QueryResult<User> queryUsers(int startRecord, int maxRecords) {
        QueryResult<User> result = new QueryResult<User>();
        // The total counts the whole users table while the records hold only the requested page.
        result.totalCount = countTableRecords("users");
        List<User> records = new LinkedList<User>();
        List<UserBean> userBeans = selectUserBeans(startRecord, maxRecords);
        for (UserBean userBean : userBeans) {
            User user = new User();
            user.description = userBean.getDescription();
            user.name = userBean.getUsername();
            user.password = userBean.getPassword();
            // A user counts as locked while UserAuthenticateFailedCounter judges the stored lock
            // timestamp not yet run out.
            user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(userBean.getLockedtimestamp());
            user.expirationTime = userBean.getExpirationtime();
            records.add(user);
        }
        // fill user groups, roles and password times.
        fillUserRolesAndGroups(records);
        // Each user costs four further queries here: roles, groups, own roles and password change
        // time.
        fillUserPasswordTimes(records);
        result.records = records;
        return result;
    }

    private User loadUser(String name) {
        // Returns null for an unknown name; otherwise copies the row, reads the password change
        // time and fills roles, groups and own roles.
        UserBean userBean = selectUserByName(name);
        User user = null;
        if (null != userBean) {
            user = new User();
            user.name = userBean.getUsername();
            user.password = userBean.getPassword();
            user.description = userBean.getDescription();
            user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(userBean.getLockedtimestamp());
            user.expirationTime = userBean.getExpirationtime();
            user.passwordLastModified = getPasswordLastModified(name);
            fillUserDetails(user);
        }

        return user;
    }

    private String[] getRoleNamesOfUser(String name) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("username", name);
        List<String> roles = this.sqlSession.selectList("SecurityInfo.getRoleNameByUserName2", parameters);
        return roles.toArray(new String[roles.size()]);
    }

    /**
     * One statement covers the user and all given groups together; resolveRoles uses it when both
     * are present.
     */
    private String[] getRoleNamesOfUserAndGroups(String userName, String[] groupNames) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("username", userName);
        parameter.put("groupnames", groupNames);
        List<String> otherNames = this.sqlSession.selectList("SecurityInfo.getRoleNameByUsernameAndGroups2", parameter);
        return otherNames.toArray(new String[otherNames.size()]);
    }

    /**
     * 所有组的所有角色
     */
    private String[] getRoleNamesByUserGroups(String[] groupNames) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("groupnames", groupNames);
        List<String> roleNames = this.sqlSession.selectList("SecurityInfo.getRoleByUserGroupNames", parameter);
        return roleNames.toArray(new String[roleNames.size()]);
    }

    private String[] getGroupNamesOfUser(String name) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("username", name);
        List<String> groupNames = this.sqlSession.selectList("SecurityInfo.getGroupByUserName", parameter);
        return groupNames.toArray(new String[groupNames.size()]);
    }

    private String[] getOwnRoleNamesOfUser(String userName) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("username", userName);
        List<String> roles = this.sqlSession.selectList("SecurityInfo.getOwnRolesByUserName", parameter);
        return roles.toArray(new String[roles.size()]);
    }

    /**
     * Varargs wrapper so single users reuse the list-based filler.
     */
    private void fillUserDetails(User... users) {
        fillUserRolesAndGroups(Arrays.asList(users));
    }

    /**
     * Three queries per user: all role names, group names and own role names.
     */
    private void fillUserRolesAndGroups(List<User> users) {
        for (User user : users) {
            user.roles = getRoleNamesOfUser(user.name);
            user.userGroups = getGroupNamesOfUser(user.name);
            user.ownRoles = getOwnRoleNamesOfUser(user.name);
        }
    }

    private void fillUserPasswordTimes(List<User> users) {
        for (User user : users) {
            user.passwordLastModified = getPasswordLastModified(user.name);
        }
    }

    private List<RoleBean> selectRoleBeans(int startRecord, int maxRecords) {
        Map<String, Object> params = new HashMap<>();
        if (startRecord > 0 && maxRecords > 0) {
            params.put("startIndex", startRecord);
            params.put("expectCount", maxRecords);
        }
        return this.sqlSession.selectList("SecurityInfo.getRoles", params);
    }

    private String[] getOwnUserNamesByRole(String roleName) {
        Map<String, Object> params = new HashMap<>();
        params.put("rolename", roleName);
        List<String> userNames = this.sqlSession.selectList("SecurityInfo.getOwnUsersByRoleName", params);
        return userNames.toArray(new String[userNames.size()]);
    }

    private String[] getUserGroupNamesByRole(String roleName) {
        // Passes the role name itself as the parameter object rather than a map.
        List<String> groupNames = this.sqlSession.selectList("SecurityInfo.getUserGroupByRoleName", roleName);
        return groupNames.toArray(new String[groupNames.size()]);
    }

    private QueryResult<Role> queryRoles(int startRecord, int maxRecords) {
        QueryResult<Role> result = new QueryResult<Role>();
        // The total counts the whole roles table; each role on the page costs two extra queries
        // for its direct users and its groups.
        result.totalCount = countTableRecords("roles");
        List<Role> records = new LinkedList<Role>();
        List<RoleBean> roleBeans = selectRoleBeans(startRecord, maxRecords);
        for (RoleBean roleBean : roleBeans) {
            Role role = new Role();
            role.description = roleBean.getDescription();
            role.name = roleBean.getRolename();
            role.users = getOwnUserNamesByRole(role.name);
            role.userGroups = getUserGroupNamesByRole(role.name);
            records.add(role);
        }
        result.records = records;
        return result;
    }

    private void linkUserGroupToRole(int userGroupId, int roleId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("usergroupid", userGroupId);
        parameters.put("roleid", roleId);
        this.sqlSession.insert("SecurityInfo.insertUserGroupRole", parameters);
    }

    /**
     * Returns whatever id the bean holds after the insert; addUserGroup links members only when it
     * is positive.
     */
    private int insertUserGroup(UserGroup userGroup) {
        UserGroupBean userGroupBean = new UserGroupBean(userGroup);
        this.sqlSession.insert("SecurityInfo.insertUserGroup", userGroupBean);
        return userGroupBean.getId();
    }

    private UserGroupBean selectUserGroupByName(String name) {
        UserGroupBean userGroupBean;
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        userGroupBean = this.sqlSession.selectOne("SecurityInfo.getUserGroupByName", params);
        return userGroupBean;
    }

    private void updateUserGroupById(int userGroupId, UserGroup userGroup) {
        UserGroupBean userGroupBean = new UserGroupBean(userGroup);
        userGroupBean.setId(userGroupId);
        this.sqlSession.update("SecurityInfo.updateUserGroup", userGroupBean);
    }

    private void deleteUserGroups(String[] groupNames) {
        Map<String, Object> params = new HashMap<>();
        params.put("names", groupNames);
        this.sqlSession.delete("SecurityInfo.deleteUserGroupByName", params);
    }

    private void deleteRolesByNames(String[] roleNames) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("roleNames", roleNames);
        this.sqlSession.delete("SecurityInfo.deleteRoleByNames", parameter);
    }

    /**
     * These link deletes work by id and leave the group and role rows themselves in place.
     */
    private void deleteUserGroupRolesByGroup(int userGroupId) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("usergroupid", userGroupId);
        this.sqlSession.delete("SecurityInfo.deleteUserGroupRoleByUserGroupId", parameter);
    }

    private void deleteUserGroupRolesByRole(int roleId) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("roleid", roleId);
        this.sqlSession.delete("SecurityInfo.deleteUserGroupRoleByRoleId", parameter);
    }

    private void deleteUserUserGroupsByGroup(int userGroupId) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("usergroupid", userGroupId);
        this.sqlSession.delete("SecurityInfo.deleteUserUserGroupByUserGroupId", parameter);
    }

    // userGroups operations.
    @Override
    public void addUserGroup(UserGroup toAdd) {
        // Caches the stored time from before this change; the later updateStorageTime writes a
        // newer one, so the next CheckTask run sees a difference, notifies listeners and reloads
        // public names.
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        int groupId = insertUserGroup(toAdd);

        if (groupId > 0) {
            linkUserGroupMembers(groupId, toAdd);
        }

        this.updateStorageTime();
    }

    /**
     * Resolves member user names and role names to ids and inserts one link row per match; names
     * that resolve to nothing are skipped.
     */
    private void linkUserGroupMembers(int groupId, UserGroup group) {
        if (ArrayUtils.isNotEmpty(group.users)) {
            // save users
            for (Integer gId : getUserIdsByNames(group.users)) {
                linkUserToUserGroup(gId, groupId);
            }
        }
        if (ArrayUtils.isNotEmpty(group.roles)) {
            // save roles
            for (RoleBean role : getRolesByNames(group.roles)) {
                linkUserGroupToRole(groupId, role.getId());
            }
        }
    }

    @Override
    public void alterUserGroup(String name, UserGroup updateToUserGroup) {
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        UserGroupBean userGroupBean = selectUserGroupByName(name);
        if (null == userGroupBean) {
            // An unknown group fails before anything is written.
            throw new IllegalStateException("userGroup " + name + " does not exist.");
        }
        int userGroupId = userGroupBean.getId();
        // The group row is rewritten only when name or description differs; StringUtils.equals
        // treats two nulls as equal.
        boolean updated =
                !(StringUtils.equals(updateToUserGroup.name, userGroupBean.getName()) && StringUtils
                        .equals(updateToUserGroup.description, userGroupBean.getDescription()));
        if (updated) {
            updateUserGroupById(userGroupId, updateToUserGroup);
        }

        // relations
        deleteUserGroupRolesByGroup(userGroupId);
        // All role and user links of the group are dropped and rebuilt from updateToUserGroup, so
        // members missing from it are removed; empty arrays leave the group without links.
        deleteUserUserGroupsByGroup(userGroupId);
        if (userGroupId > 0) {
            linkUserGroupMembers(userGroupId, updateToUserGroup);
        }
        this.updateStorageTime();
    }

    @Override
    public void removeUserGroups(String[] groupNames) {
        // The stored time is cached even for an empty array, which then returns without writing
        // anything.
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        if (ArrayUtils.isEmpty(groupNames)) {
            return;
        }
        deleteUserGroups(groupNames);
        this.updateStorageTime();
    }

    public void removeUserGroups(String group1, String... groupN) {
        // ArrayUtils.add appends group1 after the varargs, so removeUserGroups("a", "b") deletes
        // ["b", "a"].
        removeUserGroups(ArrayUtils.add(groupN, group1));
    }

    private int insertRole(Role role) {
        RoleBean roleBean = new RoleBean(role);
        this.sqlSession.insert("SecurityInfo.insertRole", roleBean);
        return roleBean.getId();
    }

    private void updateRoleById(int roleId, Role toAlter) {
        RoleBean roleBean = new RoleBean(toAlter);
        roleBean.setId(roleId);
        this.sqlSession.update("SecurityInfo.updateRole", roleBean);
    }

    private void deleteRolePermissionsById(int roleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleid", roleId);
        this.sqlSession.delete("SecurityInfo.deleteRolePermissionById", params);
    }

    /**
     * Users are linked in one batch insert, groups one row at a time; a null or empty name array
     * skips its part.
     */
    private void linkRoleMembers(int roleId, Role toAdd) {
        if (ArrayUtils.isNotEmpty(toAdd.users)) {
            // save user and role relationship.
            linkUsersToRole(getUserIdsByNames(toAdd.users), roleId);
        }

        if (ArrayUtils.isNotEmpty(toAdd.userGroups)) {
            // save group and role relationship.
            for (Integer groupId : getUserGroupIdsByNames(toAdd.userGroups)) {
                linkUserGroupToRole(groupId, roleId);
            }
        }
    }

    // role operations.
    @Override
    public void addRole(Role toAdd) {
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        int newRoleId = insertRole(toAdd);

        if (newRoleId > 0) {
            linkRoleMembers(newRoleId, toAdd);
        }

        this.updateStorageTime();
    }

    @Override
    public void alterRole(String name, Role toAlter) {
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        // Exactly one role must match the name; zero or several matches throw
        // IllegalStateException before anything is written.
        List<RoleBean> roleBeans = getRolesByNames(new String[] {name});
        if (1 != roleBeans.size()) {
            throw new IllegalStateException("role " + name + " does not exist.");
        }
        RoleBean existed = roleBeans.get(0);
        int existedId = existed.getId();
        boolean updated =
                !(StringUtils.equals(toAlter.name, existed.getRolename()) && StringUtils.equals(toAlter.description,
                        existed.getDescription()));
        if (updated) {
            updateRoleById(existedId, toAlter);
        }
        // Besides all user and group links, every permission row tied to the role id is deleted;
        // only the memberships from toAlter are relinked afterwards.
        deleteRolePermissionsById(existedId);
        deleteUserRolesByRoleId(existedId);
        deleteUserGroupRolesByRole(existedId);

        if (existedId > 0) {
            linkRoleMembers(existedId, toAlter);
        }
        this.updateStorageTime();
    }

    private List<Integer> getUserIdsByNames(String[] userNames) {
        Map<String, Object> params = new HashMap<>();
        params.put("usernames", userNames);
        return this.sqlSession.selectList("SecurityInfo.getUsersIds", params);
    }

    UserBean selectUserByName(String userName) {
        UserBean userBean;
        Map<String, Object> params = new HashMap<>();
        params.put("username", userName);
        userBean = this.sqlSession.selectOne("SecurityInfo.getUserByUserName", params);
        return userBean;
    }

    private void updateUserById(int userId, User toAlter) {
        UserBean bean = new UserBean(toAlter);
        bean.setId(userId);
        this.sqlSession.update("SecurityInfo.updateUserById", bean);
    }

    private void deleteUsersByNames(String[] userNames) {
        Map<String, Object> params = new HashMap<>();
        params.put("userNames", userNames);
        // History rows go first, then the user rows they belong to, both matched by the same name
        // list.
        this.sqlSession.delete("SecurityInfo.deleteUserFormerPasswords", params);
        this.sqlSession.delete("SecurityInfo.deleteUsers", params);
    }

    String getFormerPasswords(int userID) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("userid", userID);
        List<String> sqlParams = this.sqlSession.selectList("SecurityInfo.getUserFormerPasswordByID", parameter);
        // Returns the first history string of the user, or null when there is none.
        return firstValue(sqlParams);
    }

    /**
     * Returns null for no rows and the first row otherwise; more than one row only logs a warning
     * and the extras are ignored.
     */
    private String firstValue(List<String> params) {
        if (params.isEmpty()) {
            return null;
        }
        if (params.size() > 1) {
            logger.warn(RESOURCE_MANAGER.getMessage(SecurityManageResource.MANAGER_USERID_EXISTS_SAME));
        }
        return params.get(0);
    }

    private Timestamp getPasswordLastModified(String username) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("username", username);
        List<String> sqlParams = this.sqlSession.selectList("SecurityInfo.getUserPasswordLastModified", parameter);
        String passwordLastModified = firstValue(sqlParams);
        // A missing or empty stored time reads as now; otherwise the text must be in
        // Timestamp.valueOf's yyyy-mm-dd hh:mm:ss[.f] form.
        return StringUtils.isEmpty(passwordLastModified) ? new Timestamp(System.currentTimeMillis()) : Timestamp
                .valueOf(passwordLastModified);
    }


    private void saveFormerPasswords(int userId, User user) {
        String formerPasswords = getFormerPasswords(userId);
        // A user without history is treated as having an empty one.
        formerPasswords = StringUtils.isEmpty(formerPasswords) ? "" : formerPasswords;

        String SPLITOR = "&&;";
        String combined = StringUtils.join(new String[] {user.password, SPLITOR, formerPasswords});
        // StringUtils.split drops empty pieces, so with no history "new&&;" yields just [new], and
        // "new&&;h1&&;h2" yields [new, h1, h2].
        String[] combinedParts = StringUtils.split(combined, SPLITOR);

        // keep at most passwordHistoryCount passwords, newest first.
        String newFormerPassword = combinedParts[0];
        // Rejoins from the newest: with passwordHistoryCount 5 and seven parts, parts 0 to 4 are
        // kept and the two oldest dropped; a count of 1 or less keeps only the new password.
        for (int i = 1; i < this.passwordHistoryCount && i < combinedParts.length; i++) {
            newFormerPassword = StringUtils.join(new String[] {newFormerPassword, SPLITOR, combinedParts[i]});
        }

        Map<String, Object> parameter = new HashMap<>();
        // Unlike the insert path, which stores the epoch, a missing change time becomes the
        // current time here.
        parameter.put("passwordlastmodified",
                user.passwordLastModified == null ? new Timestamp(System.currentTimeMillis())
                        : user.passwordLastModified);
        parameter.put("formerpasswords", newFormerPassword);
        parameter.put("username", user.name);
        parameter.put("userid", userId);
        this.sqlSession.update("SecurityInfo.updateUserFormerPassword", parameter);
    }

    private void deleteUserUserGroupsByUserId(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        // Runs its delete statement through sqlSession.update, which executes any mapped write
        // statement.
        this.sqlSession.update("SecurityInfo.deleteUserUserGroupByUserId", params);
    }

    private void deleteUserRolesByUserId(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        this.sqlSession.update("SecurityInfo.deleteUserRole", params);
    }

    /**
     * Shares the deleteUserRole statement with deleteUserRolesByUserId; only the key in the
     * parameter map differs.
     */
    private void deleteUserRolesByRoleId(int roleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleid", roleId);
        this.sqlSession.update("SecurityInfo.deleteUserRole", params);
    }

    // user operations
    @Override
    public void alterUser(String name, User toAlter) {
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        updateUserByName(name, toAlter);
        this.updateStorageTime();
    }

    private void updateUserByName(String oldUserName, User toAlter) {
        // The row is found by the old name, so a rename is done by passing a different
        // toAlter.name.
        UserBean existed = selectUserByName(oldUserName);
        if (null == existed) {
            throw new IllegalStateException("user " + toAlter.name + " does not exist.");
        }
        int userId = existed.getId();
        // Expiration counts as unchanged when both are null or both are set and equal; one null
        // and one set counts as a change.
        boolean isExpirationSame = (toAlter.expirationTime == null && existed.getExpirationtime() == null)
                || (toAlter.expirationTime != null && existed.getExpirationtime() != null && toAlter.expirationTime
                .equals(existed.getExpirationtime())) ? true : false;
        boolean updated = !(StringUtils.equals(toAlter.name, existed.getUsername())
                && StringUtils.equals(toAlter.password, existed.getPassword())
                && StringUtils.equals(toAlter.description, existed.getDescription()) && isExpirationSame);

        // History grows only when the row is rewritten and the password text differs from the
        // stored one, so re-saving the same value adds no history entry.
        boolean passwordModified = !StringUtils.equals(toAlter.password, existed.getPassword());
        if (updated) {
            updateUserById(userId, toAlter);
            if (passwordModified) {
                saveFormerPasswords(userId, toAlter);
            }
        }

        // relations.
        deleteUserUserGroupsByUserId(userId);
        // Group and role links are always dropped and rebuilt from toAlter, even when no field of
        // the row changed.
        deleteUserRolesByUserId(userId);
        if (userId > 0) {
            linkUserGroupsAndRoles(userId, toAlter, null, null);
        }

    }

    private void recordUserLock(String userName) {
        // Stores the current epoch milliseconds as text; authenticate calls this when the failure
        // counter asks for a lock.
        updateUserLockedTimestamp(userName, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void lockUser(String userName, Long lockedTime) {
        updateUserLockedTimestamp(userName, String.valueOf(lockedTime));
    }

    @Override
    public void unlockUser(String userName) {
        // A null timestamp clears the lock in storage; the in-memory counter is then cleared so
        // earlier failures no longer count toward a new lock.
        updateUserLockedTimestamp(userName, null);
        // clear UserAuthenticateFailedCounter
        if (failedCounters.containsKey(userName)) {
            UserAuthenticateFailedCounter userAuthenticateFailedCounter = failedCounters.get(userName);
            if (userAuthenticateFailedCounter != null) {
                userAuthenticateFailedCounter.clear();
            }
        }
    }

    private void updateUserLockedTimestamp(String userName, String timeMillis) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", userName);
        params.put("lockedtimestamp", timeMillis);
        this.sqlSession.update("SecurityInfo.updateUserLockedTimeStamp", params);
    }

    @Override
    public void removeUsers(String[] userNames) {
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        if (ArrayUtils.isEmpty(userNames)) {
            return;
        }
        deleteUsersByNames(userNames);
        this.updateStorageTime();
    }

    public void removeUsers(String user1, String... userN) {
        removeUsers(ArrayUtils.add(userN, user1));
    }

    @Override
    public void dispose() {
        // Requires initializeContext to have run first, because it rebuilds the context key from
        // connectionPoolInfo. The monitor timer is cancelled after the context is removed.
        // The key it was cached under: initContext has since filled in the pool settings.
        CONTEXT_CONTAINER.destroyAndRemove(contextKey);
        // The timer is null when executionMonitor was never called.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void removeRoles(String[] roleNames) {
        // Same pre-change time caching as the other write methods; an empty array returns after it
        // without writing.
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        if (ArrayUtils.isEmpty(roleNames)) {
            return;
        }
        deleteRolesByNames(roleNames);
        //删除角色成功，更新远端存储的时间
        this.updateStorageTime();
    }

    public void removeRoles(String role1, String... roleN) {
        removeRoles(ArrayUtils.add(roleN, role1));
    }


    @Override
    public void isSameAsFormPassword(String userName, String newPassword) {
        UserBean user = selectUserByName(userName);
        String formerPasswords = getFormerPasswords(user.getId());

        // Throws when the new password matches any kept history entry; the message quotes
        // passwordHistoryCount.
        boolean isSameAsFormPassword = isFormerPasswordMatch(formerPasswords, newPassword);
        if (isSameAsFormPassword) {
            throw new IllegalArgumentException(
                    RESOURCE_MANAGER.getMessage(SecurityManageResource.PASSWORD_SHOULD_BE_DIFFERENT_FROM_FORMER
                            , this.passwordHistoryCount));
        }

    }

    private boolean isFormerPasswordMatch(String formerPasswords, String password) {
        if (StringUtils.isEmpty(formerPasswords)) {
            return false;
        }
        // Entries are split on the same "&&;" separator saveFormerPasswords writes; with a count
        // of 2 and history "h1&&;h2&&;h3", only h1 and h2 are compared.
        String[] passwords = formerPasswords.split("&&;");
        int count = passwordHistoryCount > passwords.length ? passwords.length : this.passwordHistoryCount;
        for (int index = 0; index < count; index++) {
            String formerPassword = passwords[index];

            // Matches the plain new password against each saved entry through the configured
            // PasswordService and stops at the first match.
            boolean match = passwordService.passwordsMatch(password, formerPassword);
            if (match) {
                return true;
            }
        }
        return false;
    }

    // check operations

    public boolean isUserExist(String username) {
        return existsColumnValue(username, "username", "users");
    }

    protected boolean[] isValuesExist(String[] values, String columnName, String tableName) {
        Map<String, Object> params = new HashMap<>();
        params.put("columnName", columnName);
        params.put("values", values);
        params.put("tableName", tableName);

        // One query returns the matching values; each input then gets true if that list contains
        // it, e.g. [a, b] with result [b] gives [false, true]. The comparison is exact, case
        // included.
        boolean[] exists = new boolean[values.length];
        List<String> resultNames = this.sqlSession.selectList("SecurityInfo.countColumnValuesFromTable", params);
        for (int j = 0; j < exists.length; j++) {
            exists[j] = resultNames.contains(values[j]);
        }
        return exists;
    }

    private boolean existsColumnValue(String value, String columnName, String tableName) {
        Map<String, Object> params = new HashMap<>();
        params.put("columnName", columnName);
        params.put("value", value);
        params.put("tableName", tableName);
        // True when the count query finds at least one row holding that value in the column.
        return (int) this.sqlSession.selectOne("SecurityInfo.countColumnValueFromTable", params) > 0;
    }

    public boolean isGroupExist(String groupName) {
        return existsColumnValue(groupName, "name", "usergroups");
    }

    public boolean isRoleExist(String name) {
        return existsColumnValue(name, "rolename", "roles");
    }

    @Override
    public boolean[] isRolesExist(String[] rolesName) {
        // Null or empty input returns the shared empty array without a query.
        if (ArrayUtils.isEmpty(rolesName)) {
            return ArrayUtils.EMPTY_BOOLEAN_ARRAY;
        }
        return isValuesExist(rolesName, "rolename", "roles");
    }

    public boolean isManagerExist() {
        // True when any row of usernames_rolenames has rolename SYSTEM.
        return existsColumnValue("SYSTEM", "rolename", "usernames_rolenames");
    }

    // storage operations

    @Override
    public User getUser(String name) {
        return loadUser(name);
    }

    @Override
    public QueryResult<String> getUsersOfGroups(String[] groupNames, int startRecord, int maxRecords) {
        return queryUsersOfGroups(groupNames, startRecord, maxRecords);
    }

    private QueryResult<String> queryUsersOfGroups(String[] groupNames, int startRecord, int maxRecords) {
        QueryResult<String> result = new QueryResult<String>();
        // The total counts all users of the groups, while the records follow
        // getUserNamesByUserGroups' paging rule.
        result.totalCount = countUsersByUserGroups(groupNames);
        List<String> records = Arrays.asList(getUserNamesByUserGroups(groupNames, startRecord, maxRecords));
        result.records = records;
        return result;
    }

    @Override
    public QueryResult<User> getUsers(int startRecord, int maxRecords) {
        return queryUsers(startRecord, maxRecords);
    }

    @Override
    public QueryResult<UserGroup> getGroups(int startRecord, int maxRecords) {
        return queryGroups(startRecord, maxRecords);
    }

    @Override
    public QueryResult<Role> getRoles(int startRecord, int maxRecords) {
        return queryRoles(startRecord, maxRecords);
    }

    @Override
    public AuthenticateUsernamePasswordResult authenticate(String userName, char[] password) {
        // Two phases, each reading the user row: the expiry check first, then lock and password.
        // An unknown user is not marked expired in the first phase, so it reaches the second,
        // which also answers DOEST_NOT_EXIST.
        AccountExpiredCheckAuthenticateUsernamePasswordResult expiredCheckResult = doAuthenticate(userName);
        if (!expiredCheckResult.expired) {
            NeedLockUserAuthenticateUsernamePasswordResult authenticateUsernamePasswordResult = authenticateWithPassword(
                    userName,
                    password);
            // 需要锁定账号
            if (authenticateUsernamePasswordResult.locked) {
                // Only the locked flag, set when a failed attempt trips the counter, writes a new
                // lock time; a user already locked gets LOCKED without a new write.
                recordUserLock(userName);
            }
            return authenticateUsernamePasswordResult;
        }
        return expiredCheckResult;
    }

    protected AccountExpiredCheckAuthenticateUsernamePasswordResult doAuthenticate(String userName) {
        AccountExpiredCheckAuthenticateUsernamePasswordResult result =
                new AccountExpiredCheckAuthenticateUsernamePasswordResult();
        UserBean existed = selectUserByName(userName);
        // The name must equal the stored one exactly, so a returned row whose name differs in case
        // counts as missing.
        if (null != existed && userName.equals(existed.getUsername())) {
            // 判断账号是否过期
            Long expirationTime = existed.getExpirationtime();
            // A null or non-positive expiration means the account never expires; e.g. expiration
            // 1000 (ms since epoch) with any later current time gives EXPIRED.
            if (expirationTime != null && expirationTime > 0 && System.currentTimeMillis() > expirationTime) {
                result.type = AuthenticateUsernamePasswordResultType.EXPIRED;
                result.expired = true;
                return result;
            }

            return result;
        } else {
            result.type = AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST;
            return result;
        }
    }

    private NeedLockUserAuthenticateUsernamePasswordResult authenticateWithPassword(
            String userName,
            char[] password) {
        NeedLockUserAuthenticateUsernamePasswordResult result = new NeedLockUserAuthenticateUsernamePasswordResult();
        UserBean existed = selectUserByName(userName);
        if (null != existed && userName.equals(existed.getUsername())) {
            // isLockOverTime true means no lock is active or it has run out, so the password is
            // checked; otherwise the answer is LOCKED.
            boolean isLockOverTime = UserAuthenticateFailedCounter.isLockOverTime(existed.getLockedtimestamp());

            if (isLockOverTime) {
                // A stored password is compared through the PasswordService; an empty one means
                // either no usable password (INVALID) or a user delegated to extended storage
                // (EXTENDED with its key).
                if (!StringUtils.isEmpty(existed.getPassword())) {
                    result.type =
                            getPasswordService().passwordsMatch(password, existed.getPassword()) ? AuthenticateUsernamePasswordResultType.VALIED
                                    : AuthenticateUsernamePasswordResultType.INVALID;

                    // 判断是否需要锁定账号用以阻止密码遍历
                    if (result.type.equals(AuthenticateUsernamePasswordResultType.INVALID)) {
                        UserAuthenticateFailedCounter empty = new UserAuthenticateFailedCounter();
                        // putIfAbsent returns null when this call installed the new counter, so
                        // that one is used, otherwise the existing one; shouldLock decides whether
                        // this failure turns the answer into LOCKED with the locked flag set.
                        UserAuthenticateFailedCounter existedCounter = failedCounters.putIfAbsent(userName, empty);
                        if (existedCounter == null) {
                            existedCounter = empty;
                        }
                        if (existedCounter.shouldLock()) {
                            result.type = AuthenticateUsernamePasswordResultType.LOCKED;
                            result.locked = true;
                        }
                    }
                } else {
                    if (StringUtils.isEmpty(existed.getExtendedstorate())) {
                        result.type = AuthenticateUsernamePasswordResultType.INVALID;
                    } else {
                        result.type = AuthenticateUsernamePasswordResultType.EXTENDED;
                        result.extendedStorage = existed.getExtendedstorate();
                    }
                }
            } else {
                result.type = AuthenticateUsernamePasswordResultType.LOCKED;
            }
        } else {
            result.type = AuthenticateUsernamePasswordResultType.DOEST_NOT_EXIST;
        }
        return result;

    }

    public PasswordService getPasswordService() {
        return passwordService;
    }

    @Override
    public void setPasswordService(PasswordService passwordService) {
        this.passwordService = passwordService;
    }

    @Override
    public Set<String> getGroups(String user) {
        // Keeps the query's order and drops duplicate group names.
        Set<String> result = new LinkedHashSet<String>(Arrays.asList(getGroupNamesOfUser(user)));
        return result;
    }

    @Override
    public Set<String> getRoles(String user, Set<String> groups) {
        // null user is accepted, when getting everyone's roles
        if (StringUtils.isEmpty(user)) {
            // With no user, a null or empty group set short-circuits to an empty set without a
            // query; with groups, only the groups' roles are looked up.
            boolean groupEmpty = groups == null || groups.isEmpty();
            if (groupEmpty) {
                return Collections.emptySet();
            }
        }
        return resolveRoles(user, groups);
    }

    private Set<String> resolveRoles(String user, Set<String> groups) {
        // Picks one of three queries: user plus groups together, user alone, or groups alone; with
        // neither it returns an empty set. Duplicates are dropped, keeping first-seen order.
        String[] roles = new String[0];
        boolean userExist = StringUtils.isNotEmpty(user);
        boolean groupExist = groups != null && !groups.isEmpty();
        if (userExist && groupExist) {
            String[] groupArray = groups.toArray(new String[groups.size()]);
            roles = getRoleNamesOfUserAndGroups(user, groupArray);
        } else if (userExist) {
            roles = getRoleNamesOfUser(user);
        } else if (groupExist) {
            String[] groupArray = groups.toArray(new String[groups.size()]);
            roles = getRoleNamesByUserGroups(groupArray);
        }
        return new LinkedHashSet<String>(Arrays.asList(roles));
    }

    @Override
    public String getUserNameByOpenID(String openID, String loginType) {
        return findUserNameByOpenId(openID, loginType);
    }

    private String findUserNameByOpenId(String openId, String loginType) {
        return getUserNameByOauth(openId, loginType);
    }

    @Override
    public void addOAuthUser(String openID, String loginType, User toAdd) {
        int id = insertUser(toAdd);
        // Links and the OAuth row are written only for an inserted user with a non-blank openID
        // and non-null login type; unlike addUser, the stored time is not updated.
        if (-1 != id && StringUtils.isNotBlank(openID) && null != loginType) {
            linkUserGroupsAndRoles(id, toAdd, openID, loginType);
            insertOauthInfo(id, openID, loginType);
        }
    }

    @Override
    public void bindOAuthUser(String openID, String loginType, String username) {
        UserBean existed = selectUserByName(username);
        if (null == existed) {
            throw new IllegalStateException("user " + username + " does not exist.");
        }
        int existedId = existed.getId();
        // Adds an OAuth row for an existing user; an unknown name throws before inserting.
        insertOauthInfo(existedId, openID, loginType);
    }

    public DataSourceConnectionPoolInfo getDataSourceConnectionPoolInfo() {
        return this.connectionPoolInfo;
    }

    @Override
    public void setFormPasswordSavedCount(int count) {
        this.passwordHistoryCount = count;
    }

    @Override
    public Role getRole(String name) {
        // Takes the first matching role; null when none matches.
        List<RoleBean> roleBeans = getRolesByNames(new String[] {name});
        if (roleBeans.isEmpty()) {
            return null;
        }
        Role role = new Role();
        role.description = roleBeans.get(0).getDescription();
        role.name = roleBeans.get(0).getRolename();
        role.users = getOwnUserNamesByRole(role.name);
        role.userGroups = getUserGroupNamesByRole(role.name);
        return role;
    }

    @Override
    public Set<String> getPublicServiceNames() {
        // Returns the set cached at the last refresh, not a fresh query.
        return this.publicServiceNameSet;
    }

    @Override
    public Set<String> getPermission(String user, Collection<? extends String> groups,
                                     Collection<? extends String> roles,
                                     Set<String> ignoredResource) {
        // Capacity for the user plus every group and role; e.g. user alice, groups [g1], roles
        // [PUBLISHER] give {USER^alice, GROUP^g1, ROLE^PUBLISHER}.
        int numberOfActualPrincipals = 1 + (groups == null ? 0 : groups.size())
                + (roles == null ? 0 : roles.size());
        Set<String> actualPrincipals = new LinkedHashSet<String>(numberOfActualPrincipals);
        if (StringUtils.isNotEmpty(user)) {
            actualPrincipals.add("USER^" + user);
        }
        addPrefixedPrincipals(actualPrincipals, groups, "GROUP^");
        addPrefixedPrincipals(actualPrincipals, roles, "ROLE^");

        // Nothing to query when no principal was given; the ignoredResource argument is not read.
        if (actualPrincipals.isEmpty()) {
            return Collections.emptySet();
        }
        // publishers get the default permissions.
        boolean needDefaultPermission = actualPrincipals.contains(PUBLISHER_ROLE);

        // One query collects permissions of all principals; publishers then get the nine defaults,
        // everyone else the permissions stored for ROLE^SYSTEM_INTERFACE_VIEW. The LinkedHashSet
        // removes duplicates, keeping first order.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("principalList", actualPrincipals);
        List<String> permissions = this.sqlSession
                .selectList("ServiceBeanInfo.selectShiroPermissionsByPrincipals", params);
        if (needDefaultPermission) {
            permissions.addAll(DEFAULT_PERMISSIONS);
        } else {
            Map<String, Object> params1 = new HashMap<String, Object>();
            params1.put("principalList", SYSTEM_INTERFACE_VIEW_ROLES);
            permissions.addAll((this.sqlSession
                    .selectList("ServiceBeanInfo.selectShiroPermissionsByPrincipals", params1)));
        }
        return new LinkedHashSet<String>(permissions);
    }

    @Override
    public Map<String, RolePermissions> getRolePermissions(final String[] roleNames) {
        if (ArrayUtils.isEmpty(roleNames)) {
            return Collections.emptyMap();
        }
        // Each role name becomes a ROLE^ principal, e.g. admin becomes ROLE^admin, the same form
        // deleteRolePermissions uses.
        final String[] principals = new String[roleNames.length];
        for (int i = 0; i < principals.length; i++) {
            String roleName = roleNames[i];
            principals[i] = "ROLE^" + roleName;
        }
        SearchResourceParameter params = new SearchResourceParameter();
        params.principalList = Arrays.asList(principals);
        // resource types: 3 component, 7 instance, 8 publish
        final Integer[] resourceTypeFilter = new Integer[] {3, 7, 8};
        // Principal type 2 is the same value deleteRolePermissions and updateResourcePrincipals
        // pair with ROLE^ principals.
        params.principalTypeList = Arrays.asList(new Integer[] {2});
        params.resourceTypeList = Arrays.asList(resourceTypeFilter);
        List<ServiceBeanPermission> result =
                this.sqlSession.selectList("ServiceBeanInfo.selectResource", params);
        Map<String, ResolvingRolePermission> resolvingRolePermissionMap = new HashMap<String, ResolvingRolePermission>();
        for (ServiceBeanPermission sbp : result) {
            // Rows whose principal lacks the ROLE^ prefix are ignored; the rest are grouped by the
            // role name after the prefix.
            if (!StringUtils.startsWith(sbp.principal, "ROLE^")) {
                continue;
            }
            String roleName = sbp.principal.substring("ROLE^".length());
            ResolvingRolePermission rolePermission = resolvingRolePermissionMap.get(roleName);
            if (null == rolePermission) {
                rolePermission = new ResolvingRolePermission();
                resolvingRolePermissionMap.put(roleName, rolePermission);
            }
            rolePermission.addPermission(sbp.resourcetype, sbp.resource, sbp.permission);
        }
        final Map<String, RolePermissions> rolePermissionsByRole = new HashMap<String, RolePermissions>();
        // Converts each role's collected lists into a RolePermissions; roles with no stored rows
        // are absent from the map rather than mapped to empty permissions.
        IterableUtil.iterate(resolvingRolePermissionMap.entrySet(),
                new IterableUtil.Visitor<Map.Entry<String, ResolvingRolePermission>>() {

                    @Override
                    public boolean visit(Map.Entry<String, ResolvingRolePermission> element) {
                        rolePermissionsByRole.put(element.getKey(), element.getValue().toRolePermission());
                        return false;
                    }
                });

        return rolePermissionsByRole;
    }

    @Override
    public void updateInstanceAuthorisation(String instanceName, AuthorizeSetting setting) {
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        Set<ServiceBeanPermission> sbps = new LinkedHashSet<ServiceBeanPermission>();
        // PUBLIC grants the EVERYONE role, AUTHENTICATED the USER role, and any other type adds no
        // base grant, leaving only the listed roles.
        if (AuthorizeType.PUBLIC.equals(setting.type)) {
            sbps.add(new ServiceBeanPermission().role("EVERYONE").allowAccessService(instanceName));
        } else if (AuthorizeType.AUTHENTICATED.equals(setting.type)) {
            sbps.add(new ServiceBeanPermission().role("USER").allowAccessService(instanceName));
        }

        // Blank role names in either list are skipped; denied entries are added before permitted
        // ones.
        if (!ArrayUtils.isEmpty(setting.deniedRoles)) {
            for (String role : setting.deniedRoles) {
                if (!StringUtils.isEmpty(role)) {
                    sbps.add(new ServiceBeanPermission().role(role).denyAccessService(instanceName));
                }
            }
        }
        if (!ArrayUtils.isEmpty(setting.permittedRoles)) {
            for (String role : setting.permittedRoles) {
                if (!StringUtils.isEmpty(role)) {
                    sbps.add(new ServiceBeanPermission().role(role).allowAccessService(instanceName));
                }
            }
        }
        //Delete
        DeleteResourceParameter deleteResourceParam = new DeleteResourceParameter();
        // Every instance-type row for this instance is deleted before the new set is inserted, so
        // the new setting replaces the old one for all principals.
        deleteResourceParam.resourceTypeList = Arrays.asList(new Integer[] {7});
        deleteResourceParam.resourceList = Arrays.asList(new String[] {instanceName});
        this.sqlSession.delete("ServiceBeanInfo.deleteResource", deleteResourceParam);

        insertPermissions(sbps);
        this.updateStorageTime();
    }

    private void insertPermissions(Iterable<ServiceBeanPermission> mergedPermissions) {
        // One insert per permission, then a single refresh of the public-service names so
        // instances opened to EVERYONE appear at once.
        for (ServiceBeanPermission permission : mergedPermissions) {
            //insert the changed.
            this.sqlSession.insert("ServiceBeanInfo.insertServiceBeanPermission", permission);
        }
        //Reset value after update completed
        doUpdatePublicServiceNames();
    }

    @Override
    public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
        SearchResourceParameter searchResourceParameter = new SearchResourceParameter();
        searchResourceParameter.resourceTypeList =
                Arrays.asList(new Integer[] {7});
        List<ServiceBeanPermission> permissions =
                this.sqlSession.selectList("ServiceBeanInfo.selectResource", searchResourceParameter);

        Map<String, SQLStorage.QueryingAuthorizeSetting> tmpResult =
                new HashMap<String, SQLStorage.QueryingAuthorizeSetting>();
        // Rows are grouped by instance name, and each is sorted into permitted or denied by its
        // permission level.
        for (ServiceBeanPermission permission : permissions) {
            String instanceName = permission.resource;
            SQLStorage.QueryingAuthorizeSetting authorizeSetting = tmpResult.get(instanceName);
            if (authorizeSetting == null) {
                authorizeSetting = new SQLStorage.QueryingAuthorizeSetting();
                tmpResult.put(instanceName, authorizeSetting);
            }
            int permissionLevel = permission.permission;
            String principal = permission.principal;
            if (DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permissionLevel)) {
                authorizeSetting.addPermittedPrincipal(principal);
            } else {
                authorizeSetting.addDeniedPrincipal(principal);
            }
        }

        if (tmpResult.isEmpty()) {
            return Collections.emptyMap();
        }
        final Map<String, AuthorizeSetting> result = new HashMap<String, AuthorizeSetting>(tmpResult.size());

        for (Map.Entry<String, SQLStorage.QueryingAuthorizeSetting> entry : tmpResult.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toAuthorizeSetting());
        }
        return result;
    }

    @Override
    public void removeInstances(String[] names) {
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        // Removes rows of resource types 7 and 6 for the names; each deleteResources call
        // refreshes the public names.
        deleteResources(7, names);
        deleteResources(6, names);

        this.updateStorageTime();
    }

    @Override
    public void renameInstance(String oldName, String newName) {
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        // Rewrites type-7 rows for the instance and its services:access permission strings, in
        // plain and denied: form.
        renameResource(7, "instance^", oldName, newName,
                "services:access:%s");
        this.updateStorageTime();
    }

    @Override
    public void setRolePermissions(String roleName, RolePermissions rolePermissions, ServiceBeanPermission[] sbps) {
        // The stored time is cached even when rolePermissions is null and the method returns
        // without change.
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        if (rolePermissions == null) {
            return;
        }
        Set<ServiceBeanPermission> mergedPermissions = new LinkedHashSet<ServiceBeanPermission>();
        // Enabling publishing brings five grants: publish, information read, tileset info create,
        // role manager and view-all-interface.
        if (rolePermissions.publishEnabled) {
            ServiceBeanPermission allowPublish = new ServiceBeanPermission().publish().role(roleName);
            mergedPermissions.add(allowPublish);
            ServiceBeanPermission allowInformationRead = new ServiceBeanPermission().informationRead().role(roleName);
            mergedPermissions.add(allowInformationRead);
            ServiceBeanPermission permissionToCreateCache =
                    new ServiceBeanPermission().tilesetinfosCreate().role(roleName);
            mergedPermissions.add(permissionToCreateCache);
            ServiceBeanPermission permissionToManagerRole =
                    new ServiceBeanPermission().managerRole().role(roleName);
            mergedPermissions.add(permissionToManagerRole);
            ServiceBeanPermission needWorkspoveAuthorize = new ServiceBeanPermission().allowViewAllInterface().role(
                    roleName);
            mergedPermissions.add(needWorkspoveAuthorize);
        }

        MixedPermissions componentManagerPermissions = rolePermissions.componentManagerPermissions;

        if (componentManagerPermissions != null) {
            if (componentManagerPermissions.permitted != null) {
                for (String allowed : componentManagerPermissions.permitted) {
                    ServiceBeanPermission permission =
                            new ServiceBeanPermission().allowComponent(allowed).role(roleName);
                    mergedPermissions.add(permission);
                }
            }

            if (componentManagerPermissions.denied != null) {
                for (String denied : componentManagerPermissions.denied) {
                    ServiceBeanPermission permission =
                            new ServiceBeanPermission().denyComponent(denied).role(roleName);
                    mergedPermissions.add(permission);
                }
            }
        }

        // Collects instances denied to this role so their EVERYONE grants can be moved to USER
        // after the insert.
        List<String> deniedInstances = new ArrayList<String>();
        MixedPermissions instanceAccessPermissions = rolePermissions.instanceAccessPermissions;

        if (instanceAccessPermissions != null) {
            if (instanceAccessPermissions.permitted != null) {
                for (String allowed : instanceAccessPermissions.permitted) {
                    ServiceBeanPermission permission =
                            new ServiceBeanPermission().allowAccessService(
                                    allowed).role(roleName);
                    mergedPermissions.add(permission);
                }
            }

            if (instanceAccessPermissions.denied != null) {
                for (String denied : instanceAccessPermissions.denied) {
                    ServiceBeanPermission permission =
                            new ServiceBeanPermission().denyAccessService(
                                    denied).role(roleName);
                    mergedPermissions.add(permission);
                    deniedInstances.add(denied);
                }
            }
        }

        // Extra permissions from the caller are merged in after the derived ones.
        if (!ArrayUtils.isEmpty(sbps)) {
            mergedPermissions.addAll(Arrays.asList(sbps));
        }
        // All rows of the role for resource types 8, 7, 5, 4, 3, 2 and 1 are deleted first, so the
        // role ends with exactly the merged set; an empty set leaves it none of those types.
        deleteRolePermissions(roleName, new int[] {8, 7, 5, 4, 3, 2, 1});
        if (!mergedPermissions.isEmpty()) {
            insertPermissions(mergedPermissions);
        }

        // Runs after the insert; the principal update refreshes public names itself, since
        // EVERYONE access on denied instances becomes USER access.
        updateResourcePrincipals(deniedInstances);
        this.updateStorageTime();
    }

    @Override
    public void grantUser(String user, RolePermissions permission) {
        // Only permitted components are granted, as user principals; nothing is deleted beforehand
        // and the stored time is not updated.
        Set<ServiceBeanPermission> mergedPermissions = new LinkedHashSet<ServiceBeanPermission>();
        MixedPermissions componentManagerPermissions = permission.componentManagerPermissions;
        if (componentManagerPermissions != null) {
            if (componentManagerPermissions.permitted != null) {
                for (String allowed : componentManagerPermissions.permitted) {
                    ServiceBeanPermission serviceBeanPermission =
                            new ServiceBeanPermission().allowComponent(allowed).user(user);
                    mergedPermissions.add(serviceBeanPermission);
                }
            }
        }
        if (mergedPermissions.isEmpty()) {
            return;
        }
        insertPermissions(mergedPermissions);
    }

    @Override
    public void insert(ServiceBeanPermission[] sbps) {
        // Caches the stored time before the empty check, like the other write methods.
        SQLStorage.this.property.setUpdateStorageLastModified(getStorageTime());
        if (ArrayUtils.isEmpty(sbps)) {
            return;
        }

        insertPermissions(Arrays.asList(sbps));
        this.updateStorageTime();
    }

    @Override
    public UserGroup getGroup(String groupName) {
        // Null for an unknown group; otherwise two more queries fill roles and users.
        UserGroupBean userGroupBean = selectUserGroupByName(groupName);
        if (null == userGroupBean) {
            return null;
        }
        UserGroup userGroup = new UserGroup();
        userGroup.description = userGroupBean.getDescription();
        userGroup.name = userGroupBean.getName();
        userGroup.roles = getRoleNamesByUserGroup(userGroup.name);
        userGroup.users = getUserNamesByUserGroup(userGroup.name);
        return userGroup;
    }

    /**
     * The user's own roles and those of its groups; the total counts them all, the records follow the
     * paging arguments (no positive maxRecords: all from startRecord).
     */
    @Override
    public QueryResult<String> getRolesOfUser(String user, int startRecord, int maxRecords) {
        List<String> roles = Arrays.asList(getRoleNamesOfUser(user));
        // Clamps the page: with five roles, start 2 and max 2 give items 2 and 3; start 10 gives
        // an empty list; max 0 gives everything from start. The total is the full count.
        int from = Math.min(Math.max(startRecord, 0), roles.size());
        int to = maxRecords > 0 ? Math.min(from + maxRecords, roles.size()) : roles.size();
        QueryResult<String> result = new QueryResult<String>();
        result.totalCount = roles.size();
        result.records = roles.subList(from, to);
        return result;
    }

    @Override
    public void removeComponents(String[] names) {
        // Deletes rows of resource type 3; the sibling methods differ only in the type they pass:
        // 4 for component sets, 1 for providers, 2 for provider sets, 5 for interfaces.
        deleteResources(3, names);
    }

    @Override
    public void removeComponentSets(String[] names) {
        deleteResources(4, names);
    }

    @Override
    public void removeProviders(String[] names) {
        deleteResources(1, names);
    }

    @Override
    public void removeProviderSets(String[] names) {
        deleteResources(2, names);
    }

    @Override
    public void removeInterfaces(String[] names) {
        deleteResources(5, names);
    }

    @Override
    public void renameInterface(String oldName, String newName) {
        // Rewrites type-5 rows and the view, edit and wildcard interface permission strings for
        // the renamed interface.
        renameResource(5, INTERFACE_PREFIX, oldName, newName,
                "interface:view:%s", "interface:edit:%s",
                "interface:*:%s");
    }

    @Override
    public void renameComponent(String oldName, String newName) {
        renameResource(3, COMPONENT_PREFIX, oldName, newName,
                "component:view:%s", "component:edit:%s",
                "component:*:%s");
    }

    // component set is component.
    @Override
    public void renameComponentSet(String oldName, String newName) {
        renameComponent(oldName, newName);
    }

    @Override
    public void renameProviderSet(String oldName, String newName) {
        // Rewrites type-1 rows with the provider^ prefix and the view, edit and wildcard provider
        // patterns.
        renameResource(1, "provider^", oldName, newName,
                "provider:view:%s", "provider:edit:%s",
                "provider:*:%s");
    }

    @Override
    public void renameProvider(String oldName, String newName) {
        // no actions.
    }

    // endregion

    @VisibleForTesting
    protected class CheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                // A null stored time makes the equals call below throw, which is caught, so that
                // run does nothing.
                String updateStorageTime = SQLStorage.this.getStorageTime();
                // Nothing is compared until a last-known time exists; on a difference listeners
                // are notified, the new time adopted and public names reloaded, so each stored
                // change is reported once per instance.
                if (StringUtils.isNotEmpty(SQLStorage.this.property.getUpdateStorageLastModified())) {
                    if (!updateStorageTime.equals(SQLStorage.this.property.getUpdateStorageLastModified())) {
                        notifyStorageStatusChanged();
                        SQLStorage.this.property.setUpdateStorageLastModified(updateStorageTime);
                        doUpdatePublicServiceNames();
                    }
                }
            } catch (Exception e) {
                // Errors are only logged at debug level; an exception escaping run would end the
                // Timer thread and stop all later checks.
                logger.debug(e.getMessage(), e);
            }
        }
    }

    /**
     * Collects one role's permission rows into component and instance allow/deny lists and a
     * publish flag, then converts them with toRolePermission.
     */
    private static class ResolvingRolePermission {
        List<String> componentPermitted = new LinkedList<String>();
        List<String> componentDenied = new LinkedList<String>();
        List<String> instancePermitted = new LinkedList<String>();
        List<String> instanceDenied = new LinkedList<String>();
        boolean publishEnabled = false;

        public RolePermissions toRolePermission() {
            RolePermissions result = new RolePermissions();
            result.publishEnabled = publishEnabled;
            result.componentManagerPermissions = new MixedPermissions();
            // Empty lists become the shared empty array through toStringArray, so none of the four
            // arrays is null.
            result.componentManagerPermissions.denied = toStringArray(componentDenied);
            result.componentManagerPermissions.permitted = toStringArray(componentPermitted);
            result.instanceAccessPermissions = new MixedPermissions();
            result.instanceAccessPermissions.denied = toStringArray(instanceDenied);
            result.instanceAccessPermissions.permitted = toStringArray(instancePermitted);
            return result;
        }

        /**
         * Type 3 rows are sorted by isAllowManageComponent, type 7 by isAllowAccessService, type 8
         * only sets publishEnabled, and other types are ignored; e.g. (7, map1, an allowed level)
         * adds map1 to instancePermitted.
         */
        void addPermission(int resourceType, String resourceName, int permission) {
            List<String> toAdd = null;
            switch (resourceType) {
                case 3:
                    toAdd = DefaultServiceBeanPermissionDAOConstants.isAllowManageComponent(permission)
                            ? componentPermitted : componentDenied;
                    break;
                case 7:
                    toAdd = DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permission)
                            ? instancePermitted : instanceDenied;
                    break;
                case 8:
                    publishEnabled = true;
                    break;
                default:
                    break;
            }
            if (null != toAdd) {
                toAdd.add(resourceName);
            }
        }
    }

    /**
     * Accumulates one instance's rows into an authorize type and permitted and denied role sets;
     * with no PUBLIC or AUTHENTICATED marker the result is PRIVATE.
     */
    static class QueryingAuthorizeSetting {
        AuthorizeType authorizeType;
        Set<String> deniedRoles = new LinkedHashSet<String>();
        Set<String> permittedRoles = new LinkedHashSet<String>();

        QueryingAuthorizeSetting addPermittedPrincipal(String principal) {
            // Strips the first five characters, the length of ROLE^, from every principal. USER
            // sets AUTHENTICATED only while no type is set, EVERYONE always sets PUBLIC, and
            // anything else, including USER after a type is set, becomes a permitted role:
            // EVERYONE then USER gives PUBLIC with permitted [USER].
            String roleName = principal.substring("ROLE^".length());
            if (null == authorizeType && "USER".equals(roleName)) {
                authorizeType = AuthorizeType.AUTHENTICATED;
            } else if ("EVERYONE".equals(roleName)) {
                authorizeType = AuthorizeType.PUBLIC;
            } else {
                permittedRoles.add(roleName);
            }
            return this;
        }

        QueryingAuthorizeSetting addDeniedPrincipal(String principal) {
            String roleName = principal.substring("ROLE^".length());
            deniedRoles.add(roleName);
            return this;
        }

        AuthorizeSetting toAuthorizeSetting() {
            AuthorizeSetting result = new AuthorizeSetting();
            // E.g. rows ROLE^EVERYONE allowed and ROLE^admin denied give PUBLIC with deniedRoles
            // [admin] and no permitted roles.
            result.type = (authorizeType == null) ? AuthorizeType.PRIVATE : authorizeType;
            result.deniedRoles = deniedRoles.toArray(new String[deniedRoles.size()]);
            result.permittedRoles = permittedRoles.toArray(new String[permittedRoles.size()]);
            return result;
        }
    }

    /**
     * Tells authenticate that a lock time must be written for this user.
     */
    private class NeedLockUserAuthenticateUsernamePasswordResult extends AuthenticateUsernamePasswordResult {
        boolean locked;
    }

    /**
     * Lets authenticate return the expiry result without running the password check.
     */
    private class AccountExpiredCheckAuthenticateUsernamePasswordResult extends AuthenticateUsernamePasswordResult {
        boolean expired;
    }

    // region Utils

    private void addPrefixedPrincipals(Set<String> globalSet, Collection<? extends String> toAddPrincipals,
                                       String prefix) {
        // Null or empty collections add nothing; duplicates collapse in the set.
        if (toAddPrincipals == null || toAddPrincipals.isEmpty()) {
            return;
        }
        for (String role : toAddPrincipals) {
            globalSet.add(prefix + role);
        }
    }

    private void renameResource(int resourceType, String resourcePrefix, String oldName, String newName,
                                String... resourcePatterns) {
        // The parameter carries the raw old and new names plus the type, while the permission
        // strings use the prefixed names after ChineseSpelling.getSpelling.
        UpdateResourceNameParameter result = new UpdateResourceNameParameter();
        result.resourceType = resourceType;
        result.oldResourceName = oldName;
        result.newResourceName = newName;

        oldName = resourcePrefix + oldName;
        newName = resourcePrefix + newName;

        ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();
        oldName = chineseSpelling.getSpelling(oldName);
        newName = chineseSpelling.getSpelling(newName);

        // Two updates per pattern, the plain permission and its denied: form; e.g. pattern
        // interface:view:%s with converted old name X rewrites interface:view:X and
        // denied:interface:view:X.
        for (String resourcePattern : resourcePatterns) {
            String oldResourceShiroPermission = String.format(resourcePattern, oldName);
            String newResourceShiroPermission = String.format(resourcePattern, newName);
            result.oldShiroPermission = oldResourceShiroPermission;
            result.newShiroPermission = newResourceShiroPermission;
            this.sqlSession.update("ServiceBeanInfo.updateResourceName", result);

            result.oldShiroPermission = "denied:" + oldResourceShiroPermission;
            result.newShiroPermission = "denied:" + newResourceShiroPermission;
            this.sqlSession.update("ServiceBeanInfo.updateResourceName", result);
        }
        doUpdatePublicServiceNames();
    }

    /**
     * 把被拒绝访问的实例上 everyone 角色的授权转换到 user 角色上。
     *
     * @param deniedInstances
     */
    private void updateResourcePrincipals(List<String> deniedInstances) {
        if (deniedInstances == null || deniedInstances.size() == 0) {
            return;
        }
        UpdateResourcePrincipalParameter params = new UpdateResourcePrincipalParameter();
        // Each denied instance's ROLE^EVERYONE rows of type 7 become ROLE^USER rows, so
        // getInstanceAuthorisations reports the instance as AUTHENTICATED rather than PUBLIC
        // unless another EVERYONE row remains.
        params.newPrincipal = "ROLE^USER";
        params.oldPrincipal = "ROLE^EVERYONE";
        params.newPrincipalType = 2;
        params.oldPrincipalType = 2;
        params.resourceType = 7;

        for (String resourceName : deniedInstances) {
            params.resourceName = resourceName;
            this.sqlSession.update("ServiceBeanInfo.updateResourcePrincipal", params);
        }
        doUpdatePublicServiceNames();
    }

    private void deleteResources(int resourceType, String[] resourceIds) {
        DeleteResourceParameter params = new DeleteResourceParameter();
        // Deletes every row of the given type whose resource is in the list, for any principal,
        // then refreshes public names.
        params.resourceTypeList = Arrays.asList(new Integer[] {resourceType});
        params.resourceList = Arrays.asList(resourceIds);
        this.sqlSession.delete("ServiceBeanInfo.deleteResource", params);
        doUpdatePublicServiceNames();
    }

    private void deleteRolePermissions(String roleName, final int... resourceTypes) {
        DeleteResourceParameter params = new DeleteResourceParameter();
        params.resourceTypeList =
                Arrays.asList(ArrayUtils.toObject(resourceTypes));
        params.principalTypeList = Arrays.asList(new Integer[] {2});
        params.principalList = Arrays.asList(new String[] {"ROLE^" + roleName});
        this.sqlSession.delete("ServiceBeanInfo.deleteResource", params);
    }

    /**
     * 每次修改实例授权后调用，刷新公开服务名称。
     */
    protected void doUpdatePublicServiceNames() {
        SearchResourceParameter params = new SearchResourceParameter();
        //根据权限值判断是否是allow
        params.permission = 1;
        // Public names are the type-7 resources granted to ROLE^EVERYONE at permission level 1;
        // the result replaces the cached set in one assignment.
        params.principalList = Arrays.asList(new String[] {"ROLE^EVERYONE"});
        params.resourceTypeList = Arrays.asList(new Integer[] {7});
        List<String> result =
                this.sqlSession.selectList("ServiceBeanInfo.selectResourceName", params);
        this.publicServiceNameSet = new HashSet<String>(result);
    }


    public Set<String> getPermission(String user, String[] groups, String[] roles) {
        List<String> emptyList = Collections.emptyList();
        // Null arrays become empty lists and ignoredResource is passed as null.
        return getPermission(user, groups == null ? emptyList : Arrays.asList(groups), roles == null ? emptyList
                : Arrays.asList(roles), null);
    }

    public Map<String, RolePermissions> getRolePermissions(String role, String... roleN) {
        // ArrayUtils.add puts role after roleN; the order does not matter since results are keyed
        // by role name.
        return getRolePermissions(ArrayUtils.add(roleN, role));
    }

    public Map<String, RolePermissions> getRolePermissions(String role1) {
        return getRolePermissions(new String[] {role1});
    }

    protected void setDatasource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void setSecurityDataSource(SQLiteDataSource dataSource) {

    }

    @Override
    public void setPermissionDataSource(SQLiteDataSource dataSource) {

    }

    @Override
    public void usersRemoved(String[] names) {

    }

    @Override
    public void rolesRemoved(String[] names) {

    }

    @Override
    public void groupsRemoved(String[] names) {

    }

    @Override
    public void userAdded(User toAdd) {

    }

    @Override
    public void userAltered(User before, User after) {

    }

    /**
     * Replaces the session every statement uses; setDatasource likewise only swaps its field.
     */
    protected void setSQLSession(SqlSession sqlSession) {
        this.sqlSession = sqlSession;
    }

    /**
     * Mutable holder for the last known stored time, shared by the write methods,
     * initializeContext and CheckTask.
     */
    static class Property {
        public String updateStorageLastModified;

        public String getUpdateStorageLastModified() {
            return updateStorageLastModified;
        }

        public void setUpdateStorageLastModified(String updateStorageLastModified) {
            this.updateStorageLastModified = updateStorageLastModified;
        }
    }

    @Override
    public List<String> getUserNames() {
        return sqlSession.selectList("SecurityInfo.getAllUserNames");
    }

    @Override
    public Page<User> getUsers(UserSearchParameter searchParameter) {
        Page<User> page = new Page<User>();
        // The search parameter drives both the page query and the count query, so the total
        // reflects the same filter.
        List<UserBean> userBeineList = sqlSession.selectList("SecurityInfo.getUsersByPage", searchParameter);
        page.content = new ArrayList<User>();
        if (CollectionUtils.isNotEmpty(userBeineList)) {
            User user;
            for (UserBean userBean : userBeineList) {
                user = new User();
                user.name = userBean.getUsername();
                user.password = userBean.getPassword();
                user.description = userBean.getDescription();
                user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(userBean.getLockedtimestamp());
                user.expirationTime = userBean.getExpirationtime();
                page.content.add(user);
            }
            // Password times and memberships are filled only when the page has rows; each user
            // costs four more queries.
            fillUserPasswordTimes(page.content);
            fillUserRolesAndGroups(page.content);
        }
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        page.total = sqlSession.selectOne("SecurityInfo.getUsersCountByPage", searchParameter);
        page.calculateTotalPage();
        return page;
    }

    @Override
    public User getSystemUser() {
        // Only the first row is used when several come back; null when none.
        List<UserBean> userBeineList = sqlSession.selectList("SecurityInfo.getSystemUser");
        if (CollectionUtils.isEmpty(userBeineList)) {
            return null;
        }
        UserBean userBean = userBeineList.get(0);
        User user = new User();
        user.name = userBean.getUsername();
        user.password = userBean.getPassword();
        user.description = userBean.getDescription();
        user.isLocked = !UserAuthenticateFailedCounter.isLockOverTime(userBean.getLockedtimestamp());
        user.expirationTime = userBean.getExpirationtime();
        List<User> users = new ArrayList<User>();
        users.add(user);
        // The single user is wrapped in a list to reuse fillUserPasswordTimes, then
        // fillUserDetails adds roles, groups and own roles.
        fillUserPasswordTimes(users);
        fillUserDetails(user);
        return user;
    }

    @Override
    public int getAllUsersCount() {
        return (Integer) sqlSession.selectOne("SecurityInfo.getAllUsersCount");
    }

    @Override
    public boolean existSystemUser(String[] userNames) {
        // Null or empty input answers false without a query.
        if (userNames == null || userNames.length == 0) {
            return false;
        }
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("userNames", userNames);
        return (Integer) sqlSession.selectOne("SecurityInfo.getSystemUserCountInThoseUsers", parameterMap) > 0;
    }

    @Override
    public List<String> listUsers(String includedRole, List<String> anyIncludedRoles, List<String> excludedRoles) {

        // A blank included role becomes null so the statement receives null rather than an empty
        // or whitespace string; the two lists are passed through unchanged.
        if (StringUtils.isBlank(includedRole)) {
            includedRole = null;
        }

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("includedRole", includedRole);
        parameters.put("anyIncludedRoles", anyIncludedRoles);
        parameters.put("excludedRoles", excludedRoles);
        return sqlSession.selectList("SecurityInfo.listUsersByRoleFilter", parameters);
    }

// endregion

}
