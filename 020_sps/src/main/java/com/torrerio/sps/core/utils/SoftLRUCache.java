/*
 * Adapts a Hutool LRUCache to the Cache interface while holding each value through a
 * SoftReference. The garbage collector may then clear cached values under memory pressure, while
 * the inner cache still enforces capacity and timeout eviction. Writes wrap values on the way in
 * and reads unwrap them on the way out, so a cleared value reads the same as an absent key.
 * Capacity, timeout, pruning, removal, clearing and size delegate to the inner cache. The
 * supplier-based get overloads and cacheObjIterator throw UnsupportedOperationException.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.cache.Cache;
import cn.hutool.cache.impl.CacheObj;
import cn.hutool.cache.impl.LRUCache;
import cn.hutool.core.lang.func.Func0;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Optional;

/**
 * 软引用 + LRU 实现的缓存
 */
public class SoftLRUCache<K, V> implements Cache<K, V> {
    /**
     * Entries live here as soft references, so the key and its LRU slot can outlive the value they
     * point to.
     */
    private final LRUCache<K, SoftReference<V>> cache;

    public SoftLRUCache(int capacity) {
        this.cache = new LRUCache<>(capacity);
    }

    public SoftLRUCache(int capacity, long timeout) {
        this.cache = new LRUCache<>(capacity, timeout);
    }

    @Override
    public int capacity() {
        return this.cache.capacity();
    }

    @Override
    public long timeout() {
        return this.cache.timeout();
    }

    @Override
    public void put(K key, V object) {
        // A new SoftReference is created on every put, so replacing a key also replaces its
        // reference.
        this.cache.put(key, new SoftReference<>(object));
    }

    @Override
    public void put(K key, V object, long timeout) {
        this.cache.put(key, new SoftReference<>(object), timeout);
    }

    @Override
    public V get(K key) {
        SoftReference<V> softReference = this.cache.get(key);
        // Returns null both when the key is absent and when the collector has already cleared the
        // referent; callers cannot tell these apart.
        return unwrap(softReference);
    }

    @Override
    public V get(K key, boolean isUpdateLastAccess) {
        SoftReference<V> softReference = this.cache.get(key, isUpdateLastAccess);
        return unwrap(softReference);
    }

    @Override
    public V get(K key, boolean isUpdateLastAccess, Func0<V> supplier) {
        // Loading through a supplier is not offered; callers must get, test for null, then put
        // themselves.
        throw new UnsupportedOperationException();
    }

    @Override
    public V get(K key, boolean isUpdateLastAccess, long timeout, Func0<V> supplier) {
        throw new UnsupportedOperationException();
    }

    /**
     * Maps a null reference and a cleared reference alike to null.
     */
    private static <V> V unwrap(SoftReference<V> softReference) {
        return Optional.ofNullable(softReference)
                .map(SoftReference::get)
                .orElse(null);
    }

    @Override
    public Iterator<CacheObj<K, V>> cacheObjIterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int prune() {
        return this.cache.prune();
    }

    @Override
    public boolean isFull() {
        return this.cache.isFull();
    }

    @Override
    public void remove(K key) {
        this.cache.remove(key);
    }

    @Override
    public void clear() {
        this.cache.clear();
    }

    @Override
    public int size() {
        // Counts entries in the inner cache, including those whose referent was cleared but not
        // yet evicted, so size can exceed the number of readable values.
        return this.cache.size();
    }

    @Override
    public boolean isEmpty() {
        return this.cache.isEmpty();
    }

    @Override
    public boolean containsKey(K key) {
        // Goes through get with isUpdateLastAccess false, so a key whose value was cleared reports
        // false even though the inner cache still holds it.
        if (this.get(key, false) != null) {
            return true;
        }
        return false;
    }

    @Override
    public Iterator<V> iterator() {
        Iterator<SoftReference<V>> cacheIterator = this.cache.iterator();
        // Walks the inner cache's references and unwraps each one, so next can return null for a
        // cleared value while hasNext was true.
        return new Iterator<V>() {
            @Override
            public boolean hasNext() {
                return cacheIterator.hasNext();
            }

            @Override
            public V next() {
                SoftReference<V> softReference = cacheIterator.next();
                return unwrap(softReference);
            }
        };
    }


}
