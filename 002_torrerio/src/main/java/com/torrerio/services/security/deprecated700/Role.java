/*
 * A role with a name, a description, member users and permissions. The copy constructor
 * deep-copies the user array and the permissions. partialUpdate builds a new role from a copy of
 * this one, overlaying each non-null field of the argument.
 */
package com.torrerio.services.security.deprecated700;

import java.io.Serializable;

public class Role implements Serializable {
    private static final long serialVersionUID = 3618783529128934496L;
    public String name;
    public String description;
    public String[] users;
    public RolePermissions permissions;

    public Role(Role copy) {
        if (copy == null) {
            throw new IllegalArgumentException("role null");
        }
        this.name = copy.name;
        this.description = copy.description;
        if (copy.users != null) {
            this.users = new String[copy.users.length];
            System.arraycopy(copy.users, 0, this.users, 0, copy.users.length);
        }
        if (copy.permissions != null) {
            this.permissions = new RolePermissions(copy.permissions);
        }
    }

    public Role() {
    }

    public Role copy() {
        return new Role(this);
    }

    public Role partialUpdate(Role role) {
        if (role == null) {
            throw new IllegalArgumentException("toUpdateRole not null");
        }
        Role copy = this.copy();

        if (role.name != null) {
            copy.name = role.name;
        }
        if (role.description != null) {
            copy.description = role.description;
        }
        // Users and permissions from the argument are assigned by reference rather than copied, so
        // the result shares those objects with the argument.
        if (role.users != null) {
            copy.users = role.users;
        }
        if (role.permissions != null) {
            copy.permissions = role.permissions;
        }
        return copy;
    }

    /**
     * Returns false for any id.
     */
    @Deprecated
    public boolean containInstance(String id){
        return false;
    }
}
