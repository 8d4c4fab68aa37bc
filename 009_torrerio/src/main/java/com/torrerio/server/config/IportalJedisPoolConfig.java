/*
 * Redis pool limits for the proxy cache. With no constructor, the numbers start at 0 and
 * testOnBorrow at false.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 门户代理缓存使用 Redis 时连接池的设置。
 */
public class IportalJedisPoolConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    public int maxTotal;
    public int maxIdle;
    public long maxWaitMillis;
    public boolean testOnBorrow;

    @Override
    public boolean equals(Object obj) {
        // Equal when the class and all four values match; hashCode reflects over the same fields.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
