/*
 * Works out which attribute field acts as a feature's primary key, and collects feature ids, for
 * data-service and map-service queries. The two primary-key methods build a small probe query for
 * ten features, post it with the caller's HTTP client and pass the returned features to
 * getFeaturePrimaryKey. The two id methods run the caller's own request and map each returned
 * feature to its id. Results sit in three Guava caches keyed by an MD5 of URL plus request data,
 * each capped at 100 entries and expiring one minute after writing, so repeated identical requests
 * within a minute skip the remote call. I/O failures are logged as warnings and not rethrown.
 */
package com.torrerio.iportal.web.proxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.rest.commontypes.GetFeatureResultContent;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.cal10n.LocLogger;

/**
 * 获取要素id或者主键字段工具类
 *
 */
public class FeatureUtil {
    /**
     * Static-only helper; instances are never needed.
     */
    private FeatureUtil(){}
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    protected static final LocLogger logger = LogUtil.getLocLogger(
            GeoUtil.class, resourceManager);

    private static final String KEY_HAS_GEOMETRY = "hasGeometry";
    private static final String KEY_GET_FEATURE_MODE = "getFeatureMode";
    private static final String KEY_DATASET_NAMES = "datasetNames";
    private static final String KEY_RETURN_CONTENT = "returnContent";
    private static final String KEY_QUERY_PARAMETER = "queryParameter";
    private static final String KEY_MAX_FEATURES = "maxFeatures";
    /**
     * Shared by both primary-key methods; their keys hash different inputs, so data and map
     * lookups do not normally meet.
     */
    private static Cache<String,String> primaryKeyCache = CacheBuilder.newBuilder().initialCapacity(10).maximumSize(100).expireAfterWrite(1, TimeUnit.MINUTES).build();
    private static Cache<String, List<String>> featureIdsCache = CacheBuilder.newBuilder().initialCapacity(10).maximumSize(100).expireAfterWrite(1, TimeUnit.MINUTES).build();
    private static Cache<String, Map<String, List<String>>> restFeatureIdsCache = CacheBuilder.newBuilder().initialCapacity(10).maximumSize(100).expireAfterWrite(1, TimeUnit.MINUTES).build();

    /**
     * 根据feature集合获取主键字段。
     * 这边通过一个简单的方法取值，如果feature中有字段名称为“SMID”的，直接用SMID，否则在feature中查找和featureId相等的字段名称做主键，
     * 如果feature中字段和featureId相等的情况超过一次，取重复次数最大的一个。
     *
     * @param features GetFeature接口获取的要素集合
     * @return 要素主键字段名称
     */
    public static String getFeaturePrimaryKey(List<Feature> features) {
        // The first feature's field names stand for the whole list, so null is returned when the
        // list is empty or that feature has no field names.
        if (CollectionUtils.isEmpty(features) || ArrayUtils.isEmpty(features.get(0).fieldNames)) {
            return null;
        }
        // 如果有smid字段在返回feature中，直接返回此字段，
        String smidName = "SMID";
        String[] fieldNames = features.get(0).fieldNames;
        // The match ignores case, but the literal upper-case "SMID" is returned whatever case the
        // field actually has.
        if (Arrays.stream(fieldNames).anyMatch(fieldName -> StringUtils.equalsIgnoreCase(fieldName, smidName))) {
            return smidName;
        }
        // smid字段不在返回中，从每个feature中的fieldValue中查找和该feature的featureId值相等的字段
        List<Integer> fieldNameIndexList = new ArrayList<>();
        Feature feature;
        int id;
        // Records, for each feature, the index of every field whose text equals the feature's id
        // in decimal form; the indexes are later read against the first feature's fieldNames, so
        // they rely on all features listing fields in the same order.
        for (Feature feature1 : features) {
            feature = feature1;
            id = feature.getID();
            for (int i = 0; i < feature.fieldValues.length; i++) {
                if (StringUtils.equals(String.valueOf(id), feature.fieldValues[i])) {
                    fieldNameIndexList.add(i);
                }
            }
        }
        //如果没有一个字段的值和要素id相同，取第1个字段
        int index = 0;
        // 如果有取出现次数最多的字段
        if (!fieldNameIndexList.isEmpty()) {
            // Counts how often each index occurred and keeps the most frequent. Example: feature 5
            // has values ["5","a","5"] and feature 6 has ["6","x","9"], giving indexes 0,2,0, so
            // index 0 wins with count 2. On a tie, the winner depends on the grouping map's
            // iteration order.
            index = fieldNameIndexList.stream().collect(Collectors.groupingBy(wrapper -> wrapper, Collectors.counting()))
                    .entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(0);
        }
        return fieldNames[index];
    }


