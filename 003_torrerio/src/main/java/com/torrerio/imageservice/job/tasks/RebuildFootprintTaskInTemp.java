/*
 * Describes the footprint-rebuild task run in a temporary workspace: it names the
 * RebuildFootprint.xml model, passes the mosaic from the superclass's getDatasetMosaic to that
 * model under the dtMosaicInfo parameter, and derives a task ID from the provider and collection
 * names.
 */
package com.torrerio.imageservice.job.tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * 重建足迹任务
 *
 */
public class RebuildFootprintTaskInTemp extends AbstractExecuteTaskInTemp {

    /**
     * 任务文件名
     */
    static final String modelFileName = "RebuildFootprint.xml";

    /**
     * 镶嵌信息参数名
     */
    static final String mosaicInfoKey = "dtMosaicInfo";


    public RebuildFootprintTaskInTemp(String providerName, String collectionName, String collectionID) {
        super(providerName, collectionName, collectionID);
    }

    @Override
    public String getModelFilePath() {
        return modelFileName;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(mosaicInfoKey, getDatasetMosaic());
        return params;
    }

    @Override
    public String computeTaskID() {
        // For provider "p" and collection "c" this yields "p_c_RebuildFootprintInTempUDBX";
        // collectionID is not part of the ID.
        return String.format("%s_%s_%s", providerName, collectionName, "RebuildFootprintInTempUDBX");
    }
}
