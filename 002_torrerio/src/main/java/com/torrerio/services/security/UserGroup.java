/*
 * Named group holding a description, the names of its member users and the names of its granted
 * roles. The copy constructor and copy() give an instance whose arrays are separate from the
 * source's.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.Named;

public class UserGroup extends Named {
    public String description;

    public String[] users;

    public String[] roles;

    public UserGroup() {
    }

    /**
     * A null source throws IllegalArgumentException. Null user or role arrays stay null in the
     * copy rather than becoming empty, and the strings themselves are shared.
     */
    public UserGroup(UserGroup userGroup) {
        if (userGroup == null)
            throw new IllegalArgumentException("userGroup null");
        name = userGroup.name;
        description = userGroup.description;
        int len;
        if (userGroup.users != null) {
            len = userGroup.users.length;
            users = new String[len];
            System.arraycopy(userGroup.users, 0, users, 0, len);
        }
        if (userGroup.roles != null) {
            len = userGroup.roles.length;
            roles = new String[len];
            System.arraycopy(userGroup.roles, 0, roles, 0, len);
        }
    }

    public UserGroup(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public UserGroup copy() {
        return new UserGroup(this);
    }

}
