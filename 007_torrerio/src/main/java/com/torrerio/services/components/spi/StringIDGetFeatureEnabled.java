/*
 * Reads features of a dataset by string ID, limited to the chosen fields, and deletes features by
 * string ID, returning the edit result.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

/**
 * 支持以字符串 ID 获取、删除要素的数据适配器实现此接口。
 */
public interface StringIDGetFeatureEnabled {

    List<Feature> getFeature(String datasourceName, String datasetName, String[] ids, String[] fields);

    EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids);
}
