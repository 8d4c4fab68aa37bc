/*
 * Holds the POST and WebSocket broadcast addresses of a dataflow as two public strings, with value
 * equality over both fields.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DataFlow广播信息
 */
public class DataFlowBroadcastInfo implements Serializable {
    private static final long serialVersionUID = 6707803898184586223L;

    /**
     * POST广播地址
     */
    public String postURL;

    /**
     * WebSocket广播地址
     */
    public String wsURL;

    public DataFlowBroadcastInfo() {
        ;
    }

    /**
     * Copies both URL fields; a null source throws IllegalArgumentException instead of producing
     * an empty copy.
     */
    public DataFlowBroadcastInfo(DataFlowBroadcastInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("info cannot be null.");
        }
        this.postURL = info.postURL;
        this.wsURL = info.wsURL;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal instances share a hash and work as
        // set or map keys.
        return new HashCodeBuilder()
                .append(postURL)
                .append(wsURL)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowBroadcastInfo)) {
            return false;
        }
        DataFlowBroadcastInfo info = (DataFlowBroadcastInfo) obj;
        return new EqualsBuilder()
                .append(postURL, info.postURL)
                .append(wsURL, info.wsURL)
                .isEquals();
    }
}
