/*
 * Converts map-layer JSON in both directions. convertLayer runs a record's stored layer JSON,
 * whose styles sit under styleCache keyed by layer type, through one converter built at class
 * load. That converter emits a layer object with type, dataSource, style, themeSetting and
 * labelStyle. buildLayerSettings goes the other way: it turns a layer payload back into
 * layerSettings by applying every matching reverse rule in list order. The two directions share
 * the field mappers, the property-name arrays and the segment-method lookups, so that a round trip
 * keeps the same keys.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 图层 JSON 与 layerSettings 之间的相互转换
 */
final class WebMapLayerConverter {

    /**
     * Style type tag for plain point styles. toBasicPoint writes it on the way out, and the
     * reverse rules and convertStyle match on it on the way back.
     */
    private static final String BASIC_POINT = "BASIC_POINT";

    private WebMapLayerConverter() {
    }

    /**
     * Used forward by the layer converter (copyForward) and backward by buildLayerSettings
     * (copyBackward), so common layer fields travel both ways through one mapping.
     */
    private static final JsonFieldMapper commonFilter = new JsonFieldMapper.MappingBuilder()
            .merge(WebMapUtils.commonLayerFields)
            .reverse("projection")
            .reverse("fileCode")
            .identity("featureType")
            .build();

    /**
     * Moves the filter condition of a RANGE theme between the nested styleCache entry and the
     * layer object; the UNIQUE, VECTOR and HEAT mappers below do the same for their own cache
     * entries.
     */
    private static final JsonFieldMapper rangeStyleFilter = new JsonFieldMapper.MappingBuilder()
            .path("styleCache", "RANGE", "filterCondition")
            .reverse("filterCondition")
            .build();

    private static final JsonFieldMapper uniqueStyleFilter = new JsonFieldMapper.MappingBuilder()
            .path("styleCache", "UNIQUE", "filterCondition")
            .reverse("filterCondition")
            .build();

    private static final JsonFieldMapper vectorStyleFilter = new JsonFieldMapper.MappingBuilder()
            .path("styleCache", "VECTOR", "filterCondition")
            .reverse("filterCondition")
            .build();

    private static final JsonFieldMapper heatStyleFilter = new JsonFieldMapper.MappingBuilder()
            .path("styleCache", "HEAT", "filterCondition")
            .reverse("filterCondition")
            .build();

    /**
     * Copies xField and yField into the nested xyField object on output; the reverse rules copy
     * them back by hand.
     */
    private static JsonFieldMapper xyFieldFilter = new JsonFieldMapper.MappingBuilder()
            .identity("xField")
            .identity("yField")
            .build();

    /**
     * Point style keys copied by toBasicPoint, basicPointProps, toSvgPoint, toSymbolPoint and
     * fromSymbolPoint, so both directions carry the same set.
     */
    private static final String[] pointProperties = {"radius", "fillColor", "fillOpacity",
            "strokeColor", "strokeWidth", "strokeOpacity"};

    /**
     * Line style keys shared by toLine and lineProps.
     */
    private static final String[] lineProperties = {"strokeColor", "lineDash", "strokeWidth", "strokeOpacity"};

    /**
     * Polygon style keys shared by toPolygon and polygonProps.
     */
    private static final String[] polygonProperties = {"fillColor", "fillOpacity", "strokeColor", "lineDash",
            "strokeWidth", "strokeOpacity"};

    /**
     * Maps a stored segment-method label to its code; used when a RANGE theme is written out.
     */
    private static final Function<String, String> toEnglishSegmentMethod;

    /**
     * Maps a segment-method code back to a stored label; used when RANGE settings are written back
     * into styleCache.
     */
    private static final Function<String, String> toChineseSegmentMethod;

    static {
        // Holds the four escaped labels, each mapped to a code; the reverse map is built from
        // exactly these entries.
        final Map<String, String> segmentMethods = Maps.newHashMap();
        segmentMethods.put("\u7b49\u8ddd\u5206\u6bb5\u6cd5", "offset");
        segmentMethods.put("\u81ea\u7136\u65ad\u88c2\u6cd5", "jenks");
        segmentMethods.put("\u5e73\u65b9\u6839\u5206\u6bb5\u6cd5", "square");
        segmentMethods.put("\u5bf9\u6570\u5206\u6bb5\u6cd5", "logarithm");
        // The method reference reads the map itself, so the English labels put in below are also
        // found by the forward lookup.
        toEnglishSegmentMethod = segmentMethods::get;

        final HashMap<String, String> reverseSegmentMethods = Maps.newHashMap();
        // Each localized label has its own code, so the reverse map gives back the label it came
        // from.
        segmentMethods.forEach((key, value) -> reverseSegmentMethods.put(value, key));
        // Added after the reverse map was filled, so these labels only feed the forward lookup.
        // For example, "Natural breaks" gives "jenks", while "jenks" gives back the escaped label
        // rather than "Natural breaks".
        segmentMethods.put("Offset segment", "offset");
        segmentMethods.put("Natural breaks", "jenks");
        segmentMethods.put("Square root segment", "square");
        segmentMethods.put("Logarithm segment", "logarithm");
        // An unknown code yields null, which is then stored as the segmentMethod.
        toChineseSegmentMethod = reverseSegmentMethods::get;
    }

    /**
     * Heat-theme keys copied as they stand in both directions; customSettings is reshaped
     * separately.
     */
    private static final String[] themeProperties = {"colors", "radius", "weight"};

