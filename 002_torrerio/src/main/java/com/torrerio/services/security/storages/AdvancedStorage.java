/*
 * Declares the wider contract of a security storage on top of Storage. It adds paged lookups of
 * the users of groups and the roles of a user, a check of a new password against saved form
 * passwords, locking and unlocking accounts, and mapping an open id and login type to a user name.
 * It also adds removing and renaming component, provider and interface resources, hooks called
 * with users, roles and groups after they change, and user searches. Security data and permission
 * data are each handed over as their own SQLiteDataSource.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.QueryResult;
import com.torrerio.services.security.SQLiteDataSource;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UserSearchParameter;
import java.util.List;

/**
 * A {@link Storage} that also keeps password history, account locks, OAuth bindings, group lookups
 * and resource renames.
 */
public interface AdvancedStorage extends Storage {
    /**
     * Paged like the reads of Storage, with startRecord and maxRecords choosing the slice; the
     * matching entries come back as strings inside a QueryResult.
     */
    QueryResult<String> getUsersOfGroups(String[] groupNames, int startRecord, int maxRecords);

    QueryResult<String> getRolesOfUser(String user, int startRecord, int maxRecords);

    void isSameAsFormPassword(String userName, String newPassword);

    void setFormPasswordSavedCount(int count);

    /**
     * lockedTime is a boxed Long rather than a long, so the type lets a caller pass null;
     * unlockUser takes only the user name.
     */
    void lockUser(String userName, Long lockedTime);

    void unlockUser(String userName);

    UserGroup getGroup(String groupName);

    /**
     * Takes an array of role names and answers with an array of booleans.
     */
    boolean[] isRolesExist(String[] rolesName);

    String getUserNameByOpenID(String openID, String loginType);

    void addOAuthUser(String openID, String loginType, User toAdd);

    void bindOAuthUser(String openID, String loginType, String username);

    void removeComponents(String[] names);

    void removeComponentSets(String[] names);

    void removeProviders(String[] names);

    void removeProviderSets(String[] names);

    void removeInterfaces(String[] names);

    void renameInterface(String oldName, String newName);

    void renameComponent(String oldName, String newName);

    void renameComponentSet(String oldName, String newName);

    void renameProviderSet(String oldName, String newName);

    void renameProvider(String oldName, String newName);

    /**
     * usersRemoved, rolesRemoved and groupsRemoved receive the affected names as arrays, and
     * userAdded receives the new user.
     */
    void usersRemoved(String[] names);

    void rolesRemoved(String[] names);

    void groupsRemoved(String[] names);

    void userAdded(User toAdd);

    /**
     * Receives both the user before the change and the user after it, not just the new state.
     */
    void userAltered(User before, User after);

    /**
     * The security and permission data sources are set separately.
     */
    void setSecurityDataSource(SQLiteDataSource dataSource);

    void setPermissionDataSource(SQLiteDataSource dataSource);

    List<String> getUserNames();

    Page<User> getUsers(UserSearchParameter searchParameter);

    User getSystemUser();

    int getAllUsersCount();

    boolean existSystemUser(String[] userNames);

    List<String> listUsers(String includedRole, List<String> anyIncludedRoles, List<String> excludedRoles);
}
