/*
 * Extends the shared resource search parameters with a scene ordering, a list of fields to filter
 * on and a visit-time window. Equality and hashing fold in the inherited parameters first and then
 * the four scene-specific fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SceneSearchParameter extends ResourceSearchParameter {

    private static final long serialVersionUID = 1L;

    public SceneSearchParameter() {}

    /**
     * Copies the inherited search settings from another parameter object; the four scene-specific
     * fields stay null.
     */
    public SceneSearchParameter(ResourceSearchParameter other) {
        super(other);
    }

    public enum SceneOrderBy {
        NAME, CREATETIME, UPDATETIME, NICKNAME, VISITCOUNT
    }

    public enum FilterField {
        NAME, USERNAME, NICKNAME
    }    

    public SceneOrderBy orderBy;
    /**
     * Compared and hashed element by element, because the builders treat arrays by content rather
     * than by reference.
     */
    public FilterField[] filterFields;
    /**
     * visitStart and visitEnd bound a visit range, and either one may be null.
     */
    public Long visitStart;
    public Long visitEnd;


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SceneSearchParameter rhs = (SceneSearchParameter) obj;
        // The inherited result is appended first; once any comparison fails, the later appends are
        // skipped.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(orderBy, rhs.orderBy)
                .append(filterFields, rhs.filterFields)
                .append(visitStart, rhs.visitStart)
                .append(visitEnd, rhs.visitEnd)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The super hash is mixed in first so that the inherited fields count, followed by the
        // four fields in the same order as equals.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode())
                .append(orderBy)
                .append(filterFields)
                .append(visitStart)
                .append(visitEnd)
                .toHashCode();
    }
}
