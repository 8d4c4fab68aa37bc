/*
 * Minimum-distance parameter whose source is a dataset, named by datasource and dataset and
 * narrowed by an optional query. Equality and hashing are reflective over every instance field,
 * inherited ones included.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 计算数据集中对象到参考对象的最小距离的参数。
 */
public class ComputeMinDistanceParameterForDatasetInput extends AbstractComputeMinDistanceParameter {

    private static final long serialVersionUID = 1L;

    /** 源数据集所在数据源名称。 */
    public String inputDatasourceName;

    /** 源数据集名称。 */
    public String inputDatasetName;

    /** 源数据集查询条件。 */
    public QueryParameter inputFilterQueryParameter;

    public ComputeMinDistanceParameterForDatasetInput() {
        super();
    }

    public ComputeMinDistanceParameterForDatasetInput(ComputeMinDistanceParameterForDatasetInput other) {
        super(other);
        this.inputDatasourceName = other.inputDatasourceName;
        this.inputDatasetName = other.inputDatasetName;
        // The copy gets a new QueryParameter built from the original's, while null stays null.
        this.inputFilterQueryParameter = other.inputFilterQueryParameter == null ? null : new QueryParameter(other.inputFilterQueryParameter);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // reflectionEquals walks up the class hierarchy and skips static and transient fields. A
        // new field therefore joins equality automatically unless it is marked transient.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(2047, 2049, this);
    }
}
