/*
 * Wraps a list of proxy network segment mappings with a getter, a setter and value equality. The
 * list is stored and returned as the same reference, so changes through either side are shared.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 该类用于描述反向代理使用时，对代理地址的配置
 * 
 */
public class ProxyNetworkSegmentConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ProxyNetworkSegmentMapping> mappingList;

    public List<ProxyNetworkSegmentMapping> getMappingList() {
        return mappingList;
    }

    public void setMappingList(List<ProxyNetworkSegmentMapping> mappingList) {
        this.mappingList = mappingList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // An exact class match is required, so a subclass instance never equals this class.
        if (obj.getClass() != getClass()) {
            return false;
        }

        ProxyNetworkSegmentConfig rhs = (ProxyNetworkSegmentConfig) obj;
        // List equality depends on order and on each mapping's own equals.
        return new EqualsBuilder().append(this.mappingList, rhs.mappingList).isEquals();
    }

    @Override
    public int hashCode() {
        // Both values are odd and non-zero, as HashCodeBuilder requires, and they serve only as
        // its seeds.
        int tmpPrime = 611331;
        int tmpZero = 611333;
        return new HashCodeBuilder(tmpPrime, tmpZero).append(this.mappingList).toHashCode();
    }
}