    /**
     * 获取数据集接口 要素主键字段名
     * @param httpClient
     * @param originRequestUrl
     * @param originRequestContentJsonObj
     * @return
     */
    public static String getDataSetFeaturePrimaryKey(CloseableHttpClient httpClient, String originRequestUrl, JSONObject originRequestContentJsonObj){
        // Any null argument gives null without a request.
        if(!ObjectUtils.allNotNull(httpClient, originRequestUrl, originRequestContentJsonObj)){
            return null;
        }
        //只取前10个要素进行计算要素id
        int maxFeatures = 10;
        // The dataset names may arrive as a JSON list or an array.
        String[] datasetNames = FastJSONUtils.listOrObjectArrayToArray(originRequestContentJsonObj.get(KEY_DATASET_NAMES), String.class);
        if(ArrayUtils.isEmpty(datasetNames)){
            logger.warn("Missing dataset name in rest-data query parameter.");
            return null;
        }
        // The URL is rewritten with fromIndex=0, toIndex=10, returnContent=true and
        // returnFeaturesOnly=true, so the reply is a bare feature array, which parseArray below
        // expects.
        JSONObject actualContent = null;
        //查询前10个要素信息
            originRequestUrl = UrlTool.addOrUpdateUrlParam(UrlTool.addOrUpdateUrlParam(UrlTool.addOrUpdateUrlParam(UrlTool.addOrUpdateUrlParam(originRequestUrl,
                    "fromIndex", "0"), "toIndex", "10"), KEY_RETURN_CONTENT, "true"), "returnFeaturesOnly", "true");
            // The probe body replaces the caller's query: SQL mode with an empty query parameter,
            // at most ten features, and no geometry to keep the reply small.
            actualContent = new JSONObject();
            actualContent.put(KEY_DATASET_NAMES, datasetNames);
            actualContent.put(KEY_GET_FEATURE_MODE, "SQL");
            actualContent.put(KEY_QUERY_PARAMETER, new JSONObject());
            actualContent.put(KEY_MAX_FEATURES, maxFeatures);
            actualContent.put(KEY_HAS_GEOMETRY, false);

        // The key hashes the rewritten URL and the dataset names only, so different original
        // queries on the same datasets share one cached key.
        String primaryKeyCacheKey = DigestUtils.md5Hex(originRequestUrl + JSON.toJSONString(datasetNames));
        String primaryKey = primaryKeyCache.getIfPresent(primaryKeyCacheKey);
        if(StringUtils.isNotBlank(primaryKey)){
            return primaryKey;
        }

        HttpPost featurePost = new HttpPost();
        featurePost.setURI(URI.create(originRequestUrl));
        featurePost.setEntity(new ByteArrayEntity(StringUtils.getBytes(actualContent.toJSONString(), StandardCharsets.UTF_8)));

        // A null response is turned into an exception so that it reaches the catch below;
        // try-with-resources closes the response.
        try(CloseableHttpResponse featureResponse = Optional.ofNullable(httpClient.execute(featurePost)).orElseThrow(Exception::new);){
            String content = IOUtils.toString(featureResponse.getEntity().getContent(), StandardCharsets.UTF_8);
            if(JsonUtil.isJsonString(content)){
                List<Feature> featureList = JSON.parseArray(content, Feature.class);
                if(CollectionUtils.isNotEmpty(featureList)){
                    primaryKey = FeatureUtil.getFeaturePrimaryKey(featureList);
                    // Only a non-null key is cached, so a miss is retried on the next call rather
                    // than remembered.
                    Optional.ofNullable(primaryKey).ifPresent(key -> primaryKeyCache.put(primaryKeyCacheKey, key));
                }
            }
        }catch (Exception e){
            logger.warn(e.getMessage(), e);
        }

        // Null when the request failed, the reply was not JSON, or it held no features.
        return primaryKey;
    }

