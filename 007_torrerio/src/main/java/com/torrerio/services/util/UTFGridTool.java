package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于生成 UTFGrid 属性数据的工具
 */
public class UTFGridTool {
    private static final int DEFAULT_EXPECT_COUNT = 10000;

    /**
     * 获取 UTFGrid 地图查询参数
     *
     * @param pixCell 每个像素单元的大小
     * @param layerName 图层名
     * @param mapParameter mapParameter 参数
     * @return UTFGridParameter 对象
     */
    public static UTFGridParameter getGridParameter(int pixCell, String layerName, MapParameter mapParameter) {
        // Delegates with no attribute filter and no origin.
        return getGridParameter(pixCell, layerName, null, null, mapParameter);
    }

    /**
     * 获取 UTFGrid 地图查询参数
     *
     * @param pixCell 每个像素单元的大小
     * @param layerName 图层名
     * @param filter 属性过滤条件
     * @param origin 图片左上角所在平面坐标位置
     * @param mapParameter mapParameter 参数
     * @return UTFGridParameter 对象
     */
    public static UTFGridParameter getGridParameter(int pixCell, String layerName, String filter,
                                                    Point2D origin, MapParameter mapParameter) {
        // A null filter still becomes a one-element array, which is not empty, so the query's
        // attributeFilter is assigned null.
        return getGridParameter(pixCell, new String[] {layerName}, new String[] {filter}, origin,
                                mapParameter);
    }

    /**
     * 获取 UTFGrid 地图查询参数
     *
     * @param pixCell 每个像素单元的大小
     * @param layerNames 图层名
     * @param filters 属性过滤条件
     * @param origin 图片左上角所在平面坐标位置
     * @param mapParameter mapParameter 参数
     * @return UTFGridParameter 对象
     */
    public static UTFGridParameter getGridParameter(int pixCell, String[] layerNames, String[] filters,
                                                    Point2D origin, MapParameter mapParameter) {
        QueryParameterSet parameterSet = createQueryParameterSet(layerNames, filters);

        return createGridParameter(pixCell, origin, mapParameter, parameterSet);
    }

    /**
     * 返回 UTFGrid 对象
     *
     * @param gridJson 属性字段的 json 数据
     * @return 返回 UTFGridResult 对象，gridJson 为 null 时返回 null
     */
    public static UTFGridResult getUTFGridResult(JSONObject gridJson) throws JSONException {
        UTFGridResult gridResult = null;
        if (gridJson != null) {
            gridResult = new UTFGridResult();
            // The keys grid, keys and data must all be present with the right JSON type, otherwise
            // getJSONArray or getJSONObject throws JSONException.
            gridResult.setGrid(toStringArray(gridJson.getJSONArray("grid")));
            gridResult.setKeys(toStringArray(gridJson.getJSONArray("keys")));
            gridResult.setData(parseNestedMap(gridJson.getJSONObject("data")));
        }
        return gridResult;
    }

    //----------------------------------------------------- Private Methods -------------------------------------------

    /**
     * 创建 UTFGridParameter 对象
     *
     * @param pixCell 每个像素单元的大小
     * @param origin 图片左上角所在平面坐标位置
     * @param mapParameter 地图显示参数
     * @param parameterSet 图层查询参数
     * @return 生成的 UTFGridParameter 对象
     */
    private static UTFGridParameter createGridParameter(int pixCell, Point2D origin, MapParameter mapParameter,
                                                        QueryParameterSet parameterSet) {
        // mapParameter and its viewer must not be null. Width and height are read from the viewer.
        UTFGridParameter gridParameter = new UTFGridParameter();

        // 地图显示范围
        gridParameter.setBounds(mapParameter.bounds);
        // 是否启用瓦片缓存
        gridParameter.setCacheEnable(mapParameter.cacheEnabled);
        // 地图显示中心点坐标
        gridParameter.setCenter(mapParameter.center);
        // 图片高度，单位像素
        gridParameter.setHeight(mapParameter.viewer.getHeight());
        gridParameter.setMapName(mapParameter.name);
        // 图片左上角所在平面坐标位置
        gridParameter.setOrigin(origin);
        gridParameter.setPixCell(pixCell);
        // 多个图层查询参数
        gridParameter.setQueryParameterSet(parameterSet);
        // 比例尺
        gridParameter.setScale(mapParameter.scale);
        // 地图视图范围
        gridParameter.setViewBounds(mapParameter.viewBounds);
        // 图片宽度，单位像素
        gridParameter.setWidth(mapParameter.viewer.getWidth());
        // 地图投影参数对象
        gridParameter.setPrjCoordSys(mapParameter.prjCoordSys);

        return gridParameter;
    }

