/*
 * Serializable settings object holding one maxFeatures limit that defaults to 1000. Equality and
 * hashing use the effective value returned by getMaxFeatures.
 */
package com.torrerio.services.components.spi;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DataProvider 的配置参数，pojo 类。
 */
public class DataProviderSetting implements Serializable {
    private static final long serialVersionUID = 614213336440517568L;
    private static final int DEFUALT_MAX_FEATURES = 1000;
    /**
     * 服务返回 feature 的最大数量
     */
    protected int maxFeatures = DEFUALT_MAX_FEATURES;

    @Deprecated
    public void setMaxFeatures(int maxFeatures) {
        this.maxFeatures = maxFeatures;
    }

    @Deprecated
    public int getMaxFeatures() {
        // A zero or negative stored value reads back as the default: after setMaxFeatures(-5),
        // getMaxFeatures() returns 1000.
        if (maxFeatures <= 0) {
            return DEFUALT_MAX_FEATURES;
        }
        return maxFeatures;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof DataProviderSetting)) {
            return false;
        }

        final DataProviderSetting other = (DataProviderSetting) o;
        // Compares effective values, so a setting storing 0 equals one storing 1000. hashCode uses
        // the same getter so that it stays consistent with equals.
        return new EqualsBuilder().append(this.getMaxFeatures(), other.getMaxFeatures()).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1287, 1289).append(getMaxFeatures()).toHashCode();
    }
}
