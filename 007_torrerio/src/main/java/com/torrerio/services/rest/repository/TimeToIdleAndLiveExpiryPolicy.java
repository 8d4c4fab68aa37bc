/*
 * Ehcache expiry policy that lets an entry expire at whichever comes first: a live time counted
 * from creation or update, or an idle time counted from the last access. Per-key durations
 * override the defaults ttl and tti, and liveStarts records when each key's live time began so
 * that getExpiryForAccess can return only what is left of it. Every map is concurrent and the
 * defaults are volatile, so the setters may be called while the cache is running.
 */
package com.torrerio.services.rest.repository;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.ehcache.expiry.ExpiryPolicy;

/**
 * 同时有存活时间（ttl，自创建或更新起）与空闲时间（tti，自最近一次访问起）的过期策略。
 * 可为单个键另设两种时长，键的缓存项移除后应去掉其设置。
 */
public class TimeToIdleAndLiveExpiryPolicy implements ExpiryPolicy<Object, Object> {

    private volatile Duration ttl;

    private volatile Duration tti;

    private final Map<Object, Duration> liveDurations = new ConcurrentHashMap<>();

    private final Map<Object, Duration> idleDurations = new ConcurrentHashMap<>();

    /**
     * Wall-clock millis at which each key was last created or updated.
     */
    private final Map<Object, Long> liveStarts = new ConcurrentHashMap<>();

    public TimeToIdleAndLiveExpiryPolicy(Duration ttl, Duration tti) {
        this.ttl = ttl;
        this.tti = tti;
    }

    public void setTtl(Duration ttl) {
        this.ttl = ttl;
    }

    public void setTti(Duration tti) {
        this.tti = tti;
    }

    public void addLiveDuration(Object key, Duration duration) {
        liveDurations.put(key, duration);
    }

    public void addIdleDuration(Object key, Duration duration) {
        idleDurations.put(key, duration);
    }

    /**
     * Also drops the recorded start time, so a later access on the same key starts counting from
     * that moment.
     */
    public void removeLiveDuration(Object key) {
        if (key != null) {
            liveDurations.remove(key);
            liveStarts.remove(key);
        }
    }

    public void removeIdleDuration(Object key) {
        if (key != null) {
            idleDurations.remove(key);
        }
    }

    private Duration live(Object key) {
        return liveDurations.getOrDefault(key, ttl);
    }

    private Duration idle(Object key) {
        return idleDurations.getOrDefault(key, tti);
    }

    private static Duration min(Duration a, Duration b) {
        // On a tie the first argument, the live duration, is returned.
        return a.compareTo(b) <= 0 ? a : b;
    }

    @Override
    public Duration getExpiryForCreation(Object key, Object value) {
        liveStarts.put(key, System.currentTimeMillis());
        return min(live(key), idle(key));
    }

    @Override
    public Duration getExpiryForAccess(Object key, Supplier<?> value) {
        // Remaining live time is the live duration minus the time elapsed since the start; a key
        // with no recorded start starts now. Example: ttl 10 min, created 7 min ago and tti 5 min
        // give min(3, 5) = 3 min.
        Duration left = live(key).minusMillis(System.currentTimeMillis() - liveStarts.computeIfAbsent(key, k -> System.currentTimeMillis()));
        // Once the live time has run out the remainder is negative, and it is clamped to zero so
        // the entry expires at once.
        return min(left.isNegative() ? Duration.ZERO : left, idle(key));
    }

    @Override
    public Duration getExpiryForUpdate(Object key, Supplier<?> oldValue, Object newValue) {
        // An update restarts the live time just as a creation does.
        liveStarts.put(key, System.currentTimeMillis());
        return min(live(key), idle(key));
    }
}
