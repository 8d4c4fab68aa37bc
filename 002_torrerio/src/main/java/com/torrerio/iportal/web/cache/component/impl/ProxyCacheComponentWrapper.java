/*
 * Spring bean named "proxyCacheComponentWrapper" that implements ProxyCacheComponent by forwarding
 * each call, except setCacheDao, unchanged to a replaceable delegate. The delegate starts as a
 * ProxyNoCacheComponentImpl, so every lookup returns null and every write is dropped until
 * setProxyCacheComponent installs another implementation. Callers can hold this one bean while the
 * cache behaviour behind it is chosen later.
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

import org.springframework.stereotype.Service;

@Service("proxyCacheComponentWrapper")
public class ProxyCacheComponentWrapper implements ProxyCacheComponent {
	/**
	 * Never null: it starts as the no-cache implementation and the setter refuses null, so the
	 * forwarding methods need no null check.
	 */
	private ProxyCacheComponent delegate = new ProxyNoCacheComponentImpl();

	/**
	 * A null argument is ignored and the current delegate is kept, so passing null cannot switch
	 * the wrapper back to the no-cache delegate.
	 */
	public void setProxyCacheComponent(ProxyCacheComponent value) {
		if (value != null) {
			this.delegate = value;
		}
	}

	public ProxyCacheComponent getProxyCacheComponent() {
		return this.delegate;
	}

	/**
	 * Left empty, so the DAO is not handed to the delegate; a caching delegate must get its DAO
	 * set directly.
	 */
	@Override
	public void setCacheDao(CacheDao cacheDao) {

	}

	@Override
	public void addPermission(Integer serviceId, String userName,
			boolean isPermit) {
		this.delegate.addPermission(serviceId, userName, isPermit);
	}

	@Override
	public Boolean hasPermission(Integer serviceId, String userName) {
		// Returns whatever the delegate gives, which is null with the default no-cache delegate,
		// so callers must handle null as well as true and false.
		return this.delegate.hasPermission(serviceId, userName);
	}

	@Override
	public void addProxyService(String proxyUrl, ServiceInfo serviceInfo) {
		this.delegate.addProxyService(proxyUrl, serviceInfo);
	}

	@Override
	public ServiceInfo getProxyService(String proxyUrl) {
		return this.delegate.getProxyService(proxyUrl);
	}

	@Override
	public void deleteServices(Integer... serviceIds) {
		this.delegate.deleteServices(serviceIds);
	}

	@Override
	public void addKeyInfo(String key, KeyInfo keyInfo) {
		this.delegate.addKeyInfo(key, keyInfo);
	}

	@Override
	public KeyInfo getKeyInfo(String key) {
		return this.delegate.getKeyInfo(key);
	}

	@Override
	public void deleteKeyInfos(String... keys) {
		this.delegate.deleteKeyInfos(keys);
	}

	@Override
	public void deleteKeyInfo(String userName, String key) {
		this.delegate.deleteKeyInfo(userName, key);
	}

	@Override
	public void addUser(String name, User user) {
		this.delegate.addUser(name, user);
	}

	@Override
	public User getUser(String name) {
		return this.delegate.getUser(name);
	}

	@Override
	public void deleteUsers(String... names) {
		this.delegate.deleteUsers(names);
	}

	/**
	 * With the caching delegate this also stops that delegate's task pool.
	 */
	@Override
	public void destroy() {
		this.delegate.destroy();
	}

	@Override
	public void clear() {
		this.delegate.clear();
	}

	@Override
	public void deleteCacheWhenUserRoleAltered(String userName) {
		this.delegate.deleteCacheWhenUserRoleAltered(userName);
	}

	@Override
	public void deleteCacheWhenRolePermissionAltered(String roleName) {
		this.delegate.deleteCacheWhenRolePermissionAltered(roleName);
	}

	@Override
	public void deleteCacheWhenRoleAlteredOrRemoved(String... roleNames) {
		this.delegate.deleteCacheWhenRoleAlteredOrRemoved(roleNames);
	}

	@Override
	public void deleteCacheWhenRoleAdded(Role role) {
		this.delegate.deleteCacheWhenRoleAdded(role);
	}

	@Override
	public void deletePermissions(Integer... serviceIds) {
		this.delegate.deletePermissions(serviceIds);
	}

	@Override
	public void deletePermissions(String... userNames) {
		this.delegate.deletePermissions(userNames);

	}

	@Override
	public List<KeyResourceQuotaInfo> getKeyResourceQuotaInfos(String quotaKey) {
		return this.delegate.getKeyResourceQuotaInfos(quotaKey);
	}

	@Override
	public void addKeyResourceQuotaInfo(String quotaKey,
			ArrayList<KeyResourceQuotaInfo> resourceQuotaInfos) {
		this.delegate.addKeyResourceQuotaInfo(quotaKey, resourceQuotaInfos);

	}

	@Override
	public void deleteKeyResourceQuotaInfos(String... quotaKeys) {
		this.delegate.deleteKeyResourceQuotaInfos(quotaKeys);

	}


}
