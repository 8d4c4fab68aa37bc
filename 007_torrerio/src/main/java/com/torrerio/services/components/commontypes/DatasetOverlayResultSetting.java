/*
 * Settings for the result of an overlay analysis: field names kept from each dataset, a tolerance,
 * whether objects within one layer are analysed, and a nested DataReturnOption controlling how
 * results come back. The copy constructor builds new arrays and a new DataReturnOption. equals and
 * hashCode cover the same five fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 图层叠加分析结果数据的相关参数设置类。
 */
public class DatasetOverlayResultSetting implements Serializable {
    //CHECKSTYLE:OFF
    //序列化id
    private static final long serialVersionUID = 1L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 指定分析结果数据集返回的字段。
     */
    public String[] sourceDatasetFields;
    /**
     * 指定参与分析的数据集字段。
     */
    public String[] operateDatasetFields;
    /**
     * 指定分析的容限度。
     */
    public double tolerance;
    /**
     * 是否分析图层内部对象。
     */
    public boolean supportOverlapInLayer = true;
    /**
     * 分析结果的返回参数设置信息。
     */
    public DataReturnOption dataReturnOption = new DataReturnOption();
    //CHECKSTYLE:ON

    /**
     * 构造函数。
     */
    public DatasetOverlayResultSetting() {
    }

    /**
     * 拷贝构造函数。
     *
     * @param datasetOverlayResultSetting 要拷贝的数据集叠加分析结果设置对象。
     */
    public DatasetOverlayResultSetting(DatasetOverlayResultSetting datasetOverlayResultSetting) {
        // Throws IllegalArgumentException for null before any field is read.
        if (datasetOverlayResultSetting == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", DatasetOverlayResultSetting.class.getName()));//$NON-NLS-1$
        }
        // Each array is copied into a new one of the same length, so replacing slots in the copy
        // leaves the source alone. Null slots stay null, and the String elements are shared, which
        // is harmless since Strings are immutable. A null source array leaves the field null.
        if (datasetOverlayResultSetting.sourceDatasetFields != null) {
            sourceDatasetFields = new String[datasetOverlayResultSetting.sourceDatasetFields.length];
            for (int i = 0; i < this.sourceDatasetFields.length; i++) {
                if (datasetOverlayResultSetting.sourceDatasetFields[i] != null) {
                    this.sourceDatasetFields[i] = datasetOverlayResultSetting.sourceDatasetFields[i];
                }
            }
        }
        if (datasetOverlayResultSetting.operateDatasetFields != null) {
            operateDatasetFields = new String[datasetOverlayResultSetting.operateDatasetFields.length];
            for (int i = 0; i < this.operateDatasetFields.length; i++) {
                if (datasetOverlayResultSetting.operateDatasetFields[i] != null) {
                    this.operateDatasetFields[i] = datasetOverlayResultSetting.operateDatasetFields[i];
                }
            }
        }
        // When the source option is null, the copy keeps the fresh default DataReturnOption from
        // its field initializer instead of becoming null.
        if (datasetOverlayResultSetting.dataReturnOption != null) {
            this.dataReturnOption = new DataReturnOption(datasetOverlayResultSetting.dataReturnOption);
        }
        this.tolerance = datasetOverlayResultSetting.tolerance;
        this.supportOverlapInLayer = datasetOverlayResultSetting.supportOverlapInLayer;
    }

    /**
     * 比较两个 {@code JSON} 对象是否完全一致。
     *
     * @param obj 进行比较的 {@code JSON} 对象。
     * @return 两个 JSON 对象完全一致返回 {@code true}，否则返回 {@code false}。
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The class extends Object directly, so this is always true and equalTo decides the
        // result.
        return DatasetOverlayResultSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object ojbToEqual) {
        DatasetOverlayResultSetting rhs = null;
        if (!(ojbToEqual instanceof DatasetOverlayResultSetting)) {
            return false;
        }
        rhs = (DatasetOverlayResultSetting) ojbToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares String arrays element by element, so two distinct arrays with the
        // same names in the same order match.
        builder.append(this.sourceDatasetFields, rhs.sourceDatasetFields);
        builder.append(this.operateDatasetFields, rhs.operateDatasetFields);
        builder.append(this.dataReturnOption, rhs.dataReturnOption);
        // Doubles are compared through Double.doubleToLongBits, so NaN matches NaN while 0.0 and
        // -0.0 differ.
        builder.append(this.tolerance, rhs.tolerance);
        builder.append(this.supportOverlapInLayer, rhs.supportOverlapInLayer);
        return builder.isEquals();
    }

    /**
     * 获取当前对象的哈希码。
     *
     * @return 当前对象的哈希码。
     */
    @Override
    public int hashCode() {
        // Uses odd seeds, as HashCodeBuilder requires. Arrays are hashed element by element and
        // the double by its bit pattern, matching equalTo.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1401, 1403);
        hashCodeBuilder.append(this.sourceDatasetFields);
        hashCodeBuilder.append(this.operateDatasetFields);
        hashCodeBuilder.append(this.dataReturnOption);
        hashCodeBuilder.append(this.tolerance);
        hashCodeBuilder.append(this.supportOverlapInLayer);
        return hashCodeBuilder.toHashCode();
    }
}
