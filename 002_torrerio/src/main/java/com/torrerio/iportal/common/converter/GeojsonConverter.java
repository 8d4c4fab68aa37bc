/*
 * Turns GeoJSON FeatureCollection data into CommonDataContentInfo tables. There are two routes.
 * The streaming route reads only the requested zero-based, half-open slice [startLine, endLine) of
 * the features array with Gson. It then builds one String row per feature, with one column per
 * property name and a final geometry column. The string route passes the whole text to a resolver
 * function held in a static field. That resolver must be installed with
 * setResolveGeojsonWithGeotools first; until then every call to it throws NotImplementedException.
 */
package com.torrerio.iportal.common.converter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.torrerio.iportal.common.function.ResolveGeojsonWithGeotools;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 解析geojson文件数据的工具类
 */
public class GeojsonConverter {
    /**
     * 使用geotools来解析geojson
     */
    private static ResolveGeojsonWithGeotools resolver = (String encodeGeojson, int startLine, int endLine) -> {
        // The default resolver fails on the first call to resolveGeojson(String, ...) instead of
        // returning an empty result.
        throw new NotImplementedException("failed to resolve geojson file. resolveGeojsonWithGeotools not init");
    };

    /**
     * 初始化依赖的工具方法
     *
     * @param utils geotools工具类
     */
    public static void setResolveGeojsonWithGeotools(ResolveGeojsonWithGeotools utils) {
        // Shared static state: every later call to resolveGeojson(String, ...), from any caller,
        // uses the resolver set here.
        resolver = utils;
    }

    /**
     * 为了测试
     *
     * @return 当前使用的geojson解析工具
     */
    @VisibleForTesting
    public static ResolveGeojsonWithGeotools getResolveGeojsonWithGeotools() {
        return resolver;
    }

    private GeojsonConverter() {
        // 工具类
    }

