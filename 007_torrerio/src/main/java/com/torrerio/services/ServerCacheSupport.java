/*
 * Per-thread hook: a service stores itself in cacheSupport while handling a request, so the server
 * can check expiry and report removal.
 */
package com.torrerio.services;

/**
 * 服务对本次请求的应答缓存的支持：服务在处理请求时把自己放进 {@link #cacheSupport}，
 * 服务器据此判断缓存的应答是否过期，并在缓存被移除时通知服务。
 */
public interface ServerCacheSupport {
    /**
     * 当前线程所处理请求的缓存支持，没有时为 null
     */
    ThreadLocal<ServerCacheSupport> cacheSupport = new ThreadLocal<ServerCacheSupport>();

    boolean isCacheExpired();

    void notifyCacheRemoved();
}
