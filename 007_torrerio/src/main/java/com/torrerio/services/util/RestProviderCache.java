/*
 * Caches REST response bytes in Ehcache caches that all share one CacheManager, held in a static
 * volatile field, created lazily under a ReentrantLock and given a disk directory under the output
 * path. Each instance works with one cache, named by its URL-decoded cacheName. getOrCreateCache
 * builds that cache on first use from the instance's config: a one-entry heap tier, a persistent
 * disk tier, an idle/live expiry policy and Java serialization for keys and values. Entries are
 * keyed either by a CacheKey built from a Restlet request or by a caller-supplied string. The put,
 * get, clear and updateConfig paths all obtain the cache through getCurrentCache, which returns
 * null instead of throwing, so they quietly do nothing when the cache cannot be had. The static
 * destroy and closeCacheManager drop the shared manager for every instance, and the next cache
 * access builds a new one.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.rest.repository.CacheException;
import com.torrerio.services.rest.repository.CacheManagerCreator;
import com.torrerio.services.rest.repository.ExpiryTimeEventListenerImpl;
import com.torrerio.services.rest.repository.TimeToIdleAndLiveExpiryPolicy;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.CachePersistenceException;
import org.ehcache.Status;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheEventListenerConfigurationBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.event.EventType;
import org.ehcache.expiry.ExpiryPolicy;
import org.ehcache.impl.serialization.PlainJavaSerializer;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;

/**
* 缓存REST请求的服务类型
*/
public class RestProviderCache {

    /**
     * Relative directory; Tool.getOutputPath turns it into the disk location handed to
     * CacheManagerCreator.
     */
    private static final String restRequestCacheDir = "output/temp/restrequestcache"; // 请求缓存文件目录

    private static final String cacheManagerName = "RestProviderCacheManager"; // REST缓存管理器名称

    private static final String defaultCacheName = "RestProviderRequestCache"; // 默认缓存的缓存名称

    private static final String charsetName = "UTF8"; // 解码采用的charset名

    /**
     * Shared by all instances; volatile so a thread checking for null in getOrCreateCache sees a
     * manager set by another thread under managerLock.
     */
    private static volatile CacheManager cacheManager = null; // 缓存manager

    /**
     * Serializes initCacheManager so concurrent constructors create and init at most one manager
     * between them.
     */
    private static final ReentrantLock managerLock = new ReentrantLock();

    /**
     * REST配置。不需要非空限制，缓存使用默认配置。
     */
    private RestProviderCacheConfig config = null;

    /**
     * Holds the decoded name, which is used both as the cache alias inside the manager and in the
     * fallback warning.
     */
    private String cacheName; // 缓存名称

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");

    private static LocLogger logger = LogUtil.getLocLogger(RestProviderCache.class, resourceManager);

    public RestProviderCache(String cacheName) {
        this(cacheName, null);
    }

    /**
     * 传入new RestProviderCache("imageserviceName",cfg)
     */
    public RestProviderCache(String cacheName, RestProviderCacheConfig config) {
        // On a new instance this.cacheName is still null here, so setCacheName only decodes the
        // name and never destroys the manager from the constructor.
        this.setCacheName(cacheName);
        this.config = config;
        // A null config is replaced by defaults, so the timeToIdleSeconds, timeToLiveSeconds and
        // maxSizeOnDisk reads in getOrCreateCache always have an object to read.
        if (this.config == null) {
            this.config = new RestProviderCacheConfig();
        }
        initCacheManager();
        // When a cache of this name already exists, for example one made by an earlier instance,
        // its live expiry policy is retuned from the passed config; with a null config,
        // updateConfig returns at once and the existing durations stay.
        if (cacheManager != null && cacheManager.getCache(cacheName, Object.class, byte[].class) != null) {
            updateConfig(config);
        }
    }

    /**
     * 缓存名
     */
    public String getCacheName() {
        return cacheName;
    }

    /**
     * 设置缓存名
     */
    public void setCacheName(String cacheName) {
        // Renaming an instance that already has a name drops the static manager, which is shared,
        // so every instance loses it until the next access rebuilds it.
        if (this.cacheName != null && !this.cacheName.equals(cacheName)) {
            // 缓存名变了，销毁现有的缓存管理器
            destroy();
        }
        // URLDecoder turns "%20" and "+" into spaces, so "image%20service" is stored as "image
        // service".
        this.cacheName = decodeCacheName(cacheName);
    }

    /**
     * 初始化cacheManager
     */
    private static void initCacheManager() {
        // The lock is taken before the null check, so two threads cannot both see null and each
        // create a manager.
        managerLock.lock();
        try {
            if (cacheManager == null) {
                try {
                    // A creation failure is only logged; cacheManager stays null and callers carry
                    // on.
                    cacheManager = CacheManagerCreator.newInstance(cacheManagerName, getCacheOutputPath());
                } catch (CacheException e) {
                    logger.warn(e.getMessage(), e);
                }
            }

            // An Ehcache manager must be initialized before getCache or createCache can be used on
            // it, so a manager returned uninitialized is initialized here.
            if (cacheManager != null && cacheManager.getStatus() == Status.UNINITIALIZED) {
                cacheManager.init();
            }
        } finally {
            managerLock.unlock();
        }
    }

