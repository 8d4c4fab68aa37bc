/*
 * Builds the parameter map for BuildPyramid.xml against a mosaic dataset given by a connection
 * string. The options and connection are fixed at construction. getParams copies the resampling
 * method, compression, thread count and skip-existing flag from ImagePyramidOptions without
 * applying any defaults.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.imageservice.components.ImagePyramidOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建金字塔的构建任务
 */
public class BuildPyramidTask extends AbstractExecuteTask {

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

    /**
     * datasetMosaic 的连接信息
     */
    private String connInfo;




    public BuildPyramidTask(String providerName, String collectionName, String collectionID, ImagePyramidOptions pyramidOptions, String connInfo) {
        super(providerName, collectionName, collectionID);
         this.pyramidOptions = pyramidOptions;
         this.connInfo = connInfo;
    }

    @Override
    public String getModelFilePath() {
        return modelFileName;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();
        // 混合数据集
        map.put(dtMosaicInfoKey, connInfo);
        // The resampling and compression values go into the map as the options return them,
        // whereas BuildPyramidTaskInTemp sends their enum names as strings.
        map.put(pyrResampleModeKey, pyramidOptions.getPyramidResamplingTech());
        map.put(pyrCompressModeKey, pyramidOptions.getPyramidCompression());
        // The task count is sent as is. Unlike the overview tasks, no fallback is applied to zero
        // or negative counts.
        map.put(pyrProcessCountKey, pyramidOptions.getTaskCount());
        map.put(isSkipExistsKey, pyramidOptions.isSkipExistPyramid());
        return map;
    }

}
