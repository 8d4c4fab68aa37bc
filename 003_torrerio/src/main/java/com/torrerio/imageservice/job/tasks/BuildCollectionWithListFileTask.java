/*
 * Builds parameters for collecting the images named in a list file. It adds the common keys from
 * addParams, the thread count, and the list file path, which is read from the connection's server
 * field.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.services.components.ImageCollectionSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表文件构建数据集合的任务
 */
public class BuildCollectionWithListFileTask extends BuildCollectionTask {
    public BuildCollectionWithListFileTask(String providerName, String collectionName, String collectionID, String dsInfo, int epsgcode, ImageCollectionSetting setting) {
        super(providerName, collectionName, collectionID, dsInfo, epsgcode, setting);
    }

    @Override
    public String getModelFilePath() {
        return "BuildCollectionWithListFile.xml";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> param = new HashMap<>();
        addParams(param);

        // 运行的最大线程数
        param.put("processCount", processCount);

        // 列表文件路径
        param.put("listFilePath", dataConnectionInfo.getRealServer());
        return param;
    }
}
