/*
 * Serializable request body for a 3D spatial query: a filtered source dataset, an operate dataset,
 * and a Geometry region alongside bottomAltitude and extendedHeight, both 0 unless set, plus a
 * data return option and a position mode string for 3D clipping.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class DatasetSpatialQuery3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 源数据集查询过滤参数
     */
    public QueryParameter sourceDatasetFilter;
    public String[] sourceDatasetFields;
    /**
     * 操作数据集
     */
    public String operateDataset;
    /**
     * Filter and returned fields for the operate dataset, mirroring the source pair above.
     */
    public QueryParameter operateDatasetFilter;
    public String[] operateDatasetFields;
    /**
     * 指定需查询的区域
     */
    public Geometry operateRegion;
    /**
     * 底部高程
     *
     * default:0
     */
    public double bottomAltitude;
    /**
     * 拉伸高度
     *
     * default:0
     */
    public double extendedHeight;
    /**
     * 数据返回选项
     */
    public DataReturnOption dataReturnOption;
    /**
     * 三维裁剪分析中裁剪后几何对象的位置取样模式。
     */
    public String positionMode;

}
