/*
 * Configures one data provider with a name, a type and a provider-specific config object, plus
 * inner provider names and an enabled flag that defaults to true. copy() uses the copy
 * constructor, which deep-copies the config where it can. equals and hashCode are final and cover
 * name, type, inner providers, enabled and config.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据提供者的设置类
 *
 */
public class ProviderSetting extends AbstractServiceSetting implements Serializable {

    private static final long serialVersionUID = 505291072095180192L;
    /**
     * 内部数据提供者列表
     */
    public String[]           innerProviders;
    /**
     * 是否启用
     */
    public boolean            enabled          = true;

    public ProviderSetting() {
    }

    public ProviderSetting(String name) {
        super(name);
    }

    public ProviderSetting(String name, String type) {
        super(name, type, null);
    }

    public ProviderSetting(String name, String type, Object providerConfig) {
        super(name, type, providerConfig);
    }

    /**
     * 复制构造，config 按可克隆、可序列化的顺序尝试深拷贝
     */
    public ProviderSetting(ProviderSetting providerSetting) {
        this.name = providerSetting.name;
        this.type = providerSetting.type;
        this.enabled = providerSetting.enabled;
        // ArrayUtils.clone returns null for a null array; otherwise it returns a new array that
        // holds the same strings.
        this.innerProviders = ArrayUtils.clone(providerSetting.innerProviders);
        // The config is copied in this order: the project's Cloneable clone() first, then a
        // serialization round trip for Serializable values, and otherwise the same reference is
        // shared. A config that implements both takes the clone() path.
        if (providerSetting.config instanceof com.torrerio.services.util.Cloneable) {
            this.config = ((com.torrerio.services.util.Cloneable) providerSetting.config).clone();
        } else if (providerSetting.config instanceof Serializable) {
            this.config = SerializationUtils.clone((Serializable) providerSetting.config);
        } else {
            this.config = providerSetting.config;
        }
    }

    public final ProviderSetting copy() {
        return new ProviderSetting(this);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ProviderSetting)) {
            return false;
        }
        ProviderSetting providerSetting = (ProviderSetting) obj;
        // EqualsBuilder compares the arrays element by element, so two separate {"a","b"} arrays
        // are equal but {"b","a"} is not. The config is compared with its own equals.
        return new EqualsBuilder().append(this.name, providerSetting.name).append(this.type, providerSetting.type)
                .append(this.innerProviders, providerSetting.innerProviders)
                .append(this.enabled, providerSetting.enabled).append(this.config, providerSetting.config)
                .isEquals();
    }

    @Override
    public final int hashCode() {
        // The fields go in a different order than in equals, which does not affect consistency.
        // Arrays are hashed by their contents, matching equals.
        return new HashCodeBuilder(101, 103).append(this.config).append(this.enabled).append(this.innerProviders)
                .append(this.name).append(this.type).toHashCode();
    }
}
