/*
 * Checks GetFeatureInfo parameters and turns them into a WMSQueryParameter. It validates its own
 * required keys and the pixel position. It then fills in LAYERS, FORMAT and FEATURE_COUNT so the
 * map part of the request is complete. Finally it reuses MapParameterParser to check layer names
 * and to swap the EPSG:4326 axes under 1.3.0.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * GetFeatureInfo 请求参数的解析：WMS 1.3.0 的像素位置为 I、J，1.1.1 为 X、Y；FEATURE_COUNT 缺省为 1，
 * QUERY_LAYERS 必须是能力文档中的图层；BBOX 的轴序与 GetMap 相同。
 */
public class FeatureParameterParser {

    private final String version;

    private final WMSCapabilities capabilities;

    FeatureParameterParser(String version, WMSCapabilities capabilities) {
        this.version = version;
        this.capabilities = capabilities;
    }

    public WMSQueryParameter parse(Map<String, String> parameters) throws OGCException {
        // Works on a copy, so entries added here never appear in the caller's map.
        Map<String, String> checked = new HashMap<String, String>(parameters);
        boolean version130 = "1.3.0".equals(version);
        String xName = version130 ? "I" : "X";
        String yName = version130 ? "J" : "Y";
        for (String name : new String[] { "QUERY_LAYERS", "INFO_FORMAT", xName, yName, "WIDTH", "HEIGHT" }) {
            if (StringUtils.isBlank(checked.get(name))) {
                throw new OGCException(false, "Missing parameter " + name, "MissingParameterValue", name);
            }
        }
        for (String name : new String[] { xName, yName }) {
            // isNumeric accepts only digits, so negative, signed or decimal pixel positions are
            // rejected.
            if (!StringUtils.isNumeric(checked.get(name).trim())) {
                throw new OGCException(false, "Invalid point " + name + ": " + checked.get(name), "InvalidPoint", name);
            }
        }
        checked.put("X", checked.get(xName).trim());
        checked.put("Y", checked.get(yName).trim());
        if (StringUtils.isBlank(checked.get("FEATURE_COUNT"))) {
            checked.put("FEATURE_COUNT", "1");
        }
        if (StringUtils.isBlank(checked.get("LAYERS"))) {
            // LAYERS defaults to QUERY_LAYERS and FORMAT to image/png, so the map part of the
            // request is filled in.
            checked.put("LAYERS", checked.get("QUERY_LAYERS"));
        }
        if (StringUtils.isBlank(checked.get("FORMAT"))) {
            checked.put("FORMAT", "image/png");
        }
        // The color and resource arguments play no part in checkLayers or swapAxisIfNeeded. Only
        // QUERY_LAYERS is checked against the capabilities; a LAYERS value given separately is not
        // checked.
        MapParameterParser mapParser = new MapParameterParser(version, capabilities, "0xFFFFFF", null);
        mapParser.checkLayers(checked.get("QUERY_LAYERS"));
        WMSQueryParameter parameter = new WMSQueryParameter(checked);
        // The swap runs after construction because it rewrites bounds the constructor already
        // parsed.
        mapParser.swapAxisIfNeeded(parameter, checked);
        return parameter;
    }
}
