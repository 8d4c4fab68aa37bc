/*
 * Defines the XML output for one WMS version: capabilities documents, exception reports and
 * feature info. It also holds the provider URL and the DTD or schema locations that those
 * documents point to.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;

/**
 * 某一 WMS 版本的 XML 文档编码器：能力文档、异常报告与要素信息。
 */
public interface WMSXMLEncoder {

    String getVersion();

    String encode(WMSCapabilities capabilities);

    String encode(OGCException[] exceptions);

    /**
     * infoFormat is the requested output MIME type for the feature info.
     */
    String encode(WMSFeatureInfo[] featureInfos, String infoFormat);

    void setProviderUrl(String url);

    void setCapabilitiesDTDOrXSD(String url);

    void setExceptionDTDOrXSD(String url);

    void setFeatureDTDOrXSD(String url);

    String getCapabilitiesDTDOrXSD();

    String getExceptionDTDOrXSD();

    String getFeatureDTDOrXSD();
}
