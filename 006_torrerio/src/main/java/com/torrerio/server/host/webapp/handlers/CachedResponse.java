/*
 * Holds a cloned HTTP response together with the cache support it came from, so both are stored
 * and later released as one unit.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.components.spi.Disposable;

import java.io.Serializable;

/**
 * 用于异步服务访问，用于将异步服务中能够写入 HTTP Response 的返回值进行缓存，缓存的实例是 HttpResponse 的克隆
 *
 */
class CachedResponse implements Disposable, Serializable {
    private static final long serialVersionUID = -1576388716879833514L;
    public HttpResponse response;
    public ServerCacheSupport cache;

    public CachedResponse(HttpResponse response, ServerCacheSupport cache) {
        this.response = response;
        this.cache = cache;
    }

    /**
     * 释放内部持有的缓存实例
     */
    @Override
    public void dispose() {
        // Only the cache is notified; response is left untouched, and a null cache makes dispose
        // do nothing.
        if (cache != null) {
            cache.notifyCacheRemoved();
        }
    }
}
