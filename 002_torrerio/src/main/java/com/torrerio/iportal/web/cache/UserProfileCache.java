/*
 * A singleton that stores user profile maps and role-to-user-name sets in a CacheDao, under string
 * keys prefixed "User/" and "Role/". putRoleUserNames records which users hold a role, so
 * removeAllByRole can later evict all their profiles and then the role set. The store defaults to
 * EhcacheCacheImpl and can be replaced with setCacheDao. destroy shuts the store and drops the
 * singleton, so the next getInstance builds a fresh one with the default store.
 */
package com.torrerio.iportal.web.cache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 用户资料缓存管理类
 */
public class UserProfileCache {
	
	/**
	 * Instances come only from getInstance, or from whatever object is handed to setInstance.
	 */
	private UserProfileCache() {}
	
	private static volatile UserProfileCache instance;
	
	private CacheDao cacheDao = new EhcacheCacheImpl(null);

	// 前缀
	private static final String userKeyPrefix = "User/";
	private static final String roleKeyPrefix = "Role/";

	/**
	 * Synchronized lazy creation; the volatile field makes the assigned instance visible to other
	 * threads.
	 */
	public static synchronized UserProfileCache getInstance() {
		if (instance == null) {
			instance = new UserProfileCache();
		}
		return instance;
	}

	/**
	 * Later getInstance calls return obj; passing null makes the next call create a new default
	 * instance.
	 */
	public static synchronized void setInstance(UserProfileCache obj) {
		instance = obj;
	}

	public void setCacheDao(CacheDao cacheDao) {
		this.cacheDao = cacheDao;
	}

	public HashMap<String, Object> getUserProfile(String username) {
		// The unchecked cast throws ClassCastException if something other than a HashMap is stored
		// under the key; a missing key gives null.
		return (HashMap<String, Object>) cacheDao.get(wrapperUserID(username));
	}

	public void putUserProfile(String username, HashMap<String, Object> userProfile) {
		cacheDao.put(wrapperUserID(username), userProfile);
	}

	public void remove(String username) {
		cacheDao.delete(wrapperUserID(username));
	}

	/**
	 * Converts all names to user keys and deletes them with one deleteAll call.
	 */
	public void removeAll(List<String> usernameList) {
		if (CollectionUtils.isNotEmpty(usernameList)) {
			List<String> userIDList = usernameList.stream()
					.map(UserProfileCache::wrapperUserID)
					.collect(Collectors.toList());

			cacheDao.deleteAll(userIDList);
		}
	}

	public void putRoleUserNames(String roleName, String username) {
		cacheDao.putSet(wrapperRoleID(roleName), username);
	}

	/**
	 * For role "admin" holding {"a","b"}, this deletes "User/a" and "User/b" and then
	 * "Role/admin". An empty or missing set deletes nothing, and a non-String member throws
	 * ClassCastException.
	 */
	public void removeAllByRole(String roleName) {
		Set<Serializable> userSet = cacheDao.getSet(wrapperRoleID(roleName));
		if (CollectionUtils.isNotEmpty(userSet)) {
			Set<Serializable> userIDList = userSet.stream()
					.map(username -> wrapperUserID((String) username))
					.collect(Collectors.toSet());

			cacheDao.deleteAll(userIDList);
			cacheDao.delete(wrapperRoleID(roleName));
		}
	}

	/**
	 * The prefixes keep the two key spaces apart: user "x" becomes "User/x" and role "x" becomes
	 * "Role/x".
	 */
	protected static String wrapperUserID(String username) {
		return userKeyPrefix + username;
	}

	protected static String wrapperRoleID(String roleName) {
		return roleKeyPrefix + roleName;
	}

	public void clear() {
		cacheDao.clear();
	}

	public synchronized static void destroyInstance() {
		instance = null;
	}

	/**
	 * Shuts the store before clearing the singleton, so this instance's store cannot be used
	 * afterwards.
	 */
	public void destroy() {
		cacheDao.destroy();
		destroyInstance();
	}
}
