/*
 * Holds the result of a dataset analysis: the name of the dataset storing the result and a
 * Recordset of returned records, plus succeed, message and status inherited from
 * SpatialAnalystResult. The copy constructor rebuilds the recordset and assigns the other fields.
 * equals passes through the superclass check and then compares all five fields, and hashCode
 * hashes the same five.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * <b>功能：</b>数据集分析服务类分析结果的返回信息类。
 * <p>
 */
public class DatasetSpatialAnalystResult extends SpatialAnalystResult {
    //CHECKSTYLE:OFF
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 序列化 ID。
     */
    private static final long serialVersionUID = 1L;
    /**
     * 存储分析结果的数据集名称。
     */
    public String dataset;
    /**
     * 分析返回结果数据的记录集信息。
     */
    public Recordset recordset;
    //CHECKSTYLE:ON

    public DatasetSpatialAnalystResult() {
    }

    /**
     * 创建一个数据集分析结果返回信息类。
     *
     * @param datasetSpatialAnalystResult dataset 为要拷贝的数据集分析结果对象。
     */
    public DatasetSpatialAnalystResult(DatasetSpatialAnalystResult datasetSpatialAnalystResult) {
        // Null is rejected, with a message looked up from the commontypes resource, before any
        // field is read.
        if (datasetSpatialAnalystResult == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", DatasetSpatialAnalystResult.class.getName()));//$NON-NLS-1$
        }
        this.dataset = datasetSpatialAnalystResult.dataset;
        // A present recordset is rebuilt through Recordset's copy constructor so the copy holds
        // its own instance; a null one stays null.
        if (datasetSpatialAnalystResult.recordset != null) {
            this.recordset = new Recordset(datasetSpatialAnalystResult.recordset);
        }
        this.succeed = datasetSpatialAnalystResult.succeed;
        this.message = datasetSpatialAnalystResult.message;
        this.status = datasetSpatialAnalystResult.status;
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

    /**
     * 获取当前对象的哈希码。
     *
     * @return 当前对象的哈希码。
     */
    @Override
    public int hashCode() {
        // Covers the same five fields as equalTo, with odd seeds; it does not fold in a superclass
        // hash.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1409, 1411);
        hashCodeBuilder.append(this.dataset);
        hashCodeBuilder.append(this.recordset);
        hashCodeBuilder.append(this.succeed);
        hashCodeBuilder.append(this.message);
        hashCodeBuilder.append(this.status);
        return hashCodeBuilder.toHashCode();
    }

    private boolean preEqual(Object obj) {
        // The superclass is SpatialAnalystResult, so the first clause is false and the outcome
        // depends on SpatialAnalystResult.equals.
        return DatasetSpatialAnalystResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object ojbToEqual) {
        DatasetSpatialAnalystResult rhs = null;
        if (!(ojbToEqual instanceof DatasetSpatialAnalystResult)) {
            return false;
        }
        rhs = (DatasetSpatialAnalystResult) ojbToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.dataset, rhs.dataset);
        builder.append(this.recordset, rhs.recordset);
        builder.append(this.succeed, rhs.succeed);
        builder.append(this.message, rhs.message);
        builder.append(this.status, rhs.status);
        return builder.isEquals();
    }
}
