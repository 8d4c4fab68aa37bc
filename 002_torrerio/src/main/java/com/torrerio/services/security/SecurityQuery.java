package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.storages.Storage;

import java.util.List;

/**
 * UserService访问用户信息的接口。
 * <p>
 * SecurityQuery主要负责将Storage中的信息提取出来，以便用户查找。
 */
interface SecurityQuery
{



	/**
	 * 设置对应的存储引擎
	 *
	 * @param storage
	 */
	void setStorage(Storage storage);

	/**
	 * 获取系统用户
	 *
	 * @return
	 */
	User getSystemUser();

	/**
	 * 向注册列表获取用户。
	 *
	 * @param userName 用户名
	 * @return User 指定的用户，如果userName指定的用户不存在，则为null。
	 */
	User getUser(String userName);

	/**
	 * 获取用户数量
	 *
	 * @return
	 */
	int getUsersCount();

	/**
	 * 获取在注册列表是否有注册的用户。
	 *
	 * @return List<String> 用户名。如果没有则列表为空，不会是null。
	 */
	List<String> listUsers();

	/**
	 * 根据过滤条件获取在注册列表中的所有用户。keyword不为空时，注册的用户需要包含且不等于keyword，且有属于includes拥有的角色，且没有excludes拥有的角色。
	 *
	 * @return List<String> 用户名列表。
	 */
	List<String> listUsers(String keyword, List<String> includesRoles, List<String> excludesRoles);


	/**
	 * 获取所有的用户信息。
	 *
	 * @return List<User> 用户信息。如果没有则列表为空，不会是null。
	 */
	List<User> getAllUsers();

	/**
	 * 获取指定的用户信息。
	 *
	 * @param parameter 分页、排序、过滤条件的参数
	 */
	Page<User> getPageUsers(UserSearchParameter parameter);

	/**
	 * 向注册列表中删除一个用户。
	 */
	void removeUser(String userName);

	/**
	 * 强制刷新缓存的用户信息
	 */
	void refreshUsers();

	/**
	 * 用户名是否与默认的系统用户名冲突
	 *
	 * @param userNames
	 * @return
	 */
	boolean existSystemUser(String[] userNames);

	/**
	 * 强制刷新缓存的用户对应的信息
	 *
	 * @param userName
	 */
	void refreshUserInfoInCache(String userName);
}
