/*
 * A WeakHashMap whose values carry the time they were stored. getCache returns a value only while
 * its age in whole seconds has not passed the ttl, and removes a stale entry when it is read.
 * Entries also vanish once their key is no longer strongly referenced elsewhere. The class adds no
 * synchronization.
 */
package com.torrerio.iportal.web.cache;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class TimedLocalCache<K, V> extends WeakHashMap<K, TimedLocalCachedDataDTO<V>> {
    private static final long defaultTtl = 60;
    // second
    private final long ttl;

    /**
     * 设置ttl，秒
     *
     * @param ttl
     */
    public TimedLocalCache(long ttl) {
        // ttl is in seconds and is compared against entry age in getCache.
        this.ttl = ttl;
    }

    public TimedLocalCache() {
        // Converting seconds to seconds leaves the value unchanged, so the default ttl is 60.
        this.ttl = TimeUnit.SECONDS.toSeconds(defaultTtl);
    }

    public long getTTL() {
        return this.ttl;
    }

    /**
     * Stamps the current time, so putting an existing key replaces it and resets its age; returns
     * the previous wrapper or null.
     */
    public TimedLocalCachedDataDTO<V> putCache(K key, V value) {
        return super.put(key, new TimedLocalCachedDataDTO<V>(value));
    }

    public V getCache(K key) {
        TimedLocalCachedDataDTO<V> cachedDataDTO = super.get(key);
        if (cachedDataDTO == null) {
            return null;
        }
        LocalDateTime nowTime = LocalDateTime.now();
        // getSeconds truncates the age. With a ttl of 60, an entry 60.9 seconds old is still
        // returned (60 > 60 is false), while one 61 seconds old is removed.
        if (Duration.between(cachedDataDTO.getTime(), nowTime).getSeconds() > this.getTTL()) {
            this.remove(key);
            return null;
        }
        return cachedDataDTO.getData();
    }
}
