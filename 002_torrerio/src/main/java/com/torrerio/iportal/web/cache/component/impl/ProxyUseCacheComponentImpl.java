/*
 * Caches proxy services, per-service user permissions, users, keys and per-key resource quota
 * lists in a CacheDao, along with index sets that tie each entry to its owner so that deletes can
 * cascade. Lookups read the DAO directly on the calling thread, while most writes and deletes are
 * wrapped in a Callable and handed to a thread pool, so they return at once and may not yet be
 * visible to a following lookup. Cascading deletes call other delete methods, which queue their
 * own tasks rather than running inline. setCacheDao must be called before any other method, since
 * cacheDao is used without a null check.
 */
package com.torrerio.iportal.web.cache.component.impl;

import com.torrerio.iportal.web.cache.CacheDao;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.User;
import com.torrerio.services.util.NamedThreadFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ProxyUseCacheComponentImpl implements ProxyCacheComponent {
	/**
	 * Shared by every asynchronous task; with 100 threads, queued tasks can run concurrently and
	 * in no fixed order relative to each other.
	 */
	private ExecutorService cacheTaskPool = Executors.newFixedThreadPool(100, new NamedThreadFactory("asyncCacheTasksPool"));
	private CacheDao cacheDao = null;

	/**
	 * Starts the names of the two permission index sets, "permissionKeySet&serviceid&<id>" and
	 * "permissionKeySet&username&<name>", each holding keys such as "7&alice".
	 */
	private final static String permissionKeySetPrefix = "permissionKeySet";
	/**
	 * Appended to a role name to form the set of user names under that role, e.g.
	 * "EDITOR&userNames"; addUser fills it only for non-portal roles.
	 */
	private final static String userNamesSuffix = "&userNames";

	@Override
	public void setCacheDao(CacheDao cacheDao) {
		this.cacheDao = cacheDao;
	}

	/**
	 * The old pool is shut down first, which lets its queued tasks finish but rejects new ones;
	 * later tasks go to the given executor.
	 */
	protected void setCacheTaskPool(ExecutorService value) {
		this.cacheTaskPool.shutdown();
		this.cacheTaskPool = value;
	}

	/**
	 * The Future from submit is dropped, so callers never wait for the task or see its exception.
	 */
	private void submitTask(Callable<Void> callable) {
		this.cacheTaskPool.submit(callable);
	}

	/**
	 * Destroys the DAO, then stops the pool from accepting further tasks.
	 */
	@Override
	public void destroy() {
		this.cacheDao.destroy();

		if (cacheTaskPool != null) {
			cacheTaskPool.shutdown();
		}
	}

	@Override
	public void clear() {
		submitTask(new Callable<Void>() {
			private Void runTask() throws Exception {
				cacheDao.clear();

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});

	}

	@Override
	public void deleteCacheWhenUserRoleAltered(final String userName) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				deletePermissions(userName);
				// deletePermissions only queues another task, so the User entry may be deleted
				// before that user's permission entries are.
				cacheDao.delete(userName);

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public void deleteCacheWhenRolePermissionAltered(final String roleName) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				// Users are never indexed under portal roles (see addUser), so there is no user
				// set to consult and the whole cache is cleared instead.
				if (isPortalRole(roleName)) {
					cacheDao.clear();
					return null;
				}

				// Only permission entries are dropped; the users' cached User objects and the
				// role's user set are kept.
				Set<String> userNames = cacheDao.getSet(roleName + userNamesSuffix);
				if (CollectionUtils.isNotEmpty(userNames)) {
					deletePermissions(userNames.toArray(new String[userNames.size()]));
				}

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	/**
	 * Must name the same four roles as portalRoleNames: addUser and the permission-change handler
	 * use this check, while the role-removal handler uses the list.
	 */
	private boolean isPortalRole(String roleName) {
		// 门户角色包括：PORTAL_USER、NOPASSWORD、DATA_CENTER、PORTAL_VIEWER
		return "PORTAL_USER".equals(roleName)
				|| "NOPASSWORD".equals(roleName)
				|| "DATA_CENTER".equals(roleName)
				|| "PORTAL_VIEWER".equals(roleName);
	}

	private List<String> portalRoleNames() {
		List<String> roleNames = new ArrayList<>();
		roleNames.add("PORTAL_USER");
		roleNames.add("NOPASSWORD");
		roleNames.add("DATA_CENTER");
		roleNames.add("PORTAL_VIEWER");
		return roleNames;
	}

	@Override
	public void deleteCacheWhenRoleAlteredOrRemoved(final String... roleNames) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				if (roleNames != null && roleNames.length > 0) {
					// If even one name is a portal role, the whole cache is cleared and no other
					// role in the array is processed.
					if (CollectionUtils.containsAny(Arrays.asList(roleNames), portalRoleNames())) {
						cacheDao.clear();
						return null;
					}

					// For a role such as "EDITOR" with set {"a","b"}: permissions of a and b are
					// queued for deletion, their User entries removed, then "EDITOR&userNames"
					// itself deleted.
					for (String roleName : roleNames) {
						String userNamesKey = roleName + userNamesSuffix;

						Set<String> userNames = cacheDao.getSet(userNamesKey);
						if (CollectionUtils.isNotEmpty(userNames)) {
							deletePermissions(userNames.toArray(new String[userNames.size()]));

							cacheDao.deleteAll(new ArrayList<String>(userNames));
						}

						cacheDao.delete(userNamesKey);
					}
				}

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public void deleteCacheWhenRoleAdded(final Role role) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				// Each listed user loses its cached permissions and its User entry.
				if (role != null && role.users != null && role.users.length > 0) {
					deletePermissions(role.users);

					cacheDao.deleteAll(Arrays.asList(role.users));
				}

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public void addProxyService(final String proxyUrl, final ServiceInfo serviceInfo) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				// Three entries per service: the owner's set of service ids for deleteUsers, an
				// id-to-URL link for deleteServices, which only knows ids, and the
				// URL-to-ServiceInfo entry read by getProxyService.
				cacheDao.putSet(serviceInfo.userName + "&serviceIds", serviceInfo.id);
				cacheDao.put(serviceInfo.id.toString() + "&proxyUrl", proxyUrl);// 删除时用到的key，与proxyUrl与用户无关系
				cacheDao.put(proxyUrl, serviceInfo);

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public ServiceInfo getProxyService(String proxyUrl) {
		return (ServiceInfo) cacheDao.get(proxyUrl);
	}

	@Override
	public void addPermission(final Integer serviceId, final String userName, final boolean isPermit) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				// Example: service 7 and user "alice" give "7&alice", which is added to both index
				// sets so it can be found from either side, then true or false is stored under it.
				String permissionKey = serviceId.toString() + "&" + userName;

				cacheDao.putSet(permissionKeySetPrefix + "&serviceid&" + serviceId.toString(), permissionKey);
				cacheDao.putSet(permissionKeySetPrefix + "&username&" + userName, permissionKey);

				cacheDao.put(permissionKey, isPermit);

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public Boolean hasPermission(Integer serviceId, String userName) {
		String permissionKey = serviceId.toString() + "&" + userName;

		Serializable result = cacheDao.get(permissionKey);
		// A missing entry gives null, meaning the permission is not cached, which differs from a
		// cached false.
		if (result == null) {
			return null;
		} else {
			return (Boolean) result;
		}
	}

	@Override
	public void deletePermissions(final Integer... serviceIds) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				if (serviceIds != null && serviceIds.length > 0) {

					for (Integer serviceId : serviceIds) {
						String permissionSetKey = permissionKeySetPrefix + "&serviceid&" + serviceId.toString();

						Set<String> permissionKeys = cacheDao.getSet(permissionSetKey);
						// Deletes every permission entry listed for the service, then the index
						// set itself.
						cacheDao.deleteAll(permissionKeys);

						cacheDao.delete(permissionSetKey);
					}

				}

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public void deletePermissions(final String... userNames) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				if (userNames != null && userNames.length > 0) {

					for (String userName : userNames) {
						String permissionSetKey = permissionKeySetPrefix + "&username&" + userName;

						Set<String> permissionKeys = cacheDao.getSet(permissionSetKey);
						cacheDao.deleteAll(permissionKeys);

						cacheDao.delete(permissionSetKey);
					}

				}

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public void deleteServices(final Integer... serviceIds) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				if (serviceIds != null && serviceIds.length > 0) {

					for (Integer serviceId : serviceIds) {
						String idProxyUrlKey = serviceId.toString() + "&proxyUrl";
						// The URL has to be read from the link entry before either is deleted,
						// because the ServiceInfo is keyed by URL and the id alone cannot reach
						// it.
						String proxyUrl = (String) cacheDao.get(idProxyUrlKey);
						cacheDao.delete(proxyUrl);
						cacheDao.delete(idProxyUrlKey);
					}

					deletePermissions(serviceIds);
				}

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public void addKeyInfo(final String key, final KeyInfo keyInfo) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				// Records the key under its owner's "<userName>&keyNames" set so deleteUsers can
				// find it.
				cacheDao.putSet(keyInfo.userName + "&keyNames", key);
				cacheDao.put(key, keyInfo);

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public KeyInfo getKeyInfo(String key) {
		return (KeyInfo) cacheDao.get(key);
	}

	@Override
	public void deleteKeyInfos(final String... keys) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				if (keys != null && keys.length > 0) {
					List<String> keyQuotaInfoKeys = new ArrayList<>();
					Set<String> quotaKeys = new HashSet<>();

					for (String keyId : keys) {
						// The KeyInfo must be read before it is deleted below, since its id names
						// the "<id>&keyQuotaInfo" set listing the quota keys.
						KeyInfo keyInfo = (KeyInfo) cacheDao.get(keyId);
						if (keyInfo != null) {
							//删除TKeyResourceQuotaInfo相关缓存
							String keyQuotaKey = keyInfo.id + "&keyQuotaInfo";
							Set<String> keyQuotas = cacheDao.getSet(keyQuotaKey);
							if (CollectionUtils.isNotEmpty(keyQuotas)) {
								quotaKeys.addAll(keyQuotas);
							}
							keyQuotaInfoKeys.add(keyQuotaKey);
						}
					}

					// Runs synchronously inside this task, unlike the other delete methods; an
					// empty array deletes nothing.
					deleteKeyResourceQuotaInfos(quotaKeys.toArray(new String[0]));
					cacheDao.deleteAll(keyQuotaInfoKeys);

					cacheDao.deleteAll(Arrays.asList(keys));
				}

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public void deleteKeyInfo(final String userName, final String key) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				Set<Serializable> keyNames = new HashSet<Serializable>();
				keyNames.add(key);
				// Removes only this key from the owner's key set, then applies the same quota
				// cascade that deleteKeyInfos uses for several keys.
				cacheDao.removeSetElements(userName + "&keyNames", keyNames);

				//删除TKeyResourceQuotaInfo相关缓存
				KeyInfo keyInfo = (KeyInfo) cacheDao.get(key);
				if (keyInfo != null) {
					String keyQuotaKey = keyInfo.id + "&keyQuotaInfo";
					Set<String> quotaKeys = cacheDao.getSet(keyQuotaKey);
					if (CollectionUtils.isNotEmpty(quotaKeys)) {
						deleteKeyResourceQuotaInfos(quotaKeys.toArray(new String[0]));
					}

					cacheDao.delete(keyQuotaKey);
				}

				cacheDao.delete(key);

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void addUser(final String name, final User user) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				if (StringUtils.isNotEmpty(name) && user != null) {
					if (user.roles != null && user.roles.length > 0) {

						for (String roleName : user.roles) {
							// Portal roles are not indexed; the role handlers clear the whole
							// cache for them instead.
							if (!isPortalRole(roleName)) {
								cacheDao.putSet(roleName + userNamesSuffix, name);
							}
						}

					}

					cacheDao.put(name, user);
				}
				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@Override
	public User getUser(String name) {
		return (User) cacheDao.get(name);
	}

	@Override
	public void deleteUsers(final String... names) {
		submitTask(new Callable<Void>() {

			private Void runTask() throws Exception {
				if (names != null && names.length > 0) {

					for (String name : names) {
						String serviceIdsKey = name + "&serviceIds";
						String keyNamesKey = name + "&keyNames";

						Set<Integer> serviceIds = cacheDao.getSet(serviceIdsKey);
						if (CollectionUtils.isNotEmpty(serviceIds)) {
							// Services and keys owned by the user are found through the index sets
							// written by addProxyService and addKeyInfo, and their deletion is
							// queued as further tasks.
							deleteServices(serviceIds.toArray(new Integer[serviceIds.size()]));
						}

						Set<String> keyNames = cacheDao.getSet(keyNamesKey);
						if (CollectionUtils.isNotEmpty(keyNames)) {
							deleteKeyInfos(keyNames.toArray(new String[keyNames.size()]));
						}

						cacheDao.delete(serviceIdsKey);
						cacheDao.delete(keyNamesKey);
					}

					cacheDao.deleteAll(Arrays.asList(names));

					// Permission entries are dropped last, also as a queued task.
					deletePermissions(names);
				}

				return null;
			}

			@Override
			public Void call() throws Exception {
				return runTask();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<KeyResourceQuotaInfo> getKeyResourceQuotaInfos(String quotaKey) {
		return (List<KeyResourceQuotaInfo>) cacheDao.get(quotaKey);
	}

	@Override
	public void addKeyResourceQuotaInfo(String quotaKey, ArrayList<KeyResourceQuotaInfo> resourceQuotaInfos) {
		// Text before the first "&" is the owning key id, so "k1&res" is listed under
		// "k1&keyQuotaInfo"; a quota key with no "&" uses its whole text. Runs synchronously,
		// unlike most writes.
		String keyId = quotaKey.split("&")[0];
		cacheDao.putSet(keyId + "&keyQuotaInfo", quotaKey);
		cacheDao.put(quotaKey, resourceQuotaInfos);
	}

	@Override
	public void deleteKeyResourceQuotaInfos(String... quotaKeys) {
		// Only the quota lists are deleted; the "<keyId>&keyQuotaInfo" sets are removed by the
		// key-deletion methods.
		if (quotaKeys != null && quotaKeys.length > 0) {
			cacheDao.deleteAll(Arrays.asList(quotaKeys));
		}
	}

}
