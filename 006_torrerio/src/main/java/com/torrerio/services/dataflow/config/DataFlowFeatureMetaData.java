/*
 * Describes the features of a dataflow: their type, their fields, the EPSG code of the spatial
 * reference and the ID field name. The copy constructor copies the field array element by element,
 * and equality and hash compare the array by content.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DataFlow要素元数据
 */
public class DataFlowFeatureMetaData implements Serializable {
    private static final long serialVersionUID = -4254834560051418135L;

    /**
     * 要素类型
     */
    public String featureType;

    /**
     * 字段信息
     */
    public DataFlowFieldInfo[] fieldInfos;

    /**
     * 空间参考的EPSG编码
     */
    public int epsg = -1;

    /**
     * ID字段
     */
    public String idFieldName;

    public DataFlowFeatureMetaData() {
        ;
    }

    /**
     * A null element in fieldInfos makes the element copy throw IllegalArgumentException, while a
     * null array stays null in the copy.
     */
    public DataFlowFeatureMetaData(DataFlowFeatureMetaData metaData) {
        if (metaData == null) {
            throw new IllegalArgumentException("metaData cannot be null.");
        }
        this.featureType = metaData.featureType;
        if (metaData.fieldInfos != null) {
            fieldInfos = new DataFlowFieldInfo[metaData.fieldInfos.length];
            for (int i = 0; i < metaData.fieldInfos.length; i++) {
                fieldInfos[i] = new DataFlowFieldInfo(metaData.fieldInfos[i]);
            }
        }
        this.epsg = metaData.epsg;
        this.idFieldName = metaData.idFieldName;
    }

    @Override
    public int hashCode() {
        // commons-lang appends object arrays element by element, so two instances with separate
        // but equal DataFlowFieldInfo arrays are equal and hash alike.
        return new HashCodeBuilder()
                .append(featureType)
                .append(fieldInfos)
                .append(epsg)
                .append(idFieldName)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowFeatureMetaData)) {
            return false;
        }
        DataFlowFeatureMetaData fieldMetaData = (DataFlowFeatureMetaData) obj;
        return new EqualsBuilder()
                .append(featureType, fieldMetaData.featureType)
                .append(fieldInfos, fieldMetaData.fieldInfos)
                .append(epsg, fieldMetaData.epsg)
                .append(idFieldName, fieldMetaData.idFieldName)
                .isEquals();
    }
}
