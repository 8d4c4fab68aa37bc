/*
 * Keeps ArcGIS access tokens per service ID in a lazily created process-wide singleton. It is
 * backed by a CacheDao that defaults to an Ehcache store and can be swapped with setCacheDao.
 * Reads drop tokens whose expiry has passed. destroy releases the store and resets the singleton,
 * so the next getInstance builds a fresh one.
 */
package com.torrerio.iportal.web.cache;

import com.torrerio.iportal.web.commontypes.ArcgisToken;

import java.io.Serializable;

public class ArcgisTokenCache {
    private static volatile ArcgisTokenCache instance;
    /**
     * A null config makes EhcacheCacheImpl use its default XML path, or a cache with a generated
     * name if that file is absent.
     */
    private CacheDao cacheDao = new EhcacheCacheImpl(null);

    private ArcgisTokenCache() {
    }

    /**
     * @return 返回 ArcgisTokenCache 的实例
     */
    public synchronized static ArcgisTokenCache getInstance() {
        if (instance == null) {
            instance = new ArcgisTokenCache();
        }
        return instance;
    }

    public synchronized static void setInstance(ArcgisTokenCache obj) {
        ArcgisTokenCache.instance = obj;
    }

    public void setCacheDao(CacheDao cacheDao) {
        this.cacheDao = cacheDao;
    }

    /**
     * @param serviceId 服务 ID
     * @param arcgisToken 包含了过期时间及 token 值
     */
    public void putArcgisServiceToken(Integer serviceId, ArcgisToken arcgisToken) {
        cacheDao.put(serviceId, arcgisToken);
    }

    /**
     * @param serviceId 服务 ID
     * @return 对应的 arcgisToken 值
     */
    public String getArcgisServiceAccessToken(Integer serviceId) {
        String accessToken = null;
        Serializable object = cacheDao.get(serviceId);
        if (object != null) {
            // The cast throws ClassCastException if anything other than an ArcgisToken was stored
            // under this ID. expires_in is compared with currentTimeMillis, so it must be an
            // absolute epoch time in milliseconds: with expires_in 1000 and now 2000, the entry is
            // deleted and null is returned.
            ArcgisToken arcgisToken = (ArcgisToken) object;
            // 判断是否在有效期内
            if (arcgisToken.expires_in >= System.currentTimeMillis()) {
                accessToken = arcgisToken.access_token;
            } else {
                cacheDao.delete(serviceId);
            }
        }
        return accessToken;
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

}
