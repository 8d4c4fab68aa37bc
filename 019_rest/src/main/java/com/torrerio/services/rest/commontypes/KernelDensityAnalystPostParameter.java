/*
 * Request parameters for kernel density analysis: the bounds to analyze, the ground size of each
 * result cell, the search radius and the field whose values are used. They also give the data
 * source and name for the result grid, with a flag, false by default, to overwrite an existing
 * dataset.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;

/**
 * 核密度分析参数类
 */
public class KernelDensityAnalystPostParameter implements Serializable {

    private static final long serialVersionUID = -5106668739228780567L;
    /**
     * 进行核密度分析时的地理范围
     */
    public Rectangle2D bounds;
    /**
     * 结果栅格数据集每个像元间隔的地面距离大小
     */
    public double resultGridDatasetResolution;
    /**
     * 搜索半径大小
     */
    public double searchRadius;
    /**
     * 字段名称
     */
    public String fieldName;
    /**
     * 结果数据存放的数据源
     */
    public String targetDatasource;
    /**
     * 结果密度栅格数据集的名称
     */
    public String resultGridName;
    /**
     * 是否覆盖已有的数据集
     */
    public boolean deleteExistResultDataset;
}
