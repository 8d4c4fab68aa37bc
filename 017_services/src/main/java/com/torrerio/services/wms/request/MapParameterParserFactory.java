/*
 * Builds a GetMap parameter parser by passing the version, capabilities, default color and
 * resource manager unchanged to the MapParameterParser constructor.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.util.ResourceManager;

/**
 * 按 WMS 版本创建 GetMap 参数解析器。
 */
public final class MapParameterParserFactory {

    /**
     * Private constructor, so the class is used only through its static createParser.
     */
    private MapParameterParserFactory() {
    }

    public static MapParameterParser createParser(String version, WMSCapabilities capabilities, String defaultColor,
            ResourceManager resource) {
        return new MapParameterParser(version, capabilities, defaultColor, resource);
    }
}
