/*
 * Pairs a per-dataset check for FeatureMetadata support with fetching the metadata of one feature
 * by integer id.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.FeatureMetadata;

/**
 * <p>FeatureMetadata 相关能力</p>
 */
public interface FeatureMetadataCapabilities {
	public boolean supportFeatureMetadatas(String datasourceName, String datasetName);

	/**
	 * 获取
	 */
	public FeatureMetadata getFeatureMetadata(String datasourceName,String datasetName, int featureId);
}
