/*
 * Same overview parameters as BuildOverviewTask, except that the mosaic is the DatasetMosaic
 * object held by the base class rather than a connection string, and the task can compute its own
 * ID. setDatasetMosaic must be called before getParams, or dtMosaicInfo is null.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.imageservice.components.ImageOverviewOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过混合数据集构建金字塔的构建
 */
public class BuildOverviewTaskInTemp extends AbstractExecuteTaskInTemp {
    final static String modelFileName = "BuildOverView.xml";
    final static String dtMosaicInfoKey = "dtMosaicInfo";
    final static String processCountKey = "processCount";
    final static String overviewsDirKey = "overviewsDir";
    // 金字塔图片的最大宽度
    final static String maxWidthKey = "maxWidth";
    // 金字塔图片的最大高度
    final static String maxHeightKey = "maxHeight";
    // 重采样率
    final static String resampleFactorKey = "resampleFactor";
    // 是否制定金字塔的无值
    final static String hasNoDataKey = "hasNoData";
    // 制定金字塔的无值
    final static String nodataKey = "nodata";
    /**
     * 金字塔构建的宽度信息
     */
    private ImageOverviewOptions imageOverviewOptions;

    /**
     * imageOverviewOptions must be non-null, because getParams reads it without a check.
     */
    public BuildOverviewTaskInTemp(String providerName, String collectionName, String collectionID, ImageOverviewOptions imageOverviewOptions) {
        super(providerName, collectionName, collectionID);
        this.imageOverviewOptions = imageOverviewOptions;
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
        // A non-positive process count becomes 2, so -1 gives 2.
        map.put(processCountKey, imageOverviewOptions.getProcessCount() <= 0 ? 2 : imageOverviewOptions.getProcessCount());
        map.put(overviewsDirKey, imageOverviewOptions.getRealOverviewsDir());
        map.put(maxWidthKey, imageOverviewOptions.getMaxWidth());
        map.put(maxHeightKey, imageOverviewOptions.getMaxHeight());
        map.put(resampleFactorKey, imageOverviewOptions.getResampleFactor());
        map.put(hasNoDataKey, imageOverviewOptions.isHasNoData());
        map.put(nodataKey, imageOverviewOptions.getNodata());
        return map;
    }

    @Override
    public String computeTaskID() {
        // The ID joins provider, collection name and a fixed suffix with underscores, for example
        // "img_dem_BuildOverviewTaskInTempUDBX". The collectionID is not part of it, so two tasks
        // for the same provider and collection get the same ID.
        return String.format("%s_%s_%s", providerName, collectionName, "BuildOverviewTaskInTempUDBX");
    }
}
