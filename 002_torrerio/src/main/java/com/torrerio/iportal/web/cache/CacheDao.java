/*
 * Backend-neutral contract for the caches here, using Serializable keys and values plus set-valued
 * entries. The Ehcache and Redis cluster classes implement it.
 */
package com.torrerio.iportal.web.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public interface CacheDao {

    void put(Serializable key, Serializable value);

    Serializable get(Serializable key);

    void delete(Serializable key);

    void deleteAll(Collection<? extends Serializable> keys);


    /**
     * Adds one element to the set stored under the key, creating the set when absent.
     */
    void putSet(Serializable key, Serializable value);

    <T extends Serializable> Set<T> getSet(Serializable key);

    void removeSetElements(Serializable key, Set<Serializable> value);

    void destroy();

    void clear();
}
