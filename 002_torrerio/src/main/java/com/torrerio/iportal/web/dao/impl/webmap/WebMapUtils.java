/*
 * Static helpers that write viewer map data into web map JSON. fillMapInfo writes map-level fields
 * and, for version "2.2.1" only, a scale range taken from the first layer. Small path helpers
 * read, test, copy and prune keys of nested JSONObjects. Combinators build BiConsumers that run in
 * sequence, on a condition, or stop at the first matching predicate. getEpsgCode turns WKT into an
 * EPSG code through a bounded cache shared by all callers, with -1000 meaning unknown.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.utils.UrlTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.compress.utils.Sets;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

final class WebMapUtils {
    private static final String TOKEN_PARAM = "token";
    /**
     * Factors to metres per coordinate unit; case-insensitive keys let the "m" and "degree" chosen
     * in fillMapInfo match the upper-case entries.
     */
    private static final Map<String, Double> unitFactors = new CaseInsensitiveMap();
    /**
     * Holds up to 1000 WKT strings. The loader returns -1000 instead of throwing on
     * FactoryException, so unresolvable WKT is cached as -1000 and not parsed again.
     */
    static final LoadingCache<String, Integer> epsgCodeCache = CacheBuilder.newBuilder().maximumSize(1000L).build(new CacheLoader<String, Integer>() {
        @Override
        public Integer load(String wkt) throws Exception {
            return WebMapUtils.lookupEpsgCode(wkt);
        }
    });
    static final JsonFieldMapper commonLayerFields;
    static final BiFunction<FromWebMapLayerParameter, JSONObject, Void> zIndexSetter;

    static {
        unitFactors.put("DEGREES", 111194.87428468118D);
        unitFactors.put("DEGREE", 111194.87428468118D);
        unitFactors.put("FEET", 0.3048D);
        unitFactors.put("METERS", 1.0D);
        unitFactors.put("METER", 1.0D);
        unitFactors.put("M", 1.0D);
        unitFactors.put("USFEET", 0.3048006096012192D);

        // Built from identity mappings of the "name" and "visible" keys.
        commonLayerFields = new JsonFieldMapper.MappingBuilder().identity("name").identity("visible").build();

        // Writes the parameter's index as "zIndex"; null is returned only to satisfy the Void
        // result type.
        zIndexSetter = (parameter, json) -> {
            json.put("zIndex", parameter.index);
            return null;
        };
    }

    private WebMapUtils() {
    }

    /**
     * The default "1.0.0" never matches "2.2.1", so no maxScale or minScale is written.
     */
    static void fillMapInfo(ViewerMap map, JSONObject json) {
        fillMapInfo(map, json, "1.0.0");
    }

    static void fillMapInfo(ViewerMap map, JSONObject json, String version) {
        json.put("version", version);
        json.put("title", map.title);
        json.put("description", map.description);
        // For example, epsgCode 3857 is written as "EPSG:3857".
        json.put("projection", "EPSG:" + map.epsgCode);
        json.put("center", JSONObject.toJSON(map.center));
        String[] keysInExtent = {"leftBottom", "rightTop"};
        // The extent is converted to JSON and pruned to its two corners; a value that does not
        // convert to a JSONObject fails the check in retainKeys.
        json.put("extent", WebMapUtils.retainKeys(JSONObject.toJSON(map.extent), keysInExtent));
        json.put("level", map.level);

        if (StringUtils.equals("2.2.1", version)) {
            // Defaults, kept when there are no layers or the first layer has neither scales nor
            // bounds.
            String initialMaxScale = "1:5000";
            String initialMinScale = "1:50000000";
            if (CollectionUtils.isNotEmpty(map.layers)) {
                Layer firstLayer = map.layers.get(0);
                List<Double> scales = firstLayer.getScales();
                if (CollectionUtils.isNotEmpty(scales)) {
                    // Scales are fractions, so the largest gives the smallest denominator: scales
                    // 1/5000 and 1/50000 give maxScale "1:5000.000000" and minScale
                    // "1:50000.000000".
                    initialMaxScale = String.format("1:%f", 1D / Collections.max(scales));
                    initialMinScale = String.format("1:%f", 1D / Collections.min(scales));
                } else if (firstLayer.bounds != null) {
                    // The bounds width over 512 is the base resolution, halved 22 times; a width
                    // of 512 gives resolutions from 0.5 down to 1/2^22.
                    double x = Math.abs(firstLayer.bounds.getLeft() - firstLayer.bounds.getRight());
                    double resolution = x / 512D;
                    int levelCount = 22;
                    List<Double> resolutions = new ArrayList<>();
                    for (int i = 0; i < levelCount; i++) {
                        resolution = resolution / 2D;
                        resolutions.add(resolution);
                    }

                    // Without a unit name, EPSG 3857 counts as metres and anything else as
                    // degrees.
                    String coordUnit = firstLayer.prjCoordSys != null && firstLayer.prjCoordSys.coordUnit != null ? firstLayer.prjCoordSys.coordUnit.name() : null;
                    if (coordUnit == null) {
                        coordUnit = firstLayer.prjCoordSys != null && firstLayer.prjCoordSys.epsgCode == 3857 ? "m" : "degree";
                    }
                    Double geoModel_coefficient = unitFactors.get(coordUnit);
                    // WMTS sources use 90.714285714285 dpi, all others 96.
                    double dpi = SourceType.WMTS.equals(map.sourceType) ? 90.714285714285D : 96D;
                    // Denominator is resolution × dpi × metres per unit / 0.0254 metres per inch;
                    // resolution 1 at 96 dpi in metres gives about "1:3779.527559". The smallest
                    // resolution yields maxScale.
                    initialMaxScale = String.format("1:%f", Collections.min(resolutions) * dpi * geoModel_coefficient / 0.0254D);
                    initialMinScale = String.format("1:%f", Collections.max(resolutions) * dpi * geoModel_coefficient / 0.0254D);
                }
            }
            json.put("maxScale", initialMaxScale);
            json.put("minScale", initialMinScale);
        }
    }

    /**
     * Removes unlisted entries in place and returns the same instance; listed keys that are absent
     * are not added, and no keys empties the object.
     */
    public static JSONObject retainKeys(Object bean, String... keys) {
        Preconditions.checkArgument(bean instanceof JSONObject);
        JSONObject jsonBean = ((JSONObject) bean);
        Set<String> keySet = Sets.newHashSet(keys);
        for (Iterator<Map.Entry<String, Object>> iterator = jsonBean.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> next = iterator.next();
            if (!keySet.contains(next.getKey())) {
                iterator.remove();
            }
        }
        return jsonBean;
    }

    /**
     * Returns null when the path is missing, but throws IllegalArgumentException if the value
     * found is not a JSONObject.
     */
    static JSONObject getJSONObjectAt(JSONObject json, String... keys) {
        Object value = getValueAt(json, keys);
        if (value == null) {
            return null;
        }
        Preconditions.checkArgument(value instanceof JSONObject);
        return (JSONObject) value;
    }

    /**
     * Every key but the last must name a nested object; keys ("a","b") return json.a.b, and a
     * missing intermediate object yields null.
     */
    static Object getValueAt(JSONObject json, String... keys) {
        JSONObject parent = json;
        int i = 0;
        while (parent != null && i < keys.length - 1) {
            parent = parent.getJSONObject(keys[(i++)]);
        }
        return parent == null ? null : parent.get(keys[(keys.length - 1)]);
    }

    /**
     * Copies only keys present in the source, including ones mapped to null, overwriting any
     * existing value in the target.
     */
    static void copyKeys(JSONObject from, JSONObject to, String... keys) {
        Arrays.asList(keys).forEach(key -> {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        });
    }

    /**
     * True when every key resolves to a non-null value. A non-object value is allowed only at the
     * last key; earlier it throws IllegalStateException. With no keys the result is simply whether
     * json is non-null.
     */
    static boolean hasPath(JSONObject json, String... keys) {
        JSONObject value = json;
        int i = 0;
        while (value != null && i < keys.length) {
            Object obj = value.get(keys[i]);
            if (obj == null) {
                return false;
            }
            ++i;
            if (!(obj instanceof JSONObject)) {
                Preconditions.checkState(i >= keys.length);
                return obj != null;
            }
            value = (JSONObject) obj;
        }
        return value != null;
    }

    /**
     * Value must not be null; a null json gives false.
     */
    static boolean matchesValue(JSONObject json, String key, Object value) {
        return json != null && value.equals(json.get(key));
    }

    static Predicate<JSONObject> layerTypeIs(String layerType) {
        // A missing "layerType" yields false rather than throwing.
        return json -> layerType.equals(json.getString("layerType"));
    }

    /**
     * Pairs are tested in list order and only the first match runs; if none match, nothing
     * happens.
     */
    static <T, U> BiConsumer<T, U> firstMatchingConsumer(List<? extends Pair<Predicate<T>, BiConsumer<T, U>>> predicateAndConsumerPairs) {
        return (json, result) -> {
            for (Pair<Predicate<T>, BiConsumer<T, U>> pair : predicateAndConsumerPairs) {
                if (pair.getLeft().test(json)) {
                    pair.getRight().accept(json, result);
                    break;
                }
            }
        };
    }

    /**
     * Each consumer receives the same two arguments, in list order.
     */
    static <T, U> BiConsumer<T, U> chainConsumers(List<BiConsumer<T, U>> consumers) {
        return (json, result) -> {
            for (BiConsumer<T, U> consumer : consumers) {
                consumer.accept(json, result);
            }
        };
    }

    static <T, U> BiConsumer<T, U> conditionalConsumer(Predicate<T> predicate, BiConsumer<T, U> consumer) {
        return (json, result) -> {
            if (predicate.test(json)) {
                consumer.accept(json, result);
            }
        };
    }

    static void setLayerType(JSONObject json, String layerType) {
        json.put("layerType", layerType);
    }

    /**
     * Does nothing unless the url carries a token. Otherwise "url" is rebuilt from the part before
     * "?" plus the query string UrlTool returns without the token, dropping "?" when that
     * remainder is blank, and the token moves into a "credential" object.
     */
    static void splitTokenFromUrl(String url, JSONObject json) {
        String token = UrlTool.getParamValueFromUrl(url, TOKEN_PARAM);
        if (token != null) {
            String queryStringWithoutToken = UrlTool.removeQueryStringParam(StringUtils.substringAfter(url, "?"), TOKEN_PARAM);
            String urlWithoutToken = StringUtils.substringBefore(url, "?");
            json.put("url", StringUtils.isBlank(queryStringWithoutToken) ? urlWithoutToken
                    : urlWithoutToken + "?" + queryStringWithoutToken);

            JSONObject credential = new JSONObject();
            credential.put(TOKEN_PARAM, token);
            json.put("credential", credential);
        }
    }

    /**
     * A loading failure wrapped in ExecutionException also yields -1000.
     */
    static Integer getEpsgCode(String wkt) {
        try {
            return epsgCodeCache.get(wkt);
        } catch (ExecutionException e) {
            return -1000; // unknown code
        }
    }

    /**
     * 根据 WKT 信息反查 EPSG_CODE，找不到则返回 -1000
     */
    static Integer lookupEpsgCode(String wktOrJSON) {
        // Parses the WKT with GeoTools and asks for a matching EPSG code with a full scan; no
        // match or a FactoryException gives -1000.
        try {
            CoordinateReferenceSystem crs = CRS.parseWKT(wktOrJSON);
            Integer code = CRS.lookupEpsgCode(crs, true);
            return code == null ? -1000 : code;
        } catch (FactoryException e) {
            return -1000; // unknown code
        }
    }
}
