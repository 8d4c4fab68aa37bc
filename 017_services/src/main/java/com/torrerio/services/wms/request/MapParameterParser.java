/*
 * Validates GetMap parameters and builds a WMSMapParameter from them. parse runs check on a copy
 * of the request map and builds the parameter from the checked copy. It copies crs into srs when
 * srs is null, then swaps the EPSG:4326 axes for 1.3.0. FeatureParameterParser also calls
 * checkLayers and swapAxisIfNeeded.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.ogc.LayerListVisitorUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * GetMap 请求参数的语法分析与语义校验：必选参数、数值、图片格式与图层名，然后生成 WMSMapParameter。
 * WMS 1.3.0 用 CRS 且 EPSG:4326 的 BBOX 按纬度、经度顺序给出；1.1.1 用 SRS。
 */
public class MapParameterParser {

    private static final String VERSION_130 = "1.3.0";

    protected final String version;

    protected final WMSCapabilities capabilities;

    private final String defaultColor;

    protected final ResourceManager resource;

    MapParameterParser(String version, WMSCapabilities capabilities, String defaultColor, ResourceManager resource) {
        this.version = version;
        this.capabilities = capabilities;
        this.defaultColor = defaultColor;
        this.resource = resource;
    }

    public WMSMapParameter parse(Map<String, String> parameters) throws OGCException {
        Map<String, String> checked = check(parameters);
        WMSMapParameter parameter = new WMSMapParameter(checked);
        // When no srs was parsed, srs takes the crs value, so code reading srs gets the coordinate
        // system under either version.
        if (parameter.srs == null) {
            parameter.srs = parameter.crs;
        }
        swapAxisIfNeeded(parameter, checked);
        return parameter;
    }

    /**
     * 检查并补默认值，返回检查后的参数副本。
     */
    protected Map<String, String> check(Map<String, String> parameters) throws OGCException {
        Map<String, String> checked = new HashMap<String, String>(parameters);
        String crsName = isVersion130() ? "CRS" : "SRS";
        // The coordinate system key is CRS for 1.3.0 and SRS otherwise. Blank values count as
        // missing and are reported with MissingParameterValue.
        for (String name : new String[] { "LAYERS", "BBOX", "WIDTH", "HEIGHT", "FORMAT", crsName }) {
            if (StringUtils.isBlank(checked.get(name))) {
                throw new OGCException(false, "Missing parameter " + name, "MissingParameterValue", name);
            }
        }
        for (String name : new String[] { "WIDTH", "HEIGHT" }) {
            // Example: WIDTH=256 passes, while 0, -1 and 25.6 fail. The numeric check runs first,
            // so parseInt only sees digit strings.
            if (!StringUtils.isNumeric(checked.get(name).trim()) || Integer.parseInt(checked.get(name).trim()) <= 0) {
                throw new OGCException(false, "Invalid parameter " + name + ": " + checked.get(name), "InvalidParameterValue", name);
            }
        }
        // BBOX must hold exactly four comma-separated numbers, with min below max on both axes.
        // Example: 0,0,10,10 passes, while 10,0,0,10 and 0,0,0,10 fail.
        String[] bbox = checked.get("BBOX").split(",");
        if (bbox.length != 4) {
            throw new OGCException(false, "Invalid parameter BBOX: " + checked.get("BBOX"), "InvalidParameterValue", "BBOX");
        }
        // Unparsable numbers produce the same InvalidParameterValue report as an inverted box.
        try {
            if (Double.parseDouble(bbox[0]) >= Double.parseDouble(bbox[2]) || Double.parseDouble(bbox[1]) >= Double.parseDouble(bbox[3])) {
                throw new OGCException(false, "Invalid parameter BBOX: " + checked.get("BBOX"), "InvalidParameterValue", "BBOX");
            }
        } catch (NumberFormatException e) {
            throw new OGCException(false, "Invalid parameter BBOX: " + checked.get("BBOX"), "InvalidParameterValue", "BBOX");
        }
        String format = checked.get("FORMAT");
        // The format is checked only when the capabilities list map formats, and the match ignores
        // case.
        if (capabilities != null && capabilities.mapFormats != null && capabilities.mapFormats.length > 0) {
            boolean supported = false;
            for (String mapFormat : capabilities.mapFormats) {
                supported = supported || mapFormat.equalsIgnoreCase(format);
            }
            if (!supported) {
                throw new OGCException(false, "Unsupported format " + format, "InvalidFormat", "FORMAT");
            }
        }
        checkLayers(checked.get("LAYERS"));
        // A blank BGCOLOR takes the default color given at construction.
        if (StringUtils.isBlank(checked.get("BGCOLOR"))) {
            checked.put("BGCOLOR", defaultColor);
        }
        return checked;
    }

    protected void checkLayers(String layers) throws OGCException {
        // Without capabilities or a layer list, every layer name is accepted.
        if (capabilities == null || capabilities.layers == null) {
            return;
        }
        final Set<String> names = new HashSet<String>();
        // Gathers the known names by running visitAllLayer over the capability layers.
        LayerListVisitorUtil.visitAllLayer(capabilities.layers, layer -> names.add(layer.name));
        for (String layer : layers.split(",")) {
            // Empty items between commas are allowed, so LAYERS=a,,b checks only a and b. Names
            // match case-sensitively.
            if (!layer.isEmpty() && !names.contains(layer)) {
                throw new OGCException(false, "Layer not defined: " + layer, "LayerNotDefined", "LAYERS");
            }
        }
    }

    protected boolean isVersion130() {
        return VERSION_130.equals(version);
    }

    /**
     * WMS 1.3.0 中 EPSG:4326 的 BBOX 为 minLat,minLon,maxLat,maxLon，换成 x、y 顺序。
     */
    void swapAxisIfNeeded(WMSMapParameter parameter, Map<String, String> checked) {
        // Example: under 1.3.0 with CRS EPSG:4326, a box read as leftBottom (30,100) and rightTop
        // (40,110) becomes (100,30) and (110,40). 1.1.1 requests and other CRS codes are left
        // unchanged.
        if (isVersion130() && "EPSG:4326".equalsIgnoreCase(checked.get("CRS")) && parameter.bounds != null) {
            Rectangle2D b = parameter.bounds;
            parameter.bounds = new Rectangle2D(b.leftBottom.y, b.leftBottom.x, b.rightTop.y, b.rightTop.x);
        }
    }

}
