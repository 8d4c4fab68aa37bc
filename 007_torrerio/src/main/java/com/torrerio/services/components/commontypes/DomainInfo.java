/*
 * Describes the value domain of one field as coded values, value ranges, or both, held in two
 * arrays.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DomainInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 值域所属字段
     */
    public String fieldName;

    /**
     * 编码值域的各个编码
     */
    public CodeInfo[] codeInfos;

    /**
     * 范围值域的各个范围
     */
    public RangeInfo[] rangeInfos;

    public DomainInfo() {
        super();
    }

    public DomainInfo(DomainInfo other) {
        this.fieldName = other.fieldName;
        // clone() builds new arrays, so replacing an element in the copy leaves the source alone,
        // but the CodeInfo and RangeInfo objects inside are shared.
        this.codeInfos = other.codeInfos == null ? null : other.codeInfos.clone();
        this.rangeInfos = other.rangeInfos == null ? null : other.rangeInfos.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DomainInfo other = (DomainInfo) obj;
        // EqualsBuilder compares the arrays element by element using each element's equals, so two
        // separately built arrays with equal entries match.
        return new EqualsBuilder().append(fieldName, other.fieldName).append(codeInfos, other.codeInfos)
                .append(rangeInfos, other.rangeInfos).isEquals();
    }

    @Override
    public int hashCode() {
        // Array contents rather than array identities feed the hash, which keeps it consistent
        // with equals.
        return new HashCodeBuilder(2099, 2101).append(fieldName).append(codeInfos).append(rangeInfos).toHashCode();
    }
}
