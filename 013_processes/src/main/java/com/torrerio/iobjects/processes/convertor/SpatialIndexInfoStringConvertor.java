/*
 * Turns a SpatialIndexInfo into a flat fastjson object and back, carrying its index type, leaf
 * object count, tile width and height, grid center and three grid sizes. The grid center is
 * serialized on its own into a JSON string and stored as a string value inside the outer object,
 * so reading it needs a second parse. Both directions share the key constants declared at the top
 * of the class.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.torrerio.data.Point2D;
import com.torrerio.data.SpatialIndexInfo;
import com.torrerio.data.SpatialIndexType;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SpatialIndexInfoStringConvertor extends TargetStringConvertor<SpatialIndexInfo> {
    /**
     * These are the JSON field names; text written under one key name is read back only by code
     * that uses the same name.
     */
    private static final String typeKey = "Type";
    private static final String leafObjectCountKey = "LeafObjectCount";
    private static final String tileFieldKey = "TileField";
    private static final String gridCenterKey = "GridCenter";
    private static final String tileWidthKey = "TileWidth";
    private static final String gridSize2Key = "GridSize2";
    private static final String gridSize0Key = "GridSize0";
    private static final String tileHeightKey = "TileHeight";
    private static final String gridSize1Key = "GridSize1";

    @Override
    public Class<SpatialIndexInfo> getSourceType() {
        return SpatialIndexInfo.class;
    }

    @Override
    protected String internalValueTo(SpatialIndexInfo spatialIndexInfo) {
        // Null becomes empty text, which internalValueOf turns into a default SpatialIndexInfo
        // rather than null.
        if (spatialIndexInfo == null) {
            return "";
        }
        Map<String, Object> map = new HashMap<>();
        // The type is stored in its toString form, and internalValueOf reads it back with
        // Enum.parse.
        map.put(typeKey, spatialIndexInfo.getType().toString());
        map.put(leafObjectCountKey, spatialIndexInfo.getLeafObjectCount());
        map.put(tileWidthKey, spatialIndexInfo.getTileWidth());
        map.put(tileHeightKey, spatialIndexInfo.getTileHeight());
        // The filter drops any property named "empty" from the grid center's JSON and keeps every
        // other property.
        PropertyFilter propertyFilter = (object, name, value) -> !"empty".equals(name);
        // The result is a string, so the outer JSON holds the center as an escaped string value,
        // not as a nested object.
        String gridCenter = JSONObject.toJSONString(spatialIndexInfo.getGridCenter(), propertyFilter);
        map.put(gridCenterKey, gridCenter);
        map.put(gridSize0Key, spatialIndexInfo.getGridSize0());
        map.put(gridSize1Key, spatialIndexInfo.getGridSize1());
        map.put(gridSize2Key, spatialIndexInfo.getGridSize2());
        return JSONObject.toJSONString(map);
    }

    @Override
    protected SpatialIndexInfo internalValueOf(String value) {
        if (StringUtils.isNullOrEmptyString(value)) {
            return new SpatialIndexInfo();
        }
        SpatialIndexInfo spatialIndexInfo = new SpatialIndexInfo();
        JSONObject jsonObject = JSONObject.parseObject(value);
        spatialIndexInfo.setType((SpatialIndexType) com.torrerio.data.Enum.parse(SpatialIndexType.class, jsonObject.getString(typeKey)));
        // fastjson's getIntValue and getDoubleValue give 0 when the key is missing.
        spatialIndexInfo.setLeafObjectCount(jsonObject.getIntValue(leafObjectCountKey));
        spatialIndexInfo.setTileWidth(jsonObject.getDoubleValue(tileWidthKey));
        spatialIndexInfo.setTileHeight(jsonObject.getDoubleValue(tileHeightKey));
        // The cast expects the center as a JSON string, as internalValueTo writes it; a nested
        // object stored under this key would throw ClassCastException.
        Point2D point2D = JSONObject.parseObject((String) jsonObject.get(gridCenterKey), Point2D.class);
        spatialIndexInfo.setGridCenter(point2D);
        spatialIndexInfo.setGridSize0(jsonObject.getDouble(gridSize0Key));
        spatialIndexInfo.setGridSize1(jsonObject.getDouble(gridSize1Key));
        spatialIndexInfo.setGridSize2(jsonObject.getDouble(gridSize2Key));
        return spatialIndexInfo;
    }
}
