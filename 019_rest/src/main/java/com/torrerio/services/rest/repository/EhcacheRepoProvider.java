/*
 * Keeps objects per group in Ehcache caches, one cache per group, with each entry wrapped together
 * with its expiry time. init must run first because it builds the cache manager, which gets a disk
 * store only when the setting enables persistence. Every access goes through getCache, which
 * creates a group's cache on the first save and only looks it up otherwise. Reads go through live,
 * so expiry is checked lazily on access rather than by the cache itself.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.util.LogUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.impl.serialization.PlainJavaSerializer;
import org.slf4j.cal10n.LocLogger;

/**
 * 基于 Ehcache 的临时对象仓库：每个分组一个缓存。配置了磁盘存储（persistenceStrategy 不是 none）时对象写入
 * diskStorePath 下的磁盘缓存，须可序列化；否则只放在内存中。对象到了保存时长后不再可见。
 */
public class EhcacheRepoProvider implements RepositoryProvider {
    private static final LocLogger logger = LogUtil.getLocLogger(EhcacheRepoProvider.class);
    private static final String NO_PERSISTENCE = "none";
    private static final long DEFAULT_HEAP_ENTRIES = 1000;

    /**
     * Maps each group name to its cache so that repeated lookups skip the cache manager; it is
     * filled only inside getCache.
     */
    private final Map<String, Cache<String, Holder>> caches = new ConcurrentHashMap<String, Cache<String, Holder>>();
    private volatile CacheManager cacheManager;
    private volatile EhcacheRepoSetting setting;

    /** A stored object with the time it expires at (0: never). */
    static final class Holder implements Serializable {
        private static final long serialVersionUID = 1L;
        final Object value;
        final long expireAt;

        Holder(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        /**
         * With expireAt 0 an entry never expires; with expireAt 5000 it counts as expired from
         * millisecond 5000 onward, inclusive.
         */
        boolean expired() {
            return expireAt > 0 && System.currentTimeMillis() >= expireAt;
        }
    }

    @Override
    public boolean init(RepositorySetting repositorySetting) {
        if (!(repositorySetting instanceof EhcacheRepoSetting)) {
            return false;
        }
        this.setting = (EhcacheRepoSetting) repositorySetting;
        try {
            // A setting without a name gives the manager name EhcacheRepoProvider_defaultcache.
            // The disk path is passed only when isPersistent holds, so a configured path alone
            // does not turn on disk storage.
            String name = setting.name == null ? "defaultcache" : setting.name;
            this.cacheManager = CacheManagerCreator.newInstance("EhcacheRepoProvider_" + name, isPersistent() ? setting.diskStorePath : null);
            return true;
        } catch (CacheException | RuntimeException e) {
            logger.warn("cannot create the cache manager of " + setting, e);
            return false;
        }
    }

    private boolean isPersistent() {
        // Persistence needs all three: a strategy, a strategy other than "none" in any letter
        // case, and a disk path.
        return setting.persistenceStrategy != null && !NO_PERSISTENCE.equalsIgnoreCase(setting.persistenceStrategy)
                && setting.diskStorePath != null;
    }

    private String cacheName(String group) {
        // The replacement keeps only letters, digits and underscores, so "a.b" and "a-b" both
        // become a_b; the hash prefix still tells them apart, because their hash codes differ.
        return "group_" + Integer.toHexString(group.hashCode()) + "_" + group.replaceAll("[^A-Za-z0-9_]", "_");
    }

