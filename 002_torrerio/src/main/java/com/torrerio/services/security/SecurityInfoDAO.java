package com.torrerio.services.security;

import com.torrerio.services.security.storages.Storage;

/**
 * 访问SecurityInfo存取信息的接口。
 * <p>
 * SecurityInfoDAO主要包含用户、用户组和角色三大类信息的增删改查操作。
 * 实现时必须保证线程安全。
 */
public interface SecurityInfoDAO
{

	/**
	 * 设置对应的存储引擎
	 *
	 * @param storage
	 */
	void setStorage(Storage storage);

	/**
	 * 向注册列表中添加一个用户。会判重，如果已经存在则不会添加。
	 */
	void addUser(User user);
	/**
	 * 向注册列表中添加一个用户。会判重，如果已经存在则不会添加。
	 */
	void addUser(User user, String displayName);

	/**
	 * 向用户组注册列表中添加一个用户组。会判重，如果已经存在则不会添加。
	 */
	void addUserGroup(UserGroup group);


	/**
	 * 修改用户组
	 *
	 * @param oldName  旧用户组名称
	 * @param newGroup 新用户组信息
	 */
	void alterUserGroup(String oldName, UserGroup newGroup);


	/**
	 * 用户组删除接口
	 *
	 * @param groups
	 */
	void removeUserGroups(String[] groups);


	/**
	 * 添加一个角色。如果角色已经存在，则会被修改(包括描述信息)。
	 *
	 * @param role
	 */
	void addRole(Role role);

	/**
	 * 修改角色
	 *
	 * @param name    旧角色名
	 * @param newRole 新的角色信息
	 */
	void alterRole(String name, Role newRole);

	/**
	 * 锁定或解锁用户
	 *
	 * @param user
	 * @param state 解锁或锁定状态
	 */
	void lockUser(String user, Long state);

	/**
	 * 解锁用户
	 *
	 * @param user
	 */
	void unlockUser(String user);

	/**
	 * 修改一个用户信息。
	 *
	 * @param oldUser 原用户名
	 * @param newUser 用户信息
	 */
	void alterUser(String oldUser, User newUser);

	/**
	 * 用户删除接口
	 *
	 * @param users
	 */
	void removeUsers(String[] users);

	/**
	 * 角色删除接口
	 *
	 * @param roles
	 */
	void removeRoles(String[] roles);

	/**
	 * 用户是否存在
	 *
	 * @param userName 用户名
	 * @return true 存在。false不存在。
	 */
	boolean isUserExist(String userName);

	/**
	 * 用户组是否存在
	 *
	 * @param group
	 * @return
	 */
	boolean isGroupExist(String group);

	/**
	 * 角色是否存在
	 *
	 * @param role
	 * @return
	 */
	boolean isRoleExist(String role);

	/**
	 * Batch counterpart of isRoleExist, taking several role names in one call.
	 */
	boolean[] isRolesExist(String[] roles);




	/**
	 * 根据用户名获取用户信息
	 *
	 * @param user
	 * @return
	 */
	User getUser(String user);

	/**
	 * 判断密码是否与数据库中一致
	 *
	 * @param userName
	 * @param password
	 */
	void isSameAsFormPassword(String userName, String password);

	/**
	 * 获取不重复的隶属于用户组集合
	 */
	QueryResult<String> getUsersOfGroups(String[] ugs, int start, int count);

	/**
	 * 获取全部用户信息
	 *
	 * @param start 起始位置
	 * @param count 记录条目数量
	 * @return QueryResult<User>
	 */
	QueryResult<User> getUsers(int start, int count);

	/**
	 * 获取全部用户组信息
	 *
	 * @param start 起始位置
	 * @param count 记录条目数量
	 * @return QueryResult<UserGroup>
	 */
	QueryResult<UserGroup> getGroups(int start, int count);

	/**
	 * 获取角色信息
	 *
	 * @param start 起始位置
	 * @param count 角色个数
	 * @return QueryResult<Role>
	 */
	QueryResult<Role> getRoles(int start, int count);

	/**
	 * Registers a listener for the callbacks in SecurityInfoListener. Implementations must keep
	 * registration thread safe, as the interface contract requires.
	 */
	void addSecurityInfoListener(SecurityInfoListener listener);

	/**
	 * Unregisters a listener added through addSecurityInfoListener.
	 */
	void removeSecurityInfoListener(SecurityInfoListener listener);

	/**
	 * 根据Open ID获取用户名
	 *
	 * @param openID       Open ID
	 * @param providerName 第三方平台名
	 * @return 用户名
	 */
	String getUserNameByOpenID(String openID, String providerName);

	/**
	 * 添加可以通过OAuth登录的用户信息
	 *
	 * @param openID       Open ID
	 * @param providerName 第三方平台名
	 * @param user
	 */
	void addOAuthUser(String openID, String providerName, User user);

	/**
	 * Overload of addOAuthUser that also carries a password for the new account.
	 */
	void addOAuthUser(String openID, String providerName, User user, String password);

	/**
	 * 将已经存在的账号与OpenID绑定。
	 *
	 * @param userName     用户名
	 * @param openID       Open ID
	 * @param providerName 第三方平台名
	 */
	void bindOAuthUser(String userName, String openID, String providerName);

	void setFormPasswordSavedCount(int count);

	/**
	 * Returns the storage engine given through setStorage.
	 */
	Storage getStorage();

	/**
	 * 销毁需要销毁的资源。实现不停止原数据也应该可用，即需要重新将使用的数据load到内存。
	 */
	void dispose();
}
