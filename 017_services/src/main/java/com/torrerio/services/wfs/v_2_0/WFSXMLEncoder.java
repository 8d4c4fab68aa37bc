/*
 * Serializes WFS 2.0 responses to strings. Capabilities, stored-query listings, transaction
 * results and value collections use net.opengis types, while feature types and feature collections
 * reuse the shared and 1.0.0 model classes. Every overload that takes a result declares
 * OGCException; the one that encodes an exception does not, and the GetFeature request travels
 * along with its features.
 */
package com.torrerio.services.wfs.v_2_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;

import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

/**
 * WFS 2.0 响应文档的编码器。
 */
public interface WFSXMLEncoder {

    String encode(WFSCapabilitiesType capabilities) throws OGCException;

    String encode(FeatureType[] featureTypes) throws OGCException;

    String encode(FeatureCollection featureCollection, GetFeatureType parameter) throws OGCException;

    String encode(TransactionResponseType response) throws OGCException;

    String encode(ValueCollectionType valueCollection) throws OGCException;

    String encode(ListStoredQueriesResponseType response) throws OGCException;

    String encode(DescribeStoredQueriesResponseType response) throws OGCException;

    /**
     * OWS 1.1 ExceptionReport
     */
    String encode(OGCException exception);
}
