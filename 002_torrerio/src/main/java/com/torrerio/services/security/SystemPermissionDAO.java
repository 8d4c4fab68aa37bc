/*
 * Supplies permissions from fixed roles alone: a caller holding the ADMIN or SYSTEM role gets the
 * wildcard permission and every other caller gets none. Every change-listener method is empty,
 * because the result never depends on stored users, roles or groups.
 */
package com.torrerio.services.security;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 系统DAO，用于加载系统所需的权限..
 */
public class SystemPermissionDAO implements PermissionDAO {
	/**
	 * Single wildcard entry; kept unmodifiable so callers cannot change the shared set.
	 */
	private static final Set<String> allPermissions;
	static {
		Set<String> t = new HashSet<String>();
		t.add("*");
		allPermissions = Collections.unmodifiableSet(t);
	}

	public Set<String> getPermission(String osuser, Collection<? extends String> groups,
			Collection<? extends String> roles, Set<String> configNames) {
		// The role check is case-sensitive ("admin" does not match), and username, groups and
		// configNames play no part.
		if (roles != null) {
			boolean found = roles.contains("ADMIN") || roles.contains("SYSTEM");
			if (found) {
				// A new mutable copy goes back to each caller, so changes by one caller never
				// reach the shared set.
				return Sets.newHashSet(allPermissions);
			}
		}
		// Returned for a null role collection as well as for any non-admin roles.
		return Collections.emptySet();
	}

	@Override
	public void addPermissionModifiedListener(PermissionModifiedListener listener) {

	}

	@Override
	public void usersRemoved(String[] users) {

	}

	@Override
	public void rolesRemoved(String[] roles) {

	}

	@Override
	public void groupsRemoved(String[] groups) {

	}

	@Override
	public void groupsAdded(UserGroup userGroup) {

	}

	@Override
	public void groupsAltered(String name, UserGroup group) {

	}

	@Override
	public void userAdded(User user) {

	}

	@Override
	public void userAdded(User user, String defaultProfileName) {

	}

	@Override
	public void userAltered(User oldUser, User newUser) {

	}

	@Override
	public void roleAltered(String name, Role role) {

	}

	@Override
	public void roleAdded(Role role) {

	}
}
