/*
 * Same pyramid parameters as BuildPyramidTask, except that the mosaic is the DatasetMosaic held by
 * the base class and the task can compute its own ID. The mosaic must be set through
 * setDatasetMosaic before getParams, or dtMosaicInfo is null.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.imageservice.components.ImagePyramidOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建金字塔的构建任务
 */
public class BuildPyramidTaskInTemp extends AbstractExecuteTaskInTemp {

    static final String modelFileName = "BuildPyramid.xml";

    // 混合数据集的连接信息
    static final String dtMosaicInfoKey = "dtMosaicInfo";

    // 金字塔压缩方式
    static final String pyrCompressModeKey = "pyrCompressMode";

    // 金字塔重采样方式
    static final String pyrResampleModeKey = "pyrResampleMode";

    // 金字塔处理的最大线程数
    static final String pyrProcessCountKey = "pyrProcessCount";

    // 是否跳过已经存在的金字塔
    static final String isSkipExistsKey = "isSkipExists";

    /**
     * 金字塔构建参数
     */
    private ImagePyramidOptions pyramidOptions;


    public BuildPyramidTaskInTemp(String providerName, String collectionName, String collectionID, ImagePyramidOptions pyramidOptions) {
        super(providerName, collectionName, collectionID);
         this.pyramidOptions = pyramidOptions;
    }

    @Override
    public String getModelFilePath() {
        return modelFileName;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();
        // 混合数据集
        map.put(dtMosaicInfoKey, getDatasetMosaic());
        // name() is called on both enum values, so the resampling method and the compression must
        // both be set in the options; a null value throws NullPointerException here.
        map.put(pyrResampleModeKey, pyramidOptions.getPyramidResamplingTech().name());
        map.put(pyrCompressModeKey, pyramidOptions.getPyramidCompression().name());
        // The task count passes through without a default.
        map.put(pyrProcessCountKey, pyramidOptions.getTaskCount());
        map.put(isSkipExistsKey, pyramidOptions.isSkipExistPyramid());
        return map;
    }

    @Override
    public String computeTaskID() {
        // Gives "provider_collection_BuildPyramidTaskInTempUDBX", with the collection ID left out.
        return String.format("%s_%s_%s", providerName, collectionName, "BuildPyramidTaskInTempUDBX");
    }

}
