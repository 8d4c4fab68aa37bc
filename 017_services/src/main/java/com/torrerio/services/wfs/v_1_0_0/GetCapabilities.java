/*
 * Builds a WFSCapabilities document, either for the whole service or, through executeFeature, for
 * a single datasource and dataset.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;

/**
 * WFS 1.0.0 GetCapabilities 操作。
 */
public interface GetCapabilities {

    WFSCapabilities execute() throws OGCException;

    WFSCapabilities executeFeature(String datasourceName, String datasetName) throws OGCException;
}