    private Cache<String, Holder> getCache(String group, boolean create) {
        Cache<String, Holder> cache = caches.get(group);
        // A lookup without create returns null for a group not yet in the map, without touching
        // the manager.
        if (cache != null || !create) {
            return cache;
        }
        synchronized (caches) {
            // The map is checked again under the lock, because another thread may have added the
            // group since the first lookup.
            cache = caches.get(group);
            if (cache == null) {
                // A cache the manager already holds under this name is reused before a new one is
                // built.
                cache = cacheManager.getCache(cacheName(group), String.class, Holder.class);
            }
            if (cache == null) {
                // A limit of 0 or below falls back to 1000 heap entries.
                long heapEntries = setting.maxElementsPerGroupInMemory > 0 ? setting.maxElementsPerGroupInMemory : DEFAULT_HEAP_ENTRIES;
                ResourcePoolsBuilder pools = ResourcePoolsBuilder.newResourcePoolsBuilder().heap(heapEntries, EntryUnit.ENTRIES);
                CacheConfigurationBuilder<String, Holder> builder;
                if (isPersistent()) {
                    BigDecimal diskMB = setting.getMaxBytesLocalDiskMB();
                    // A missing or non-positive size means 1024 MB, and a fraction is cut off, so
                    // 2.5 gives 2 MB.
                    long disk = diskMB == null || diskMB.signum() <= 0 ? 1024L : diskMB.longValue();
                    // The false flag makes the disk tier non-persistent, so its contents do not
                    // outlive the manager.
                    pools = pools.disk(disk, MemoryUnit.MB, false);
                    // The disk tier stores each Holder through plain Java serialization with this
                    // class's loader, so stored values must be Serializable.
                    builder = CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Holder.class, pools)
                            .withValueSerializer(new PlainJavaSerializer<Holder>(getClass().getClassLoader()));
                } else {
                    builder = CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Holder.class, pools);
                }
                cache = cacheManager.createCache(cacheName(group), builder.build());
            }
            caches.put(group, cache);
            return cache;
        }
    }

    private Holder live(Cache<String, Holder> cache, String id) {
        if (cache == null || id == null) {
            return null;
        }
        Holder holder = cache.get(id);
        // An expired entry is removed here on read, so every caller sees it as absent.
        if (holder != null && holder.expired()) {
            cache.remove(id);
            return null;
        }
        return holder;
    }

    @Override
    public boolean save(String group, String id, Object obj, int holdTime) {
        if (group == null || id == null) {
            return false;
        }
        // holdTime is in seconds: 30 at time 1000 gives an expireAt of 31000, while 0 or less
        // gives 0, which means no expiry.
        long expireAt = holdTime > 0 ? System.currentTimeMillis() + holdTime * 1000L : 0;
        try {
            getCache(group, true).put(id, new Holder(obj, expireAt));
            return true;
        } catch (RuntimeException e) {
            logger.warn("cannot save " + id + " in " + group + ": " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public Object get(String group, String id) {
        Holder holder = group == null ? null : live(getCache(group, false), id);
        return holder == null ? null : holder.value;
    }

    @Override
    public boolean update(String group, String id, Object toUpdate) {
        Cache<String, Holder> cache = group == null ? null : getCache(group, false);
        Holder holder = live(cache, id);
        if (holder == null) {
            return false;
        }
        try {
            // The new Holder keeps the old expireAt, so an update never extends how long the
            // object lives.
            cache.put(id, new Holder(toUpdate, holder.expireAt));
            return true;
        } catch (RuntimeException e) {
            logger.warn("cannot update " + id + " in " + group + ": " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean remove(String group, String id) {
        Cache<String, Holder> cache = group == null ? null : getCache(group, false);
        // containsKey decides the return value, which is false when the id is not stored.
        if (cache == null || id == null || !cache.containsKey(id)) {
            return false;
        }
        cache.remove(id);
        return true;
    }

    @Override
    public boolean contain(String group, String id) {
        return group != null && live(getCache(group, false), id) != null;
    }

    @Override
    public List<String> getAllStatusKeys(String group) {
        return new ArrayList<String>(getAllStatusObject(group).keySet());
    }

    @Override
    public Map<String, Object> getAllStatusObject(String group) {
        Map<String, Object> result = new HashMap<String, Object>();
        Cache<String, Holder> cache = group == null ? null : getCache(group, false);
        if (cache == null) {
            return result;
        }
        Iterator<Cache.Entry<String, Holder>> iterator = cache.iterator();
        while (iterator.hasNext()) {
            Cache.Entry<String, Holder> entry = iterator.next();
            // Expired entries are skipped here but, unlike in live, they are not removed.
            if (!entry.getValue().expired()) {
                result.put(entry.getKey(), entry.getValue().value);
            }
        }
        return result;
    }

    @Override
    public void destroy() {
        CacheManager manager = this.cacheManager;
        // The field is cleared before the manager is closed, so a second destroy finds no manager
        // and does nothing.
        this.cacheManager = null;
        caches.clear();
        if (manager != null) {
            CacheManagerCreator.closeManager(manager);
        }
    }
}
