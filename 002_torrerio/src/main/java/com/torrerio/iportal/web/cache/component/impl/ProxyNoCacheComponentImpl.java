/*
 * Implements ProxyCacheComponent with nothing stored: each add, delete, clear, destroy and
 * setCacheDao method has an empty body, and each lookup returns null. Null is also what the
 * caching implementation returns for an entry that is not cached, so code using this class sees
 * every lookup as a miss.
 */
package com.torrerio.iportal.web.cache.component.impl;

import com.torrerio.iportal.web.cache.CacheDao;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 无缓存实现类
 */
public class ProxyNoCacheComponentImpl implements ProxyCacheComponent {

	/**
	 * The DAO is not kept, since nothing is ever stored.
	 */
	@Override
	public void setCacheDao(CacheDao cacheDao) {
	}

	@Override
	public void addPermission(Integer serviceId, String userName, boolean isPermit) {
	}

	@Override
	public Boolean hasPermission(Integer serviceId, String userName) {
		// Null rather than Boolean.FALSE, matching the caching implementation's result when no
		// permission entry exists.
		return null;
	}

	@Override
	public void deletePermissions(Integer... serviceIds) {
	}

	@Override
	public void deletePermissions(String... userNames) {
	}

	@Override
	public void addProxyService(String proxyUrl, ServiceInfo serviceInfo) {
	}

	@Override
	public ServiceInfo getProxyService(String proxyUrl) {
		return null;
	}

	@Override
	public void deleteServices(Integer... serviceIds) {
	}

	@Override
	public void addKeyInfo(String key, KeyInfo keyInfo) {
	}

	@Override
	public KeyInfo getKeyInfo(String key) {
		return null;
	}

	@Override
	public void deleteKeyInfos(String... keys) {
	}

	@Override
	public void deleteKeyInfo(String userName, String key) {
	}

	@Override
	public void addUser(String name, User user) {
	}

	@Override
	public User getUser(String name) {
		return null;
	}

	@Override
	public void deleteUsers(String... names) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void clear() {
	}

	@Override
	public void deleteCacheWhenUserRoleAltered(String userName) {
	}

	@Override
	public void deleteCacheWhenRolePermissionAltered(String roleName) {
	}

	@Override
	public void deleteCacheWhenRoleAlteredOrRemoved(String... roleNames) {
	}

	@Override
	public void deleteCacheWhenRoleAdded(Role role) {
	}

	@Override
	public List<KeyResourceQuotaInfo> getKeyResourceQuotaInfos(String quotaKey) {
		// Null rather than an empty list, so callers cannot iterate the result without a null
		// check.
		return null;
	}

	@Override
	public void addKeyResourceQuotaInfo(String quotaKey,ArrayList<KeyResourceQuotaInfo> resourceQuotaInfos) {
	}

	@Override
	public void deleteKeyResourceQuotaInfos(String... quotaKeys) {
	}
}
