/*
 * Forwards every Shiro cache call to the wrapped cache. Only get, put and remove check the key
 * first; clear, size, keys and values pass straight through.
 */
package com.torrerio.services.security;

import java.util.Collection;
import java.util.Set;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;

// 包装一个缓存，使其可接受null的key：以null为key的get、put、remove不访问缓存，直接返回null
class NullKeySupportedCache<K, V> implements Cache<K, V> {

    private Cache<K, V> delegate;

    public NullKeySupportedCache(Cache<K, V> cache) {
        this.delegate = cache;
    }

    @Override
    public V get(K key) throws CacheException {
        return key == null ? null : delegate.get(key);
    }

    @Override
    public V put(K key, V value) throws CacheException {
        // A null-key put stores nothing, so a later null-key get returns null, which looks the
        // same as a cache miss.
        return key == null ? null : delegate.put(key, value);
    }

    @Override
    public V remove(K key) throws CacheException {
        return key == null ? null : delegate.remove(key);
    }

    @Override
    public void clear() throws CacheException {
        delegate.clear();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Set<K> keys() {
        return delegate.keys();
    }

    @Override
    public Collection<V> values() {
        return delegate.values();
    }

}