    /**
     * 创建查询参数集合
     *
     * @param layerNames 图层名
     * @param attributeFilters 属性查询过滤条件
     * @return 查询参数集合
     */
    @SuppressWarnings("java:S2336")
    private static QueryParameterSet createQueryParameterSet(String[] layerNames, String[] attributeFilters) {
        QueryParameterSet parameterSet = new QueryParameterSet();
        // 设定返回查询结果要素的数量
        parameterSet.expectCount = DEFAULT_EXPECT_COUNT;
        // Null or empty layerNames leave queryParams unassigned, so only expectCount is set.
        if (!ArrayUtils.isEmpty(layerNames)) {
            int len = layerNames.length;
            QueryParameter[] queryParams = new QueryParameter[len];
            for (int index = 0; index < len; index++) {
                QueryParameter queryParam = new QueryParameter();
                // 图层名称
                queryParam.name = layerNames[index];
                // Filters pair with layer names by index. A non-empty filter array shorter than
                // layerNames throws ArrayIndexOutOfBoundsException, and extra filters are ignored.
                if (!ArrayUtils.isEmpty(attributeFilters)) {
                    // 属性过滤条件
                    queryParam.attributeFilter = attributeFilters[index];
                }

                queryParams[index] = queryParam;
            }

            parameterSet.queryParams = queryParams;
        }

        return parameterSet;
    }

    /**
     * 将 JSONArray 转为 String 数组
     *
     * @param jsonArray 待转换的 JSONArray
     * @return 转换后的 String 数组
     */
    private static String[] toStringArray(JSONArray jsonArray) throws JSONException {
        // A null input yields an empty array, never null.
        String[] array = new String[0];
        if (jsonArray != null) {
            int len = jsonArray.length();
            array = new String[len];
            for (int index = 0; index < len; index++) {
                array[index] = jsonArray.getString(index);
            }
        }

        return array;
    }

    /**
     * 解析 UTFGrid data
     *
     * @param json json数据
     * @return 解析后的嵌套 Map
     */
    private static Map<String, Map<String, String>> parseNestedMap(JSONObject json) throws JSONException {
        // LinkedHashMap keeps the keys in the order names() returns them.
        Map<String, Map<String, String>> map = new LinkedHashMap<>();

        if (json != null) {
            JSONArray names = json.names();
            // names() returns null for an object without keys, and the map then stays empty.
            if (names != null && names.length() > 0) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    // Every data entry must itself be a JSON object, otherwise this throws
                    // JSONException.
                    JSONObject value = json.getJSONObject(key);

                    map.put(key, parseStringMap(value));
                }
            }
        }

        return map;
    }

    /**
     * 解析 JSONObject 对象，创建 Map<String,String>
     *
     * @param json 待解析的 JSON 对象
     * @return 解析后的 Map<String,String> 对象
     */
    private static Map<String, String> parseStringMap(JSONObject json) throws JSONException {
        Map<String, String> map = new LinkedHashMap<>();

        if (json != null) {
            JSONArray names = json.names();
            if (names != null && names.length() > 0) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    String value = json.getString(key);

                    map.put(key, value);
                }
            }
        }

        return map;
    }
}
