/*
 * Extends Recordset with the acronym its records belong to. The copy constructor wraps an existing
 * Recordset. equals and hashCode add acronym to the parent's comparison and hash.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 海图表达要素记录集信息
 */
public class ChartRecordset extends Recordset implements Serializable {

    private static final long serialVersionUID = -2039359943154860797L;

    // 记录集所属缩略名
    public String acronym;

    public ChartRecordset() {
        super();
    }

    /**
     * Copies through the parent constructor only, so acronym starts null and must be set by the
     * caller.
     */
    public ChartRecordset(Recordset recordset) {

        super(recordset);
    }

    @Override
    public int hashCode() {

        return new HashCodeBuilder(219, 221)
                .append(super.hashCode())
                .append(this.acronym)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ChartRecordset)) {
            return false;
        }

        ChartRecordset other = (ChartRecordset) obj;

        // Equality needs both the parent's fields and acronym to match. Two recordsets whose
        // acronyms are both null count as equal on that field.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.acronym, other.acronym)
                .isEquals();
    }
}
