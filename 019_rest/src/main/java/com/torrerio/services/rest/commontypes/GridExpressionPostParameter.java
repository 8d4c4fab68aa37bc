/*
 * Request parameters for a grid expression calculation with optional clipping. They give the
 * expression, the region to extract, and the data source and name for the result grid. Flags for
 * compression, ignoring no-value cells and overwriting an existing result all default to false.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

public class GridExpressionPostParameter implements Serializable {
    private static final long serialVersionUID = 4160154624836842151L;

    /**
     * 计算直接使用的数字或参与计算的栅格图层
     */
    public String expression;

    /**
     * 待裁剪的地理区域
     */
    public Geometry extractRegion;

    /**
     * 是否压缩
     */
    public boolean isZip;

    /**
     * 是否忽略无值
     */
    public boolean ignoreNoValue;

    /**
     * 裁剪后的结果数据集存放的数据源名称
     */
    public String targetDatasource;

    /**
     * 裁剪后的结果数据集名称
     */
    public String resultGridName;

    /**
     * 是否覆盖已存在的结果数据集
     */
    public boolean deleteExistResultDataset;

}
