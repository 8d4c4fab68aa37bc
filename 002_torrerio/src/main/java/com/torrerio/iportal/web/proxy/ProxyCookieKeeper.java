/*
 * Stores proxy cookie content per session id in a cache backend chosen by initCache, Redis or
 * Ehcache. The keeper also keeps a separate key set, so that every stored entry can be listed
 * later. It is a lazily created singleton, and initCache must run before put, get, remove or
 * destroy, since cacheDao starts as null. Each value is stored under "iportalProxyCookieCache:"
 * plus the session id, and that same prefixed key is added to the "iportalProxyCookieCacheKeys"
 * set; getKeyList strips the prefix again. destroy discards entries not marked rememberme, shuts
 * the backend down and clears the singleton.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.cache.CacheDao;
import com.torrerio.iportal.web.cache.EhcacheCacheImpl;
import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalProxyEhcacheConfig;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;

/**
 * 对mapping关系进行缓存,如果session过期，需要删除session和cookie的映射关系
 */
public class ProxyCookieKeeper {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(ProxyCookieKeeper.class, resourceManager);
    private static ProxyCookieKeeper instance;
    private static final String CACHE_NAME = "iportalProxyCookieCache";
    private static final String CACHE_KEYS_NAME = "iportalProxyCookieCacheKeys";
    private CacheDao cacheDao = null;

    private ProxyCookieKeeper() {
    }

    /**
     * Replaces the shared instance outright; a later getInstance returns this object.
     */
    public static synchronized void setInstance(ProxyCookieKeeper obj) {
        instance = obj;

    }

    public static synchronized ProxyCookieKeeper getInstance() {
        if (instance == null) {
            instance = new ProxyCookieKeeper();
        }
        return instance;
    }

    /**
     * Redis is used only when the config type is REDIS; otherwise Ehcache is used, built with a
     * null config when none is given. The cast expects the server config to be an
     * IportalProxyEhcacheConfig.
     */
    public void initCache(IportalProxyCacheConfig cacheConfig) {
        if (cacheConfig != null && IportalProxyCacheConfig.CacheType.REDIS.equals(cacheConfig.type)) {
            cacheDao = DaoTool.getRedisCacheDao(cacheConfig);
        } else {
            IportalProxyEhcacheConfig cacheServerConfig = null;
            if (cacheConfig != null) {
                cacheServerConfig = (IportalProxyEhcacheConfig) cacheConfig.cacheServerConfig;
            }
            cacheDao = new EhcacheCacheImpl(cacheServerConfig);
        }
    }


    private String toCacheKey(String sessionId) {
        return CACHE_NAME + ":" + sessionId;
    }

    private String fromCacheKey(String cacheKey) {
        return cacheKey.replace(CACHE_NAME + ":", "");
    }


    /**
     * Value and key-set entry are written in two separate calls, so both must succeed for
     * getKeyList to see the entry.
     */
    public void putElement(String sessionId, ProxyCookieContent obj) {
        String cacheKey = toCacheKey(sessionId);
        cacheDao.put(cacheKey, obj);
        cacheDao.putSet(CACHE_KEYS_NAME, cacheKey);
    }

    /**
     * Null when the key is absent or holds a value of another type.
     */
    public ProxyCookieContent getValue(String key) {
        Serializable obj = cacheDao.get(toCacheKey(key));
        if (obj instanceof ProxyCookieContent) {
            return (ProxyCookieContent) obj;
        }
        return null;
    }

    /**
     * 返回所有key
     */
    public Set<String> getKeyList() {
        // The key set holds prefixed keys, so each one is cast to String and stripped back to a
        // session id.
        Set<Serializable> set = cacheDao.getSet(CACHE_KEYS_NAME);
        Set<String> out = Collections.synchronizedSet(new HashSet<>());
        if (set != null) {
            for (Serializable key : set) {
                out.add(fromCacheKey((String) key));
            }
        }
        return out;
    }

    /**
     * Deletes both the value and its key-set entry, keeping the index in step with the stored
     * values.
     */
    public void removeElement(String key) {
        key = toCacheKey(key);
        cacheDao.delete(key);
        Set<Serializable> singleKeySet = Collections.synchronizedSet(new HashSet<>());
        singleKeySet.add(key);
        cacheDao.removeSetElements(CACHE_KEYS_NAME, singleKeySet);
    }

    public void destroy() {
        Set<Serializable> set = cacheDao.getSet(CACHE_KEYS_NAME);
        logger.info("shutdown cachemanager which is used for saving iportal proxy cookie.");
        if (set != null) {
            Set<Serializable> removedKeys = new HashSet<>();
            for (Serializable key : set) {
                // Keys from the set already carry the prefix, so they are read directly without
                // toCacheKey.
                Serializable obj = cacheDao.get(key);
                // Entries marked rememberme are left in the backend; only the others are deleted.
                if (obj instanceof ProxyCookieContent && !((ProxyCookieContent) obj).rememberme) {
                    cacheDao.delete(key);
                    removedKeys.add(key);
                }
            }
            if (!removedKeys.isEmpty()) {
                cacheDao.removeSetElements(CACHE_KEYS_NAME, removedKeys);
            }
        }
        // The key set is dropped entirely once nothing remembered is left in it.
        Set<Serializable> keySet = cacheDao.getSet(CACHE_KEYS_NAME);
        if (keySet == null || keySet.isEmpty()) {
            cacheDao.delete(CACHE_KEYS_NAME);
        }
        cacheDao.destroy();
        // Clearing the instance means the next getInstance builds a new keeper, which needs
        // initCache again.
        destroyInstance();
    }

    public synchronized static void destroyInstance() {
        instance = null;
    }


}
