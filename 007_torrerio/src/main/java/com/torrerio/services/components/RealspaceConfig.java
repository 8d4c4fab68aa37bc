/*
 * Carries the realspace setting that decides whether served data must be flushed into the client
 * cache. The setting is exposed as a named configuration property, and two configs compare equal
 * by that value alone.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.spi.Property;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 描述实景三维服务使用的参数信息
 */
public class RealspaceConfig implements Serializable {
    /**
     * Holds the text "true" or "false" as documented on the getter, and stays null until it is
     * set.
     */
    private String cacheCanReuse;
    private static final long serialVersionUID = 1L;

    /**
     * <p>获取实景数据是否需要刷入客户端缓存的配置</p>
     * <p>"false":用户该实例的数据需要刷入客户端的缓存中</p>
     * <p>"true":用户该实例的数据不需要刷入客户端的缓存</p>
     */
    @Property(propertyName = "realspaceCacheCanReuse")
    public String getCacheCanReuse() {
        return cacheCanReuse;
    }

    public void setCacheCanReuse(String cacheCanReuse) {
        this.cacheCanReuse = cacheCanReuse;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // The instanceof check lets subclass instances pass, but equality still rests only on
        // cacheCanReuse, so two unset configs are equal.
        if (!(obj instanceof RealspaceConfig)) {
            return false;
        }

        RealspaceConfig config = (RealspaceConfig) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(cacheCanReuse, config.cacheCanReuse);

        return equalsBuilder.isEquals();
    }

    @Override
    public final int hashCode() {
        // HashCodeBuilder requires both seed numbers to be odd. The hash is built from the same
        // single field that equals compares.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(101, 103);
        hashCodeBuilder.append(cacheCanReuse);
        return hashCodeBuilder.toHashCode();
    }
}
