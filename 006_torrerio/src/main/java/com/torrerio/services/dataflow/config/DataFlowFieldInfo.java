/*
 * Names one field of a dataflow feature together with its FieldType, with a copy constructor and
 * value equality over both values.
 */
package com.torrerio.services.dataflow.config;

import com.torrerio.services.components.commontypes.FieldType;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DataFlow字段信息
 */
public class DataFlowFieldInfo implements Serializable {
    private static final long serialVersionUID = -8408821879360822843L;

    /**
     * 字段名称
     */
    public String name;

    /**
     * 字段类型
     */
    public FieldType type;

    public DataFlowFieldInfo() {
        ;
    }

    /**
     * The copy shares the FieldType reference with the source. A null source throws
     * IllegalArgumentException.
     */
    public DataFlowFieldInfo(DataFlowFieldInfo dataflowFieldInfo) {
        if (dataflowFieldInfo == null) {
            throw new IllegalArgumentException("dataflowFeatureFieldInfo cannot be null.");
        }
        this.name = dataflowFieldInfo.name;
        this.type = dataflowFieldInfo.type;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which DataFlowFeatureMetaData relies on when it
        // hashes and compares its field arrays.
        return new HashCodeBuilder()
                .append(name)
                .append(type)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowFieldInfo)) {
            return false;
        }
        DataFlowFieldInfo info = (DataFlowFieldInfo) obj;
        return new EqualsBuilder()
                .append(name, info.name)
                .append(type, info.type)
                .isEquals();
    }
}