    private static String getCacheOutputPath() {
        return Tool.getOutputPath(restRequestCacheDir);
    }

    /**
     * 解码缓存名称
     *
     * @return 解码失败, 返回原名称
     */
    private String decodeCacheName(String decodeName) {
        // Starting from the input means an unsupported charset leaves the name unchanged.
        String name = decodeName;
        try {
            name = URLDecoder.decode(decodeName, charsetName);
        } catch (UnsupportedEncodingException e) {
            logger.info(e.getMessage());
        }
        return name;
    }

    /**
     * 获取缓存。
     */
    private Cache getCurrentCache() {
        Cache cache;
        try {
            // Any exception while getting or creating the cache becomes a null result plus a
            // localized warning, so callers test for null instead of catching.
            cache = getOrCreateCache(this.cacheName);
        } catch (Exception e) {
            cache = null;
            logger.warn(resourceManager.getMessage("RestProviderCache.useDefaultCache", new String[]{cacheName, defaultCacheName}));
        }
        return cache;
    }

    /**
     * 获取或创建cache。
     */
    private Cache getOrCreateCache(String cacheName) {
        // Rebuilds the manager after destroy or closeCacheManager has set it to null.
        if (cacheManager == null) {
            initCacheManager();
        }
        // Unlocked fast path; getCache returns null when no cache has this alias yet.
        Cache cache = cacheManager.getCache(cacheName, Object.class, byte[].class);
        if (cache != null) {
            return cache;
        }
        // Locks on the manager and checks again, because two first callers would otherwise both
        // call createCache, and Ehcache rejects a second cache with the same alias.
        synchronized (cacheManager) {
            cache = cacheManager.getCache(cacheName, Object.class, byte[].class);
            if (cache != null) {
                return cache;
            }
            // Zero means no limit and maps to Integer.MAX_VALUE seconds: timeToIdleSeconds 0
            // becomes 2147483647, while 300 stays 300.
            int tti = config.timeToIdleSeconds == 0 ? Integer.MAX_VALUE : config.timeToIdleSeconds;
            int ttl = config.timeToLiveSeconds == 0 ? Integer.MAX_VALUE : config.timeToLiveSeconds;
            // The disk size is maxSizeOnDisk megabytes converted to bytes (50 gives 52,428,800 B)
            // and marked persistent. The expiry policy takes ttl before tti. The listener is
            // registered for expired, evicted and removed events. PlainJavaSerializer requires
            // keys and values to be Serializable, which CacheKey and byte[] both are.
            cacheManager.createCache(cacheName,
                    CacheConfigurationBuilder.newCacheConfigurationBuilder(Object.class, byte[].class,
                            ResourcePoolsBuilder.heap(1).disk(1024L * 1024 * config.maxSizeOnDisk, MemoryUnit.B, true))
                            .withExpiry(new TimeToIdleAndLiveExpiryPolicy(Duration.ofSeconds(ttl),
                                    Duration.ofSeconds(tti)))
                            .add(CacheEventListenerConfigurationBuilder.newEventListenerConfiguration(new ExpiryTimeEventListenerImpl(), EventType.EXPIRED,
                                    new EventType[]{EventType.EVICTED, EventType.REMOVED}))
                            .withValueSerializer(new PlainJavaSerializer(getClass().getClassLoader()))
                            .withKeySerializer(new PlainJavaSerializer(getClass().getClassLoader())).build());
        }
        // Both paths end with the same typed lookup through the manager.
        return cacheManager.getCache(cacheName, Object.class, byte[].class);
    }

    /**
     * 缓存request，与response绑定。
     */
    public void cache(Request request, byte[] bytesdata) {
        // Null or empty payloads are never stored, so a null from getCache also covers nothing
        // cached.
        if (bytesdata == null || bytesdata.length == 0) {
            return;
        }
        CacheKey cacheKey = new CacheKey(request);
        Cache cache = getCurrentCache();
        if (cache != null) {
            // put replaces any earlier bytes stored under an equal key, meaning the same URL,
            // method and body text.
            cache.put(cacheKey, bytesdata);
        }
    }

    public void cacheRequestData(String requestCacheKey, byte[] bytesdata) {
        // String keys live in the same cache as CacheKey keys but never equal them, because
        // CacheKey.equals requires the exact same class.
        if (bytesdata == null || bytesdata.length == 0) {
            return;
        }
        Cache cache = getCurrentCache();
        if (cache != null) {
            cache.put(requestCacheKey, bytesdata);
        }
    }

