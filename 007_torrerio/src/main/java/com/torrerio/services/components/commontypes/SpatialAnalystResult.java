/*
 * Base result of a spatial analysis: a success flag, a failure message and a status string. The
 * copy constructor, equals and hashCode all cover exactly these three fields, so equal results
 * hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 空间分析结果基类
 */
public class SpatialAnalystResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 分析是否成功
     */
    public boolean succeed;

    /**
     * 分析失败时的信息
     */
    public String message;

    /**
     * 分析状态
     */
    public String status;

    public SpatialAnalystResult() {
        super();
    }

    /**
     * Copies field by field; the strings are immutable, so sharing them gives an independent copy.
     * A null argument throws NullPointerException at the first read.
     */
    public SpatialAnalystResult(SpatialAnalystResult other) {
        this.succeed = other.succeed;
        this.message = other.message;
        this.status = other.status;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // An exact class match, rather than instanceof, keeps a subclass instance from equaling a
        // base instance, which keeps equals symmetric.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        SpatialAnalystResult rhs = (SpatialAnalystResult) obj;
        return new EqualsBuilder()
                .append(this.succeed, rhs.succeed)
                .append(this.message, rhs.message)
                .append(this.status, rhs.status).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same fields as equals, in the same order. The builder accepts null message
        // or status values.
        return new HashCodeBuilder(2427, 2429)
                .append(this.succeed)
                .append(this.message)
                .append(this.status).toHashCode();
    }
}
