/*
 * Turns each WFS 1.0.0 result type, and arrays of OGCException, into a response string. It also
 * accepts request parameters and a Writer, and reports its version string. Only the capabilities,
 * feature type and feature collection encodings declare IOException.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * WFS 1.0.0 响应文档的编码器。
 */
public interface WFSXMLEncoder {

    String encode(WFSCapabilities wfsCapability) throws IOException;

    String encode(FeatureType[] featureTypes) throws IOException;

    String encode(FeatureCollection featureCollection) throws IOException;

    String encode(TransactionResponse result);

    String encode(OGCException[] exceptions);

    void setParam(Map<String, String> paramMap);

    String getVersion();

    void setWriter(Writer writer);
}
