/*
 * Tracks the limit and the current usage of one quota type, and checks whether a request for a
 * given count still fits.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceQuota implements Serializable {
    private static final long serialVersionUID = 20211208L;
    /**
     * -1 means no limit, as hasQuota shows. The no-argument constructor keeps this value.
     */
    public Long maxQuota = -1L;
    public Long usedQuota = 0L;
    public QuotaType quotaType;

    public ResourceQuota(Long maxQuota, QuotaType quotaType) {
        this.maxQuota = maxQuota;
        this.quotaType = quotaType;
    }

    public ResourceQuota() {
    }

    /**
     * 当前配额是否可用于一次申请 count 次
     */
    public boolean hasQuota(int count) {
        // An unlimited quota always passes; otherwise the remainder must cover count. For example,
        // with a max of 10 and 7 used, a count of 3 passes and 4 fails.
        return maxQuota == -1 || maxQuota - usedQuota >= count;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ResourceQuota resourceQuota = (ResourceQuota) o;

        return new EqualsBuilder()
                .append(maxQuota, resourceQuota.maxQuota)
                .append(usedQuota, resourceQuota.usedQuota)
                .append(quotaType, resourceQuota.quotaType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(maxQuota)
                .append(usedQuota)
                .append(quotaType)
                .toHashCode();
    }
}
