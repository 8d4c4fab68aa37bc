/*
 * Serializable holder of a list of ResourceQuota entries, with a copy constructor and
 * reflection-based equals and hashCode.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 门户的资源配额设置：各类资源的配额。
 */
public class IportalResourceQuota implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list, so a new object never has a null list.
     */
    public List<ResourceQuota> resourceQuota = new ArrayList<ResourceQuota>();

    public IportalResourceQuota() {
    }

    public IportalResourceQuota(IportalResourceQuota source) {
        if (source != null && source.resourceQuota != null) {
            // Copies the list but shares the ResourceQuota elements; a null source, or a source
            // with a null list, keeps the empty default.
            this.resourceQuota = new ArrayList<ResourceQuota>(source.resourceQuota);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
