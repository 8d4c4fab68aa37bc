package com.torrerio.services.event;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 数据集编辑后的监听器接口
 * 
 */
public interface DatasetEditedListener {
    /**
     * 数据集发生变化时，调用改方法进行监听。
     * 
     * @param datasourceName 数据源名称。
     * @param datasetName 发生编辑的数据集名称。
     * @param operationType 可选，为附加参数，告诉应用哪些数据发生了哪种变化（添加、更新、删除、清空），属性 `value` 一般为事件派发者声明的一些常量，如，Delete，Update，Append，Clear等。
     * @param bounds 编辑时数据集发生变化的范围。
     */
    void notifyDatasetEdited(String datasourceName, String datasetName, String operationType, Rectangle2D bounds);
}
