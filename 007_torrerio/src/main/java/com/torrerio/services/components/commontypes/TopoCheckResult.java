/*
 * Extends a spatial analysis result with the topology errors found, and adds them to the inherited
 * equality and hash.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 拓扑检测结果对象
 */
public class TopoCheckResult extends SpatialAnalystResult {

    private static final long serialVersionUID = -5994146977580316201L;

    /**
     * 错误信息,返回错误的规则和导致错误的众多结果
     */
    public TopoErrorInfo[] topoErrorInfos;

    public TopoCheckResult() {
    }

    /**
     * Deep-copies each error through its copy constructor, so a null entry in the array throws
     * IllegalArgumentException. A null array leaves the field null, and a null argument throws a
     * NullPointerException on the first field read.
     */
    public TopoCheckResult(TopoCheckResult topoCheckResult) {
        if (topoCheckResult.topoErrorInfos != null) {
            this.topoErrorInfos = new TopoErrorInfo[topoCheckResult.topoErrorInfos.length];
            for (int i = 0; i < topoCheckResult.topoErrorInfos.length; i++) {
                this.topoErrorInfos[i] = new TopoErrorInfo(topoCheckResult.topoErrorInfos[i]);
            }
        }
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TopoCheckResult)) {
            return false;
        }
        TopoCheckResult other = (TopoCheckResult) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Adds the superclass comparison first, then compares the error arrays element by element.
        builder.appendSuper(super.equals(obj));
        builder.append(this.topoErrorInfos, other.topoErrorInfos);
        return builder.isEquals();
    }

    @Override
    public final int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(
                1413,
                1415);
        // Starts from the superclass hash so the inherited fields still count.
        builder.appendSuper(super.hashCode());
        builder.append(this.topoErrorInfos);
        return builder.toHashCode();
    }
}
