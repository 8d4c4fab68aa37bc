/*
 * Carries the inputs of an interpolation run as public fields. The copy constructor copies each
 * field and gives the copy its own QueryParameter, while equals and hashCode compare every
 * instance field by reflection, so a new non-static, non-transient field is included
 * automatically.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 插值分析的参数：由点数据集的 z 值字段插值出栅格数据集。
 */
public class InterpolationParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 点数据集，“数据集名@数据源名”。 */
    public String datasetName;

    /** 点数据集的查询条件，为 null 时取全部点。 */
    public QueryParameter filterQueryParameter;

    /** 存储插值用的 z 值的字段。 */
    public String zValueFieldName;

    /** z 值的缩放比例。 */
    public double zValueScale = 1;

    /** 结果栅格的分辨率。 */
    public double resolution;

    /** 查找参与插值的点的半径。 */
    public double searchRadius;

    /** 插值方法。 */
    public InterpolateType type;

    /** 结果数据源名称，为空时为点数据集所在的数据源。 */
    public String outputDatasourceName;

    /** 结果数据集名称。 */
    public String outputDatasetName;

    public InterpolationParameter() {
        super();
    }

    public InterpolationParameter(InterpolationParameter other) {
        this.datasetName = other.datasetName;
        // A null filter stays null; otherwise the filter is deep-copied, so changing the copy's
        // query leaves the source's untouched.
        this.filterQueryParameter = other.filterQueryParameter == null ? null : new QueryParameter(other.filterQueryParameter);
        this.zValueFieldName = other.zValueFieldName;
        this.zValueScale = other.zValueScale;
        this.resolution = other.resolution;
        this.searchRadius = other.searchRadius;
        this.type = other.type;
        this.outputDatasourceName = other.outputDatasourceName;
        this.outputDatasetName = other.outputDatasetName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // Double fields compare by bit pattern, so a zValueScale of 0.0 differs from -0.0 while
        // NaN equals NaN; filterQueryParameter is compared through its own equals.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the hashes of equal objects equal.
        return HashCodeBuilder.reflectionHashCode(2283, 2285, this);
    }
}
