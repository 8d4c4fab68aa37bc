/*
 * Serializable request body for 3D spatial analysis, combining a filtered source dataset, an
 * operate dataset with filter and region, and nested shadow and sunlight settings held in
 * DatasetShadowVolumePostParameter and DatasetSunlightPostParameter. It only carries these values
 * and does no checking.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;

public class DatasetSpatialAnalyst3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * source dataset query filter
     */
    public QueryParameter sourceDatasetFilter;
    public String[] sourceDatasetFields;

    /**
     * operate dataset
     */
    public String operateDataset;
    /**
     * operate dataset query filter
     */
    public QueryParameter operateDatasetFilter;
    public String[] operateDatasetFields;
    /**
     * 指定输入的多边体
     */
    public Geometry operateRegion;
    /**
     * 数据存储选项
     */
    public DataReturnOption dataReturnOption;
    /**
     * 空间环境阴影体设置
     */
    public DatasetShadowVolumePostParameter shadowSetting;
    /**
     * 空间环境阳光设置
     */
    public DatasetSunlightPostParameter sunlightSetting;
    /**
     * The 3D regions, the names of the datasets to query, a lonlat flag and a streaming flag are
     * all null or false until set.
     */
    public Geometry3D[] regions;
    public String[] queryDatasets;
    public boolean isLonlat;
    public boolean returnStream;

}
