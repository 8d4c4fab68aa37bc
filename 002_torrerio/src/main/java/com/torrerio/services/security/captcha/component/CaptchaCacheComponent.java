package com.torrerio.services.security.captcha.component;

import com.torrerio.services.security.captcha.commontypes.CacheConfig;

/**
 * Key-value store for captcha answers, tickets and rate-limit markers; entries added with
 * liveSeconds are expected to vanish after that time.
 */
public interface CaptchaCacheComponent {

    /**
     * 初始化 cacheComponent
     *
     * @param config
     */
    void init(CacheConfig config);

    /**
     * 添加数据
     *
     * @param key          缓存键
     * @param val          缓存值
     * @param liveSeconds 缓存存活的时间（单位：秒）
     */
    void add(String key, String val, long liveSeconds);

    /**
     * 判断数据是否存在
     *
     * @param key 缓存key
     * @return true：存在，false：不存在
     */
    boolean exists(String key);

    /**
     * 根据缓存key删除对应的缓存
     *
     * @param key 缓存key
     */
    void delete(String key);

    /**
     * 根据缓存key获取对应的缓存值
     *
     * @param key 缓存key
     * @return 返回缓存值
     */
    String get(String key);

    /**
     * 清空缓存
     */
    void clear();

}
