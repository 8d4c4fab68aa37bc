/*
 * On an evicted, expired or removed entry, calls removeIdleDuration and removeLiveDuration for its
 * key on the cache's TimeToIdleAndLiveExpiryPolicy. Other event types are ignored.
 */
package com.torrerio.services.rest.repository;

import org.ehcache.event.CacheEvent;
import org.ehcache.event.CacheEventListener;
import org.ehcache.event.EventType;

public class ExpiryTimeEventListenerImpl implements CacheEventListener<String, Object> {

    /**
     * cache精准清理，移除属性删除时顺便删除key跟timeInMillis的绑定关系
     */
    @Override
    public void onEvent(CacheEvent<? extends String, ? extends Object> cacheEvent) {
        if (cacheEvent.getType() == EventType.EVICTED || cacheEvent.getType() == EventType.EXPIRED || cacheEvent.getType() == EventType.REMOVED) {
            // Works only where the runtime expiry policy is a TimeToIdleAndLiveExpiryPolicy;
            // otherwise the cast throws ClassCastException.
            TimeToIdleAndLiveExpiryPolicy timeToIdleAndLiveExpiryPolicy = (TimeToIdleAndLiveExpiryPolicy) cacheEvent.getSource().getRuntimeConfiguration().getExpiryPolicy();
            timeToIdleAndLiveExpiryPolicy.removeIdleDuration(cacheEvent.getKey());
            timeToIdleAndLiveExpiryPolicy.removeLiveDuration(cacheEvent.getKey());
        }
    }
}
