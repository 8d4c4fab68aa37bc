package com.torrerio.services.event;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.UserInfo;

import java.util.List;

/**
 * 渲染数据编辑后的监听器接口
 * 
 */
public interface FeatureEditedListener {

    /**
     * Pairs the state before (sourceFeature) and after (targetFeature) an update, as passed to
     * notifyUpdated. The two edit flags start false, and nothing here derives them from the
     * features.
     */
    static class FeatureEditedItem {
        public Feature sourceFeature;
        public Feature targetFeature;

        public FeatureEditedItem() {

        }

        /**
         * Package-private, so other callers use the no-argument constructor and assign the public
         * fields.
         */
        FeatureEditedItem(Feature sourceFeature, Feature targetFeature) {
            this.sourceFeature = sourceFeature;
            this.targetFeature = targetFeature;
        }

        public boolean geometryEdited = false;
        public boolean attributeEdited = false;
    }

    /**
     * 附加新对象时调用该方法，参数为新的对象
     * 
     * @param datasourceName
     * @param datasetName
     * @param featureStorageName
     * @param features
     * @param userInfo
     */
    void notifyAdded(String datasourceName, String datasetName, String featureStorageName, List<Feature> features, UserInfo userInfo);

    /**
     * 删除对象时调用该方法，参数为被删除的对象
     * 
     * @param datasourceName
     * @param datasetName
     * @param featureStorageName
     * @param features
     * @param userInfo
     */
    void notifyDeleted(String datasourceName, String datasetName, String featureStorageName, List<Feature> features, UserInfo userInfo);

    /**
     * 清空某个数据集的存储时调用该方法
     * 
     * @param datasourceName
     * @param datasetName
     * @param featureStorageName
     * @param userInfo
     */
    void notifyCleared(String datasourceName, String datasetName, String featureStorageName, UserInfo userInfo);

    /**
     * 更新对象时调用该方法，参数为两个，一个表示更改之前的对象，一个表示修改之后的对象
     * 
     * @param datasourceName
     * @param datasetName
     * @param featureStorageName
     * @param features
     * @param userInfo
     */
    void notifyUpdated(String datasourceName, String datasetName, String featureStorageName, List<FeatureEditedItem> features, UserInfo userInfo);
}
