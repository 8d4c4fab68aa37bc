/*
 * Implements PermissionDAO with a permission lookup that returns null and user, group and role
 * callbacks that do nothing. It keeps only a listener delegate that registered listeners are added
 * to.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;

import java.util.Collection;
import java.util.Set;

public class PermissionDAOBase implements PermissionDAO {

	/**
	 * A delegate from SimpleEventHelper; addPermissionModifiedListener adds each listener to it.
	 */
	protected PermissionModifiedListener listeners = SimpleEventHelper
			.createDelegate(PermissionModifiedListener.class);

	@Override
	public Set<String> getPermission(String name, Collection<? extends String> groups,
			Collection<? extends String> roles, Set<String> resourceIds) {
		// Returns null, not an empty set, for every input.
		return null;
	}

	@Override
	public void addPermissionModifiedListener(PermissionModifiedListener listener) {
		SimpleEventHelper.addListener(listeners, listener);
	}

	@Override
	public void usersRemoved(String[] names) {

	}

	@Override
	public void rolesRemoved(String[] names) {

	}

	@Override
	public void groupsAdded(UserGroup group) {

	}

	@Override
	public void groupsAltered(String name, UserGroup group) {

	}

	@Override
	public void groupsRemoved(String[] names) {

	}

	@Override
	public void userAdded(User user) {

	}

	@Override
	public void userAdded(User user, String password) {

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
