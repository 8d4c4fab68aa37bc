/*
 * Same statistics parameters as ComputeStatsTask, except that the mosaic is the DatasetMosaic held
 * by the base class, which must be set before getParams, and the task can compute its own ID.
 */
package com.torrerio.imageservice.job.tasks;

import java.util.HashMap;
import java.util.Map;

public class ComputeStatsTaskInTemp extends AbstractExecuteTaskInTemp {
    final static String modelFileName = "ComputeStatistics.xml";

    final static String dtMosaicInfoKey = "dtMosaicInfo";

    final static String statsProcessCountKey = "statsProcessCount";
    private int processCount;
    public ComputeStatsTaskInTemp(String providerName, String collectionName, String collectionID, int processCount) {
        super(providerName, collectionName, collectionID);
        this.processCount = processCount;
    }

    @Override
    public String getModelFilePath() {
        return modelFileName;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();
        map.put(dtMosaicInfoKey, getDatasetMosaic());
        // The process count passes through with no default.
        map.put(statsProcessCountKey, processCount);
        return map;
    }

    @Override
    public String computeTaskID() {
        // Yields "provider_collection_ComputeStatsTaskInTempUDBX". Tasks for the same provider and
        // collection share this ID whatever their collectionID.
        return String.format("%s_%s_%s", providerName, collectionName, "ComputeStatsTaskInTempUDBX");
    }
}
