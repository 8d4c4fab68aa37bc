/*
 * Serializable holder for one cache size setting. It is compared and hashed by that value alone,
 * so equal settings can be detected.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据服务的缓存策略配置，见 {@link DataConfig}。
 */
public class CacheStrategyConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 缓存区域的最大条目数 */
    private int cacheRegionMaxSize;

    public int getCacheRegionMaxSize() {
        return cacheRegionMaxSize;
    }

    public void setCacheRegionMaxSize(int cacheRegionMaxSize) {
        this.cacheRegionMaxSize = cacheRegionMaxSize;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so a null argument gives false and a subclass instance with the same
        // size counts as equal.
        if (!(obj instanceof CacheStrategyConfig)) {
            return false;
        }
        return new EqualsBuilder().append(this.cacheRegionMaxSize, ((CacheStrategyConfig) obj).cacheRegionMaxSize).isEquals();
    }

    @Override
    public int hashCode() {
        // For a size of 100 the builder yields 105 * 107 + 100 = 11335. Both seeds must stay odd
        // or HashCodeBuilder throws.
        return new HashCodeBuilder(105, 107).append(cacheRegionMaxSize).toHashCode();
    }
}
