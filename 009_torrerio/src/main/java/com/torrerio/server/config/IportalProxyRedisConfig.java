/*
 * Proxy cache settings for Redis: a nested RedisServer holding nodes, password and timeout, plus
 * pool limits. Each class compares and hashes by reflection over its own fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 门户代理缓存使用 Redis 时的配置：服务器和连接池。
 */
public class IportalProxyRedisConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Redis 服务器：节点（host:port，多个以 | 分隔）、密码、超时（毫秒）。 */
    public static class RedisServer implements Serializable {
        private static final long serialVersionUID = 1L;
        public String nodes;
        public String password;
        public int timeout;

        @Override
        public boolean equals(Object obj) {
            // The nested class has its own equals so that the outer equals compares servers by
            // value rather than by identity.
            return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
        }

        @Override
        public int hashCode() {
            return HashCodeBuilder.reflectionHashCode(this);
        }
    }

    public RedisServer server;
    public IportalJedisPoolConfig jedisPoolConfig;

    public IportalProxyRedisConfig() {
    }

    public IportalProxyRedisConfig(IportalProxyRedisConfig source) {
        if (source != null) {
            // Both objects are shared, not copied, so a copy made through IportalProxyCacheConfig
            // still shares its server and pool settings with the source.
            this.server = source.server;
            this.jedisPoolConfig = source.jedisPoolConfig;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // server and jedisPoolConfig are compared by value through their reflective equals.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
