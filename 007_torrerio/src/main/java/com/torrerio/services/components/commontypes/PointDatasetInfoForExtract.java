/*
 * Extends the simple dataset description with three extraction settings: a query parameter for
 * filtering the source, a resolution and the name of a Z-value field. The copy constructor lets
 * the superclass copy its own part, then duplicates the query parameter through its copy
 * constructor. Equality and hashing combine the superclass result with the three added fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 用于提取操作的点数据集信息。
 */
public class PointDatasetInfoForExtract extends SimpleDatasetInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 在源数据集过滤使用的查询参数设置。
     */
    public QueryParameter filterQueryParameter;

    /**
     * 分辨率。
     */
    public double resolution;

    /**
     * 用于提取的 Z 值字段。
     */
    public String zValueField;

    public PointDatasetInfoForExtract() {
    }

    /**
     * 拷贝构造函数，从另一个 PointDatasetInfoForExtract 对象拷贝数据并生成一个新的 PointDatasetInfoForExtract 对象。
     *
     * @param pointDatasetInfoForExtract 被拷贝的对象。
     */
    public PointDatasetInfoForExtract(PointDatasetInfoForExtract pointDatasetInfoForExtract) {
        // The superclass copy constructor copies the inherited fields before this class adds its
        // own.
        super(pointDatasetInfoForExtract);
        if (pointDatasetInfoForExtract.filterQueryParameter != null) {
            this.filterQueryParameter = new QueryParameter(pointDatasetInfoForExtract.filterQueryParameter);
        }
        this.zValueField = pointDatasetInfoForExtract.zValueField;
        this.resolution = pointDatasetInfoForExtract.resolution;
    }

    @Override
    public boolean equals(Object obj) {

        if(obj == this){
            return true;
        }

        // Both checks must pass: preEqual covers the inherited fields through
        // SimpleDatasetInfo.equals, and equalTo compares the three added fields.
        return preEqual(obj)
                && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        boolean result = true;
        // The superclass here is SimpleDatasetInfo, not Object, so this condition always holds and
        // super.equals is consulted.
        if(!PointDatasetInfoForExtract.class.getSuperclass().equals(Object.class)){
            result = super.equals(obj);
        }
        return result;
    }

    private boolean equalTo(Object objToEqual) {
        if(!(objToEqual instanceof PointDatasetInfoForExtract)){
            return false;
        }

        PointDatasetInfoForExtract objToCompare = (PointDatasetInfoForExtract)objToEqual;
        EqualsBuilder eb = new EqualsBuilder();

        eb.append(this.filterQueryParameter, objToCompare.filterQueryParameter);
        eb.append(this.zValueField, objToCompare.zValueField);
        // resolution is a double compared by bit pattern, so NaN equals NaN and 0.0 differs from
        // -0.0.
        eb.append(this.resolution, objToCompare.resolution);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hb;

        hb = new HashCodeBuilder(1237, 1239);
        // Folding in super.hashCode keeps the hash consistent with equals, which also checks the
        // inherited fields.
        hb.append(super.hashCode());
        hb.append(this.filterQueryParameter);
        hb.append(this.zValueField);
        hb.append(this.resolution);
        return hb.toHashCode();

    }
}
