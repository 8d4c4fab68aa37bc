/*
 * Converts between the portal's ViewerMap objects and web-map JSON text, in both directions.
 * toWebMap sorts the layers by zIndex and makes the lowest one the base layer. It then turns each
 * layer into web-map JSON through the sourceAppliers registry or the older converters, and writes
 * the result with version "2.2.1". setViewerMapFromWebMap does the reverse: for version 2
 * documents it runs each layer JSON through layerFactories, keyed by "layerType". Each factory
 * stores the layer's settings as a JSON string in themeSettings and tags Layer.name with
 * dv_v5_rest or dv_v5_vector, and that tag later picks the way back.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerType;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.iportal.web.utils.Promise;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static state and static methods; all registries are filled by the static blocks in
 * the order they appear.
 */
public final class ViewerMapAdapter {

    /**
     * Name given to layers built by the vector factories; toLayerJson sends layers with this name
     * to WebMapLayerConverter.convertLayer.
     */
    private static final String vectorLayerTag = "dv_v5_vector";

    private static final Function<Layer, Layer> vectorLayerNamer = (layer) -> {
        layer.name = vectorLayerTag;
        return layer;
    };

    /**
     * Per-source settings read from a classpath JSON resource; putSourceSettings copies one entry
     * by key into a new layer's settings.
     */
    private static final JSONObject sourceDefinitions;

