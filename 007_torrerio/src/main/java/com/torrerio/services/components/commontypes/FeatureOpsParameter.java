/*
 * Shared target for feature edits: the datasource and dataset names, plus a flag saying whether a
 * partial failure should roll back. All fields are public and start as null or false.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 要素操作参数类
 */
public class FeatureOpsParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 数据源名称。
     */
    public String             datasourceName;

    /**
     * 数据集名称。
     */
    public String             datasetName;

    /**
     * 出现部分失败时是否进行回滚。
     */
    public boolean            rollbackOnFailure;

}
