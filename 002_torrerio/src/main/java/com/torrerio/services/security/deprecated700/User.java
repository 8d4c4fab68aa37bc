/*
 * Holds a user's name, password, description and role array, with a copy constructor that gives
 * the copy its own role array, a role lookup that ignores case, and add and remove operations that
 * rebuild the array on each call. An anonymous user is any User whose name equals the fixed
 * anonymous name, ignoring case.
 */
package com.torrerio.services.security.deprecated700;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class User {
	private static final String ANONYMOUS_USER_NAME = "anonym";
	public String name;
	public String password;
	public String description;
	public String[] roles;

	public User() {
	}
	
	public User(User user) {
		if (user == null) {
			throw new IllegalArgumentException("user null");
		}
		this.name = user.name;
		this.password = user.password;
		this.description = user.description;
		if (user.roles != null) {
			int size = user.roles.length;
			this.roles = new String[size];
			// The array is copied, so adding or removing roles on the copy leaves the source's
			// array unchanged, while the role strings themselves are shared.
			System.arraycopy(user.roles, 0, this.roles, 0, size);
		}
		
	}
	
	/**
	 * 获取一份副本
	 * @return 新的用户
	 */
	public User copy() {
		return new User(this);
	}
	
	/**
	 * 用户是否有某个角色
	 * @param role 角色名
	 * @return 是返回 true , 否则返回 false
	 */
	public boolean isRole(String role) {
		String[] localRoles = this.roles;
		for (String returnRole : localRoles) {
			// The match ignores case, so a stored "admin" satisfies isRole("Admin").
			if (role.equalsIgnoreCase(returnRole)) {
				return true;
			}
		}
		return false;
	}
	

	public void addRole(String roleName) {
		if (null == this.roles) {
			this.roles = new String[] { roleName };
		} else {
			List<String> oldRoles = new ArrayList<>();
			oldRoles.addAll(Arrays.asList(this.roles));
			// The duplicate check is case-sensitive, unlike isRole, so adding "ADMIN" to ["admin"]
			// gives two entries.
			if (!oldRoles.contains(roleName)) {
				oldRoles.add(roleName);
			}
			this.roles = oldRoles.toArray(new String[oldRoles.size()]);
		}
	}

	public void removeRole(String roleName) {
		if (null != this.roles) {
			List<String> oldRoles = new ArrayList<>();
			oldRoles.addAll(Arrays.asList(this.roles));
			// Removes only the first exact, case-sensitive match and leaves the array unchanged
			// when nothing matches.
			oldRoles.remove(roleName);
			this.roles = oldRoles.toArray(new String[oldRoles.size()]);
		}

	}
	public static User newAnonymousUser() {
		User user = new User();
		user.name = ANONYMOUS_USER_NAME;
		user.description = "";
		user.roles = new String[0];
		return user;
	}

	public static boolean isAnonymousOrNot(User user) {
		if (user == null) {
			throw new IllegalArgumentException(" user null");
		}
		return ANONYMOUS_USER_NAME.equalsIgnoreCase(user.name);
	}

}
