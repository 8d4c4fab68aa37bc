/*
 * Groups datasets under a name inherited from Named, holding DatasetInfo entries and the names of
 * child groups. The constructor starts both lists empty. hashCode folds in the inherited hash and
 * each list's hash, and skips a list that was later set to null.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据集分组信息对象。
 */
public class DatasetGroupInfo extends Named {
    /**
     * 序列 ID。
     */
    private static final long serialVersionUID = 6706570576423627318L;
    /**
     * 数据集信息列表。
     */
    public List<DatasetInfo> datasets;
    /**
     * 子分组名称列表。
     */

    public List<String> datasetGroupNames;

    /**
    * 创建 DatasetGroupInfo 对象。
    */
    public DatasetGroupInfo() {
        this.datasets = new ArrayList<>();
        this.datasetGroupNames = new ArrayList<>();
    }

    @Override
    /**
     * 获取哈希代码。
     */
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(213, 215).append(super.hashCode());
        if (this.datasets != null) {
            hashCodeBuilder.append(this.datasets.hashCode());
        }
        if (this.datasetGroupNames != null) {
            hashCodeBuilder.append(this.datasetGroupNames.hashCode());
        }
        return hashCodeBuilder.toHashCode();
    }
}
