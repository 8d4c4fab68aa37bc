/*
 * Pairs a network segment string with the proxy nodes to offer clients inside it;
 * ProxyNetworkSegmentManager reads both through the getters. Equality and hash code cover both
 * fields, so two mappings match only when the segment text and the node lists are equal.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProxyNetworkSegmentMapping implements Serializable {
    private static final long serialVersionUID = 1L;
    private String networkSegment;
    private List<ProxyNetworkSegmentNode> nodes;

    public String getNetworkSegment() {
        return networkSegment;
    }

    public void setNetworkSegment(String networkSegment) {
        this.networkSegment = networkSegment;
    }

    public List<ProxyNetworkSegmentNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<ProxyNetworkSegmentNode> nodes) {
        this.nodes = nodes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // This is an exact class comparison, so a subclass instance never equals a plain mapping.
        if (obj.getClass() != getClass()) {
            return false;
        }
        ProxyNetworkSegmentMapping rhs = (ProxyNetworkSegmentMapping) obj;
        return new EqualsBuilder().append(this.networkSegment, rhs.networkSegment).append(this.nodes, rhs.nodes)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(611331, 611333).append(this.networkSegment).append(this.nodes).toHashCode();
    }

}
