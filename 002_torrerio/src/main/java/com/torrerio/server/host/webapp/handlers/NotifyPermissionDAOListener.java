/*
 * Receives security-information events (users, groups and roles added, altered or removed) and
 * forwards each one unchanged to a PermissionDAO delegate created by SimpleEventHelper.
 * PermissionDAO implementations passed to registerListener are attached to that same delegate
 * through SimpleEventHelper, so they are what the forwarded calls are handed to.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SecurityInfoListener;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;

class NotifyPermissionDAOListener implements SecurityInfoListener {

	/**
	 * Built once per listener instance; every event method and registerListener work on this same
	 * delegate object.
	 */
	private PermissionDAO permissionDAO = SimpleEventHelper.createDelegate(PermissionDAO.class);

	@Override
	public void rolesRemoved(String[] serviceNames) {
		permissionDAO.rolesRemoved(serviceNames);
	}

	@Override
	public void usersRemoved(String[] serviceNames) {
		permissionDAO.usersRemoved(serviceNames);
	}

	@Override
	public void groupsRemoved(String[] serviceNames) {
		permissionDAO.groupsRemoved(serviceNames);
	}
	
	/**
	 * Package-private, so only code in this package can attach PermissionDAO implementations to
	 * the delegate.
	 */
	void registerListener(PermissionDAO listener) {
		SimpleEventHelper.addListener(permissionDAO, listener);
	}

	@Override
	public void userAdded(User user) {
		permissionDAO.userAdded(user);
	}

	@Override
	public void userAdded(User user, String nickname) {
		permissionDAO.userAdded(user, nickname);
	}

	@Override
	public void userAltered(User userBefore, User userAfter) {
		permissionDAO.userAltered(userBefore, userAfter);
	}

	@Override
	public void groupsAdded(UserGroup pUserGroup) {
		permissionDAO.groupsAdded(pUserGroup);
	}

	@Override
	public void groupsAltered(String groupNameBefore, UserGroup pUserGroup) {
		permissionDAO.groupsAltered(groupNameBefore, pUserGroup);
	}

	@Override
	public void roleAltered(String roleNameBefore, Role pRole) {
		permissionDAO.roleAltered(roleNameBefore, pRole);
	}

	@Override
	public void roleAdded(Role role) {
		permissionDAO.roleAdded(role);
	}

}
