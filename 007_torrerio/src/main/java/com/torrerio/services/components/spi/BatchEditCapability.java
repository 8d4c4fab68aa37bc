/*
 * Adapters that implement this add many features to one dataset in a single call.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

/**
 * 支持批量添加要素的数据适配器实现此接口。
 */
public interface BatchEditCapability {

    void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures);
}
