/*
 * Describes one topology violation: the two object IDs involved, the rule broken and the resulting
 * geometry. The copy constructor deep-copies the geometry but shares the rule reference. equals
 * and hashCode cover the same four fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 拓扑错误信息，包括源对象ID，目标对象ID，违背的规则和错误图形
 */
public class TopoErrorInfo implements Serializable {

    private static final long serialVersionUID = -4294874451286742702L;

    /**
     * Supplies the localized message for the null-argument error in the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 源对象ID
     */
    public long sourceObjectID;

    /**
     * 目标对象ID
     */
    public long targetObjectID;

    /**
     * 违背拓扑规则
     */
    public TopologyRule topologyRule;

    /**
     * 检查结果几何对象
     */
    public Geometry resultGeometry;

    public TopoErrorInfo() {
    }

    public TopoErrorInfo(TopoErrorInfo topoErrorInfo) {
        // Rejects null with a localized IllegalArgumentException built from the
        // constructor.argument.null message key.
        if (topoErrorInfo == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    SpatialAnalystResult.class.getName()));
        }
        this.sourceObjectID = topoErrorInfo.sourceObjectID;
        this.targetObjectID = topoErrorInfo.targetObjectID;
        // The rule is shared by reference, not copied.
        this.topologyRule = topoErrorInfo.topologyRule;
        // A null geometry stays null. Otherwise a new Geometry is built from it, so the copy owns
        // its own shape.
        if (topoErrorInfo.resultGeometry != null) {
            this.resultGeometry = new Geometry(topoErrorInfo.resultGeometry);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TopoErrorInfo)) {
            return false;
        }
        TopoErrorInfo other = (TopoErrorInfo) obj;
        // Compares field by field; the geometry comparison depends on Geometry.equals.
        return new EqualsBuilder().
                append(this.sourceObjectID, other.sourceObjectID).
                append(this.targetObjectID, other.targetObjectID).
                append(this.topologyRule, other.topologyRule).
                append(this.resultGeometry, other.resultGeometry)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        HashCodeBuilder builder = new HashCodeBuilder(1415, 1417);
        builder.append(this.sourceObjectID);
        builder.append(this.targetObjectID);
        builder.append(this.topologyRule);
        builder.append(this.resultGeometry);
        return builder.toHashCode();
    }
}