    /**
     * Built once at class load and reused by every convertLayer call.
     */
    private static final BiConsumer<JSONObject, JSONObject> styleConverter = buildConverter();

    /**
     * Built once and wrapped as unmodifiable; buildLayerSettings walks it for every payload.
     */
    private static final List<Pair<Predicate<JSONObject>, BiConsumer<JSONObject, JSONObject>>> converterRules = buildReverseRules();

    /**
     * Builds the forward converter as nested lists of predicate and consumer pairs. The outer list
     * is given to firstMatchingConsumer, with MARKER first, then any theme type, then an
     * always-true fallback that throws. Theme layers run a fixed chain: common fields, data
     * source, xy fields, vector style, output layer type, then UNIQUE and RANGE styles and theme
     * settings.
     */
    private static BiConsumer<JSONObject, JSONObject> buildConverter() {
        BiConsumer<JSONObject, JSONObject> commonCopy = (json, target) -> commonFilter.copyForward(json, target);
        Predicate<JSONObject> isUnique = WebMapUtils.layerTypeIs("UNIQUE");
        Predicate<JSONObject> isRange = WebMapUtils.layerTypeIs("RANGE");
        List<PredicateConsumerPair> rules = new LinkedList<>();

        Predicate<JSONObject> isMarker = WebMapUtils.layerTypeIs("MARKER");
        // Marker layers only get their server id parameters and layer type; no style or data
        // source conversion runs for them.
        BiConsumer<JSONObject, JSONObject> markerRule = ((BiConsumer<JSONObject, JSONObject>) (json, target) -> ViewerMapAdapter.serverIdParams.copyForward(json, target))
                .andThen((json, target) -> WebMapUtils.setLayerType(target, "MARKER"));
        rules.add(new PredicateConsumerPair(isMarker, markerRule));

        Predicate<JSONObject> isSymbol = WebMapUtils.layerTypeIs("SYMBOL");
        Predicate<JSONObject> isHeat = WebMapUtils.layerTypeIs("HEAT");

        final List<BiConsumer<JSONObject, JSONObject>> styleRules = new LinkedList<>();
        styleRules.add(commonCopy);

        List<PredicateConsumerPair> dataSourceRules = new LinkedList<>();

        // Listed first among the data-source rules, so a layer with a serverId gets a PORTAL_DATA
        // source even if it also has a url.
        Predicate<JSONObject> hasServerId = json -> WebMapUtils.hasPath(json, "serverId");
        BiConsumer<JSONObject, JSONObject> serverIdDataSource = (json, target) -> {
            JSONObject child = new JSONObject();
            child.put("type", "PORTAL_DATA");
            // Stored as text whatever type the input holds, so a numeric 42 becomes "42".
            child.put("serverId", String.valueOf(json.get("serverId")));
            target.put("dataSource", child);
        };
        dataSourceRules.add(new PredicateConsumerPair(hasServerId, serverIdDataSource));

        Predicate<JSONObject> hasUrl = json -> WebMapUtils.hasPath(json, "url");
        Predicate<JSONObject> isRestData = json -> WebMapUtils.matchesValue(json, "serviceType", "DATA");
        BiConsumer<JSONObject, JSONObject> restDataSource = (json, target) -> {
            JSONObject child = new JSONObject();
            child.put("type", "REST_DATA");
            WebMapUtils.copyKeys(json, child, "url");
            // A dataset name such as "World@Capitals" becomes "World:Capitals". A name that has no
            // separator of either kind, or no name at all, is rejected with an
            // InvalidDataException.
            String name = StringUtils.replaceChars(json.getString("name"), '@', ':');
            if (!StringUtils.contains(name, ':')) {
                throw new InvalidDataException(InvalidDataException.Code.REST_DATA_DATASET_INVALID);
            }
            child.put("dataSourceName", name);
            target.put("dataSource", child);
        };
        dataSourceRules.add(new PredicateConsumerPair(hasUrl.and(isRestData), restDataSource));

        Predicate<JSONObject> isRestMap = json -> WebMapUtils.matchesValue(json, "serviceType", "MAP");
        BiConsumer<JSONObject, JSONObject> restMapSource = (json, target) -> {
            JSONObject child = new JSONObject();
            child.put("type", "REST_MAP");
            WebMapUtils.copyKeys(json, child, "url");
            // The key is read under the spelling "dataSourseName"; an empty or missing value
            // throws before any dataSource is put on the target.
            if (StringUtils.isEmpty(json.getString("dataSourseName"))) {
                throw new InvalidDataException(InvalidDataException.Code.REST_DATA_DATASET_INVALID);
            }
            child.put("layerName", json.get("dataSourseName"));
            target.put("dataSource", child);
        };
        dataSourceRules.add(new PredicateConsumerPair(hasUrl.and(isRestMap), restMapSource));

        // The url rules also require serviceType DATA or MAP, so a url with any other service type
        // produces no dataSource at all.
        styleRules.add(WebMapUtils.firstMatchingConsumer(dataSourceRules));

        // Written only when both coordinate fields are present; one alone is dropped.
        styleRules.add(WebMapUtils.conditionalConsumer(
                json -> WebMapUtils.hasPath(json, "xField")
                        && WebMapUtils.hasPath(json, "yField"),
                (json, target) -> {
                    JSONObject child = new JSONObject();
                    WebMapLayerConverter.xyFieldFilter.copyForward(json, child);
                    target.put("xyField", child);
                }));

        Predicate<JSONObject> isPoint = json -> WebMapUtils.matchesValue(json, "featureType", "POINT");
        Predicate<JSONObject> isLine = json -> WebMapUtils.matchesValue(json, "featureType", "LINE");
        Predicate<JSONObject> isPolygon = json -> WebMapUtils.matchesValue(json, "featureType", "POLYGON");

        List<PredicateConsumerPair> vectorStyleRules = new LinkedList<>();

        // Checked before the image and symbol tests in plainPointVector, and Predicate.and
        // short-circuits, so those tests only ever see an existing VECTOR cache.
        Predicate<JSONObject> hasVectorStyle = json -> getVectorStyleCache(json) != null;
        Predicate<JSONObject> hasImageInfo = json -> WebMapUtils.hasPath(getVectorStyleCache(json), "imageInfo");
        Predicate<JSONObject> hasSymbolInfo = json -> WebMapUtils.hasPath(getVectorStyleCache(json), "symbolInfo");
        Predicate<JSONObject> noImageInfo = hasImageInfo.negate();
        Predicate<JSONObject> noSymbolInfo = hasSymbolInfo.negate();

        // A plain point style must have neither imageInfo nor symbolInfo, so image and SVG points
        // never fall into the basic point rule.
        Predicate<JSONObject> plainPointVector = isPoint
                .and(hasVectorStyle)
                .and(noImageInfo)
                .and(noSymbolInfo);
        BiConsumer<JSONObject, JSONObject> vectorRule = styleFromCache("VECTOR",
                json -> toBasicPoint(json));
        vectorStyleRules.add(new PredicateConsumerPair(plainPointVector, vectorRule));

        // Needs both symbolType "img" and imageInfo; toImageSymbol writes exactly these when the
        // payload comes back.
        Predicate<JSONObject> imagePointPredicate = isPoint
                .and(json -> WebMapUtils.matchesValue(getVectorStyleCache(json), "symbolType", "img"))
                .and(hasImageInfo);
        BiConsumer<JSONObject, JSONObject> imagePointRule = styleFromCache("VECTOR",
                json -> toImagePoint(json));
        vectorStyleRules.add(new PredicateConsumerPair(imagePointPredicate, imagePointRule));

        // Any point whose VECTOR cache has symbolInfo.url counts as SVG; toSvgSymbol writes that
        // path on the way back.
        Predicate<JSONObject> svgPointPredicate = isPoint
                .and(json -> WebMapUtils.hasPath(json, "styleCache", "VECTOR", "symbolInfo", "url"));
        BiConsumer<JSONObject, JSONObject> svgPointRule = styleFromCache("VECTOR",
                json -> toSvgPoint(json));
        vectorStyleRules.add(new PredicateConsumerPair(svgPointPredicate, svgPointRule));

        // Symbol layers keep their style under the SYMBOL cache entry rather than VECTOR.
        Predicate<JSONObject> symbolPointPredicate = isSymbol
                .and(json -> WebMapUtils.hasPath(json, "styleCache", "SYMBOL", "symbolInfo", "unicode"));
        BiConsumer<JSONObject, JSONObject> symbolPointRule = styleFromCache("SYMBOL",
                json -> toSymbolPoint(json));
        vectorStyleRules.add(new PredicateConsumerPair(symbolPointPredicate, symbolPointRule));

        Predicate<JSONObject> lineVectorPredicate = isLine.and(hasVectorStyle);
        BiConsumer<JSONObject, JSONObject> lineVectorRule = styleFromCache("VECTOR",
                json -> toLine(json));
        vectorStyleRules.add(new PredicateConsumerPair(lineVectorPredicate, lineVectorRule));

        Predicate<JSONObject> polygonVectorPredicate = isPolygon.and(hasVectorStyle);
        BiConsumer<JSONObject, JSONObject> polygonVectorRule = styleFromCache("VECTOR",
                json -> toPolygon(json));
        vectorStyleRules.add(new PredicateConsumerPair(polygonVectorPredicate, polygonVectorRule));

        // Placed in the style list so that a HEAT layer gets its theme settings here;
        // applyHeatTheme throws NullPointerException if styleCache.HEAT is absent.
        BiConsumer<JSONObject, JSONObject> heatRule = (json, target) -> applyHeatTheme(json, target);
        vectorStyleRules.add(new PredicateConsumerPair(isHeat, heatRule));

        // Only the first style rule that matches runs, so the order above decides between
        // overlapping point cases.
        styleRules.add(WebMapUtils.firstMatchingConsumer(vectorStyleRules));

        Predicate<JSONObject> isVector = WebMapUtils.layerTypeIs("VECTOR");

        BiConsumer<JSONObject, JSONObject> vectorTheme = (json, target) -> WebMapUtils.setLayerType(target, "VECTOR");
        BiConsumer<JSONObject, JSONObject> heatTheme = (json, target) -> WebMapUtils.setLayerType(target, "HEAT");
        BiConsumer<JSONObject, JSONObject> uniqueTheme = (json, target) -> WebMapUtils.setLayerType(target, "UNIQUE");
        BiConsumer<JSONObject, JSONObject> rangeTheme = (json, target) -> WebMapUtils.setLayerType(target, "RANGE");

        List<PredicateConsumerPair> themeCacheRules = new LinkedList<>();
        themeCacheRules.add(createRule(isHeat, heatTheme));
        // SYMBOL layers leave as type VECTOR; the reverse SYMBOL_POINT rule restores SYMBOL from
        // the style type.
        themeCacheRules.add(createRule(isSymbol.or(isVector), vectorTheme));
        themeCacheRules.add(createRule(isUnique, uniqueTheme));
        themeCacheRules.add(createRule(isRange, rangeTheme));
        styleRules.add(WebMapUtils.firstMatchingConsumer(themeCacheRules));
        {
            //VECTOR默认点
            styleRules.add(WebMapUtils.conditionalConsumer(isVector,
                    (json, target) -> vectorStyleFilter.copyForward(json, target)));
            //UNIQUE点
            BiConsumer<JSONObject, JSONObject> uniqueVectorStyle = (json, target) -> {
                // A UNIQUE point layer takes its style from styleCache.UNIQUE.style and its label
                // from styleCache.UNIQUE.labelStyle, and the RANGE rules below read the RANGE
                // entry the same way.
                target.put("style", toBasicPoint(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "UNIQUE", "style"})));
                copyLabelStyle(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "UNIQUE"}), target);
            };
            styleRules.add(WebMapUtils.conditionalConsumer(isUnique.and(isPoint), uniqueVectorStyle));
            //UNIQUE线
            BiConsumer<JSONObject, JSONObject> uniqueLineStyle = (json, target) -> {
                JSONObject style = toLine(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "UNIQUE", "style"}));
                copyLabelStyle(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "UNIQUE"}), target);
                target.put("style", style);
            };
            styleRules.add(WebMapUtils.conditionalConsumer(isUnique.and(isLine), uniqueLineStyle));
            //UNIQUE面
            BiConsumer<JSONObject, JSONObject> uniquePolygonStyle = (json, target) -> {
                JSONObject style = toPolygon(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "UNIQUE", "style"}));
                copyLabelStyle(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "UNIQUE"}), target);
                target.put("style", style);
            };
            styleRules.add(WebMapUtils.conditionalConsumer(isUnique.and(isPolygon), uniquePolygonStyle));
            // Runs for every UNIQUE layer, whatever its geometry, after the style rule above.
            styleRules.add(WebMapUtils.conditionalConsumer(isUnique,
                    (json, target) -> {
                        JSONObject child = new JSONObject();
                        // Only these three theme keys are passed on; other entries in the UNIQUE
                        // cache are not copied.
                        WebMapUtils.copyKeys(getStyleCache(json, "UNIQUE"), child, "themeField", "colors", "customSettings");
                        target.put("themeSetting", child);
                        uniqueStyleFilter.copyForward(json, target);
                    }));
            //RANGE点
            BiConsumer<JSONObject, JSONObject> rangePointStyle = (json, target) -> {
                JSONObject style = toBasicPoint(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "RANGE", "style"}));
                copyLabelStyle(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "RANGE"}), target);
                target.put("style", style);
            };
            styleRules.add(WebMapUtils.conditionalConsumer(isRange.and(isPoint), rangePointStyle));
            //RANGE线
            BiConsumer<JSONObject, JSONObject> rangeLineStyle = (json, target) -> {
                JSONObject style = toLine(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "RANGE", "style"}));
                copyLabelStyle(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "RANGE"}), target);
                target.put("style", style);
            };
            styleRules.add(WebMapUtils.conditionalConsumer(isRange.and(isLine), rangeLineStyle));
            //RANGE面
            BiConsumer<JSONObject, JSONObject> rangePolygonStyle = (json, target) -> {
                JSONObject style = toPolygon(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "RANGE", "style"}));
                copyLabelStyle(WebMapUtils.getJSONObjectAt(json, new String[]{"styleCache", "RANGE"}), target);
                target.put("style", style);
            };
            styleRules.add(WebMapUtils.conditionalConsumer(isRange.and(isPolygon), rangePolygonStyle));
            styleRules.add(WebMapUtils.conditionalConsumer(isRange,
                    (json, target) -> {
                        JSONObject child = new JSONObject();
                        JSONObject rangeStyle = getStyleCache(json, "RANGE");
                        WebMapUtils.copyKeys(rangeStyle, child, "themeField", "colors", "customSettings", "segmentCount");
                        // The label is turned into a code such as "jenks"; a label not found in
                        // the map is stored as null.
                        child.put("segmentMethod", toEnglishSegmentMethod.apply(rangeStyle.getString("segmentMethod")));
                        rangeStyleFilter.copyForward(json, target);
                        target.put("themeSetting", child);
                    }));
        }
        // Any of these five layer types runs the whole style chain; others reach the fallback
        // below unless they are MARKER.
        Predicate<JSONObject> anyTheme = isVector.or(isSymbol).or(isHeat).or(isUnique).or(isRange);

        BiConsumer<JSONObject, JSONObject> chainedRules = WebMapUtils.chainConsumers(styleRules);

        // Sits after the MARKER rule and before the fallback in the outer list.
        rules.add(new PredicateConsumerPair(anyTheme, chainedRules));

        // 不支持的图层类型
        BiConsumer<JSONObject, JSONObject> unsupportedRule = (json, target) -> {
            // The exception message carries the whole input JSON so the unsupported layer can be
            // identified.
            throw new NotImplementedException(json.toString());
        };
        // Always-true predicate placed last, so it only catches layers no earlier rule claimed.
        rules.add(new PredicateConsumerPair(Predicates.alwaysTrue(), unsupportedRule));
        return WebMapUtils.firstMatchingConsumer(rules);
    }

    private static PredicateConsumerPair createRule(Predicate<JSONObject> predicate, BiConsumer<JSONObject, JSONObject> consumer) {
        return new PredicateConsumerPair(predicate, consumer);
    }

    /**
     * Reads styleCache.HEAT and flattens each customSettings entry from an object to its "hex"
     * value; for example {"a":{"hex":"#fff"}} becomes {"a":"#fff"}. Every entry must be an object.
     * A radius stored as text, for example "20", becomes the integer 20; non-numeric text throws
     * NumberFormatException.
     */
    private static void applyHeatTheme(JSONObject json, JSONObject target) {
        JSONObject heatCache = requireStyleCache(json, "HEAT");
        JSONObject themeSetting = new JSONObject();
        JSONObject customSettings = heatCache.getJSONObject("customSettings");
        if (customSettings != null) {
            JSONObject child = new JSONObject();
            customSettings.keySet().forEach(key -> child.put(key, customSettings.getJSONObject(key).get("hex")));
            themeSetting.put("customSettings", child);
        }
        WebMapUtils.copyKeys(heatCache, themeSetting, themeProperties);
        Object radius = themeSetting.get("radius");
        if (radius instanceof String) {
            themeSetting.put("radius", Integer.valueOf((String) radius));
        }
        target.put("themeSetting", themeSetting);
        // The heat filter condition is copied from the cache straight onto the output layer.
        WebMapUtils.copyKeys(heatCache, target, "filterCondition");
    }

    /**
     * Reverse of the flattening in applyHeatTheme: each customSettings value is wrapped back as
     * {"hex": value}. A radius made numeric on the way out stays numeric here.
     */
    private static JSONObject buildThemeSetting(JSONObject payload) {
        JSONObject themeSetting = new JSONObject();
        WebMapUtils.copyKeys(payload, themeSetting, themeProperties);
        JSONObject customSettings = payload.getJSONObject("customSettings");
        if (customSettings != null) {
            JSONObject child = new JSONObject();
            customSettings.keySet().forEach(key -> {
                JSONObject node = new JSONObject();
                node.put("hex", customSettings.getString(key));
                child.put(key, node);
            });
            themeSetting.put("customSettings", child);
        }
        return themeSetting;
    }

    /**
     * Builds a rule that reads one styleCache entry, turns it into the output style with the given
     * function, and copies that entry's label style onto the layer.
     */
    private static BiConsumer<JSONObject, JSONObject> styleFromCache(String type,
                                                                     final Function<JSONObject, JSONObject> function) {
        return (json, target) -> {
            JSONObject cache = getStyleCache(json, type);
            target.put("style", function.apply(cache));
            copyLabelStyle(cache, target);
        };
    }

    /**
     * 没有段的区间和独值段设置为null，如{"end": null}
     *
     * @param styleCache 分段专题图的customSettings
     */
    private static void ensureSegmentBounds(JSONObject styleCache) {
        // Every customSettings entry must hold a segment object, otherwise this throws; a segment
        // such as {"start":0} ends as {"start":0,"end":null}.
        styleCache.keySet().forEach(key -> {
            JSONObject segment = styleCache.getJSONObject(key).getJSONObject("segment");
            ensureKeyPresent(segment, "start");
            ensureKeyPresent(segment, "end");
        });
    }

    /**
     * Copies only six label keys into a fresh object; with no labelStyle the layer gets no
     * labelStyle key at all.
     */
    private static void copyLabelStyle(JSONObject labelContainer, JSONObject layer) {
        JSONObject labelStyle = labelContainer.getJSONObject("labelStyle");
        if (labelStyle == null) {
            return;
        }
        JSONObject target = new JSONObject();
        WebMapUtils.copyKeys(labelStyle, target,
                "labelField", "fontSize", "fontFamily", "fill", "backgroundFill", "offsetY");
        layer.put("labelStyle", target);
    }

    /**
     * Builds the reverse rules. Unlike the forward converter, buildLayerSettings applies every
     * rule whose predicate matches, in list order. Data-source rules come first, then point, heat,
     * line and polygon styles, xy fields, UNIQUE and RANGE themes, and last the per-type filter
     * copies.
     */
    private static List<Pair<Predicate<JSONObject>, BiConsumer<JSONObject, JSONObject>>> buildReverseRules() {
        Predicate<JSONObject> isUnique = WebMapUtils.layerTypeIs("UNIQUE");
        Predicate<JSONObject> isRange = WebMapUtils.layerTypeIs("RANGE");
        // Point, line and polygon styles of UNIQUE and RANGE layers are excluded here because
        // themeToCache stores those styles under the theme's own cache entry instead of VECTOR.
        Predicate<JSONObject> isOther = isUnique.negate().and(isRange.negate());

        List<Pair<Predicate<JSONObject>, BiConsumer<JSONObject, JSONObject>>> rules = new LinkedList<>();

        Predicate<JSONObject> portalData = json -> WebMapUtils.matchesValue(json.getJSONObject("dataSource"), "type", "PORTAL_DATA");
        BiConsumer<JSONObject, JSONObject> portalDataRule = (json, target) -> WebMapUtils.copyKeys(json.getJSONObject("dataSource"), target, "serverId");
        // Only the serverId is copied back; the source type itself is not stored.
        rules.add(new PredicateConsumerPair(portalData, portalDataRule));

        Predicate<JSONObject> restData = json -> WebMapUtils.matchesValue(json.getJSONObject("dataSource"), "type", "REST_DATA");
        BiConsumer<JSONObject, JSONObject> restDataRule = (json, target) -> {
            WebMapUtils.copyKeys(json.getJSONObject("dataSource"), target, "url");
            // The source type is turned back into serviceType, DATA here and MAP for REST_MAP
            // below, which the forward data-source rules test for.
            target.put("serviceType", "DATA");
        };
        rules.add(new PredicateConsumerPair(restData, restDataRule));

        Predicate<JSONObject> restMap = json -> WebMapUtils.matchesValue(json.getJSONObject("dataSource"), "type", "REST_MAP");
        BiConsumer<JSONObject, JSONObject> restMapRule = (json, target) -> {
            WebMapUtils.copyKeys(json.getJSONObject("dataSource"), target, "url");
            target.put("serviceType", "MAP");
        };
        rules.add(new PredicateConsumerPair(restMap, restMapRule));

        Predicate<JSONObject> basicPoint = json -> WebMapUtils.matchesValue(json.getJSONObject("style"), "type", BASIC_POINT);
        BiConsumer<JSONObject, JSONObject> basicPointRule = styleToCache("VECTOR", (json) -> basicPointProps(json));
        // basicPointProps drops the style type, since the forward rule re-adds BASIC_POINT when it
        // reads the cache.
        rules.add(new PredicateConsumerPair(basicPoint.and(isOther), basicPointRule));

        Predicate<JSONObject> imagePoint = json -> WebMapUtils.matchesValue(json.getJSONObject("style"), "type", "IMAGE_POINT");
        BiConsumer<JSONObject, JSONObject> imagePointRule = styleToCache("VECTOR", (json) -> toImageSymbol(json));
        rules.add(new PredicateConsumerPair(imagePoint, imagePointRule));

        Predicate<JSONObject> svgPoint = json -> WebMapUtils.matchesValue(json.getJSONObject("style"), "type", "SVG_POINT");
        BiConsumer<JSONObject, JSONObject> svgPointRule = styleToCache("VECTOR", json -> toSvgSymbol(json));
        rules.add(new PredicateConsumerPair(svgPoint, svgPointRule));

        Predicate<JSONObject> symbolPoint = json -> WebMapUtils.matchesValue(json.getJSONObject("style"), "type", "SYMBOL_POINT");
        BiConsumer<JSONObject, JSONObject> symbolPointRule = (json, target) -> {
            WebMapUtils.setLayerType(target, "SYMBOL");
            JSONObject child = fromSymbolPoint(json.getJSONObject("style"));
            // The label style comes from the payload root and is stored beside the symbol style in
            // the SYMBOL entry.
            WebMapUtils.copyKeys(json, child, "labelStyle");
            ensureStyleCache(target).put("SYMBOL", child);
        };
        rules.add(new PredicateConsumerPair(symbolPoint, symbolPointRule));

        Predicate<JSONObject> heat = WebMapUtils.layerTypeIs("HEAT");
        BiConsumer<JSONObject, JSONObject> heatRule = (json, target) -> {
            WebMapUtils.setLayerType(target, "HEAT");
            // Requires a themeSetting object in the payload; buildThemeSetting rewraps its custom
            // colours.
            ensureStyleCache(target).put("HEAT", buildThemeSetting(json.getJSONObject("themeSetting")));
        };
        rules.add(new PredicateConsumerPair(heat, heatRule));

        Predicate<JSONObject> line = json -> WebMapUtils.matchesValue(json.getJSONObject("style"), "type", "LINE");
        BiConsumer<JSONObject, JSONObject> lineRule = styleToCache("VECTOR", (json) -> lineProps(json));
        rules.add(new PredicateConsumerPair(line.and(isOther), lineRule));

        Predicate<JSONObject> polygon = json -> WebMapUtils.matchesValue(json.getJSONObject("style"), "type", "POLYGON");
        BiConsumer<JSONObject, JSONObject> polygonRule = styleToCache("VECTOR", (json) -> polygonProps(json));
        rules.add(new PredicateConsumerPair(polygon.and(isOther), polygonRule));

        Predicate<JSONObject> hasXyField = json -> WebMapUtils.hasPath(json, "xyField");
        BiConsumer<JSONObject, JSONObject> xyFieldRule = (json, target) -> WebMapUtils.copyKeys(json.getJSONObject("xyField"), target, "xField", "yField");
        // Restores the flat xField and yField keys that the forward converter nested under
        // xyField.
        rules.add(new PredicateConsumerPair(hasXyField, xyFieldRule));

        BiConsumer<JSONObject, JSONObject> uniqueCopy = (json, target) -> WebMapUtils.copyKeys(json, target, "themeField", "colors", "customSettings");
        rules.add(new PredicateConsumerPair(isUnique, themeToCache("UNIQUE", uniqueCopy)));
        BiConsumer<JSONObject, JSONObject> rangeCopy = (json, target) -> {
            WebMapUtils.copyKeys(json, target, "themeField", "colors", "customSettings", "segmentCount");
            // Runs after customSettings has been copied into the cache entry, so the payload must
            // carry customSettings, or this throws.
            ensureSegmentBounds(target.getJSONObject("customSettings"));
            target.put("segmentMethod", toChineseSegmentMethod.apply(json.getString("segmentMethod")));
        };
        rules.add(new PredicateConsumerPair(isRange, themeToCache("RANGE", rangeCopy)));
        // The filter copies come last, after the rules above have already created the styleCache
        // entries and set the layer type.
        BiConsumer<JSONObject, JSONObject> vectorCopy = (json, target) ->
                vectorStyleFilter.copyBackward(json, target);
        rules.add(createRule(WebMapUtils.layerTypeIs("VECTOR"), vectorCopy));
        BiConsumer<JSONObject, JSONObject> uniqueBackCopy = (json, target) ->
                uniqueStyleFilter.copyBackward(json, target);
        rules.add(createRule(WebMapUtils.layerTypeIs("UNIQUE"), uniqueBackCopy));
        BiConsumer<JSONObject, JSONObject> rangeBackCopy = (json, target) ->
                rangeStyleFilter.copyBackward(json, target);
        rules.add(createRule(WebMapUtils.layerTypeIs("RANGE"), rangeBackCopy));
        rules.add(createRule(WebMapUtils.layerTypeIs("HEAT"), (json, target) ->
                heatStyleFilter.copyBackward(json, target)));

        return Collections.unmodifiableList(rules);
    }

    /**
     * containsKey tells an absent key from one stored as null, so existing values, including
     * explicit nulls, are left alone.
     */
    private static void ensureKeyPresent(JSONObject object, String key) {
        if (!object.containsKey(key)) {
            object.put(key, null);
        }
    }

    /**
     * Builds the cache entry for a UNIQUE or RANGE theme from the payload's labelStyle, its
     * themeSetting (through the given setter) and its style. Then it stores that entry under the
     * layer type in styleCache and sets that type on the settings, replacing the VECTOR default.
     */
    private static BiConsumer<JSONObject, JSONObject> themeToCache(String layerType, BiConsumer<JSONObject, JSONObject> themeSetter) {
        return (json, target) -> {
            JSONObject child = new JSONObject();
            WebMapUtils.copyKeys(json, child, "labelStyle");
            themeSetter.accept(json.getJSONObject("themeSetting"), child);
            child.put("style", convertStyle(json.getJSONObject("style")));
            ensureStyleCache(target).put(layerType, child);
            WebMapUtils.setLayerType(target, layerType);
        };
    }

    /**
     * Only basic point, line and polygon styles are accepted; any other type, for example an
     * SVG_POINT style on a UNIQUE layer, throws NotImplementedException.
     */
    private static Object convertStyle(JSONObject json) {
        String type = json.getString("type");
        if (BASIC_POINT.equals(type)) {
            return basicPointProps(json);
        } else if ("LINE".equals(type)) {
            return lineProps(json);
        } else if ("POLYGON".equals(type)) {
            return polygonProps(json);
        }
        throw new NotImplementedException(type);
    }

    private static BiConsumer<JSONObject, JSONObject> styleToCache(String layerType, Function<JSONObject, JSONObject> styleSetter) {
        return (json, target) -> {
            // The payload's style is converted, and the root labelStyle is added to the same cache
            // entry.
            JSONObject child = styleSetter.apply(json.getJSONObject("style"));
            WebMapUtils.copyKeys(json, child, "labelStyle");
            ensureStyleCache(target).put(layerType, child);
        };
    }

    /**
     * Works on the record's layer JSON and returns a new object; a layer of unsupported type
     * throws NotImplementedException through the fallback rule.
     */
    static JSONObject convertLayer(final LayerRecord layerRecord) {
        final JSONObject layerJson = layerRecord.layerJson;
        JSONObject result = new JSONObject();
        styleConverter.accept(layerJson, result);
        return result;
    }

    private static JSONObject toBasicPoint(JSONObject src) {
        JSONObject style = new JSONObject();
        style.put("type", BASIC_POINT);
        WebMapUtils.copyKeys(src, style, pointProperties);
        return style;
    }

    /**
     * Same keys as toBasicPoint but with no type tag, because cache entries under styleCache do
     * not store one.
     */
    private static JSONObject basicPointProps(JSONObject json) {
        JSONObject props = new JSONObject();
        WebMapUtils.copyKeys(json, props, pointProperties);
        return props;
    }

    private static JSONObject toImagePoint(JSONObject src) {
        JSONObject style = new JSONObject();
        WebMapUtils.copyKeys(src, style, "radius", "imageInfo");
        // Keeps only size and url of the image info in the output style.
        WebMapUtils.retainKeys(style.getJSONObject("imageInfo"), new String[]{"size", "url"});
        style.put("type", "IMAGE_POINT");
        return style;
    }

    private static JSONObject toSvgPoint(JSONObject src) {
        JSONObject style = new JSONObject();
        WebMapUtils.copyKeys(src, style, pointProperties);
        WebMapUtils.copyKeys(WebMapUtils.getJSONObjectAt(src, new String[]{"symbolInfo"}), style, "url");
        style.put("type", "SVG_POINT");
        return style;
    }

    private static JSONObject toSymbolPoint(JSONObject src) {
        JSONObject style = new JSONObject();
        WebMapUtils.copyKeys(src, style, pointProperties);
        Object radius = style.remove("radius");
        // The stored radius becomes a CSS size at twice its value: radius 8 gives "16px". A
        // missing radius reaches parseInt as "null" and throws NumberFormatException.
        style.put("fontSize", Integer.parseInt(String.valueOf(radius)) * 2 + "px");
        WebMapUtils.copyKeys(WebMapUtils.getJSONObjectAt(src, new String[]{"symbolInfo"}), style, "className", "name", "unicode");
        style.put("type", "SYMBOL_POINT");
        return style;
    }

    private static JSONObject fromSymbolPoint(JSONObject src) {
        JSONObject style = new JSONObject();
        WebMapUtils.copyKeys(src, style, pointProperties);
        String s = src.getString("fontSize");
        // Keeps only the digits before halving, so "16px" gives radius 8 and "15px" gives 7
        // through integer division.
        int fontSize = Integer.parseInt(CharMatcher.inRange('0', '9').retainFrom(s));
        style.put("radius", fontSize / 2);
        JSONObject symbolInfo = new JSONObject();
        style.put("symbolInfo", symbolInfo);
        WebMapUtils.copyKeys(src, symbolInfo, "className", "name", "unicode");
        return style;
    }


    private static JSONObject toSvgSymbol(JSONObject src) {
        JSONObject style = new JSONObject();
        WebMapUtils.copyKeys(src, style, pointProperties);
        // Creates style.symbolInfo when absent and returns a copier aimed at its "url" key, which
        // is then applied to the source.
        resolveStylePath(style, "symbolInfo", "url")
                .applyTo(src);
        style.put("symbolType", "svg");
        return style;
    }

    /**
     * Walks the nested objects named by all keys but the last, creating each missing one. For keys
     * {"symbolInfo","url"} on a new style, the loop stops at keyIndex 1 with the child null.
     * Creation then starts at keys[0], and the copier gets the new node and "url". With a single
     * key the walk does nothing and the style itself is the node.
     */
    private static KeyCopier resolveStylePath(JSONObject style, String... keys) {
        // 遇到不存在的节点就创建
        JSONObject currentNode = style;
        JSONObject parent = null;
        int lastKeyIndex = keys.length - 1;
        int keyIndex = 0;
        for (; currentNode != null && keyIndex < lastKeyIndex; ++keyIndex) {
            parent = currentNode;
            currentNode = currentNode.getJSONObject(keys[keyIndex]);
        }
        if (currentNode == null) {
            Preconditions.checkNotNull(parent);
            // Starts one step back because keyIndex was advanced past the key whose lookup
            // returned null.
            for (int i = keyIndex - 1; i < lastKeyIndex; ++i) {
                currentNode = new JSONObject();
                parent.put(keys[i], currentNode);
                parent = currentNode;
            }
        }
        currentNode = Preconditions.checkNotNull(currentNode);
        return new KeyCopier(currentNode, keys[keys.length - 1]);
    }

    private static JSONObject toImageSymbol(JSONObject src) {
        JSONObject style = new JSONObject();
        WebMapUtils.copyKeys(src, style, "radius", "imageInfo");
        // Marks the entry as an image symbol so imagePointPredicate matches it on the next forward
        // conversion.
        style.put("symbolType", "img");
        return style;
    }

    private static JSONObject toLine(JSONObject src) {
        JSONObject style = new JSONObject();
        style.put("type", "LINE");
        WebMapUtils.copyKeys(src, style, lineProperties);
        return style;
    }

    private static JSONObject lineProps(JSONObject json) {
        JSONObject props = new JSONObject();
        WebMapUtils.copyKeys(json, props, lineProperties);
        return props;
    }

    /**
     * Unlike polygonProps, this output style carries a type tag that the reverse rules match on.
     */
    private static JSONObject toPolygon(JSONObject src) {
        JSONObject style = new JSONObject();
        style.put("type", "POLYGON");
        WebMapUtils.copyKeys(src, style, polygonProperties);
        return style;
    }

    private static JSONObject polygonProps(JSONObject json) {
        JSONObject props = new JSONObject();
        WebMapUtils.copyKeys(json, props, polygonProperties);
        return props;
    }

    private static JSONObject getVectorStyleCache(final JSONObject json) {
        return getStyleCache(json, "VECTOR");
    }

    private static JSONObject getStyleCache(final JSONObject json, final String styleType) {
        final JSONObject styleCache = json.getJSONObject("styleCache");
        // Returns null when either styleCache or the requested entry is missing, which the
        // hasVectorStyle predicate relies on.
        return styleCache == null ? null : styleCache.getJSONObject(styleType);
    }

    private static JSONObject requireStyleCache(final JSONObject json, final String styleType) {
        // Turns a missing cache entry into an immediate NullPointerException instead of a later
        // one.
        return Preconditions.checkNotNull(getStyleCache(json, styleType));
    }

    /**
     * 将图层参数转换为layerSettings
     *
     * @param parameters 图层参数
     * @return layerSettings
     */
    static JSONObject buildLayerSettings(FromWebMapLayerParameter parameters) {
        // Common fields and z-index are set first, and the layer type defaults to VECTOR until a
        // matching rule replaces it.
        JSONObject layerSettings = new JSONObject();
        commonFilter.copyBackward(parameters.payload, layerSettings);
        WebMapUtils.zIndexSetter.apply(parameters, layerSettings);
        WebMapUtils.setLayerType(layerSettings, "VECTOR");
        // Every rule whose predicate matches the payload is applied, not just the first, and later
        // rules may overwrite keys set by earlier ones.
        converterRules.forEach(rule -> {
            if (rule.getLeft().test(parameters.payload)) {
                rule.getRight().accept(parameters.payload, layerSettings);
            }
        });
        return layerSettings;
    }

    /**
     * Creates styleCache on first use and returns the same object afterwards, so several rules can
     * add entries side by side.
     */
    private static JSONObject ensureStyleCache(final JSONObject layerSettings) {
        JSONObject styleCache = layerSettings.getJSONObject("styleCache");
        if (styleCache == null) {
            styleCache = new JSONObject();
            layerSettings.put("styleCache", styleCache);
        }
        return styleCache;
    }

}
