package com.torrerio.iportal.web.dao.impl.webmap;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerType;

import org.junit.Test;

public class DeprecatedLayerConverterTest {

    @Test
    public void aFeatureLayerKeepsTheLonAndLatFieldsOfItsDataSource() {
        Layer layer = new Layer();
        layer.layerType = LayerType.FEATURE_LAYER;
        layer.url = "http://example.com/iportal/web/datas/123/content.json";
        layer.datasourceName = "{\"lon\":\"X\",\"lat\":\"Y\"}";

        JSONObject result = DeprecatedLayerConverter.convert(layer, "EPSG:3857", (data, type) -> "1");

        JSONObject xyField = result.getJSONObject("xyField");
        assertEquals("X", xyField.getString("xField"));
        assertEquals("Y", xyField.getString("yField"));
    }
}
