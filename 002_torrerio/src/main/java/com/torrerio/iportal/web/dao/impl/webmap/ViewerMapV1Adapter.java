/*
 * Converts a ViewerMap with exactly one layer into a web-map JSON string whose baseLayer describes
 * that layer. toWebMap first fills a missing extent and EPSG code on the passed ViewerMap, then
 * writes the common base-layer fields. Next, the per-source method adds or overrides fields, and
 * finally WebMapUtils.fillMapInfo adds map-level information. The per-source methods read or
 * replace the common fields, so putBaseLayerFields must run first.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.NotImplementedException;

public final class ViewerMapV1Adapter {
    /**
     * Default layer type for three source types; other sources get null here, which the
     * MAPBOXSTYLE and Tianditu branches then overwrite.
     */
    private static final Map<SourceType, String> LAYER_TYPE_BY_SOURCE;

    static {
        Map<SourceType, String> map = Maps.newHashMap();
        map.put(SourceType.SUPERMAP_REST, "TILE");
        map.put(SourceType.WMTS, "WMTS");
        map.put(SourceType.WMS, "WMS");
        LAYER_TYPE_BY_SOURCE = Collections.unmodifiableMap(map);
    }

    public static String toWebMap(ViewerMap viewerMap) {

        // A null or empty layer list, or more than one layer, fails with IllegalArgumentException.
        Preconditions.checkArgument(CollectionUtils.size(viewerMap.layers) == 1);
        Layer layer = viewerMap.layers.get(0);

        // Defaults are written into viewerMap itself, so the caller sees the filled extent and
        // code; the layer bounds take precedence over an empty Rectangle2D.
        if (viewerMap.extent == null) {
            if (layer.bounds == null)
                viewerMap.extent = new Rectangle2D();
            else
                viewerMap.extent = layer.bounds;
        }

        if (viewerMap.epsgCode == null) {
            if (layer.prjCoordSys != null)
                viewerMap.epsgCode = layer.prjCoordSys.epsgCode;
            else
                viewerMap.epsgCode = -1000;
        }

        JSONObject result = new JSONObject();
        JSONObject baseLayer = new JSONObject();

        putBaseLayerFields(layer, baseLayer);

        // A null layer type makes this switch throw NullPointerException; a type without a branch
        // throws NotImplementedException naming the type.
        switch (layer.type) {
            case SUPERMAP_REST:
                putSupermapRestFields(layer, baseLayer);
                break;
            case MAPBOXSTYLE:
                putMapboxStyleFields(layer, baseLayer);
                break;
            case WMS:
                putWmsFields(layer, baseLayer);
                break;
            case WMTS:
                putWmtsFields(layer, baseLayer);
                break;
            case TIANDITU_IMG:
                putTiandituFields(layer, baseLayer, viewerMap);
                break;
            case TIANDITU_TER:
                putTiandituFields(layer, baseLayer, viewerMap);
                break;
            case TIANDITU_VEC:
                putTiandituFields(layer, baseLayer, viewerMap);
                break;
            default:
                throw new NotImplementedException(String.valueOf(layer.type));
        }


        WebMapUtils.fillMapInfo(viewerMap, result);
        result.put("baseLayer", baseLayer);
        return result.toJSONString();
    }


    private static void putTiandituFields(Layer layer, JSONObject baseLayer, ViewerMap viewerMap) {
        // The layer type is built from the type name and the map's code, for example TIANDITU_VEC
        // with 4326 gives "TIANDITU_VEC_4326", and the URL set by putBaseLayerFields is dropped.
        int epsgCode = viewerMap.epsgCode;
        baseLayer.put("labelLayerVisible", true);
        baseLayer.remove("url");
        baseLayer.put("layerType", layer.type.name().toUpperCase(Locale.ENGLISH) + "_" + epsgCode);
    }

    private static void putBaseLayerFields(Layer layer, JSONObject baseLayer) {
        baseLayer.put("name", layer.title);
        baseLayer.put("visible", Boolean.TRUE);
        baseLayer.put("url", layer.url);
        baseLayer.put("layerType", LAYER_TYPE_BY_SOURCE.get(layer.type));
    }

    private static void putWmtsFields(Layer layer, JSONObject baseLayer) {
        baseLayer.put("layer", layer.name);
        baseLayer.put("tileMatrixSet", layer.identifier);
        baseLayer.put("scales", layer.scales);
    }

    private static void putWmsFields(Layer layer, JSONObject baseLayer) {
        // The WMS layer name is written as a one-element array.
        baseLayer.put("layers", new String[]{layer.name});
    }

    /**
     * Hands the layer URL and the base-layer object to WebMapUtils.splitTokenFromUrl.
     */
    private static void putSupermapRestFields(Layer layer, JSONObject baseLayer) {
        JSONObject parseObject = baseLayer;
        WebMapUtils.splitTokenFromUrl(layer.url, parseObject);
    }

    private static void putMapboxStyleFields(Layer layer, JSONObject baseLayer) {
        baseLayer.put("layerType", "MAPBOXSTYLE");
        // Moves the url stored by putBaseLayerFields into a dataSource object typed PORTAL_DATA,
        // so this must run after that method.
        String url = (String) baseLayer.get(MapJsonKeys.URL);
        baseLayer.remove(MapJsonKeys.URL);
        JSONObject dataSource = new JSONObject();
        dataSource.put(MapJsonKeys.URL, url);
        dataSource.put("type", "PORTAL_DATA");
        baseLayer.put(MapJsonKeys.DATA_SOURCE, dataSource);
    }

}
