/*
 * Groups a dataset name with an index range of its features and descriptions of its fields.
 */
package com.torrerio.services.rest.commontypes;

import java.util.List;

public class FeatureDatasetInfo {
    public String datasetName;
    public IndexRange featureRange;
    public List<FeatureFieldInfo> fieldInfos;
}
