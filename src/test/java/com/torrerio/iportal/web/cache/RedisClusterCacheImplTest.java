/*
 * Verifies that DaoTool.getRedisCacheDao gives null, not a cache, when none of the configured
 * cluster nodes answers.
 */
package com.torrerio.iportal.web.cache;

import static org.junit.Assert.assertNull;

import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.server.config.IportalJedisPoolConfig;
import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalProxyRedisConfig;

import org.junit.Test;

public class RedisClusterCacheImplTest {

    /** A cluster nobody answers on gives no cache, so the proxy falls back to the no-cache mode. */
    @Test
    public void anUnreachableClusterGivesNoCache() {
        IportalProxyRedisConfig redis = new IportalProxyRedisConfig();
        redis.server = new IportalProxyRedisConfig.RedisServer();
        // Two loopback nodes separated by |, on ports 1 and 2, where no Redis is expected to
        // listen, so every connection attempt fails.
        redis.server.nodes = "127.0.0.1:1|127.0.0.1:2";
        // The 1000 limits on the node timeout and on the pool wait keep the failing attempts
        // short.
        redis.server.timeout = 1000;
        redis.jedisPoolConfig = new IportalJedisPoolConfig();
        redis.jedisPoolConfig.maxTotal = 8;
        redis.jedisPoolConfig.maxIdle = 8;
        redis.jedisPoolConfig.maxWaitMillis = 1000;
        IportalProxyCacheConfig config = new IportalProxyCacheConfig();
        // Enabled and typed REDIS, so the config asks for a Redis cache built from the server
        // config set below.
        config.enable = true;
        config.type = IportalProxyCacheConfig.CacheType.REDIS;
        config.cacheServerConfig = redis;

        assertNull(DaoTool.getRedisCacheDao(config));
    }
}
