/*
 * Creates a FeatureParameterParser for a WMS version and its capabilities. Because that
 * constructor is package-private, code in other packages gets its parsers through this factory.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.components.spi.ogc.WMSCapabilities;

/**
 * 按 WMS 版本创建 GetFeatureInfo 参数解析器。
 */
public final class FeatureParameterParserFactory {

    private FeatureParameterParserFactory() {
    }

    public static FeatureParameterParser newFeatureParameterParser(String version, WMSCapabilities capabilities) {
        return new FeatureParameterParser(version, capabilities);
    }
}
