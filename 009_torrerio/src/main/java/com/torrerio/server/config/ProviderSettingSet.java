/*
 * Holds a named group of provider settings. copy() goes through the copy constructor, which copies
 * the name and deep-copies each non-null setting into a new list. Equality and hashing ignore the
 * order of the list.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 数据提供者设置集合
 *
 */
public class ProviderSettingSet extends NamedSetting implements Serializable {

    private static final long      serialVersionUID = -7226675507412820112L;
    /**
     * 设置列表
     */
    public List<ProviderSetting> settings;

    public final ProviderSettingSet copy() {
        return new ProviderSettingSet(this);
    }

    public ProviderSettingSet() {
    }

    /**
     * The source must be non-null. A null list stays null, while a list holding only nulls becomes
     * empty, so [null] copies to [].
     */
    public ProviderSettingSet(ProviderSettingSet proximitySet) {
        this.name = proximitySet.name;
        if (proximitySet.settings != null) {
            this.settings = new ArrayList<>();
            for (ProviderSetting setting : proximitySet.settings) {
                if (setting == null) {
                    continue;
                }
                this.settings.add(setting.copy());
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ProviderSettingSet)) {
            return false;
        }
        ProviderSettingSet proximitySet = (ProviderSettingSet) obj;

        // 设置列表比较时不考虑顺序
        EqualsBuilder builder = new EqualsBuilder().append(this.name, proximitySet.name);
        // Turning both lists into sets also merges duplicates, so [a, a, b] equals [b, a]. When
        // either list is null, the lists are compared directly, and null equals only null.
        if (this.settings != null && proximitySet.settings != null) {
            builder.append(new HashSet<ProviderSetting>(this.settings), new HashSet<ProviderSetting>(
                    proximitySet.settings));
        } else {
            builder.append(this.settings, proximitySet.settings);
        }
        return builder.isEquals();
    }

    @Override
    public final int hashCode() {
        // A set's hash is the sum of its element hashes, so it does not depend on order, which
        // matches the order-free comparison in equals.
        int result = 0;
        // A null name or a null list adds nothing, so an instance with both null hashes to 0. Each
        // element contributes through ProviderSetting.hashCode.
        if (this.name != null) {
            result += this.name.hashCode();
        }
        if (this.settings != null) {
            result += new HashSet<ProviderSetting>(this.settings).hashCode();
        }
        return result;
    }

}
