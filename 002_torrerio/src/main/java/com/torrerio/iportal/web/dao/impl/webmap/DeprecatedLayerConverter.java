/*
 * Converts one layer of an old-format map into a webmap layer JSON object. The only public entry
 * point is convert, which resolves a type name from layerType or type, guesses a projection for
 * feature layers, and switches on that name. Each case fills the result through the shared static
 * putters and the put*Layer helpers; feature layers also go through theme translation via
 * buildStyle and normalizeColor. Embedded features or markers are handed to the caller's SaveData,
 * and the returned id is recorded as serverId. Marker projections are dropped and spaces in the
 * url are escaped at the end.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.Feature;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerStyle;
import com.torrerio.iportal.web.commontypes.PointStyle;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.services.components.commontypes.Point2D;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 转换老版本地图的图层数据为新版 webmap 格式
 * </p>
 */
public final class DeprecatedLayerConverter {

    /**
     * The type-name constants are compared against the resolved name in convert, so they must
     * match the enum constant names exactly.
     */
    private static final String featureLayerType = "FEATURE_LAYER";

    private static final String graphicLayerType = "GRAPHIC_LAYER";

    private static final String markerLayerType = "MARKER_LAYER";

    private static final String epsg3857 = "EPSG:3857";

    private static final String epsg4326 = "EPSG:4326";

    private static final String wmsType = "WMS";

    private static final String wmtsType = "WMTS";

    /**
     * Shared stateless putters; layerTypePutter, serverIdPutter, typePutter and stylePutter each
     * write one fixed key.
     */
    private static final JSONFieldPutter<String> layerTypePutter = JsonFieldPutters.putterFor("layerType");

    /**
     * Checks that a url parses before storing it, and throws InvalidDataException if it does not.
     */
    private static final JSONFieldPutter<String> urlPutter = (o, s) -> {
        // 可能会有 ${myserver} 这样的东西
        int indexOf = StringUtils.indexOf(s, "}");
        String actualUrl = s;
        if (indexOf > 0 && StringUtils.startsWith(s, "${")) {
            actualUrl = "http://server" + s.substring(indexOf + 1);
        }
        try {
            new URL(actualUrl);
        } catch (MalformedURLException e) {
            throw new InvalidDataException(s + " is invalid.");
        }
        // The original string, with its placeholder intact, is what gets stored; the substituted
        // form is used only for the check.
        o.put("url", s);
    };

    private static final JSONFieldPutter<String> serverIdPutter = JsonFieldPutters.putterFor("serverId");

    private static final JSONFieldPutter<String> typePutter = JsonFieldPutters.putterFor("type");

    private static final JSONFieldPutter<JSONObject> stylePutter = JsonFieldPutters.putterFor("style");

    private DeprecatedLayerConverter() {
    }

