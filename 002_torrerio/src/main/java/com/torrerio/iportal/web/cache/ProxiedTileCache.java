/*
 * Caches proxied tiles in a process-wide singleton, keyed by the MD5 hex of each tile URL, over an
 * EhcacheCacheImpl configured for the cache name iportalProxiedTileCache. Saving, fetching and
 * clearing a tile all derive the same 32-character key from its URL. setCacheDao swaps the store.
 * destroy releases the store and resets the singleton, so the next getInstance builds a fresh
 * cache.
 */
package com.torrerio.iportal.web.cache;

import com.torrerio.server.config.IportalProxyEhcacheConfig;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class ProxiedTileCache {

    private static volatile ProxiedTileCache instance;
    private static final String CACHE_NAME = "iportalProxiedTileCache";
    private static final String DEFAULT_CONFIG_PATH = "./WEB-INF/iportal-ehcache.xml";

    private CacheDao cacheDao;

    private ProxiedTileCache() {
        // If the XML file declares no cache with this name, EhcacheCacheImpl falls back to a
        // generated name. If the file is missing, a cache with this name is created.
        IportalProxyEhcacheConfig ehcacheConfig = new IportalProxyEhcacheConfig();
        ehcacheConfig.cacheName = CACHE_NAME;
        ehcacheConfig.ehcacheConfigPath = DEFAULT_CONFIG_PATH;
        this.cacheDao = new EhcacheCacheImpl(ehcacheConfig);
    }

    /**
     * 如果实例还不存在，则新建一个实例
     *
     * @return 返回 ProxiedTileCache 的实例
     */
    public synchronized static ProxiedTileCache getInstance() {
        if (instance == null) {
            instance = new ProxiedTileCache();
        }
        return instance;
    }

    public synchronized static void setInstance(ProxiedTileCache obj) {
        ProxiedTileCache.instance = obj;
    }

    public void setCacheDao(CacheDao cacheDao) {
        this.cacheDao = cacheDao;
    }

    public void clear() {
        this.cacheDao.clear();
    }

    public synchronized static void destroyInstance() {
        instance = null;
    }

    public void destroy() {
        cacheDao.destroy();
        destroyInstance();
    }

    public void clearProxiedTile(String tileUrl) {
        if (StringUtils.isNotBlank(tileUrl)) {
            String cacheKey = md5Hex(tileUrl);
            cacheDao.delete(cacheKey);
        }
    }

    public ProxiedTile getProxiedTile(String tileUrl) {
        String cacheKey = md5Hex(tileUrl);
        ProxiedTile proxiedTile = (ProxiedTile) cacheDao.get(cacheKey);
        // Never returns null for a miss. A miss yields an empty ProxiedTile whose getTileUrl is
        // null.
        return proxiedTile != null ? proxiedTile : new ProxiedTile();
    }


    public void saveProxiedTile(ProxiedTile proxiedTile) {
        // Tiles without a URL are not saved, because the URL is the only source of the key.
        if (proxiedTile != null && StringUtils.isNotBlank(proxiedTile.getTileUrl())) {
            String cacheKey = md5Hex(proxiedTile.getTileUrl());
            cacheDao.put(cacheKey, proxiedTile);
        }
    }


    /**
     * Null text gives null. Any other text, even an empty string, gives a 32-character lowercase
     * hex digest.
     */
    public static String md5Hex(String text) {
        return text != null ? DigestUtils.md5Hex(text) : null;
    }


}
