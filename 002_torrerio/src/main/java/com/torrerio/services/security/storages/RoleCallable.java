/*
 * Links a role to users and user groups by inserting rows into user_roles and usergroup_roles over
 * the connection supplied by ConnectionAware. call first asks the subclass for the role id through
 * getRoleId and then writes both sets of links.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.Role;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

// 写入角色关联的用户和用户组
abstract class RoleCallable extends ConnectionAware<Void> {
    Role role;

    RoleCallable(Role role) {
        this.role = role;
    }

    protected abstract int getRoleId() throws SQLException;

    @Override
    public Void call() throws SQLException {
        int roleId = getRoleId();
        // Null or empty user arrays are skipped; otherwise queryIds maps the names to ids and one
        // link row is inserted per returned id.
        if (ArrayUtils.isNotEmpty(role.users)) {
            List<Integer> userIds = UpdateableSQLiteRealmUtil.queryIds(connection, "select id from users where username in (%s);", role.users);
            // One prepared statement is reused for every id and closed in finally; an SQLException
            // stops the loop and propagates out of call.
            PreparedStatement userRoleInsert = connection.prepareStatement("insert into user_roles(userid,roleid) values(?,?);");
            try {
                for (Integer userId : userIds) {
                    userRoleInsert.setInt(1, userId);
                    userRoleInsert.setInt(2, roleId);
                    userRoleInsert.executeUpdate();
                }
            } finally {
                userRoleInsert.close();
            }
        }

        // Groups follow the same pattern as users, so a failure while linking users means no group
        // links are attempted.
        if (ArrayUtils.isNotEmpty(role.userGroups)) {
            List<Integer> groupIds = UpdateableSQLiteRealmUtil.queryIds(connection, "select id from usergroups where name in (%s);", role.userGroups);
            PreparedStatement groupRoleInsert = connection.prepareStatement("insert into usergroup_roles(usergroupid,roleid) values(?,?);");
            try {
                for (Integer groupId : groupIds) {
                    groupRoleInsert.setInt(1, groupId);
                    groupRoleInsert.setInt(2, roleId);
                    groupRoleInsert.executeUpdate();
                }
            } finally {
                groupRoleInsert.close();
            }
        }
        return null;
    }
}
