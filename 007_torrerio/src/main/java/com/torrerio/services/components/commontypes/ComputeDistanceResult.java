/*
 * Holds the result of a nearest-distance computation between source and target dataset features.
 * It keeps an array of DistanceResult entries, the datasource and dataset names, and the succeed,
 * message and status fields inherited from SpatialAnalystResult. The copy constructor rebuilds
 * each array entry through DistanceResult's own copy constructor, so the copy owns a separate
 * array. equals consults the superclass through preEqual and then compares every field in equalTo,
 * and hashCode hashes the same six fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 计算源数据集要素到目标数据集要素最近距离结果信息类。
 */
public class ComputeDistanceResult extends SpatialAnalystResult {
    //CHECKSTYLE:OFF
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 1L;
    public DistanceResult[] distanceResults;
    public String datasourceName;
    public String datasetName;
    //CHECKSTYLE:ON

    public ComputeDistanceResult() {
    }

    /**
     * 根据指定距离分析结果的值创建一个新的距离分析结果对象。
     *
     * @param distanceResult 距离分析结果。
     */
    public ComputeDistanceResult(ComputeDistanceResult distanceResult) {
        if (distanceResult == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", ComputeDistanceResult.class.getName()));//$NON-NLS-1$
        }
        // A null array stays null in the copy. Otherwise each element is copied one by one, so
        // changing an entry in the copy does not touch the source.
        if (distanceResult.distanceResults != null) {
            DistanceResult[] distanceResultInfos = new DistanceResult[distanceResult.distanceResults.length];
            for (int i = 0; i < distanceResultInfos.length; i++) {
                distanceResultInfos[i] = new DistanceResult(distanceResult.distanceResults[i]);
            }
            this.distanceResults = distanceResultInfos;
        }
        this.datasourceName = distanceResult.datasourceName;
        this.datasetName = distanceResult.datasetName;
        // succeed, message and status are inherited fields, copied here by plain assignment.
        this.succeed = distanceResult.succeed;
        this.message = distanceResult.message;
        this.status = distanceResult.status;
    }

    /**
     * 比较两个 {@code JSON} 对象是否完全一致。
     *
     * @param obj 进行比较的 {@code JSON} 对象。
     * @return 两个 JSON 对象完全一致返回 {@code true}，否则返回 {@code false}。
     */
    @Override
    public boolean equals(Object obj) {
        // The identity check short-circuits; otherwise both the superclass test and the
        // field-by-field test must pass.
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    /**
     * 获取当前对象的哈希码。
     *
     * @return 当前对象的哈希码。
     */
    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. The array is hashed element by element,
        // matching how equalTo compares it.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1413, 1415);
        hashCodeBuilder.append(this.distanceResults);
        hashCodeBuilder.append(this.datasourceName);
        hashCodeBuilder.append(this.datasetName);
        hashCodeBuilder.append(this.succeed);
        hashCodeBuilder.append(this.message);
        hashCodeBuilder.append(this.status);
        return hashCodeBuilder.toHashCode();
    }

    private boolean preEqual(Object obj) {
        // The superclass is SpatialAnalystResult, not Object, so the first clause is false here
        // and the result rests on SpatialAnalystResult.equals.
        return ComputeDistanceResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object ojbToEqual) {
        ComputeDistanceResult rhs = null;
        if (!(ojbToEqual instanceof ComputeDistanceResult)) {
            return false;
        }
        rhs = (ComputeDistanceResult) ojbToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares arrays element by element using each DistanceResult's equals, so
        // two distinct arrays with equal entries match.
        builder.append(this.distanceResults, rhs.distanceResults);
        builder.append(this.datasourceName, rhs.datasourceName);
        builder.append(this.datasetName, rhs.datasetName);
        builder.append(this.succeed, rhs.succeed);
        builder.append(this.message, rhs.message);
        builder.append(this.status, rhs.status);
        return builder.isEquals();
    }
}