    /**
     * Runs the caller's httpPost unchanged; the URL and JSON body are used only to build the cache
     * key. Null arguments give an empty list, a cache hit returns the same cached list instance,
     * and a reply without a feature list gives null without caching.
     */
    public static List<String> getDataSetFeatureIds(CloseableHttpClient httpClient, HttpPost httpPost, String originRequestUrl, JSONObject originRequestContentJsonObj){
        if(!ObjectUtils.allNotNull(httpClient, httpPost, originRequestUrl, originRequestContentJsonObj)){
            return new ArrayList<>();
        }

        String featureIdsCacheKey = DigestUtils.md5Hex(originRequestUrl + JSON.toJSONString(originRequestContentJsonObj));

        List<String> featureIds = featureIdsCache.getIfPresent(featureIdsCacheKey);
        if(featureIds != null){
            return featureIds;
        }

        // A holder is needed because the lambda below cannot assign a local variable.
        AtomicReference<List<String>> result = new AtomicReference<>();
        // A null response becomes an IOException so that it is logged like any other I/O failure.
        try(CloseableHttpResponse featureResponse = Optional.ofNullable(httpClient.execute(httpPost)).orElseThrow(IOException::new)) {
            String featureResult = IOUtils.toString(featureResponse.getEntity().getContent(), StandardCharsets.UTF_8);

            if(JsonUtil.isJsonString(featureResult)){
                GetFeatureResultContent featureResourceResponseResult = JSON.parseObject(featureResult, GetFeatureResultContent.class);
                Optional.ofNullable(featureResourceResponseResult).map(r -> r.features).ifPresent(fs -> {
                    // Ids are turned into decimal strings, e.g. id 42 becomes "42".
                    List<String> featureIdList = fs.stream().map(f -> String.valueOf(f.getID())).collect(Collectors.toList());
                    featureIdsCache.put(featureIdsCacheKey, featureIdList);
                    result.set(featureIdList);
                });
            }

        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }

        return result.get();
    }