    /**
     * @param mapProjection 地图投影
     */
    public static JSONObject convert(Layer layer, String mapProjection, SaveData saveData) {
        // layerType wins over type; e.g. layerType null and type WMS gives "WMS", which then takes
        // the WMS case directly.
        final String layerType = layer.layerType != null ? layer.layerType.name() : layer.type != null ? layer.type.name() : null;

        JSONObject result = new JSONObject();

        // 推断投影
        if (featureLayerType.equals(layerType)) {
            ValueHolder.of(layer)
                    .toGetter(l -> l.features)
                    .map(DeprecatedLayerConverter::<Feature>firstOrNull)
                    .map(feature -> feature.geometry)
                    .map(geometry -> geometry.getPoints())
                    .map(DeprecatedLayerConverter::<Point2D>firstOrNull)
                    .ifPresent(p -> {
                        // Degree longitudes never exceed 180 in magnitude, so a first x of, say,
                        // 12958000 can only be metres, and EPSG:3857 is assumed. Smaller values
                        // leave the projection unset here.
                        if (Math.abs(p.x) > 200) {
                            putProjection(result, epsg3857);
                        }
                    });
        }

        // Runs after the point guess, so an explicit EPSG 3857, or 0 (which falls back to
        // mapProjection), overrides it. Other codes keep whatever the guess set.
        if (featureLayerType.equals(layerType)) {
            new Getter<>(layer, l -> l.prjCoordSys)
                    .ifPresent(s -> {
                        if (s.epsgCode == 3857) {
                            putProjection(result, epsg3857);
                        } else if (s.epsgCode == 0) {
                            putProjection(result, mapProjection);
                        }
                    });
        }

        result.put("name", layer.title);
        result.put("visible", layer.isVisible);
        // Name and visible are already written, but a layer with neither field set still fails
        // here with NullPointerException.
        Preconditions.checkNotNull(layerType);
        switch (layerType) {
            case "SUPERMAP_REST":
                urlPutter.put(result, layer.url);
                layerTypePutter.put(result, "TILE");
                break;

            case wmsType:
                putWmsLayer(layer, result);
                break;

            case wmtsType:
                putWmtsLayer(layer, result);
                break;

            case "BASE_LAYER":
                if (layer.type == null) {
                    throw new InvalidLayerException(layer, InvalidDataException.Code.NULL_LAYER_TYPE_FIELD);
                }
                String typeName = layer.type.name();
                // These three sources keep their type name as layerType unchanged; TianDiTu
                // sources get a projection suffix instead, e.g. TIANDITU_VEC with EPSG 3857
                // becomes "TIANDITU_VEC_3857". Any other code, or no prjCoordSys at all, gives
                // "_4326".
                if ("GOOGLE".equals(typeName) || "CLOUD".equals(typeName) || "OSM".equals(typeName)) {
                    layerTypePutter.put(result, typeName);
                } else if (isTianDiTuSource(layer.type)) {
                    new Getter<>(layer, l -> l.prjCoordSys)
                            .ifPresent(s -> {
                                if (s.epsgCode == 3857) {
                                    layerTypePutter.put(result, typeName + "_3857");
                                } else {
                                    layerTypePutter.put(result, typeName + "_4326");
                                }
                            })
                            .ifAbsent(() -> layerTypePutter.put(result, typeName + "_4326"));
                } else {
                    switch (layer.type) {
                        case SUPERMAP_REST:
                            urlPutter.put(result, layer.url);
                            layerTypePutter.put(result, "TILE");
                            break;

                        case WMS:
                            putWmsLayer(layer, result);
                            break;

                        case WMTS:
                            putWmtsLayer(layer, result);
                            break;

                        case SUPERMAP_REST_VECTOR:
                        case SIWEI:
                            throw new InvalidLayerException(layer, InvalidDataException.Code.TO_DO);

                        case BAIDU:
                        case BING:
                            // Unlike the other cases, this overwrites name with layer.name rather
                            // than title, and sets layerType to the raw type name.
                            putLayerBasics(result, layer.name, layer.type.name(), layer.isVisible);
                            break;
                        default:
                            throw new NotImplementedException(typeName);
                    }
                }
                break;

            case "OVERLAY_LAYER":
                // TianDiTu overlays get no type-specific fields, so only name and visible are
                // emitted. isTianDiTuSource is false for null, which lets the null check below
                // still apply.
                if (isTianDiTuSource(layer.type)) {
                    break;
                }
                if (layer.type == null) {
                    throw new InvalidLayerException(layer, InvalidDataException.Code.NULL_LAYER_TYPE_FIELD);
                }
                switch (layer.type) {
                    case SUPERMAP_REST:
                        putTileLayer(layer, result);
                        break;

                    case WMS:
                        putWmsLayer(layer, result);
                        break;

                    case WMTS:
                        putWmtsLayer(layer, result);
                        break;

                    default:
                        // Any overlay source other than WMS and WMTS is emitted as a TILE layer.
                        putTileLayer(layer, result);
                        break;
                }
                break;

            case markerLayerType: {
                layerTypePutter.put(result, "MARKER");
                // The projection is only inferred for FEATURE_LAYER, so this resolves to
                // mapProjection, which must not be null. Features take priority over markers, and
                // nothing is saved when both are empty.
                String projection = result.getString("projection");
                if (projection == null) {
                    projection = mapProjection;
                }
                Preconditions.checkNotNull(projection);

                String data = null;
                if (!CollectionUtils.isEmpty(layer.features)) {
                    data = GeoJsonConverter.toFeatureCollection(layer.features, projection);
                } else if (!CollectionUtils.isEmpty(layer.markers)) {
                    data = GeoJsonConverter.toMarkerCollection(layer.markers, projection);
                }
                if (data != null) {
                    String id = saveData.apply(data, DataItem.DataItemType.GEOJSON);
                    serverIdPutter.put(result, id);
                }
                break;
            }

            case graphicLayerType:
            case featureLayerType: {
                // 准备数据源
                boolean hasDataSource = false;
                // A non-blank url makes the layer reference external data, and only then is the
                // theme translated below. Three forms are recognised: a portal data id in the url,
                // a "/rest/data" url, and any other url, which is treated as a rest map.
                if (StringUtils.isNotBlank(layer.url)) {
                    hasDataSource = true;
                    JSONObject dataSourceJson = new JSONObject();
                    String idOnCloud = extractDataId(layer.url);
                    if (idOnCloud != null) {
                        typePutter.put(dataSourceJson, "PORTAL_DATA");
                        serverIdPutter.put(dataSourceJson, idOnCloud);
                    } else {
                        if (isRestDataUrl(layer.url)) {
                            // rest data
                            typePutter.put(dataSourceJson, "REST_DATA");
                            if (CollectionUtils.isEmpty(layer.getSubLayers())) {
                                throw new InvalidLayerException(layer, InvalidDataException.Code.REST_DATA_DATASET_ABSENT);
                            }
                            // Only the first sub-layer is used; e.g.
                            // {"datasourceName":"World","name":"Countries"} gives
                            // "World:Countries", and datasetName is the fallback when name is
                            // null.
                            JSONObject subLayerJson = JSONObject.parseObject(layer.getSubLayers().get(0));
                            dataSourceJson.put("dataSourceName", subLayerJson.getString("datasourceName")
                                    + ":" + NullableValue.firstNonNull(subLayerJson.getString("name"), subLayerJson.getString("datasetName")));
                            urlPutter.put(dataSourceJson, layer.url);
                        } else {
                            // rest map
                            typePutter.put(dataSourceJson, "REST_MAP");
                            urlPutter.put(dataSourceJson, layer.url);
                            if (CollectionUtils.isEmpty(layer.subLayers)) {
                                throw new InvalidLayerException(layer, InvalidDataException.Code.REST_MAP_LAYER_ABSENT);
                            }
                            // A rest map needs at least one sub-layer, and the first one's name
                            // becomes layerName.
                            dataSourceJson.put("layerName", JSONObject.parseObject(layer.subLayers.get(0)).getString("name"));
                        }
                    }
                    result.put("dataSource", dataSourceJson);
                }

                // 准备 layerType, featureType, layerStyle 和 themeSetting
                JSONObject firstOldVersionThemeJson = parseJsonObjectSafely(layer.themeSettings);
                if (hasDataSource && firstOldVersionThemeJson != null && !WebMapUtils.matchesValue(firstOldVersionThemeJson, "type", "MARKER")) {
                    result.put("layerType", StringUtils.defaultString(firstOldVersionThemeJson.getString("type"), "VECTOR"));
                    // featureType defaults to LINE, and the old REGION is renamed POLYGON before
                    // validation against the known geometry types.
                    String featureType = StringUtils.defaultString(firstOldVersionThemeJson.getString("vectorType"), "LINE");
                    if ("REGION".equals(featureType)) {
                        featureType = "POLYGON";
                    }
                    GeometryTypes.requireGeometryType(featureType, () -> {
                        throw new InvalidLayerException(layer, InvalidDataException.Code.UNKNOWN_FEATURE_TYPE);
                    });
                    result.put("featureType", featureType);
                    // Graphic layers redo featureType with a POINT default, which is why REGION is
                    // mapped to POLYGON a second time below.
                    if (graphicLayerType.equals(layerType)) {
                        result.put("featureType", StringUtils.defaultString(firstOldVersionThemeJson.getString("vectorType"), "POINT"));
                    }
                    if (WebMapUtils.matchesValue(result, "featureType", "REGION")) {
                        result.put("featureType", "POLYGON");
                    }
                    // The lon/lat fields of the old datasourceName JSON become xyField; nothing is
                    // written when lon is absent.
                    JSONObject dtJson = parseJsonObjectSafely(layer.datasourceName);
                    NullableValue.of(dtJson.getString("lon")).ifPresent(x -> {
                        JSONObject geomFieldJson = new JSONObject();
                        geomFieldJson.put("xField", x);
                        geomFieldJson.put("yField", dtJson.getString("lat"));
                        result.put("xyField", geomFieldJson);
                    });

                    JSONObject themeJson = parseJsonObjectSafely(layer.themeSettings);
                    // A GRAPHIC theme forces a point vector layer. An external image yields an
                    // IMAGE_POINT whose size is height and width divided by scale, with radius the
                    // larger side; otherwise the basic point style is used.
                    if (WebMapUtils.matchesValue(themeJson, "type", "GRAPHIC")) {
                        PointStyle style = layer.style.getPointStyle();

                        layerTypePutter.put(result, "VECTOR");
                        result.put("featureType", "POINT");

                        JSONObject graphicData = new JSONObject();
                        NullableValue.of(style.getExternalGraphic()).ifPresent(g -> {
                            typePutter.put(graphicData, "IMAGE_POINT");
                            JSONObject size = new JSONObject();
                            size.put("h", style.getGraphicHeight() / style.getScale());
                            size.put("w", style.getGraphicWidth() / style.getScale());
                            JSONObject imageInfo = new JSONObject();
                            imageInfo.put("size", size);
                            urlPutter.put(imageInfo, g);
                            graphicData.put("imageInfo", imageInfo);
                            graphicData.put("radius", Math.max(style.getGraphicHeight(), style.getGraphicWidth()));
                        }).ifNull(() -> {
                            graphicData.putAll(buildStyle(layer.style, "POINT"));
                        });
                        stylePutter.put(result, graphicData);
                    }

                    // 设置主题
                    Object settingsRaw = themeJson.get("settings");
                    boolean isRangeTheme = WebMapUtils.matchesValue(themeJson, "type", "RANGE");
                    boolean isUniqueTheme = WebMapUtils.matchesValue(themeJson, "type", "UNIQUE");
                    // A JSONArray is a Collection, so array settings pass the first test;
                    // object-shaped settings are accepted only for UNIQUE.
                    boolean hasSettings = isNonEmptyCollection(settingsRaw)
                            || (isUniqueTheme && settingsRaw instanceof JSONObject && !((JSONObject) settingsRaw).isEmpty());
                    // RANGE and UNIQUE themes are rejected unless settings is a non-empty
                    // collection, or for UNIQUE also a non-empty object.
                    if (!hasSettings && (isRangeTheme || isUniqueTheme)) {
                        throw new InvalidLayerException(layer, InvalidDataException.Code.INVALID_THEME_SETTING);
                    } else if (hasSettings && (isRangeTheme || isUniqueTheme)) {
                        if (isRangeTheme || isUniqueTheme) {
                            JSONObject themeStyleSetting = new JSONObject();
                            // Array form: each item's value maps to its first non-null colour
                            // among strokeColor, fillColor and color. A repeated value keeps the
                            // last colour.
                            if (isUniqueTheme && (settingsRaw instanceof JSONArray)) {
                                JSONObject uniqueMap = new JSONObject();
                                JSONArray settingsAsArray = (JSONArray) settingsRaw;
                                for (int i = 0; i < settingsAsArray.size(); i++) {
                                    JSONObject itemJson = settingsAsArray.getJSONObject(i);
                                    String value = itemJson.getString("value");
                                    JSONObject styleJson = itemJson.getJSONObject("style");
                                    uniqueMap.put(value, normalizeColor(NullableValue.firstNonNull(styleJson.getString("strokeColor"), styleJson.getString("fillColor"), styleJson.getString("color"))));
                                }
                                themeStyleSetting.put("customSettings", uniqueMap);
                                layerTypePutter.put(result, "UNIQUE");
                            } else if (isUniqueTheme && (settingsRaw instanceof JSONObject)) {
                                JSONObject uniqueMap = new JSONObject();
                                JSONObject settingsAsJsonObj = (JSONObject) settingsRaw;
                                // Object form: the map keys themselves are ignored, and each
                                // entry's own value field is used as the key of the new map.
                                for (String key : settingsAsJsonObj.keySet()) {
                                    JSONObject itemJson = settingsAsJsonObj.getJSONObject(key);
                                    JSONObject styleJson = itemJson.getJSONObject("style");
                                    String color = normalizeColor(NullableValue.firstNonNull(styleJson.getString("strokeColor"), styleJson.getString("fillColor"), styleJson.getString("color")));
                                    String value = itemJson.getString("value");
                                    uniqueMap.put(value, color);
                                }
                                themeStyleSetting.put("customSettings", uniqueMap);
                                layerTypePutter.put(result, "UNIQUE");
                            } else if (isRangeTheme && (settingsRaw instanceof JSONArray)) {
                                JSONArray settingsAsArray = new JSONArray();
                                JSONArray oldVersionJsonArray = (JSONArray) settingsRaw;
                                for (int i = 0; i < oldVersionJsonArray.size(); i++) {
                                    JSONObject itemJson = oldVersionJsonArray.getJSONObject(i);
                                    JSONObject styleJson = itemJson.getJSONObject("style");
                                    String color = normalizeColor(NullableValue.firstNonNull(styleJson.getString("strokeColor"), styleJson.getString("fillColor"), styleJson.getString("color")));
                                    JSONObject item = new JSONObject();
                                    item.put("color", color);
                                    JSONObject segmentJson = new JSONObject();
                                    // Each range item becomes a colour plus a segment holding its
                                    // start and end copied as they are.
                                    WebMapUtils.copyKeys(itemJson, segmentJson, "start", "end");
                                    item.put("segment", segmentJson);
                                    settingsAsArray.add(item);
                                }
                                String rangeMethod = themeJson.getString("rangeMethod");
                                if (StringUtils.isEmpty(rangeMethod)) {
                                    rangeMethod = "offset";
                                } else {
                                    // rangeMethod defaults to offset; any value outside the four
                                    // listed ones fails with IllegalStateException.
                                    Preconditions.checkState(ArrayUtils.contains(new String[]{"offset", "jenks", "square", "logarithm"}, rangeMethod), "unknown range method %s", rangeMethod);
                                }
                                themeStyleSetting.put("segmentMethod", rangeMethod);
                                Integer themeLength = themeJson.getInteger("themeLength");
                                // segmentCount falls back to 6 when themeLength is missing.
                                themeStyleSetting.put("segmentCount", themeLength == null ? 6 : themeLength);
                                layerTypePutter.put(result, "RANGE");
                                themeStyleSetting.put("customSettings", settingsAsArray);
                            }
                            themeStyleSetting.put("themeField", themeJson.getString("field"));
                            WebMapUtils.copyKeys(themeJson, themeStyleSetting, "colors");
                            putColors(themeJson, themeStyleSetting);
                            themeStyleSetting.put("colors", toColorArray(themeJson.getJSONArray("colors")));
                            result.put("themeSetting", themeStyleSetting);
                            // The style follows the final featureType, and buildStyle throws for
                            // anything other than POINT, LINE or POLYGON.
                            stylePutter.put(result, buildStyle(layer.getStyle(), result.getString("featureType")));
                        }
                    } else if (hasSettings && WebMapUtils.matchesValue(themeJson, "type", "HEAT")) {
                        layerTypePutter.put(result, "HEAT");
                        JSONArray settingsJsonArray = themeJson.getJSONArray("settings");
                        // A heat theme must have exactly one settings item, and it must be an
                        // array; the weight field, radius and colours come from that item.
                        if (settingsJsonArray == null || settingsJsonArray.size() != 1) {
                            throw new InvalidLayerException(layer, InvalidDataException.Code.INVALID_HEAT_SETTING);
                        }
                        JSONObject item = themeJson.getJSONArray("settings").getJSONObject(0);
                        JSONObject heatSetting = new JSONObject();
                        heatSetting.put("weight", item.getString("featureWeight"));
                        double radius = item.getDoubleValue("radius");
                        // Radius is capped at 50; e.g. 80 becomes 50, while a missing radius reads
                        // as 0.
                        if (radius > 50) {
                            radius = 50;
                        }
                        heatSetting.put("radius", radius);
                        putColors(item, heatSetting);
                        result.put("themeSetting", heatSetting);
                    } else {
                        // 可能是字体符号点样式
                        PointStyle style = ValueHolder.of(layer)
                                .toGetter(l -> l.getStyle())
                                .map(s -> s.getPointStyle())
                                .getValue();
                        if (style != null && style.isUnicode()) {
                            layerTypePutter.put(result, "VECTOR");
                            JSONObject symbolStyle = new JSONObject();
                            typePutter.put(symbolStyle, "SYMBOL_POINT");
                            symbolStyle.put("className", style.getFontFamily());
                            symbolStyle.put("name", "");
                            symbolStyle.put("unicode", style.getLabel());
                            symbolStyle.put("fillColor", normalizeColor(style.getFontColor()));
                            symbolStyle.put("fillOpacity", style.getFillOpacity());
                            symbolStyle.put("fontSize", style.getFontSize());
                            symbolStyle.put("strokeColor", colorOrDefault(style.getStrokeColor(), "#FFFFFF"));
                            symbolStyle.put("strokeOpacity", style.getStrokeOpacity());
                            symbolStyle.put("strokeWidth", style.getStrokeWidth());
                            stylePutter.put(result, symbolStyle);
                        }
                    }
                    result.put("filterCondition", themeJson.getString("filter"));
                    String label = themeJson.getString("labelField");
                    // Heat layers get no label style. Other layers get a fixed 14px font on a
                    // white background with 0.7 alpha, and the fill is left null when no
                    // labelColor is given.
                    if (StringUtils.isNotBlank(label) && !WebMapUtils.matchesValue(result, "layerType", "HEAT")) {
                        JSONObject labelStyle = new JSONObject();
                        labelStyle.put("labelField", label);
                        labelStyle.put("fontFamily", themeJson.getString("labelFont"));
                        String labelColor = themeJson.getString("labelColor");
                        labelStyle.put("fill", labelColor == null ? null : normalizeColor(labelColor));
                        labelStyle.put("fontSize", "14px");
                        JSONArray backgroundFill = new JSONArray();
                        backgroundFill.add(255);
                        backgroundFill.add(255);
                        backgroundFill.add(255);
                        backgroundFill.add(0.7);
                        labelStyle.put("backgroundFill", backgroundFill);
                        result.put("labelStyle", labelStyle);
                    }
                } else {
                    // marker layer
                    layerTypePutter.put(result, "MARKER");
                }

                // 图层自带的要素保存为 GEOJSON 数据
                JSONObject dtJson = new JSONObject();
                // Embedded data is saved only for layers without a url. The projection inferred
                // earlier wins over mapProjection, and the layer fails when neither is set.
                if (StringUtils.isBlank(layer.url)) {
                    typePutter.put(dtJson, "PORTAL_DATA");

                    String projection = result.getString("projection"); // 图层如果有投影
                    if (projection == null) {
                        projection = mapProjection;
                    }
                    if (projection == null) {
                        throw new InvalidLayerException(layer, InvalidDataException.Code.INFER_PROJECTION_FAILED);
                    }
                    Preconditions.checkNotNull(projection);

                    String data;
                    boolean hasFeatures = !CollectionUtils.isEmpty(layer.features);
                    boolean hasMarkers = !CollectionUtils.isEmpty(layer.markers);
                    if (!hasFeatures && !hasMarkers) {
                        // With no features and no markers, this leaves the switch at once,
                        // skipping the save but still running the final clean-up.
                        break;
                    } else if (hasFeatures) {
                        data = GeoJsonConverter.toFeatureCollection(layer.features, projection);
                    } else {
                        data = GeoJsonConverter.toMarkerCollection(layer.markers, projection);
                    }
                    if (data == null) {
                        break;
                    }

                    String id = saveData.apply(data, DataItem.DataItemType.GEOJSON);
                    if (WebMapUtils.matchesValue(result, "layerType", "MARKER")) {
                        // The saved GeoJSON id goes on the layer itself as serverId for marker
                        // layers, and otherwise on a PORTAL_DATA dataSource.
                        serverIdPutter.put(result, id);
                    } else {
                        serverIdPutter.put(dtJson, id);
                        result.put("dataSource", dtJson);
                    }
                }
            }
            break;

            default:
                break;
        }

        // 标注图层不保留投影
        if (WebMapUtils.matchesValue(result, "layerType", "MARKER")) {
            // Also removes any projection inferred for feature layers that ended up as MARKER.
            result.remove("projection");
        }
        String urlOnResult = result.getString("url");
        if (urlOnResult != null) {
            result.put("url", StringUtils.replace(urlOnResult, " ", "%20"));
        }
        return result;
    }

