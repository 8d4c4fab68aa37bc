/*
 * Builds parameters for collecting a single image file: the common keys from addParams plus the
 * file path taken from the connection's server field.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.services.components.ImageCollectionSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * 指定文件路径构建映像数据集合
 */
public class BuildCollectionWithSingleFileTask extends BuildCollectionTask {
    public BuildCollectionWithSingleFileTask(String providerName, String collectionName, String collectionID, String dsInfo, int epsgcode, ImageCollectionSetting setting) {
        super(providerName, collectionName, collectionID, dsInfo, epsgcode, setting);
    }

    @Override
    public String getModelFilePath() {
        return "BuildCollectionWithSingleFile.xml";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> param = new HashMap<>();
        addParams(param);
        // Unlike the folder variant, the server value is passed as one path and is not split on
        // commas.
        param.put("imageFilePath", dataConnectionInfo.getRealServer());
        return param;
    }
}
