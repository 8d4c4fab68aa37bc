/*
 * Path subclass that records which facility a closest-facility route reaches and that facility's
 * index. Copying, equality and hashing extend Path's own.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 最近设施分析的一条路径：路径本身及其到达的设施（设施以结点 ID 或坐标表示）。
 */
public class ClosestFacilityPath<T> extends Path {

    private static final long serialVersionUID = 1L;

    /**
     * 路径到达的设施
     */
    public T facility;

    /**
     * 设施在设施数组中的序号
     */
    public int facilityIndex;

    public ClosestFacilityPath() {
        super();
    }

    /**
     * The cast to T after copying a Point2D is unchecked because T is erased at runtime, hence the
     * suppressed warning.
     */
    @SuppressWarnings("unchecked")
    public ClosestFacilityPath(ClosestFacilityPath<T> path) {
        super(path);
        // A Point2D facility is copied; Integer facilities are immutable and shared.
        if (path.facility instanceof Point2D) {
            this.facility = (T) new Point2D((Point2D) path.facility);
        } else {
            this.facility = path.facility;
        }
        this.facilityIndex = path.facilityIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Type parameters are erased, so paths with different T compare by Path.equals,
        // facility.equals and the index alone.
        if (!(obj instanceof ClosestFacilityPath) || !super.equals(obj)) {
            return false;
        }
        ClosestFacilityPath<?> rhs = (ClosestFacilityPath<?>) obj;
        return new EqualsBuilder().append(this.facility, rhs.facility).append(this.facilityIndex, rhs.facilityIndex)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The parent hash enters first, then facility and index, matching the fields equals
        // checks.
        return new HashCodeBuilder(1081, 1083).appendSuper(super.hashCode()).append(this.facility)
                .append(this.facilityIndex).toHashCode();
    }
}
