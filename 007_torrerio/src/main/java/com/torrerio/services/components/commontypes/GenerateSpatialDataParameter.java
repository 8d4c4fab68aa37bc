/*
 * Plain carrier of seven public string fields that name the route and event tables and their ID
 * and measure fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 动态分段生成空间数据的参数：按事件表中的路由标识与刻度，在路由数据集上生成点或线事件。
 */
public class GenerateSpatialDataParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 路由数据集，“数据集名@数据源名”。 */
    public String routeTable;

    /** 路由数据集的路由标识字段。 */
    public String routeIDField;

    /** 事件表，“数据集名@数据源名”。 */
    public String eventTable;

    /** 事件表的路由标识字段。 */
    public String eventRouteIDField;

    /** 点事件的刻度字段。 */
    public String measureField;

    /** 线事件的起始刻度字段。 */
    public String measureStartField;

    /** 线事件的终止刻度字段。 */
    public String measureEndField;

    public GenerateSpatialDataParameter() {
        super();
    }

    /**
     * Copies all seven string references, which is harmless because strings are immutable; other
     * must be non-null or the first read throws NullPointerException.
     */
    public GenerateSpatialDataParameter(GenerateSpatialDataParameter other) {
        this.routeTable = other.routeTable;
        this.routeIDField = other.routeIDField;
        this.eventTable = other.eventTable;
        this.eventRouteIDField = other.eventRouteIDField;
        this.measureField = other.measureField;
        this.measureStartField = other.measureStartField;
        this.measureEndField = other.measureEndField;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // Reflection compares every non-static, non-transient field, so a field added later joins
        // equality and, through reflectionHashCode, the hash without editing these methods;
        // serialVersionUID is static and is left out.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(2155, 2157, this);
    }
}
