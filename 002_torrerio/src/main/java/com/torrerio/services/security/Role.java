/*
 * A serializable role record with a name inherited from Named, a description, member users and
 * user groups, and a deprecated permission set. The copy constructor gives each copy fresh arrays
 * and a new RolePermissions. partialUpdate starts from such a copy and overlays each non-null
 * field of the update.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.Named;
import java.io.Serializable;

public class Role extends Named implements Serializable {

	private static final long serialVersionUID = 3618783529128934496L;

	public String description;

	/**
	 * Starts as an empty array rather than null, so a new role has no members.
	 */
	public String[] users = new String[] {};

	public String[] userGroups = new String[] {};

	/*
	 * 该字段保持兼容性，不再使用。
	 */
	@java.lang.Deprecated
	public RolePermissions permissions;

	public Role() {
	}

	public Role(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public Role(Role that) {
		if (that == null) {
			throw new IllegalArgumentException("role null");
		}

		this.name = that.name;
		this.description = that.description;
		// A null array in the source leaves this role's default empty array in place.
		if (that.users != null) {
			final int size = that.users.length;
			this.users = new String[size];
			System.arraycopy(that.users, 0, this.users, 0, size);
		}
		if (that.userGroups != null) {
			final int size = that.userGroups.length;
			this.userGroups = new String[size];
			System.arraycopy(that.userGroups, 0, this.userGroups, 0, size);
		}
		if (that.permissions != null) {
			this.permissions = new RolePermissions(that.permissions);
		}
	}

	/**
	 * 复制一个role
	 */
	public Role copy() {
		return new Role(this);
	}

	/**
	 * 局部修改生成一个role
	 * 
	 * @param toUpdateRole
	 *            包含修改信息的role
	 */
	public Role partialUpdate(Role toUpdateRole) {
		if (toUpdateRole == null) {
			throw new IllegalArgumentException("toUpdateRole not null");
		}

		// The update is applied to a copy, so this role itself is never modified.
		Role role = copy();
		if (toUpdateRole.name != null) {
			role.name = toUpdateRole.name;
		}
		if (toUpdateRole.description != null) {
			role.description = toUpdateRole.description;
		}
		// The update's array is assigned by reference, so the result shares it with toUpdateRole.
		// An empty array clears the members, while null keeps the copied ones.
		if (toUpdateRole.users != null) {
			role.users = toUpdateRole.users;
		}
		if (toUpdateRole.userGroups != null) {
			role.userGroups = toUpdateRole.userGroups;
		}
		if (toUpdateRole.permissions != null) {
			role.permissions = toUpdateRole.permissions;
		}

		return role;
	}
}
