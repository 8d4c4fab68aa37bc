/*
 * Specialises the shared FeatureType encoder for WFS 2.0 by naming gml:AbstractFeature as the
 * feature substitution group.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.wfs.commons.FeatureTypeEncoder;

/**
 * WFS FeatureType Encoder for String - 使用于WFS-v2.0版本
 **/
public class FeatureType20Encoder extends FeatureTypeEncoder {
    @Override
    protected String featureSubstitutionGroup() {
        return "gml:AbstractFeature";
    }
}
