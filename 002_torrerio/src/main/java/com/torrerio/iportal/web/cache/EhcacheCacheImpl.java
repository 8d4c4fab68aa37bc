/*
 * Implements CacheDao on a single Ehcache cache whose manager is built in the constructor. If the
 * XML config file exists, the manager is built from it and the named cache is looked up. Otherwise
 * a manager is created without XML, and a cache is built with programmatic heap and off-heap
 * limits. get, put and delete go straight to the cache. The set operations store a whole Set as
 * one value and use a per-instance read-write lock around their read-modify-write. destroy tears
 * down the manager, while clear only empties this cache.
 */
package com.torrerio.iportal.web.cache;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalProxyEhcacheConfig;
import com.torrerio.services.rest.repository.CacheException;
import com.torrerio.services.rest.repository.CacheManagerCreator;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.CachePersistenceException;
import org.ehcache.Status;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.xml.XmlConfiguration;
import org.slf4j.cal10n.LocLogger;

public class EhcacheCacheImpl implements CacheDao {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(EhcacheCacheImpl.class, resourceManager);
    private CacheManager cacheManager = null;
    private Cache cache = null;
    /**
     * Belongs to one instance, so it orders set updates only among callers sharing this object.
     * put, get and delete do not take it.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    //CacheManager 的名称
    public final static String DEFAULT_CACHE_MANAGER_NAME = "iPortalCacheManager";
    //ehcache 默认配置文件的路径
    private final static String DEFAULT_CONFIG_PATH = "./WEB-INF/iportal-ehcache.xml";
    //缓存的堆内存大小调整单位
    private final static long HEAP_SIZE = MemoryUnit.MB.toBytes(5L);

    /**
     * A null config or a blank path selects the default XML path. Cache manager failures are
     * rethrown as IllegalStateException, so the caller gets no instance.
     */
    public EhcacheCacheImpl(IportalProxyEhcacheConfig ehcacheConfig) {

        String ehcacheConfigPath = "";
        String cacheName = "";
        if (ehcacheConfig != null) {
            ehcacheConfigPath = ehcacheConfig.ehcacheConfigPath;
            cacheName = ehcacheConfig.cacheName;
        }
        ehcacheConfigPath = StringUtils.isBlank(ehcacheConfigPath) ? DEFAULT_CONFIG_PATH : ehcacheConfigPath;
        File ehCacheFile = new File(Tool.getApplicationPath(ehcacheConfigPath));
        if (ehCacheFile.exists() && ehCacheFile.isFile()) {
            try {
                cacheManager = CacheManagerCreator.newInstance(new XmlConfiguration(ehCacheFile.toURI().toURL()), DEFAULT_CACHE_MANAGER_NAME);
                // Initialised only while still UNINITIALIZED, because Ehcache rejects init on a
                // manager that is already available.
                if (cacheManager.getStatus() == Status.UNINITIALIZED) {
                    cacheManager.init();
                }
                if (StringUtils.isNotBlank(cacheName)) {
                    // Looks up a cache declared in the XML. Ehcache rejects the lookup if that
                    // cache was declared with key or value types other than Serializable.
                    cache = (Cache) cacheManager.getCache(cacheName, Serializable.class, Serializable.class);
                }
                // When the name is blank or the XML lacks that cache, a cache with a generated
                // name is created, not one under the requested name.
                if (cache == null) {
                    cache = createCache(generateCacheName());
                }
            } catch (CacheException | MalformedURLException e) {
                logger.warn(e.getMessage(), e);
                throw new IllegalStateException(e.getMessage(), e);
            }
        } else {
            try {
                // Without an XML file, the manager comes from CacheManagerCreator.create, and the
                // cache takes the configured name or a generated one when blank.
                cacheManager = CacheManagerCreator.create();
                if (cacheManager.getStatus() == Status.UNINITIALIZED) {
                    cacheManager.init();
                }
            } catch (CacheException e) {
                logger.warn(e.getMessage(), e);
                throw new IllegalStateException(e.getMessage(), e);
            }
            if (StringUtils.isBlank(cacheName)) {
                cacheName = generateCacheName();
            }
            cache = createCache(cacheName);

        }
    }

