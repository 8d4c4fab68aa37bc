/*
 * Looks up feature type descriptions by name; QueryTool and DefaultWFS pass one "prefix:localPart"
 * string.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

/**
 * WFS 1.0.0 DescribeFeatureType 操作。
 */
public interface DescribeFeatureType {

    FeatureType[] execute(String featureNames) throws OGCException;
}
