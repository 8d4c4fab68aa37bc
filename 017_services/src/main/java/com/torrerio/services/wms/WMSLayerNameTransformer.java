/*
 * Rewrites layer names into forms usable in request parameters and maps them back.
 * encoderLayerName visits every layer level, renames each in place, records encoded→real and
 * real→layer maps, and remembers the top-level names. decodeLayerName, isMapLayer,
 * getRealLayerName and getLayerByDecodedName only read those maps, so encoderLayerName must run
 * first. The maps are added to and never cleared.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.ogc.LayerListVisitorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 能力文档中的图层名转换：地图图层名里不能出现在 WMS 请求参数中的字符（如 LAYERS 的分隔符逗号、空格、#）换成下划线，
 * 重名时加序号；请求中的名称再换回图层的真实名称。
 */
class WMSLayerNameTransformer {

    /**
     * Allowed characters are Unicode word characters, dot, hyphen, @ and colon. For example,
     * "Roads, Main#1" becomes "Roads__Main_1".
     */
    private static final Pattern INVALID_CHARS = Pattern.compile("[^\\w.\\-@:]", Pattern.UNICODE_CHARACTER_CLASS);

    private final WMSCapabilities capabilities;

    /** 能力文档中的名称 → 真实名称 */
    private final Map<String, String> realNames = new HashMap<String, String>();

    /** 真实名称 → 图层 */
    private final Map<String, Layer> layers = new HashMap<String, Layer>();

    /** 地图一级图层在能力文档中的名称 */
    private final java.util.Set<String> mapLayerNames = new java.util.HashSet<String>();

    WMSLayerNameTransformer(WMSCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * 把各级图层的名称改为可在请求中使用的名称，并记下与真实名称的对应关系。
     */
    public void encoderLayerName(List<WMSLayer> wmsLayers) {
        LayerListVisitorUtil.visitAllLayer(wmsLayers, new LayerListVisitorUtil.LayerVisitor() {
            @Override
            public void visit(Layer layer) {
                if (layer.name == null) {
                    return;
                }
                String realName = layer.name;
                String encoded = INVALID_CHARS.matcher(realName).replaceAll("_");
                String candidate = encoded;
                // A candidate already mapped to the same real name is reused; otherwise _1, _2 and
                // so on are tried. "a b" and "a,b" both encode to "a_b", so the second becomes
                // "a_b_1".
                for (int i = 1; realNames.containsKey(candidate) && !realName.equals(realNames.get(candidate)); i++) {
                    candidate = encoded + "_" + i;
                }
                realNames.put(candidate, realName);
                layers.put(realName, layer);
                // The layer object itself is renamed, so whatever later writes it shows the
                // encoded name.
                layer.name = candidate;
            }
        });
        // This runs after the visit, so the names stored are the encoded top-level names that
        // isMapLayer compares against.
        for (WMSLayer layer : wmsLayers) {
            if (layer != null && layer.name != null) {
                mapLayerNames.add(layer.name);
            }
        }
    }

    /**
     * 名称是否为地图的一级图层（能力文档中各地图的顶层图层），而非其子图层。
     */
    public boolean isMapLayer(String encodedName) {
        return mapLayerNames.contains(encodedName);
    }

    /**
     * 把请求中的 LAYERS（GetFeatureInfo 还有 QUERY_LAYERS）换回真实图层名；不认识的名称保持不变。
     */
    public void decodeLayerName(WMSMapParameter parameter) {
        decode(parameter.layers);
        if (parameter instanceof WMSQueryParameter) {
            decode(((WMSQueryParameter) parameter).queryLayers);
        }
    }

    private void decode(String[] names) {
        if (names == null) {
            return;
        }
        // The array is rewritten in place, and unknown names are left as they are.
        for (int i = 0; i < names.length; i++) {
            String realName = realNames.get(names[i]);
            if (realName != null) {
                names[i] = realName;
            }
        }
    }

    /**
     * 能力文档中的名称对应的真实名称，没有时返回 null。
     */
    public String getRealLayerName(String encodedName) {
        return realNames.get(encodedName);
    }

    /**
     * 按真实名称找图层。
     */
    public Layer getLayerByDecodedName(String realName) {
        return layers.get(realName);
    }
}
