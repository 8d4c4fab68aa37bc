package com.torrerio.services.security;

/**
 * Registered through SecurityInfoDAO.addSecurityInfoListener to hear about changes to users,
 * groups and roles. Removals arrive as arrays of names, additions and alterations as single
 * objects.
 */
public interface SecurityInfoListener
{
	/**
	 * 角色被移除时调用
	 *
	 * @param roleNames
	 */
	void rolesRemoved(String[] roleNames);

	/**
	 * 用户被移除时调用。
	 *
	 * @param userNames
	 */
	void usersRemoved(String[] userNames);

	/**
	 * 用户组被移除时调用
	 *
	 * @param groupNames
	 */
	void groupsRemoved(String[] groupNames);

	/**
	 * 用户组被添加时调用。
	 *
	 * @param group
	 */
	void groupsAdded(UserGroup group);

	/**
	 * 用户组被修改时调用。
	 *
	 * @param oldName
	 * @param group
	 */
	void groupsAltered(String oldName, UserGroup group);

	/**
	 * 用户被添加时调用。
	 *
	 * @param user
	 */
	void userAdded(User user);

	/**
	 * 用户被添加时调用。
	 *
	 * @param user
	 */
	void userAdded(User user, String password);

	/**
	 * 用户被修改时调用，包含了密码修改
	 *
	 * @param olduser
	 * @param newuser
	 */
	void userAltered(User olduser, User newuser);

	/**
	 * 角色被修改时调用。
	 *
	 * @param oldName
	 * @param role
	 */
	void roleAltered(String oldName, Role role);

	/**
	 * 角色被添加时调用。
	 *
	 * @param role
	 */
	void roleAdded(Role role);
}
