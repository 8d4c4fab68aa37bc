/*
 * Extends DatasetVectorInfo with the chart acronym a layer belongs to, its numeric acronym code
 * and a local display name. The copy constructor delegates to the parent's constructor. equals and
 * hashCode combine the parent's result with the three added fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 海图缩略名及数据集字段
 */
public class ChartDatasetInfo extends DatasetVectorInfo {

    private static final long serialVersionUID = 8439952217620856956L;

    /**
     * 图层所属缩略名名称
     */
    public String acronym;

    /**
     * 缩略名编码
     */
    public int code;
    /**
     * 中文名
     */
    public String localName;

    public ChartDatasetInfo() {
    }

    /**
     * Only parent fields are copied, so acronym and localName stay null and code stays zero until
     * they are set.
     */
    public ChartDatasetInfo(DatasetVectorInfo datasetVectorInfo) {
        super(datasetVectorInfo);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(217, 219)
                .append(super.hashCode())
                .append(this.acronym)
                .append(this.code)
                .append(this.localName)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ChartDatasetInfo)) {
            return false;
        }

        ChartDatasetInfo other = (ChartDatasetInfo) obj;

        // appendSuper takes super.equals(obj), so the parent's equality must hold as well before
        // the three added fields decide the result.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.acronym, other.acronym)
                .append(this.code, other.code)
                .append(this.localName, other.localName)
                .isEquals();
    }
}
