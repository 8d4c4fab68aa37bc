/*
 * Serializable request body for an overlay between a filtered source dataset and an operate
 * dataset with its own filter, plus operate regions, a tolerance and a data return option. The
 * operation is a plain string, noted as Clip, Erase or Identity. supportOverlapInLayer is the one
 * boolean that starts true.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class DatasetOverlayPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * source dataset query filter
     */
    public QueryParameter sourceDatasetFilter;
    /**
     * Fields returned from the source dataset.
     */
    public String[] sourceDatasetFields;
    /**
     * operate dataset
     */
    public String operateDataset;
    /**
     * operate dataset query filter
     */
    public QueryParameter operateDatasetFilter;
    /**
     * Fields returned from the operate dataset, the counterpart of sourceDatasetFields.
     */
    public String[] operateDatasetFields;
    /**
     * 用来和源几何对象进行叠加计算的参与叠加分析的几何对象
     */
    public Geometry[] operateRegions;
    /**
     * 叠加分析类型
     */
    // Clip, Erase, Identity
    public String operation;
    /**
     * 数据存储选项
     */
    public DataReturnOption dataReturnOption;
    /**
     * 容限值
     */
    public double tolerance;
    // 是否支持跨图层叠加分析,true表示支持,false表示不支持,默认支持跨图层叠加分析.
    public boolean supportOverlapInLayer = true;
}
