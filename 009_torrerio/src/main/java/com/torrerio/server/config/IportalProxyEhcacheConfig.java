/*
 * Holds the proxy cache's Ehcache settings: the cache name and the path of the Ehcache
 * configuration file. A copy constructor copies both, and equals, hashCode and toString work by
 * reflection over them.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户代理缓存使用 Ehcache 时的配置。
 */
public class IportalProxyEhcacheConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cacheName;
    public String ehcacheConfigPath;

    public IportalProxyEhcacheConfig() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalProxyEhcacheConfig(IportalProxyEhcacheConfig source) {
        // A null source leaves both the cache name and the path null.
        if (source == null) {
            return;
        }
        // Both fields are Strings, so a copy made by IportalProxyCacheConfig shares no mutable
        // state.
        this.cacheName = source.cacheName;
        this.ehcacheConfigPath = source.ehcacheConfigPath;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the class, the cache name and the path all match.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