    /**
     * 获取地图接口 要素主键字段名
     * @param httpClient
     * @param originRequestUrl
     * @param originRequestContentJsonObj
     * @return
     */
    public static String getRestMapFeaturePrimaryKey(CloseableHttpClient httpClient, String originRequestUrl, JSONObject originRequestContentJsonObj){
        // Any null argument gives null without a request.
        if(!ObjectUtils.allNotNull(httpClient, originRequestUrl, originRequestContentJsonObj)){
            return null;
        }
        //只取前10个要素进行计算要素id
        int maxFeatures = 10;
        JSONObject actualContent = null;

        // Layer names come from the name of each entry in the caller's queryParameters; without
        // any, the method returns null.
        QueryParameterSet _param = originRequestContentJsonObj.getObject("queryParameters", QueryParameterSet.class);
        List<String> layerNames = null;
        if(_param != null && ArrayUtils.isNotEmpty(_param.queryParams)){
            layerNames = Arrays.stream(_param.queryParams).map(parameter -> parameter.name).collect(Collectors.toList());
        }

        if(CollectionUtils.isEmpty(layerNames)){
            logger.warn("Missing layer name in rest-map query parameter.");
            return null;
        }
        // The probe is an attribute query on the first layer only, asking for ten results.
        QueryParameterSet actualQueryParameterSet = new QueryParameterSet();
        actualQueryParameterSet.queryOption = QueryOption.ATTRIBUTE;
        actualQueryParameterSet.expectCount = maxFeatures;
        actualQueryParameterSet.queryParams = new QueryParameter[]{new QueryParameter(layerNames.get(0))};

        actualContent = new JSONObject();
        actualContent.put("queryMode", "SqlQuery");
        actualContent.put("queryParameters", actualQueryParameterSet);

        // Only returnContent is forced here; the rest of the caller's URL is kept.
        String actualUrl = UrlTool.addOrUpdateUrlParam(originRequestUrl, KEY_RETURN_CONTENT, "true");

        // The key hashes all layer names, although only the first layer is queried.
        String primaryKeyCacheKey = DigestUtils.md5Hex(actualUrl + JSON.toJSONString(layerNames));
        String primaryKey = primaryKeyCache.getIfPresent(primaryKeyCacheKey);
        if(StringUtils.isNotBlank(primaryKey)){
            return primaryKey;
        }

        HttpPost featurePost = new HttpPost();
        featurePost.setURI(URI.create(actualUrl));
        featurePost.setEntity(new ByteArrayEntity(StringUtils.getBytes(actualContent.toJSONString(), StandardCharsets.UTF_8)));

        AtomicReference<String> _result = new AtomicReference<>();
        try(CloseableHttpResponse featureResponse = Optional.ofNullable(httpClient.execute(featurePost)).orElseThrow(IOException::new)) {
            String content = IOUtils.toString(featureResponse.getEntity().getContent(), StandardCharsets.UTF_8);
            if(JsonUtil.isJsonString(content)){
                QueryResult qResult = JSON.parseObject(content, QueryResult.class);

                // Only the first recordset is used to pick the key.
                Optional.ofNullable(qResult.recordsets).ifPresent(recordSets -> {
                    if(ArrayUtils.isNotEmpty(recordSets)){
                        // 只取第一个数据集的主键
                        Recordset recordSet = recordSets[0];
                        if(ArrayUtils.isNotEmpty(recordSet.features)){
                            // The feature array is copied into a list, because
                            // getFeaturePrimaryKey takes a List.
                            String _primaryKey = FeatureUtil.getFeaturePrimaryKey(Lists.newArrayList(recordSet.features));
                            Optional.ofNullable(_primaryKey).ifPresent(key -> primaryKeyCache.put(primaryKeyCacheKey, key));
                            _result.set(_primaryKey);
                        }
                    }
                });
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        // Null when the request failed or no recordset held features.
        primaryKey = _result.get();
        return primaryKey;
    }

    /**
     * Runs the caller's httpPost and groups the returned feature ids by recordset dataset name;
     * two recordsets with the same name leave only the later one's ids. Null arguments give an
     * empty map.
     */
    public static Map<String, List<String>> getRestMapFeatureIds(CloseableHttpClient httpClient, HttpPost httpPost, String originRequestUrl, JSONObject originRequestContentJsonObj){
        if(!ObjectUtils.allNotNull(httpClient, httpPost, originRequestUrl, originRequestContentJsonObj)){
            return new HashMap<>();
        }

        String restFeatureIdsCacheKey = DigestUtils.md5Hex(originRequestUrl + JSON.toJSONString(originRequestContentJsonObj));
        Map<String, List<String>> restFeatureIdsMap = restFeatureIdsCache.getIfPresent(restFeatureIdsCacheKey);
        if(restFeatureIdsMap != null){
            return restFeatureIdsMap;
        }

        Map<String, List<String>> result = new HashMap<>();
        try(CloseableHttpResponse featureResponse = Optional.ofNullable(httpClient.execute(httpPost)).orElseThrow(IOException::new);) {
            String content = IOUtils.toString(featureResponse.getEntity().getContent(), StandardCharsets.UTF_8);

            if(JsonUtil.isJsonString(content)){
                QueryResult qResult = JSON.parseObject(content, QueryResult.class);
                Optional.ofNullable(qResult).map(q -> q.recordsets).ifPresent(recordSets -> {
                    if(ArrayUtils.isNotEmpty(recordSets)){
                        for(Recordset recordset : recordSets){
                            Optional.ofNullable(recordset.features).ifPresent(fs -> {
                                List<String> featureIds = Arrays.stream(fs).map(f -> String.valueOf(f.getID())).collect(Collectors.toList());
                                // Recordsets whose features are null add no entry.
                                result.put(recordset.datasetName, featureIds);
                            });
                        }
                    }
                });

                // Cached whenever the reply is JSON, even when the map stays empty, so an empty
                // result is reused for a minute.
                restFeatureIdsCache.put(restFeatureIdsCacheKey, result);
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }

        // An empty map when the request fails, since the map is created before the call.
        return result;
    }
}
