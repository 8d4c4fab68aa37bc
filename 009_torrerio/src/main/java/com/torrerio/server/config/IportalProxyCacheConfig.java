/*
 * Proxy cache setting: an enable flag, a cache type and a cacheServerConfig held as Object. The
 * copy constructor deep-copies the cache server configuration when it is one of the two known
 * configuration classes. equals and hashCode reflect over all three fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 门户代理的缓存设置：是否启用、缓存类型，以及该类型缓存服务的配置（IportalProxyEhcacheConfig 或
 * IportalProxyRedisConfig）。
 */
public class IportalProxyCacheConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 缓存的类型。 */
    public enum CacheType {
        ORIGINAL, EHCACHE, REDIS
    }

    public boolean enable;
    public CacheType type;
    public Object cacheServerConfig;

    public IportalProxyCacheConfig() {
    }

    public IportalProxyCacheConfig(IportalProxyCacheConfig source) {
        if (source != null) {
            this.enable = source.enable;
            this.type = source.type;
            // The branch is chosen by the object's runtime class, not by type. For example, type
            // REDIS with an IportalProxyEhcacheConfig inside still takes the Ehcache branch.
            if (source.cacheServerConfig instanceof IportalProxyEhcacheConfig) {
                this.cacheServerConfig = new IportalProxyEhcacheConfig((IportalProxyEhcacheConfig) source.cacheServerConfig);
            } else if (source.cacheServerConfig instanceof IportalProxyRedisConfig) {
                this.cacheServerConfig = new IportalProxyRedisConfig((IportalProxyRedisConfig) source.cacheServerConfig);
            } else {
                // null and any other class are copied by reference, so the copy shares that
                // object.
                this.cacheServerConfig = source.cacheServerConfig;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // cacheServerConfig is compared with its own equals, which both known configuration
        // classes define by reflection, so a copy made by the constructor equals its source.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
