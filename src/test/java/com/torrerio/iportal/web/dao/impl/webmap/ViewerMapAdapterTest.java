/*
 * Round-trips a map through the adapters. The first test parses stored web-map JSON into a
 * ViewerMap with ViewerMapAdapter.setViewerMapFromWebMap, writes it back with toWebMap, and checks
 * that the base layer's credential and the first layer's labelStyle come out as they went in. The
 * second test builds a ViewerMap from a single Layer of type SUPERMAP_REST and writes it with
 * ViewerMapV1Adapter.toWebMap.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;

import java.util.Collections;

import org.junit.Test;

/**
 * A web map as the portal stores a map's content, read into a map and written back as a save writes it.
 */
public class ViewerMapAdapterTest {

    @Test
    public void aSavedMapKeepsItsTileCredentialAndSymbolLabels() {
        // A version 2.2.1 map with a TILE base layer carrying credential key k1, and one VECTOR
        // point layer with a SYMBOL_POINT style and a labelStyle on field NAME.
        String webMap = "{\"version\":\"2.2.1\",\"title\":\"World\",\"projection\":\"EPSG:3857\",\"level\":3,"
                + "\"center\":{\"x\":0,\"y\":0},\"extent\":{\"leftBottom\":{\"x\":-10,\"y\":-10},\"rightTop\":{\"x\":10,\"y\":10}},"
                + "\"baseLayer\":{\"layerType\":\"TILE\",\"name\":\"World\",\"url\":\"http://example.com/iserver/services/map-world/rest/maps/World\","
                + "\"credential\":{\"key\":\"k1\"}},"
                + "\"layers\":[{\"layerType\":\"VECTOR\",\"name\":\"Cities\",\"featureType\":\"POINT\",\"visible\":true,"
                + "\"dataSource\":{\"type\":\"PORTAL_DATA\",\"serverId\":\"12\"},"
                + "\"style\":{\"type\":\"SYMBOL_POINT\",\"className\":\"supermapol-icons\",\"unicode\":\"A\",\"fontSize\":\"16px\","
                + "\"fillColor\":\"#ff0000\",\"fillOpacity\":1,\"strokeColor\":\"#ffffff\",\"strokeWidth\":1,\"strokeOpacity\":1},"
                + "\"labelStyle\":{\"labelField\":\"NAME\",\"fontSize\":\"14px\",\"fontFamily\":\"Arial\",\"fill\":\"#333333\"}}]}";
        ViewerMap map = new ViewerMap();
        ViewerMapAdapter.setViewerMapFromWebMap(map, webMap);

        // Both sides are compared as parsed JSON values, and a fastjson JSONObject compares as a
        // map, so key order and spacing in the written text do not matter.
        JSONObject stored = JSONObject.parseObject(webMap);
        JSONObject saved = JSONObject.parseObject(ViewerMapAdapter.toWebMap(map));
        assertEquals(stored.getJSONObject("baseLayer").get("credential"), saved.getJSONObject("baseLayer").get("credential"));
        assertEquals(stored.getJSONArray("layers").getJSONObject(0).get("labelStyle"),
                saved.getJSONArray("layers").getJSONObject(0).get("labelStyle"));
    }

    @Test
    public void aTileLayerKeepsItsWholeTokenAsItsCredential() {
        Layer layer = new Layer();
        layer.type = SourceType.SUPERMAP_REST;
        // The token runs to the end of the query and ends in = signs. The test expects
        // credential.token to hold all of it, and the base layer url to stop before the question
        // mark, at /maps/World.
        layer.url = "http://example.com/iserver/services/map-world/rest/maps/World?token=dG9rZW4x==";
        ViewerMap map = new ViewerMap();
        map.title = "World";
        map.epsgCode = 3857;
        map.layers = Collections.singletonList(layer);

        JSONObject baseLayer = JSONObject.parseObject(ViewerMapV1Adapter.toWebMap(map)).getJSONObject("baseLayer");
        assertEquals("dG9rZW4x==", baseLayer.getJSONObject("credential").getString("token"));
        assertEquals("http://example.com/iserver/services/map-world/rest/maps/World", baseLayer.getString("url"));
    }
}
