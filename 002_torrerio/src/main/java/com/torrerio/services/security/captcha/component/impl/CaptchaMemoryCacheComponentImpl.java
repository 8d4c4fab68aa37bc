/*
 * In-memory CaptchaCacheComponent registered as captchaMemoryCacheComponent; it forwards each call
 * to the store from MemoryCacheUtil.getInstance().
 */
package com.torrerio.services.security.captcha.component.impl;

import com.torrerio.services.security.captcha.commontypes.CacheConfig;
import com.torrerio.services.security.captcha.component.CaptchaCacheComponent;
import com.torrerio.services.security.captcha.utils.cache.MemoryCacheUtil;

import org.springframework.stereotype.Service;

@Service("captchaMemoryCacheComponent")
public class CaptchaMemoryCacheComponentImpl implements CaptchaCacheComponent {

    private MemoryCacheUtil cache;

    public CaptchaMemoryCacheComponentImpl() {
        // Every method below acts on the store obtained here.
        cache = MemoryCacheUtil.getInstance();
    }

    /**
     * The config, including its cacheType, is ignored; nothing needs setting up.
     */
    @Override
    public void init(CacheConfig config) {
        // 不需要实现
    }

    @Override
    public void add(String key, String val, long liveSeconds) {
        // liveSeconds is passed through unchanged as the entry's lifetime.
        cache.set(key, val, liveSeconds);
    }

    @Override
    public boolean exists(String key) {
        return cache.exists(key);
    }

    @Override
    public void delete(String key) {
        cache.delete(key);
    }

    @Override
    public String get(String key) {
        return cache.get(key);
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
