/*
 * Describes how a spatial analysis returns its result: the return mode, the result dataset name,
 * an expected feature count, and whether an existing result dataset is deleted first. The copy
 * constructor copies all four fields. equals and hashCode are built over the same four fields, so
 * a copy compares equal to its source and hashes alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.validation.constraints.NumberInRange;
import com.torrerio.validation.constraints.TextLengthInRange;
import com.torrerio.validation.constraints.TextNoCRLF;

import java.io.Serializable;

import javax.validation.constraints.Max;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * <b>功能：</b>该类用于描述空间分析的结果返回控制信息，如结果返回方式、结果数据集名称等。
 * <p>
 */
public class DataReturnOption implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 空间分析结果的数据返回模式。
     */
    public DataReturnMode dataReturnMode = DataReturnMode.DATASET_ONLY;
    /**
     * 空间分析结果数据集名称。
     */
    @TextNoCRLF
    @TextLengthInRange
    public String dataset;
    /**
     * 指定期望返回结果要素个数。
     */
    @NumberInRange
    @Max(2000)
    public int expectCount;
    /**
     * 指定当结果数据集存在时是否将其删除，默认为 {@code false}，不删除。
     */
    public boolean deleteExistResultDataset;

    public DataReturnOption() {
    }

    public DataReturnOption(DataReturnOption option) {
        if (option == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", DataReturnOption.class.getName()));//$NON-NLS-1$
        }
        // Every field is assigned directly, so no nested object is rebuilt.
        this.dataset = option.dataset;
        this.expectCount = option.expectCount;
        this.dataReturnMode = option.dataReturnMode;
        this.deleteExistResultDataset = option.deleteExistResultDataset;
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
        // The class extends Object directly, so this clause is always true and equalTo alone
        // decides equality.
        return DataReturnOption.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object ojbToEqual) {
        DataReturnOption rhs = null;
        if (!(ojbToEqual instanceof DataReturnOption)) {
            return false;
        }
        rhs = (DataReturnOption) ojbToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.dataset, rhs.dataset);
        // expectCount and deleteExistResultDataset compare as primitives. dataset and
        // dataReturnMode go through EqualsBuilder's null-aware comparison, so two nulls match.
        builder.append(this.expectCount, rhs.expectCount);
        builder.append(this.dataReturnMode, rhs.dataReturnMode);
        builder.append(this.deleteExistResultDataset, rhs.deleteExistResultDataset);
        return builder.isEquals();
    }

    /**
     * 获取当前对象的哈希码。
     *
     * @return 当前对象的哈希码。
     */
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The fields appended are the same set
        // that equalTo compares, so equal objects hash alike.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1253, 1255);
        hashCodeBuilder.append(this.dataset);
        hashCodeBuilder.append(this.expectCount);
        hashCodeBuilder.append(this.dataReturnMode);
        hashCodeBuilder.append(this.deleteExistResultDataset);
        return hashCodeBuilder.toHashCode();
    }
}
