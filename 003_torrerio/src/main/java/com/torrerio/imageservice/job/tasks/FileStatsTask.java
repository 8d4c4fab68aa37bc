/*
 * Builds the parameter map for FileStatistics.xml, whose only parameter is the mosaic connection
 * string fixed at construction.
 */
package com.torrerio.imageservice.job.tasks;

import java.util.HashMap;
import java.util.Map;

public class FileStatsTask extends AbstractExecuteTask {
    final static String modelFileName = "FileStatistics.xml";

    final static String dtMosaicInfoKey = "dtMosaicInfo";

    private String connInfo;

    public FileStatsTask(String providerName, String collectionName, String collectionID, String connInfo) {
        super(providerName, collectionName, collectionID);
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
        return map;
    }

    /**
     * This class extends the plain base rather than the InTemp one, so computeTaskID is not an
     * override here. It yields "provider_collection_FileStatsTask" without the collectionID.
     */
    public String computeTaskID(){
        return String.format("%s_%s_%s", providerName, collectionName, "FileStatsTask");
    }
}
