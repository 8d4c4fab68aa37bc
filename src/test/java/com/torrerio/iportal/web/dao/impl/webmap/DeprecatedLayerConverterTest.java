/*
 * Converts a Layer in its older form to a JSON layer with DeprecatedLayerConverter.convert, given
 * the projection EPSG:3857 and a two-argument callback that answers "1" to every call. One case
 * checks the x and y fields taken from the data source, the other a unique-value theme.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerStyle;
import com.torrerio.iportal.web.commontypes.LayerType;

import org.junit.Test;

public class DeprecatedLayerConverterTest {

    @Test
    public void aFeatureLayerKeepsTheLonAndLatFieldsOfItsDataSource() {
        Layer layer = new Layer();
        layer.layerType = LayerType.FEATURE_LAYER;
        layer.url = "http://example.com/iportal/web/datas/123/content.json";
        // The data source name holds JSON here; its lon X and lat Y must come back as
        // xyField.xField and xyField.yField.
        layer.datasourceName = "{\"lon\":\"X\",\"lat\":\"Y\"}";

        JSONObject result = DeprecatedLayerConverter.convert(layer, "EPSG:3857", (data, type) -> "1");

        JSONObject xyField = result.getJSONObject("xyField");
        assertEquals("X", xyField.getString("xField"));
        assertEquals("Y", xyField.getString("yField"));
    }

    @Test
    public void aUniqueThemeWithObjectShapedSettingsIsConverted() {
        Layer layer = new Layer();
        layer.layerType = LayerType.FEATURE_LAYER;
        layer.url = "http://example.com/iportal/web/datas/123/content.json";
        layer.style = new LayerStyle();
        // The settings are a JSON object keyed "0" rather than an array, and the entry's value A
        // must map to its fillColor #FF0000 under themeSetting.customSettings.
        layer.themeSettings = "{\"type\":\"UNIQUE\",\"field\":\"F\",\"vectorType\":\"POINT\","
                + "\"settings\":{\"0\":{\"value\":\"A\",\"style\":{\"fillColor\":\"#FF0000\"}}}}";

        JSONObject result = DeprecatedLayerConverter.convert(layer, "EPSG:3857", (data, type) -> "1");

        assertEquals("UNIQUE", result.getString("layerType"));
        assertEquals("#FF0000", result.getJSONObject("themeSetting").getJSONObject("customSettings").getString("A"));
    }
}