    static {
        String resource = "com/torrerio/iportal/web/dao/impl/ViewerMapAdapter_inetmaps.json";
        // The context class loader finds the resource, and an IOException is rethrown unchecked,
        // so a read failure makes class initialisation fail.
        try (InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            sourceDefinitions = JSONObject.parseObject(IOUtils.toString(stream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("load resource failed:" + resource, e);
        }
    }

    /**
     * Maps the "sourceType" stored in a dv_v5_rest layer's themeSettings to a function that fills
     * the output web-map layer JSON; the Void return is always null.
     */
    private static final Map<String, BiFunction<LayerRecord, JSONObject, Void>> sourceAppliers;

    static {
        sourceAppliers = new HashMap<>();
        // Thin wrapper over put so that method references can be registered with a single call.
        BiFunction<String, BiFunction<LayerRecord, JSONObject, Void>, Object> register
            = (x, y) -> sourceAppliers.put(x, y);
        register.apply("SUPERMAP_REST", ViewerMapAdapter::applyRestTileSource);
        register.apply("TIANDITU_VEC_3857", (x, y)
            -> applyTiandituSource("TIANDITU_VEC_3857", x, y));
        register.apply("TIANDITU_IMG_3857", (x, y)
            -> applyTiandituSource("TIANDITU_IMG_3857", x, y));
        register.apply("TIANDITU_TER_3857", (x, y)
            -> applyTiandituSource("TIANDITU_TER_3857", x, y));
        register.apply("TIANDITU_VEC_4326", (x, y)
            -> applyTiandituSource("TIANDITU_VEC_4326", x, y));
        register.apply("TIANDITU_IMG_4326", (x, y)
            -> applyTiandituSource("TIANDITU_IMG_4326", x, y));
        register.apply("TIANDITU_TER_4326", (x, y)
            -> applyTiandituSource("TIANDITU_TER_4326", x, y));
        // Each of these generic sources shares applyGenericSource, with its own key bound in as
        // the output layerType.
        Arrays.asList("BAIDU",
            "BING",
            "CLOUD",
            "CLOUD_BLACK",
            "OSM",
            "JAPAN_ORT",
            "JAPAN_RELIEF",
            "JAPAN_PALE",
            "JAPAN_STD",
            "GOOGLE",
            "GOOGLE_CN")
            .forEach(x -> sourceAppliers.put(x, (y, z) -> applyGenericSource(x, y, z)));
        register.apply("WMS", ViewerMapAdapter::applyWmsLayer);
        register.apply("WMTS", ViewerMapAdapter::applyWmtsLayer);
    }

    /**
     * Name given to tile-style layers built by the factories; toLayerJson looks up these layers in
     * sourceAppliers by their "sourceType".
     */
    private static final String restLayerTag = "dv_v5_rest";

    private static final Function<Layer, Layer> restLayerNamer = (layer) -> {
        layer.name = restLayerTag;
        return layer;
    };

    /**
     * Maps a web-map "layerType" to the factory that builds a Layer from it; createLayer looks a
     * factory up here.
     */
    private static final Map<String, Function<FromWebMapLayerParameter, Layer>> layerFactories;

    private static final Comparator<JSONObject> zIndexComparator;

    static {
        // Ascending zIndex order, found by subtracting the two "zIndex" values (a missing key
        // reads as 0).
        zIndexComparator = new Comparator<JSONObject>(){
            public int compare(JSONObject x, JSONObject y) {
                return x.getIntValue("zIndex") - y.getIntValue("zIndex");
            }
        };
    }

    /**
     * Sort key for toWebMap: ascending by zIndexOf, so for example zIndex 1 comes before zIndex 4,
     * and the first layer after sorting becomes the base layer.
     */
    private static int compareByZIndex(LayerRecord x, LayerRecord y) {
        return zIndexOf(x) - zIndexOf(y);
    }

    /**
     * Layers named with the dv_v5 prefix keep their order inside the themeSettings JSON, while all
     * other layers use the Layer.zindex field.
     */
    private static int zIndexOf(LayerRecord layer) {
        if(StringUtils.startsWith(layer.layerName, "dv_v5")) {
            return layer.layerJson.getIntValue("zIndex");
        }
        return layer.layer.zindex;
    }

    private static final Function<JSONObject, Layer> themeSettingsConverter;

    static {
        // Serialises the built settings with WriteMapNullValue, so keys whose value is null stay
        // in the themeSettings string instead of being dropped.
        themeSettingsConverter = (json) -> {
            Layer layer = new Layer();
            String themeSettings = JSONObject.toJSONString(json, SerializerFeature.WriteMapNullValue);
            layer.themeSettings = themeSettings;
            return layer;
        };
        Map<String, Function<FromWebMapLayerParameter, Layer>> factories = new HashMap<>();
        // Every tile-style factory is chained with restLayerNamer, so what it builds returns
        // through sourceAppliers; the settings objects it reads are static fields declared further
        // down and are used only when a factory runs.
        factories.put("TILE",
            ((Function<FromWebMapLayerParameter, Layer>) ViewerMapAdapter::createRestTileLayer).andThen(restLayerNamer));
        factories.put("TIANDITU_TER_3857",
            ((Function<FromWebMapLayerParameter, Layer>) (x)
                    -> createTiandituLayer(x, "TIANDITU_TER_3857")).andThen(restLayerNamer));
        factories.put("TIANDITU_IMG_3857",
            ((Function<FromWebMapLayerParameter, Layer>) (x)
                    -> createTiandituLayer(x, "TIANDITU_IMG_3857")).andThen(restLayerNamer));
        factories.put("TIANDITU_VEC_3857",
            ((Function<FromWebMapLayerParameter, Layer>) (x)
                    -> createTiandituLayer(x, "TIANDITU_VEC_3857")).andThen(restLayerNamer));
        factories.put("TIANDITU_VEC_4326",
            ((Function<FromWebMapLayerParameter, Layer>) (x)
                    -> createTiandituLayer(x, "TIANDITU_VEC_4326")).andThen(restLayerNamer));
        factories.put("TIANDITU_IMG_4326",
            ((Function<FromWebMapLayerParameter, Layer>) (x)
                    -> createTiandituLayer(x, "TIANDITU_IMG_4326")).andThen(restLayerNamer));
        factories.put("TIANDITU_TER_4326",
            ((Function<FromWebMapLayerParameter, Layer>) (x)
                    -> createTiandituLayer(x, "TIANDITU_TER_4326")).andThen(restLayerNamer));

        factories.put("WMS",
            ((Function<FromWebMapLayerParameter, Layer>) ViewerMapAdapter::createWmsLayer).andThen(restLayerNamer));
        factories.put("WMTS",
            ((Function<FromWebMapLayerParameter, Layer>) ViewerMapAdapter::createWmtsLayer).andThen(restLayerNamer));

        Arrays.asList(
            "OSM",
                "BING",
                "CLOUD",
                "CLOUD_BLACK",
                "JAPAN_ORT",
                "JAPAN_RELIEF",
                "JAPAN_PALE",
                "JAPAN_STD",
                "GOOGLE",
                "GOOGLE_CN")
            .forEach(x -> factories.put(x, ((Function<FromWebMapLayerParameter, Layer>)
                    (y) -> createGenericLayer(x, y)).andThen(restLayerNamer)));

        // marker
        Function<FromWebMapLayerParameter, Layer> markerFactory = ((Function<FromWebMapLayerParameter, JSONObject>)
                ViewerMapAdapter::createMarkerJson)
                .andThen(themeSettingsConverter)
                .andThen(vectorLayerNamer);

        factories.put("MARKER", markerFactory);

        // Vector, heat, unique, range and migration layers share one factory, so any difference
        // between these layer types comes from WebMapLayerConverter.buildLayerSettings.
        final Function<FromWebMapLayerParameter, Layer> themeFactory
                = ((Function<FromWebMapLayerParameter, JSONObject>) WebMapLayerConverter::buildLayerSettings)
                .andThen(themeSettingsConverter)
                .andThen(vectorLayerNamer);

        factories.put("VECTOR", themeFactory);
        factories.put("HEAT", themeFactory);
        factories.put("UNIQUE", themeFactory);
        factories.put("RANGE", themeFactory);
        factories.put("MIGRATION", themeFactory);

        layerFactories = factories;
    }

    /**
     * Prefix stripped from projection strings such as "EPSG:3857" to get the number 3857.
     */
    private static final String epsgPrefix = "EPSG:";

    private ViewerMapAdapter() {
    }

    /**
     * Convenience overload whose SaveData and exception handler both throw
     * NotImplementedException, so it only works when no layer needs data saved and no layer fails.
     */
    public static String toWebMap(ViewerMap viewerMap) {
        return toWebMap(viewerMap, (x, y) -> {
            throw new NotImplementedException();
        }, (x) -> {
            throw new NotImplementedException();
        });
    }

    /**
     * Precondition: the map must have at least one layer, because the lowest one becomes the base
     * layer. This method also mutates viewerMap (extent, level, epsgCode, center, base layer type)
     * before writing it.
     */
    public static String toWebMap(ViewerMap viewerMap, SaveData saveData, Consumer<InvalidLayerException> exceptionHandler) {
        if(CollectionUtils.isEmpty(viewerMap.layers)) {
            throw new InvalidDataException(InvalidDataException.Code.EMPTY_LAYERS);
        }
        JSONObject json = new JSONObject();

        List<Rectangle2D> knownBounds = Lists.newLinkedList();
        viewerMap.layers.forEach((layer) -> {
            JSONObject themeSettings;
            // themeSettings that cannot be parsed are treated like absent settings, so the layer's
            // own bounds are used instead.
            try {
                themeSettings = JSONObject.parseObject(layer.themeSettings);
            } catch(RuntimeException compatible) {
                themeSettings = null;
            }
            if(themeSettings != null) {
                // The first four values of the "extent" array form the rectangle; if the settings
                // parse but carry no extent, this layer adds no bounds at all.
                Double[] extent = themeSettings.getObject("extent", Double[].class);
                if(extent != null) {
                    knownBounds.add(new Rectangle2D(extent[0], extent[1], extent[2], extent[3]));
                }
            } else if(layer.bounds != null) {
                knownBounds.add(layer.bounds);
            }
        });

        // The map extent is derived only when missing: the union of every collected bound, or an
        // error if no layer offered one.
        if(viewerMap.extent == null) {
            if(knownBounds.isEmpty()) {
                throw new InvalidDataException(InvalidDataException.Code.UNKNOWN_MAP_BOUNDS);
            }
            viewerMap.extent = Rectangle2D.union(
                knownBounds.toArray(new Rectangle2D[knownBounds.size()]));
        }

        // Zoom level is clamped to 0..22, so null or -3 becomes 0 and 30 becomes 22.
        if(viewerMap.level == null || viewerMap.level < 0) {
            viewerMap.level = 0;
        } else if(viewerMap.level > 22) {
            viewerMap.level = 22;
        }

        if(viewerMap.epsgCode == null) {
            viewerMap.epsgCode = 0;
        }

        if(viewerMap.center == null) {
            viewerMap.center = new Point2D();
        }

        // The version written here starts with "2.", so isWebMapV2 accepts the output and it is
        // read back through applyWebMapV2.
        WebMapUtils.fillMapInfo(viewerMap, json, "2.2.1");

        // layerName, layer
        List<LayerRecord> layers = viewerMap.layers.stream()
            .map((layer) -> {
                // Pairs each layer with its parsed settings, so zIndexOf and toLayerJson can read
                // the JSON without parsing it again; settings that fail to parse leave layerJson
                // null.
                LayerRecord layerRecord = new LayerRecord();
                layerRecord.layerName = layer.name;
                layerRecord.layer = layer;
                try {
                    layerRecord.layerJson = JSONObject.parseObject(layer.themeSettings);
                } catch(RuntimeException compatible) {
                    layerRecord.layerJson = null;
                }
                return layerRecord;
            })
            .collect(Collectors.toList());

        // 按照zIndex升序排列
        Collections.sort(layers, ViewerMapAdapter::compareByZIndex);

        // 默认第一个图层为底图
        LayerRecord baseLayerRecord = layers.remove(0);
        // The base layer is removed from the list and mutated in place on the caller's Layer, so
        // it is not emitted again among the overlay layers.
        Layer baseLayer = baseLayerRecord.layer;
        baseLayerRecord.layerName = baseLayer.name;
        baseLayer.layerType = LayerType.BASE_LAYER;
        baseLayerRecord.layer = baseLayer;

        JSONObject baseLayerJson = toLayerJson(baseLayerRecord, saveData);
        // Runs before the overlay loop, because it can remove Tianditu label layers from the list
        // that loop walks.
        extractTiandituLabels(baseLayerJson, layers);

        json.put("baseLayer", baseLayerJson);

        JSONArray webMapLayers = new JSONArray();
        // Layers whose source type is CLOUD, BAIDU, GOOGLE or BING are left out of the overlay
        // list completely and are not passed to the exception handler either.
        layers.stream().filter((x) -> {
                return !Sets.newHashSet(SourceType.CLOUD,
                    SourceType.BAIDU,
                    SourceType.GOOGLE,
                    SourceType.BING)
                    .contains(x.layer.type);
            })
            .collect(Collectors.toList())
            .forEach((x) ->
                toLayerJsonAsync(x, saveData)
                .done((y) -> webMapLayers.add(y))
                .fail(exceptionHandler, InvalidLayerException.class)
                .fail((e) -> {
                    // The Exception-typed callback also sees InvalidLayerException, which the
                    // previous fail already passed to the handler. This return stops it from being
                    // wrapped and reported twice; any other exception is wrapped with its layer.
                    if(e instanceof InvalidLayerException) {
                        return;
                    }
                    exceptionHandler.accept(new InvalidLayerException(x.layer, e));
                }, Exception.class));
        json.put("layers", webMapLayers);
        return json.toJSONString();
    }

    /**
     * Folds Tianditu label overlays into the base layer. If the base layer JSON already has
     * labelLayerVisible, nothing changes. Otherwise, a base layerType starting with TIANDITU gets
     * labelLayerVisible = false, and each overlay with a TIANDITU source type is removed from the
     * list. When the base is Tianditu, each removed overlay's isVisible overwrites the flag, so
     * the last one wins.
     */
    private static void extractTiandituLabels(JSONObject baseLayerJson,
        List<LayerRecord> layers) {
        if(baseLayerJson.containsKey("labelLayerVisible")) {
            return;
        }
        boolean hasTiandituLabels = StringUtils.startsWith(
            baseLayerJson.getString("layerType"),
            "TIANDITU");
        if(hasTiandituLabels) {
            // 标注默认值
            baseLayerJson.put("labelLayerVisible", false);
        }
        for(Iterator<LayerRecord> iter = layers.iterator(); iter.hasNext();) {
            LayerRecord layer = iter.next();
            // Layers with a null type cannot be Tianditu and stay in the list.
            if(layer.layer.type == null
                || !layer.layer.type.name().startsWith("TIANDITU")) {
                continue;
            }
            if(hasTiandituLabels) {
                baseLayerJson.put("labelLayerVisible", layer.layer.isVisible);
            }
            // Removal happens whether or not the base layer is Tianditu, so Tianditu overlays
            // never reach the output layer list.
            iter.remove();
        }
    }

    /**
     * Parses the text once here, and isWebMapV2 parses it again to read the version before
     * choosing a reader.
     */
    public static void setViewerMapFromWebMap(ViewerMap viewerMap, String jsonStr) {
        JSONObject json = JSON.parseObject(jsonStr);
        if(isWebMapV2(jsonStr)) {
            applyWebMapV2(viewerMap, json);
        } else {
            applyWebMapV1(viewerMap, json);
        }
    }

    /**
     * Returns false for blank or non-JSON text; otherwise true only when "version" starts with
     * "2.", for example "2.2.1" gives true and "1.0" gives false.
     */
    public static boolean isWebMapV2(String format) {
        AtomicBoolean result = new AtomicBoolean(false);
        ActionOnCondition.of(StringUtils.isNotBlank(format)
            &&JsonUtil.isJsonString(format)).ifTrue(()->{
            JSONObject jsonObject = JSON.parseObject(format);
            String version = jsonObject.getString("version");
            result.set(StringUtils.isNotBlank(version) && version.startsWith("2."));
        });
        return result.get();
    }

    /**
     * Title and description are overwritten only when the document's value is non-blank, and
     * epsgCode only when the ViewerMap has none yet. Extent, center and level are always replaced,
     * and the layer list is rebuilt from scratch.
     */
    private static void applyWebMapV2(ViewerMap viewerMap, JSONObject json) {
        String title = json.getString("title");
        viewerMap.title = StringUtils.isNotBlank(title) ? title : viewerMap.title;
        String description = json.getString("description");
        viewerMap.description = StringUtils.isNotBlank(description) ? description : viewerMap.description;
        if(viewerMap.epsgCode == null) {
            String crs = json.getString("projection");
            // "EPSG:4326" is parsed directly to 4326; any other projection string is resolved
            // through lookupEpsgCode.
            if(StringUtils.startsWith(crs, epsgPrefix)) {
                viewerMap.epsgCode = Integer.parseInt(
                    StringUtils.substring(crs, epsgPrefix.length()));
            } else {
                viewerMap.epsgCode = lookupEpsgCode(crs);
            }
        }
        viewerMap.extent = JSONObject.toJavaObject(json.getJSONObject("extent"), Rectangle2D.class);
        viewerMap.center = JSONObject.toJavaObject(json.getJSONObject("center"), Point2D.class);
        viewerMap.level = json.getInteger("level");

        viewerMap.layers = new ArrayList<Layer>();
        // One parameter object is reused for all layers, with only index and payload changing, so
        // factories must read it while they run and not keep it. The projection string is carried
        // in label for the tile factories.
        FromWebMapLayerParameter parameter = new FromWebMapLayerParameter();
        parameter.label = json.getString("projection");

        // The base layer gets index 0 and the overlays get 1, 2, … in array order; the factories
        // store this as zIndex, so toWebMap restores the same order.
        parameter.index = 0;
        parameter.payload = json.getJSONObject("baseLayer");
        viewerMap.layers.add(createLayer(parameter));

        JSONArray layerJson = json.getJSONArray("layers");
        if(!CollectionUtils.isEmpty(layerJson)) {
            for(int i = 0; i < layerJson.size(); i++) {
                parameter.index++;
                parameter.payload = layerJson.getJSONObject(i);
                viewerMap.layers.add(createLayer(parameter));
            }
        }
    }

    /**
     * Version 1 documents set only title, center, epsgCode and extent, and leave the existing
     * layers untouched. The "center" array is read as [x, y] and the four "viewExtent" values are
     * passed in order.
     */
    private static void applyWebMapV1(ViewerMap viewerMap, JSONObject json) {
        String name = json.getString("name");
        viewerMap.title = StringUtils.isNotBlank(name) ? name : viewerMap.title;
        JSONArray centerJson = json.getJSONArray("center");
        viewerMap.center = new Point2D(centerJson.getDoubleValue(0), centerJson.getDoubleValue(1));
        // The first five characters are cut off without checking the prefix, so "EPSG:3857"
        // becomes 3857.
        viewerMap.epsgCode = Integer.parseInt(
            StringUtils.substring(json.getString("crs"), epsgPrefix.length()));
        JSONArray extentJson = json.getJSONArray("viewExtent");
        viewerMap.extent = new Rectangle2D(extentJson.getDoubleValue(0), extentJson.getDoubleValue(1),
            extentJson.getDoubleValue(2), extentJson.getDoubleValue(3));
    }

    /**
     * Looks up the factory by "layerType", then lets the payload's "url" (when present) and "name"
     * override the built layer's URL and title. An unknown type throws NotImplementedException
     * naming that type.
     */
    private static Layer createLayer(FromWebMapLayerParameter parameter) {
        String layerType = parameter.payload.getString("layerType");
        Function<FromWebMapLayerParameter, Layer> factory = layerFactories.get(layerType);
        if(factory != null) {
            Layer layer = factory.apply(parameter);
            String url = parameter.payload.getString("url");
            if(url != null) {
                layer.setUrl(url);
            }
            layer.setTitle(parameter.payload.getString("name"));
            return layer;
        }
        throw new NotImplementedException("LayerType:" + layerType);
    }

    /**
     * Chooses a converter in this order: for dv_v5 names, the rest tag goes through sourceAppliers
     * by the stored "sourceType" and the vector tag goes to WebMapLayerConverter. Any other dv_v5
     * name throws. Non-tagged layers go to the Mapbox style writer when their type is MAPSTYLER,
     * and otherwise to DeprecatedLayerConverter with a fixed "EPSG:3857".
     */
    static JSONObject toLayerJson(LayerRecord layer, SaveData saveData) {
        if(StringUtils.startsWith(layer.layer.name, "dv_v5")) {
            JSONObject layerJson = layer.layerJson;
            try {
                if(restLayerTag.equals(layer.layerName)) {
                    String sourceType = layerJson.getString("sourceType");
                    BiFunction<LayerRecord, JSONObject, Void> converter = sourceAppliers.get(sourceType);
                    if(converter != null) {
                        JSONObject result = new JSONObject();
                        converter.apply(layer, result);
                        return result;
                    }
                    throw new NotImplementedException("SourceType:" + sourceType);
                } else if(vectorLayerTag.equals(layer.layerName)) {
                    return WebMapLayerConverter.convertLayer(layer);
                } else {
                    throw new NotImplementedException();
                }
            } catch(InvalidDataException e) {
                throw new InvalidLayerException(layer.layer, e.getCode());
            }
        }
        if(SourceType.MAPSTYLER.equals(layer.layer.type)) {
            return toMapboxStyleJson(layer.layer, saveData);
        } else {
            return DeprecatedLayerConverter.convert(layer.layer, "EPSG:3857", saveData);
        }
    }

    /**
     * The style text in themeSettings is handed to saveData as a MAPBOXSTYLE item, and the value
     * it returns is stored as the data source's serverId.
     */
    private static JSONObject toMapboxStyleJson(Layer s, SaveData saveData) {
        JSONObject json = new JSONObject();
        json.put("name", s.name);
        json.put("layerType", "MAPBOXSTYLE");
        json.put("visible", s.isVisible);
        JSONObject dataSource = new JSONObject();
        dataSource.put("type", "PORTAL_DATA");
        dataSource.put("serverId", saveData.apply(s.themeSettings, DataItem.DataItemType.MAPBOXSTYLE));
        json.put("dataSource", dataSource);
        return json;
    }

    /**
     * Lets toWebMap attach done and fail callbacks to each overlay conversion instead of calling
     * toLayerJson directly.
     */
    static Promise<JSONObject> toLayerJsonAsync(LayerRecord layer, SaveData saveData) {
        return new Promise<JSONObject>(()-> {
            return toLayerJson(layer, saveData);
        });
    }

    /**
     * Common layer fields plus "serverId", used when building marker layers.
     */
    static JsonFieldMapper serverIdParams = new JsonFieldMapper.MappingBuilder()
        .merge(WebMapUtils.commonLayerFields)
        .identity("serverId")
        .build();

    /**
     * Builds a marker's settings from the web-map payload: common fields and serverId, a zIndex
     * set by WebMapUtils.zIndexSetter, and layerType MARKER.
     */
    private static JSONObject createMarkerJson(FromWebMapLayerParameter parameter) {
        JSONObject result = new JSONObject();
        serverIdParams.copyBackward(
            parameter.payload, result);
        WebMapUtils.zIndexSetter.apply(parameter, result);
        WebMapUtils.setLayerType(result, "MARKER");
        return result;
    }

    // {{  TILE  --------------------------------------------------------------------------------------------
    private static final JsonFieldMapper urlParams = new JsonFieldMapper.MappingBuilder()
        .merge(WebMapUtils.commonLayerFields)
        .identity("url")
        .build();

    /**
     * Writes the registry key itself as the output layerType and copies the common fields forward
     * from the stored settings.
     */
    static Void applyGenericSource(String sourceType, LayerRecord layer, JSONObject result) {
        result.put("layerType", sourceType);
        WebMapUtils.commonLayerFields.copyForward(layer.layerJson, result);
        return null; 
    }

    /**
     * Starts from the resource's settings for this source, overlays the common fields from the
     * payload, and stores the layer position as zIndex.
     */
    static Layer createGenericLayer(String sourceType, FromWebMapLayerParameter parameter) {
        Layer layer = new Layer();
        JSONObject json = new JSONObject();
        putSourceSettings(sourceType, json);
        WebMapUtils.commonLayerFields.copyBackward(parameter.payload, json);
        json.put("zIndex", parameter.index);
        layer.themeSettings = json.toJSONString();
        return layer;
    }

    /**
     * Copies every key of the resource entry; a source with no entry throws
     * NotImplementedException.
     */
    private static void putSourceSettings(String sourceType, JSONObject json) {
        JSONObject sourceJson = sourceDefinitions.getJSONObject(sourceType);
        if(sourceJson != null) {
            json.putAll(sourceJson);
        } else {
            throw new NotImplementedException("sourceType:" + sourceType);
        }
    }

    /**
     * The payload's credential object is flattened to a single string, with "key" taking
     * precedence over "token". applyRestTileSource turns it back into {"key": value}, so {"token":
     * "abc"} returns as {"key": "abc"}.
     */
    static Layer createRestTileLayer(FromWebMapLayerParameter parameter) {
        JSONObject layerJson = parameter.payload;
        Layer layer = new Layer();
        JSONObject json = new JSONObject();
        JSONObject authorization = layerJson.getJSONObject("credential");
        if(authorization != null) {
            String signature = authorization.getString("key");
            if(signature != null) {
                json.put("credential", signature);
            } else {
                String token = authorization.getString("token");
                json.put("credential", token);
            }
        }
        json.put("sourceType", "SUPERMAP_REST");
        json.put("layerType", "TILE");
        json.put("zIndex", parameter.index);
        json.put("epsgCode", parameter.label);
        urlParams.copyBackward(layerJson, json);
        layer.themeSettings = json.toJSONString();
        return layer;
    }

    /**
     * Writes a credential object only for a non-empty stored string, then copies url and the
     * common fields and fixes layerType as TILE.
     */
    static Void applyRestTileSource(LayerRecord layer, JSONObject result) {
        JSONObject json = layer.layerJson;
        String signature = json.getString("credential");
        if(StringUtils.isNotEmpty(signature)) {
            JSONObject credential = new JSONObject();
            credential.put("key", signature);
            result.put("credential", credential);
        }
        urlParams.copyForward(json, result);
        result.put("layerType", "TILE");
        return null;
    }
    // }}  --------------------------------------------------------------------------------------------

    // {{ TIANDITU  --------------------------------------------------------------------------------------------
    private static final JsonFieldMapper labelParams = new JsonFieldMapper.MappingBuilder()
        .merge(WebMapUtils.commonLayerFields)
        .direct("lableLayerVisibel")
        .reverse("labelLayerVisible")
        .build();

    /**
     * Settings come from the resource entry for the given Tianditu type, then the label fields and
     * zIndex are added from the payload.
     */
    static Layer createTiandituLayer(FromWebMapLayerParameter parameter, String layerType) {
        JSONObject layerJson = parameter.payload;
        Layer layer = new Layer();
        JSONObject json = new JSONObject();
        putSourceSettings(layerType, json);
        labelParams.copyBackward(layerJson, json);
        json.put("zIndex", parameter.index);
        layer.themeSettings = json.toJSONString();
        return layer;
    }

    /**
     * The bound Tianditu type becomes the output layerType, and the label fields are copied
     * forward.
     */
    static Void applyTiandituSource(String type, LayerRecord layer, JSONObject result) {
        JSONObject json = layer.layerJson;
        result.put("layerType", type);
        labelParams.copyForward(json, result);
        return null;
    }
    // }}  --------------------------------------------------------------------------------------------

    // {{ WMS-----------------------------------------------------------------------------
    private static JsonFieldMapper wmsParams = new JsonFieldMapper.MappingBuilder()
        .merge(WebMapUtils.commonLayerFields)
        .identity("url")
        .build();

    /**
     * The payload's "layers" array is joined with commas, so ["a", "b"] is stored as subLayers
     * "a,b". applyWmsLayer splits it back into an array.
     */
    static Layer createWmsLayer(FromWebMapLayerParameter parameter) {
        JSONObject layerJson = parameter.payload;
        Layer layer = new Layer();
        JSONObject json = new JSONObject();
        json.put("sourceType", "WMS");
        JSONArray subLayerJson = layerJson.getJSONArray("layers");
        StringBuilder subLayerBuilder = new StringBuilder(subLayerJson.getString(0));
        for(int i = 1; i < subLayerJson.size(); i++) {
            subLayerBuilder.append(',').append(subLayerJson.getString(i));
        }
        json.put("layerType", "TILE");
        json.put("subLayers", subLayerBuilder.toString());
        json.put("zIndex", parameter.index);
        json.put("epsgCode", parameter.label);
        wmsParams.copyBackward(layerJson, json);
        layer.themeSettings = json.toJSONString();
        return layer;
    }

    /**
     * StringUtils.split drops empty tokens, so a stored "a,,b" comes back as ["a", "b"].
     */
    static Void applyWmsLayer(LayerRecord layer, JSONObject result) {
        JSONObject json = layer.layerJson;
        result.put("layerType", "WMS");
        JSONArray layerJson = new JSONArray();
        Arrays.asList(StringUtils.split(json.getString("subLayers"), ',')).forEach((x) -> layerJson.add(x));
        result.put("layers", layerJson);
        wmsParams.copyForward(json, result);
        return null;
    }
    // }}

    // {{ WMTS 
    private static JsonFieldMapper wmtsParams
        = new JsonFieldMapper.MappingBuilder()
            .merge(WebMapUtils.commonLayerFields)
            .identity("url")
            .direct("title")
            .reverse("layer")
            .reverse("tileMatrixSet")
            .reverse("identifier")
            .build();

    /**
     * Unit is "degree" only when the projection string is exactly "EPSG:4326"; any other value,
     * including other geographic codes, gets "m".
     */
    static Layer createWmtsLayer(FromWebMapLayerParameter parameter) {
        JSONObject layerJson = parameter.payload;
        Layer layer = new Layer();
        JSONObject json = new JSONObject();
        json.put("sourceType", "WMTS");
        json.put("layerType", "TILE");
        json.put("zIndex", parameter.index);
        json.put("epsgCode", parameter.label);
        json.put("unit", "EPSG:4326".equals(parameter.label) ? "degree" : "m");
        wmtsParams.copyBackward(layerJson, json);
        layer.themeSettings = json.toJSONString();
        return layer;
    }

    /**
     * Only the fixed WMTS layerType and the mapped fields are written; the stored sourceType,
     * zIndex, epsgCode and unit are not copied here by name.
     */
    static Void applyWmtsLayer(LayerRecord layer, JSONObject result) {
        JSONObject json = layer.layerJson;
        result.put("layerType", "WMTS");
        wmtsParams.copyForward(json, result);
        return null;
    }
    // }}

    public static Integer lookupEpsgCode(String projection) {
        // Delegates to WebMapUtils.getEpsgCode; applyWebMapV2 calls it for projections without the
        // "EPSG:" prefix.
        return WebMapUtils.getEpsgCode(projection);
    }
}
