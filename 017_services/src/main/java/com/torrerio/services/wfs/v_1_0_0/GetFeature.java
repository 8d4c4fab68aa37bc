/*
 * Runs a GetFeature request from a WFSQueryParameter and returns the matched features as a WFS
 * 1.0.0 FeatureCollection or as a GeoJSON FeatureCollection.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSQueryParameter;

/**
 * WFS 1.0.0 GetFeature 操作。
 */
public interface GetFeature {

    FeatureCollection execute(WFSQueryParameter wfsQueryParameter) throws OGCException;

    com.torrerio.services.ietf.geojson.FeatureCollection executeGetGeojsonFeatureCollection(WFSQueryParameter wfsQueryParameter)
            throws OGCException;
}
