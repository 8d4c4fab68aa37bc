/*
 * Builds parameters for collecting image files from one or more folders. It takes the common
 * collection keys from addParams, then adds the folders, the recursion flag, the thread count and
 * an optional list of file patterns.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.services.components.ImageCollectionSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 使用文件夹目录构建映像数据集合
 */
public class BuildCollectionWithImageFolderTask extends BuildCollectionTask {
    public BuildCollectionWithImageFolderTask(String providerName, String collectionName, String collectionID, String dsInfo, int epsgcode, ImageCollectionSetting setting) {
        super(providerName, collectionName, collectionID, dsInfo, epsgcode, setting);
    }

    @Override
    public String getModelFilePath() {
        return "BuildCollectionWithImageFolder.xml";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> param = new HashMap<>();
        addParams(param);
        // 文件夹目录
        param.put("imageFolders", dataConnectionInfo.getRealServer().split(","));
        // 是否递归处理文件夹目录
        param.put("isRecursive", dataConnectionInfo.isRecursive());
        // 运行最大线程数
        param.put("processCount", processCount);
        // When no extension list is set, extList is left out. Otherwise each entry gets a leading
        // star, so ".tif,.img" becomes ["*.tif", "*.img"].
        Optional.ofNullable(dataConnectionInfo.getExt()).ifPresent(s -> {
            // 后缀名列表
            List<String> exts = Arrays.asList(s.split(","));
            List<String> list = new ArrayList<>();
            exts.forEach(ext -> list.add("*" + ext));
            param.put("extList", list.toArray(new String[0]));
        });

        return param;
    }
}
