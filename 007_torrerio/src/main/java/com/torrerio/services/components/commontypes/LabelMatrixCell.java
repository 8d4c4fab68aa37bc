/*
 * Holds a cell's type and gives value equality on it; the exact-class check means a subclass
 * instance never equals a plain LabelMatrixCell, even with the same type.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 矩阵标签的单元格基类
 */
public class LabelMatrixCell implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 单元格类型
     */
    public LabelMatrixCellType type;

    public LabelMatrixCell() {
        super();
    }

    public LabelMatrixCell(LabelMatrixCell other) {
        this.type = other.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        LabelMatrixCell rhs = (LabelMatrixCell) obj;
        return new EqualsBuilder()
                .append(this.type, rhs.type).isEquals();
    }

    @Override
    public int hashCode() {
        // A null type only multiplies the seed by the constant; a set type adds its enum identity
        // hash, which may change between JVM runs.
        return new HashCodeBuilder(2303, 2305)
                .append(this.type).toHashCode();
    }
}
