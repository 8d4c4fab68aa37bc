/*
 * Describes one cluster service filter: its name, the filter type string, and the component and
 * interface it applies to. The copy constructor, equals, hashCode and toString work over these
 * four strings. Because every field is a String, a copy shares no mutable state with its source.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 集群服务过滤器的设置：过滤器名称、实现类，以及所作用的组件和接口。
 */
public class ClusterServiceFilterSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String filterType;
    public String componentName;
    public String interfaceName;

    public ClusterServiceFilterSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public ClusterServiceFilterSetting(ClusterServiceFilterSetting source) {
        // A null source leaves all four fields null, just like the no-arg constructor.
        if (source == null) {
            return;
        }
        this.name = source.name;
        this.filterType = source.filterType;
        this.componentName = source.componentName;
        this.interfaceName = source.interfaceName;
    }

    @Override
    public boolean equals(Object obj) {
        // Two settings are equal only when they are the same class and all four strings match; a
        // null field matches only null.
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
