/*
 * Chooses the collection-building task subclass from the collection type in the setting's
 * DataConnectionInfo. Every argument is passed through to the chosen constructor unchanged.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.services.components.ImageCollectionSetting;

/**
 * 数据集合构建任务的生成工厂类
 */
public class BuildCollectionTaskFactory {
    /**
     * 根据映像数据连接信息生成对应的任务
     *
     * @param providerName  映像集合服务名称
     * @param collectionName  映像集合名称
     * @param collectionID 数据集合ID
     * @param dsInfo 临时数据源的链接信息
     * @param epsgcode 坐标系信息
     * @param setting 映像数据集合的配置信息 {@link ImageCollectionSetting}
     *
     * @return 生成的数据集合任务
     */
    public static AbstractExecuteTask creatExecuteTask(String providerName, String collectionName, String collectionID, String dsInfo, int epsgcode, ImageCollectionSetting setting) {
        DataConnectionInfo.CollectionType type = setting.getDataConnectionInfo().getType();
        // Switching on a null type throws NullPointerException. Any type outside the four handled
        // cases returns null, so callers must check the result before using it.
        switch (type) {
            // Each call builds a new task object; a DATASET type, for example, yields a
            // BuildCollectionWithDatasetTask that takes its source from a dataset connection.
            case DATASET:
                return new BuildCollectionWithDatasetTask(providerName, collectionName, collectionID, dsInfo, epsgcode, setting);
            case LISTFILE:
                return new BuildCollectionWithListFileTask(providerName, collectionName, collectionID, dsInfo, epsgcode, setting);
            case IMAGEFOLDER:
                return new BuildCollectionWithImageFolderTask(providerName, collectionName, collectionID, dsInfo, epsgcode, setting);
            case SINGLEFILE:
                return new BuildCollectionWithSingleFileTask(providerName, collectionName, collectionID, dsInfo, epsgcode, setting);
            default:
                return null;
        }
    }
}