    /**
     * Produces "cache@" followed by a UUID, so each unnamed instance gets its own cache.
     */
    private String generateCacheName() {
        return "cache" + "@" + UUID.uuid();
    }

    private Cache<Serializable, Serializable> createCache(String cacheName) {
        // Worked example of the off-heap size: with a max heap of 4,294,967,296 bytes,
        // 4,294,967,296 / 1000 = 4,294,967, and adding 5,242,880 gives 9,537,847 bytes. The
        // off-heap tier is never smaller than the 5 MB heap tier.
        return cacheManager.createCache(cacheName, CacheConfigurationBuilder.newCacheConfigurationBuilder(Serializable.class, Serializable.class,
                ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(HEAP_SIZE, MemoryUnit.B)   //使用的堆内存大小
                        .offheap(Runtime.getRuntime().maxMemory() / 1000L + HEAP_SIZE, MemoryUnit.B)   //使用的堆外内存大小 1/1000 最大堆内存加上堆内存大小
                        .build()));
    }

    @Override
    public void put(Serializable key, Serializable value) {
        cache.put(key, value);
    }

    @Override
    public Serializable get(Serializable key) {
        // Returns null when the key is absent. The cache is queried twice, once to test and once
        // to return.
        if (cache.get(key) != null) {
            return (Serializable) cache.get(key);
        } else {
            return null;
        }

    }

    @Override
    public void delete(Serializable key) {
        cache.remove(key);
    }

    @Override
    public void deleteAll(Collection<? extends Serializable> keys) {
        // Copied into a HashSet because Ehcache's removeAll takes a Set. Duplicate keys collapse
        // into one.
        HashSet<Serializable> keysToRemove = new HashSet<>(keys);
        cache.removeAll(keysToRemove);
    }


    @Override
    public void destroy() {
        if (cacheManager != null) {
            try {
                // Teardown goes through CacheManagerCreator.destroyManager. A
                // CachePersistenceException is logged at warn level, with details at debug level,
                // and is not rethrown.
                CacheManagerCreator.destroyManager(cacheManager);
            } catch (CachePersistenceException ex) {
                logger.warn("ehcache manager destroy failed");
                logger.debug(ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void clear() {
        // Empties only this cache. The manager stays usable.
        this.cache.clear();
    }

    @Override
    public void putSet(Serializable key, Serializable value) {

        // The write lock makes the get-add-put sequence atomic against other putSet and
        // removeSetElements calls on this instance.
        lock.writeLock().lock();
        try {
            if (cache.get(key) == null) {
                // New sets are synchronized, so single adds or removes on a set already handed out
                // by getSet don't corrupt it while it is updated here.
                Set<Serializable> set = Collections.synchronizedSet(new HashSet<>());
                set.add(value);
                cache.put(key, set);
            } else {
                // Assumes any existing value under this key is a Set. A plain value stored with
                // put makes this throw ClassCastException.
                Set<Serializable> set = (Set<Serializable>) cache.get(key);
                set.add(value);
                // Writing the set back keeps the cache entry current whether or not the cache
                // hands out the stored object itself.
                cache.put(key, set);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public Set<Serializable> getSet(Serializable key) {
        lock.readLock().lock();
        try {
            if (cache.get(key) != null && cache.get(key) instanceof Set) {
                return (Set<Serializable>) cache.get(key);
            } else {
                // An absent or non-Set value yields a new empty set that is never stored, so
                // adding to it leaves the cache unchanged.
                return Collections.synchronizedSet(new HashSet<>());
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void removeSetElements(Serializable key, Set<Serializable> value) {
        lock.writeLock().lock();
        try {
            // A missing key is a no-op, and no empty set is created.
            if (cache.get(key) != null) {
                Set<Serializable> set = (Set<Serializable>) cache.get(key);
                set.removeAll(value);
                cache.put(key, set);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
}