    /**
     * 使用“流”来解析geojson数据
     *
     * @param dataInputStream geojson数据流
     * @param fileEncoding    文件编码
     * @param startLine       读取开始行数，从0开始
     * @param endLine         读取结束行数（不包含）
     * @return 解析后的数据内容
     */
    public static CommonDataContentInfo resolveGeojsonWithGson(InputStream dataInputStream, String fileEncoding, int startLine, int endLine) {
        CommonDataContentInfo dataContentInfo = new CommonDataContentInfo();
        // An unknown charset name makes InputStreamReader throw UnsupportedEncodingException. That
        // is an IOException, so it surfaces as the IllegalArgumentException below.
        if (StringUtils.isBlank(fileEncoding)) {
            fileEncoding = "UTF-8";
        }
        try {
            // If the stream ends early, the EOFException is reported as an
            // IllegalArgumentException below.
            JSONObject featureCollection = readFeatureCollection(dataInputStream, fileEncoding, startLine, endLine);

            // The object is empty when no features key was found. The result then keeps the
            // defaults of a fresh CommonDataContentInfo.
            if (MapUtils.isNotEmpty(featureCollection)) {
                // readFeatures has already dropped the first startLine features, so the table
                // starts at index 0. endLine is never smaller than the slice length, so it cuts
                // nothing here.
                dataContentInfo = resolveGeojson(featureCollection, 0, endLine);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("failed to resolve geojson file." + e.getMessage(), e);
        }

        // This replaces the total set by resolveGeojson with the index after the last row read.
        // Example: startLine 10, endLine 20 and a file of 15 features gives 5 records and a total
        // of 15. The same range on 25 features gives 20. With no features key the total is just
        // startLine.
        dataContentInfo.totalRecordCount = startLine + CollectionUtils.size(dataContentInfo.records);

        return dataContentInfo;
    }

    /**
     * 读取几何信息并转换成FeatureCollection对象
     *
     * @param dataInputStream 数据流信息
     * @param fileEncoding    文件编码
     * @param startLine       起始行
     * @param endLine         结束行（不包含）
     * @return FeatureCollection数据对象
     * @throws IOException 文件读取异常
     */
    private static JSONObject readFeatureCollection(InputStream dataInputStream, String fileEncoding, int startLine, int endLine) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(dataInputStream, fileEncoding));
        JSONObject featureCollection = new JSONObject();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // Keys before features are skipped without building objects. After the first
                // features array, reading stops, so later keys are never read.
                if ("features".equals(key)) {
                    // The array is stored only after readFeatures returns. An EOF inside the
                    // features array is passed on to the caller.
                    featureCollection.put("features", readFeatures(reader, startLine, endLine));
                    break;
                }
                reader.skipValue();
            }
        } catch (EOFException e) {
            throw e;
        } finally {
            // Closing the JsonReader closes the InputStreamReader and, with it, the caller's
            // stream.
            reader.close();
        }

        return featureCollection;
    }

    /**
     * 解析传入的stream流，提取出对应的features数据
     *
     * @param reader    json读取器，位于features数组开始处
     * @param startLine 起始行
     * @param endLine   结束行（不包含）
     * @return 读取到的features数据
     */
    private static JSONArray readFeatures(JsonReader reader, int startLine, int endLine) throws IOException {
        JSONArray jsonFeatures = new JSONArray();

        reader.beginArray();
        // The index is raised at the top of the loop, so the first feature is 0. Example:
        // startLine 2, endLine 4 skips 0 and 1, reads 2 and 3, and stops at 4 with the rest of the
        // array unread.
        int currentLine = -1;
        GsonBuilder gsonBuilder = new GsonBuilder();
        // 如果type为map的类型的话(一般在geojson文件中properties中取到的数据)，如果该属性的值是数字类型，则使用字符串进行接收，确保数据的原貌
        gsonBuilder.registerTypeAdapter(Map.class, new JsonDeserializer<Map>() {

            public void convertNumericValue(Entry<String, JsonElement> entry) {
                JsonElement jsonElement = entry.getValue();
                if (jsonElement.isJsonPrimitive() && jsonElement.getAsJsonPrimitive().isNumber()) {
                    // getAsString returns the number's text as it was read, so a value such as
                    // 3.10 becomes the string "3.10".
                    entry.setValue(new JsonPrimitive(jsonElement.getAsJsonPrimitive().getAsString()));
                }
            }

            // Only primitive numeric members at the feature's top level and direct members of
            // properties are converted. Nested objects and arrays, such as geometry, pass through
            // untouched.
            public Map deserializeMap(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                Set<Entry<String, JsonElement>> entries = json.getAsJsonObject().entrySet();

                for (Entry<String, JsonElement> entry : entries) {
                    JsonElement value = entry.getValue();
                    if (entry.getKey().equals("properties") && value.isJsonObject()) {
                        Set<Entry<String, JsonElement>> entries1 = value.getAsJsonObject().entrySet();
                        for (Entry<String, JsonElement> entry1 : entries1) {
                            convertNumericValue(entry1);
                        }
                    } else {
                        convertNumericValue(entry);
                    }
                }
                // The edited tree is deserialized as fastjson's JSONObject, so
                // resolveGeojson(JSONObject, ...) can read each array element with getJSONObject.
                return context.deserialize(json, JSONObject.class);
            }

            @Override
            public Map deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return deserializeMap(json, typeOfT, context);
            }
        });

        Gson gson = gsonBuilder.create();

        while (reader.hasNext()) {
            currentLine++;

            if (currentLine < startLine) {
                // skipValue consumes a whole feature without building any object for it.
                reader.skipValue();
                continue;
            }

            // When startLine is not below endLine, the first read index already fails this test
            // and the array comes back empty.
            if (currentLine >= endLine) {
                break;
            }

            // Each call reads exactly one array element and leaves the reader at the next one.
            Map map = gson.fromJson(reader, Map.class);
            jsonFeatures.add(map);
        }
        return jsonFeatures;
    }

    /**
     * 使用geotools来读取并转换geojson数据
     *
     * @param geojsonData geojson数据
     * @param startLine   读取文件开始行数，从0开始
     * @param endLine     读取结束行数
     * @return 解析后的数据内容
     */
    public static CommonDataContentInfo resolveGeojson(String geojsonData, int startLine, int endLine) {
        // The range is passed to the resolver unchanged. A non-null map is copied into
        // CommonDataContentInfo through fastjson, by matching keys to its fields.
        Map<String, Object> geojsonMap = resolver.apply(geojsonData, startLine, endLine);
        if (geojsonMap != null) {
            return new JSONObject(geojsonMap).toJavaObject(CommonDataContentInfo.class);
        }
        throw new IllegalArgumentException("failed to resolve geojson file. ");
    }

    /**
     * 解析geojson数据对象
     *
     * @param featureCollection geojson数据对象
     * @param startLine         读取开始行数，从0开始
     * @param endLine           读取结束行数（不包含）
     * @return 解析后的数据内容
     */
    public static CommonDataContentInfo resolveGeojson(JSONObject featureCollection, int startLine, int endLine) {
        CommonDataContentInfo commonDataContentInfo = new CommonDataContentInfo();
        JSONArray features = featureCollection.getJSONArray("features");
        commonDataContentInfo.records = new ArrayList<>();
        commonDataContentInfo.fieldNames = new ArrayList<>();

        // With null or no features, fieldNames stays empty without the geometry column, and
        // totalRecordCount keeps its default.
        if (CollectionUtils.isEmpty(features)) {
            return commonDataContentInfo;
        }
        // The header comes only from the first feature's properties. Example: if feature 0 has
        // {name, pop} and feature 1 has {name, area}, area never becomes a column.
        JSONObject firstFeature = features.getJSONObject(0);
        JSONObject firstProperties = firstFeature.getJSONObject("properties");
        if (firstProperties != null) {
            commonDataContentInfo.fieldNames.addAll(firstProperties.keySet());
        }

        // Rows cover indexes from startLine up to the smaller of endLine and the feature count.
        // Example: 3 features with range 1 to 10 gives rows for 1 and 2.
        for (int i = 0; i < features.size() && i < endLine; i++) {
            if (i >= startLine) {
                JSONObject currentFeature = features.getJSONObject(i);
                JSONObject currentProperties = currentFeature.getJSONObject("properties");
                List<String> record = new ArrayList<>();
                commonDataContentInfo.fieldNames.forEach(fieldName -> {
                    // A missing, null or properties-less value becomes "". For header {name, pop}
                    // and properties {name: " b "}, the row starts with "b", "".
                    record.add(currentProperties == null || currentProperties.get(fieldName) == null ? "" : currentProperties.get(fieldName).toString().trim());
                });
                // Geometry is serialized back to JSON text and always fills the last column.
                record.add(currentFeature.getJSONObject("geometry").toString().trim());
                commonDataContentInfo.records.add(record.toArray(new String[]{}));
            }
        }
        // Adding geometry after the loop makes it the last header, lined up with the last value of
        // every row.
        commonDataContentInfo.fieldNames.add("geometry");

        // 设置为总的Feature数量
        commonDataContentInfo.totalRecordCount = features.size();

        return commonDataContentInfo;
    }

}
