/*
 * Builds the parameter map for ComputeStatistics.xml from two values fixed at construction: the
 * mosaic connection string and the statistics thread count.
 */
package com.torrerio.imageservice.job.tasks;

import java.util.HashMap;
import java.util.Map;

public class ComputeStatsTask extends AbstractExecuteTask {
    final static String modelFileName = "ComputeStatistics.xml";

    final static String dtMosaicInfoKey = "dtMosaicInfo";

    final static String statsProcessCountKey = "statsProcessCount";
    private final String connInfo;
    private int processCount;
    public ComputeStatsTask(String providerName, String collectionName, String collectionID, String connInfo, int processCount) {
        super(providerName, collectionName, collectionID);
        this.connInfo = connInfo;
        this.processCount = processCount;
    }

    @Override
    public String getModelFilePath() {
        return modelFileName;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();
        map.put(dtMosaicInfoKey, connInfo);
        // The process count is sent exactly as given. Zero or negative values are not replaced
        // with a default here, unlike in the overview and collection tasks.
        map.put(statsProcessCountKey, processCount);
        return map;
    }
}
