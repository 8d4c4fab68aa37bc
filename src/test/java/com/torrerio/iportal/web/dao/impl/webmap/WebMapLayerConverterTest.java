/*
 * Checks that a range theme's segment method survives conversion in both directions.
 * segmentMethodOfLayer puts a label into a stored layer's styleCache.RANGE and reads
 * themeSetting.segmentMethod from WebMapLayerConverter.convertLayer. segmentMethodOfSettings puts
 * a code into a payload's themeSetting and reads styleCache.RANGE.segmentMethod from
 * buildLayerSettings.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class WebMapLayerConverterTest {

    /**
     * A label written as Unicode escapes. Both it and "Logarithm segment" must read as the code
     * logarithm, and writing logarithm must give this label back.
     */
    private static final String LOGARITHM_LABEL = "\u5bf9\u6570\u5206\u6bb5\u6cd5";

    @Test
    public void aLogarithmRangeThemeKeepsItsSegmentMethodBothWays() {
        assertEquals("logarithm", segmentMethodOfLayer(LOGARITHM_LABEL));
        assertEquals("logarithm", segmentMethodOfLayer("Logarithm segment"));
        assertEquals(LOGARITHM_LABEL, segmentMethodOfSettings("logarithm"));
    }

    private static String segmentMethodOfLayer(String label) {
        LayerRecord record = new LayerRecord();
        record.layerJson = JSONObject.parseObject("{\"layerType\":\"RANGE\",\"featureType\":\"POINT\","
                + "\"styleCache\":{\"RANGE\":{\"themeField\":\"POP\",\"segmentCount\":4,\"style\":{\"radius\":5}}}}");
        // Put in after parsing, so each call varies only the label while the rest of the RANGE
        // cache stays the same.
        record.layerJson.getJSONObject("styleCache").getJSONObject("RANGE").put("segmentMethod", label);
        return WebMapLayerConverter.convertLayer(record).getJSONObject("themeSetting").getString("segmentMethod");
    }

    private static String segmentMethodOfSettings(String code) {
        FromWebMapLayerParameter parameter = new FromWebMapLayerParameter();
        parameter.payload = JSONObject.parseObject("{\"layerType\":\"RANGE\",\"featureType\":\"POINT\","
                + "\"style\":{\"type\":\"BASIC_POINT\",\"radius\":5},"
                + "\"themeSetting\":{\"themeField\":\"POP\",\"segmentCount\":4,\"customSettings\":{}}}");
        parameter.payload.getJSONObject("themeSetting").put("segmentMethod", code);
        JSONObject settings = WebMapLayerConverter.buildLayerSettings(parameter);
        return settings.getJSONObject("styleCache").getJSONObject("RANGE").getString("segmentMethod");
    }
}
