/*
 * Extends DatasetGroupInfo with the chart cell information and projected coordinate system of a
 * chart dataset group. A copy constructor lifts a plain group into this type. hashCode folds the
 * two added fields into the parent's hash.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 海图表达的数据集信息
 */
public class ChartDatasetGroupInfo extends DatasetGroupInfo implements Serializable {

    private static final long serialVersionUID = -3483216202431194313L;

    /**
     * 海图图幅参数信息
     */
    public ChartCellInformation cellInformation;

    /**
     * 数据集参考系
     */
    public PrjCoordSys prjCoordSys;

    public ChartDatasetGroupInfo() {
    }

    /**
     * Copies only the datasets, name and group-name references, leaving cellInformation and
     * prjCoordSys null. The referenced objects are shared with the source group, not duplicated.
     */
    public ChartDatasetGroupInfo(DatasetGroupInfo datasetGroupInfo) {

        datasets = datasetGroupInfo.datasets;
        name = datasetGroupInfo.name;
        datasetGroupNames = datasetGroupInfo.datasetGroupNames;
    }

    @Override
    public int hashCode() {

        // Null fields are skipped rather than appended, so a group with no cell information or
        // coordinate system hashes on the parent's value alone.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(215, 217).append(super.hashCode());
        if (cellInformation != null) {
            hashCodeBuilder.append(cellInformation.hashCode());
        }
        if (prjCoordSys != null) {
            hashCodeBuilder.append(prjCoordSys.hashCode());
        }
        return hashCodeBuilder.toHashCode();
    }

}