    private static void putLayerBasics(JSONObject result, String name, String layerType, boolean visible) {
        result.put("name", name);
        result.put("layerType", layerType);
        result.put("visible", visible);
    }

    /**
     * JSONArray implements List, so a non-empty settings array counts; a JSONObject is not a
     * Collection and does not.
     */
    private static boolean isNonEmptyCollection(Object object) {
        return object instanceof Collection && ((Collection) object).size() != 0;
    }

    private static void putColors(JSONObject themeJsonObject, JSONObject result) {
        result.put("colors", toColorArray(themeJsonObject.getJSONArray("colors")));
    }

    /**
     * Null stays null, so a theme without colors gets a null "colors" entry; each present entry is
     * passed through normalizeColor.
     */
    private static String[] toColorArray(JSONArray originData) {
        if (originData == null) {
            return null;
        }
        String[] colors = new String[originData.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = normalizeColor(originData.getString(i));
        }
        return colors;
    }

    /**
     * Uses the layer's own point, line or polygon style when present, filling blank colours with
     * defaults; otherwise it writes a complete fixed default style for that geometry.
     */
    private static JSONObject buildStyle(LayerStyle style, String layerFeatureType) {
        JSONObject result = new JSONObject();
        switch (layerFeatureType) {
            case "POINT":
                NullableValue.of(style.getPointStyle()).ifPresent(s -> {
                    typePutter.put(result, "BASIC_POINT");
                    result.put("radius", s.getPointRadius());
                    result.put("fillColor", colorOrDefault(s.getFillColor(), "#ff0000"));
                    result.put("fillOpacity", s.getFillOpacity());
                    result.put("strokeColor", colorOrDefault(s.getStrokeColor(), "#fff"));
                }).ifNull(() -> {
                    // 默认点样式
                    typePutter.put(result, "BASIC_POINT");
                    result.put("radius", 5);
                    result.put("fillColor", "#ee4d5a");
                    result.put("fillOpacity", 0.9);
                    result.put("strokeColor", "#ffffff");
                });
                break;

            case "LINE":
                NullableValue.of(style.getLineStyle()).ifPresent(s -> {
                    typePutter.put(result, "LINE");
                    result.put("strokeColor", colorOrDefault(s.getStrokeColor(), "#fff"));
                    result.put("lineDash", s.getStrokeDashstyle());
                    result.put("strokeWidth", s.getStrokeWidth());
                    result.put("strokeOpacity", s.getStrokeOpacity());
                }).ifNull(() -> {
                    typePutter.put(result, "LINE");
                    result.put("strokeColor", "#4cc8a3");
                    result.put("lineDash", "solid");
                    result.put("strokeWidth", 2);
                    result.put("strokeOpacity", 1);
                });
                break;

            case "POLYGON":
                NullableValue.of(style.getPolygonStyle()).ifPresent(s -> {
                    typePutter.put(result, "POLYGON");
                    result.put("fillColor", colorOrDefault(s.getFillColor(), "#ff0000"));
                    result.put("fillOpacity", s.getFillOpacity());
                    result.put("strokeColor", colorOrDefault(s.getStrokeColor(), "#fff"));
                    result.put("lineDash", s.getStrokeDashstyle());
                    result.put("strokeWidth", s.getStrokeWidth());
                    result.put("strokeOpacity", s.getStrokeOpacity());
                }).ifNull(() -> {
                    typePutter.put(result, "POLYGON");
                    result.put("fillColor", "#826dba");
                    result.put("fillOpacity", 0.9);
                    result.put("strokeColor", "#ffffff");
                    result.put("lineDash", "solid");
                    result.put("strokeWidth", 1);
                    result.put("strokeOpacity", 1);
                });
                break;

            default:
                throw new NotImplementedException("feature type:" + layerFeatureType);
        }
        return result;
    }

