/*
 * Builds the parameter map for the BuildOverView.xml model against a mosaic dataset that is named
 * by a connection string. The constructor fixes the connection and the ImageOverviewOptions.
 * getParams copies the option values under the key names the model expects and applies a default
 * only to the thread count.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.imageservice.components.ImageOverviewOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过混合数据集构建金字塔的构建
 */
public class BuildOverviewTask extends AbstractExecuteTask {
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
     * 混合数据集的连接信息
     */
    private final String connInfo;
    /**
     * 金字塔构建的宽度信息
     */
    private ImageOverviewOptions imageOverviewOptions;

    /**
     * imageOverviewOptions must be non-null, since getParams reads it without a check.
     */
    public BuildOverviewTask(String providerName, String collectionName, String collectionID, String connInfo, ImageOverviewOptions imageOverviewOptions) {
        super(providerName, collectionName, collectionID);
        this.connInfo = connInfo;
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
        map.put(dtMosaicInfoKey, connInfo);
        // A non-positive process count falls back to 2, so 0 becomes 2 and 6 stays 6. The other
        // options, including the overviews directory, are passed through as given.
        map.put(processCountKey, imageOverviewOptions.getProcessCount() <= 0 ? 2 : imageOverviewOptions.getProcessCount());
        map.put(overviewsDirKey, imageOverviewOptions.getRealOverviewsDir());
        map.put(maxWidthKey, imageOverviewOptions.getMaxWidth());
        map.put(maxHeightKey, imageOverviewOptions.getMaxHeight());
        map.put(resampleFactorKey, imageOverviewOptions.getResampleFactor());
        map.put(hasNoDataKey, imageOverviewOptions.isHasNoData());
        map.put(nodataKey, imageOverviewOptions.getNodata());
        return map;
    }
}
