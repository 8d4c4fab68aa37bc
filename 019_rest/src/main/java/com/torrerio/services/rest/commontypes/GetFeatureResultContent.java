/*
 * Serializable result of a get-features operation: the count, a total count, feature URIs, the
 * features themselves and per-dataset field information, with both counts starting at 0.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Feature;

import java.io.Serializable;
import java.util.List;

/**
 * GetFeatureResultContent 获取要素操作返回的对象类型
 */
public class GetFeatureResultContent implements Serializable {

    private static final long serialVersionUID = -2598889875448898414L;

    public int featureCount = 0;

    public int totalCount;

    public List<String> featureUriList;

    public List<Feature> features;

    public List<FeatureDatasetInfo> datasetInfos;
}