    private static String colorOrDefault(String color, String defaultColor) {
        String result = StringUtils.defaultIfBlank(color, defaultColor);
        return normalizeColor(result);
    }

    /**
     * Adds a missing leading "#", e.g. "ff0000" becomes "#ff0000". A 3- or 6-digit hex colour
     * followed by a dot is rejected with NotImplementedException.
     */
    private static String normalizeColor(String color) {
        String result;
        if (StringUtils.startsWith(color, "#")) {
            result = color;
        } else {
            result = '#' + color;
        }
        if (Pattern.matches("^#([a-fA-F0-9]{6}|[a-fA-F0-9]{3})\\..*$", result)) {
            throw new NotImplementedException(result, "TODO_MAYBE");
        }
        return result;
    }

    /**
     * Never returns null: null input, text that does not parse, and any RuntimeException all give
     * an empty object.
     */
    private static JSONObject parseJsonObjectSafely(String source) {
        try {
            JSONObject dDataSource = JSONObject.parseObject(source);
            return dDataSource == null ? new JSONObject() : dDataSource;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    private static String extractDataId(String url) {
        CharSequence datasInfix = "/datas/";
        int idx0 = StringUtils.indexOf(url, datasInfix);
        int idx1 = StringUtils.indexOf(url, "/content");
        if (idx1 > idx0 && idx0 > 0) {
            return StringUtils.substring(url, idx0 + datasInfix.length(), idx1);
        }
        return null;
    }

    private static boolean isRestDataUrl(String url) {
        return StringUtils.contains(url, "/rest/data");
    }

    /**
     * After splitTokenFromUrl has rewritten the object, the url it left is put again through
     * urlPutter so it is validated too.
     */
    private static void putTileLayer(Layer from, JSONObject to) {
        urlPutter.put(to, from.url);
        layerTypePutter.put(to, "TILE");
        WebMapUtils.splitTokenFromUrl(from.url, to);
        urlPutter.put(to, to.getString("url"));
    }

    /**
     * WMTS needs a non-blank identifier, which becomes tileMatrixSet; the layer name falls back to
     * title.
     */
    private static void putWmtsLayer(Layer from, JSONObject to) {
        urlPutter.put(to, from.url);
        layerTypePutter.put(to, "WMTS");
        if (StringUtils.isBlank(from.identifier)) {
            throw new InvalidLayerException(from, InvalidDataException.Code.WMTS_TILEMATRIXSET_ABSENT);
        }
        to.put("tileMatrixSet", from.identifier);
        to.put("layer", NullableValue.firstNonNull(from.name, from.title));
    }

    /**
     * WMS needs at least one sub-layer; the whole list is emitted as layers.
     */
    private static void putWmsLayer(Layer from, JSONObject to) {
        urlPutter.put(to, from.url);
        layerTypePutter.put(to, "WMS");
        if (CollectionUtils.isEmpty(from.subLayers)) {
            throw new InvalidLayerException(from, InvalidDataException.Code.WMS_LAYSERS_ABSENT);
        }
        to.put("layers", from.subLayers);
    }

    private static boolean isTianDiTuSource(SourceType sourceType) {
        return ArrayUtils.contains(new SourceType[]{SourceType.TIANDITU_IMG, SourceType.TIANDITU_TER, SourceType.TIANDITU_VEC},
                sourceType);
    }

    private static <T> T firstOrNull(List<T> list) {
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    private static void putProjection(JSONObject result, String proj) {
        result.put("projection", proj);
    }
}
