/*
 * Counts failed registrations per user name in a static in-memory Guava cache.
 * checkRegistrationFailedTimes rejects a user with HTTP 429 once that count reaches the limit.
 * Each increment or decrement rewrites the entry, which restarts its one-minute expiry, so the
 * count resets a minute after the last change.
 */
package com.torrerio.iportal.web.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

/**
 * 注册失败次数缓存
 */
@Service(value = "registrationFailedTimesCache")
public class RegistrationFailedTimesCache {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    //缓存一分钟
    private static Cache<String, Integer> failedTimesCache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.MINUTES).build();
    /**
     * Inclusive limit: the tenth recorded failure is enough to block.
     */
    protected static final int MAX_REGISTRATION_FAILED_TIMES = 10;

    /**
     * 获取注册失败的次数
     *
     * @param userName
     * @return int
     */
    public int getRegistrationFailedTimes(String userName) {
        // A missing or expired entry counts as zero.
        Integer failedTimes = failedTimesCache.getIfPresent(userName);
        return failedTimes == null ? 0 : failedTimes;
    }

    public void checkRegistrationFailedTimes(String userName) {
        Integer failedTimes = failedTimesCache.getIfPresent(userName);
        // With 9 failures the call passes; with 10 it throws 429.
        if (failedTimes != null && failedTimes >= MAX_REGISTRATION_FAILED_TIMES) {
            throw new HttpException(429, resourceManager.getMessage(IPortalResource.TOO_MANY_REQUESTS));
        }
    }

    /**
     * 该方法应在注册异常后调用，每异常一次就加1
     *
     * @param userName
     */
    public void increaseRegistrationFailedTimes(String userName) {
        // merge stores 1 when absent and otherwise adds 1 atomically, so 3 becomes 4.
        failedTimesCache.asMap().merge(userName, 1, Integer::sum);
    }

    public void reduceRegistrationFailedTimes(String userName) {
        Integer failedTimes = failedTimesCache.getIfPresent(userName);
        // A missing or zero count is left alone, so the counter never goes below zero; 4 becomes
        // 3.
        if (failedTimes == null || failedTimes == 0) {
            return;
        }
        failedTimesCache.put(userName, failedTimes - 1);
    }

}
