/*
 * Holds the list of reporter settings that say which clusters this node reports to. A copy
 * constructor copies the list, and equals, hashCode and toString work by reflection over the one
 * field.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.List;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 集群上报的配置：向哪些集群上报本节点。
 */
public class ClusterReporterConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<ReporterSetting> reporters;

    public ClusterReporterConfig() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public ClusterReporterConfig(ClusterReporterConfig source) {
        if (source == null) {
            return;
        }
        // The new ArrayList lets entries be added or removed without touching the source, but each
        // ReporterSetting element is shared with it.
        this.reporters = source.reporters == null ? null : new java.util.ArrayList<>(source.reporters);
    }

    @Override
    public boolean equals(Object obj) {
        // Reflection compares the reporters lists with List.equals, so a copy equals its source
        // until one of the two lists changes.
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