    /**
     * 更新配置。
     */
    public void updateConfig(RestProviderCacheConfig config) {
        if (config == null) {
            return;
        }
        Cache cache = getCurrentCache();
        if (cache == null) {
            return;
        }
        // Mutates the running cache's own policy object, so new durations take effect without
        // rebuilding the cache; a changed maxSizeOnDisk has no effect here.
        ExpiryPolicy expiryPolicy = cache.getRuntimeConfiguration().getExpiryPolicy();
        if (expiryPolicy instanceof TimeToIdleAndLiveExpiryPolicy) {
            // Same zero-means-unlimited mapping as at creation.
            int tti = config.timeToIdleSeconds == 0 ? Integer.MAX_VALUE : config.timeToIdleSeconds;
            int ttl = config.timeToLiveSeconds == 0 ? Integer.MAX_VALUE : config.timeToLiveSeconds;
            TimeToIdleAndLiveExpiryPolicy tmp = (TimeToIdleAndLiveExpiryPolicy) expiryPolicy;
            tmp.setTti(Duration.ofSeconds(tti));
            tmp.setTtl(Duration.ofSeconds(ttl));
        }
    }

    /**
     * 获取缓存。
     */
    public byte[] getCache(Request request) {
        CacheKey cacheKey = new CacheKey(request);
        Cache cache = getCurrentCache();
        if (cache == null) {
            return null;
        }
        List<CacheKey> cacheKeyList = new ArrayList<>();
        Iterator<Cache.Entry<Object, byte[]>> it = cache.iterator();
        while (it.hasNext()) {
            Cache.Entry<Object, byte[]> entry = it.next();
            Object rawKey = entry.getKey();
            if (rawKey instanceof CacheKey) {
                CacheKey key = (CacheKey) rawKey;
                cacheKeyList.add(key);
            }
        }
        // get yields null for an absent or expired entry, and the instanceof check turns that, or
        // any non-byte-array value, into null.
        Object obj = cache.get(cacheKey);
        return obj instanceof byte[] ? (byte[]) obj : null;
    }

    /**
     * 获取缓存。
     */
    public byte[] getCacheRequestData(String requestCacheKey) {
        Cache cache = getCurrentCache();
        if (cache == null) {
            return null;
        }
        // Same lookup as getCache but keyed by the caller's string.
        Object obj = cache.get(requestCacheKey);
        return obj instanceof byte[] ? (byte[]) obj : null;
    }

    /**
     * 关闭缓存。
     */
    public void close() {
        // Removes only this instance's cache and leaves the shared manager open; a later access
        // through getCurrentCache creates the cache again.
        if (cacheManager != null) {
            cacheManager.removeCache(getCacheName());
        }
    }

    public void clearCache() {
        Cache cache = getCurrentCache();
        if (cache == null) {
            return;
        }
        // Empties this cache only; other caches in the shared manager are untouched.
        cache.clear();
    }

    /**
     * 销毁CacheManager。
     */
    public static void destroy() {
        // A persistence failure during destroy is only logged, and the field is nulled either way,
        // so the next access builds a new manager.
        if (cacheManager != null) {
            try {
                CacheManagerCreator.destroyManager(cacheManager);
            } catch (CachePersistenceException e) {
                logger.warn(e.getMessage(), e);
            }
        }
        cacheManager = null;
    }

    /**
     * 仅关闭cacheManager。
     */
    public static void closeCacheManager() {
        // Closes rather than destroys; the field is nulled either way, so the next access runs
        // initCacheManager again.
        if (cacheManager != null) {
            CacheManagerCreator.closeManager(cacheManager);
        }
        cacheManager = null;
    }

    /**
     * 缓存键包含URL、请求体和请求方法
     */
    public static class CacheKey implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The full resource reference, query included, so requests that differ only in their query
         * string get different keys.
         */
        public String url;

        /**
         * Stays null when the request has no entity; EqualsBuilder and HashCodeBuilder treat null
         * as a value, so two bodiless requests with the same URL and method match.
         */
        public String entity;

        public String method;

        public CacheKey(Request request) {
            this.url = request.getResourceRef().toString();
            this.method = request.getMethod().toString();
            if (request.getEntity() != null) {
                this.entity = request.getEntityAsText();
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            // An exact class comparison, so no subclass instance ever equals a CacheKey.
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            EqualsBuilder builder = new EqualsBuilder();
            CacheKey rhs = (CacheKey) obj;
            builder.append(url, rhs.url).append(entity, rhs.entity).append(method, rhs.method);
            return builder.isEquals();
        }

        @Override
        public int hashCode() {
            // HashCodeBuilder requires both seed numbers to be odd. Fields are appended in the
            // same order as in equals, so equal keys give equal hashes.
            HashCodeBuilder builder = new HashCodeBuilder(21207, 21209);
            builder.append(url);
            builder.append(entity);
            builder.append(method);
            return builder.toHashCode();
        }
    }

}
