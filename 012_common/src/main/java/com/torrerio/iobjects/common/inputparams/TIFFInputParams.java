/*
 * Parameter set for TIFF raster input: path, tile size, source and target EPSG codes, target
 * bounds and partition count. Each can be set by a long option name and, mostly, a short one.
 */
package com.torrerio.iobjects.common.inputparams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * TIFFInputParams, TIFF输入参数封装.
 */
public class TIFFInputParams extends AbstractInputParams {

    private static final String PATH_KEY = "path";
    // 瓦片尺寸
    private static final String TILE_SIZE_KEY = "tileSize";
    // 目标 epsgCode
    private static final String DES_EPSG_CODE_KEY = "desEpsgCode";
    // 目标瓦片范围
    private static final String DES_BOUNDS_KEY = "desBounds";
    // 源的 epsg code
    private static final String SRC_EPSG_CODE_KEY = "srcEpsgCode";
    // 切分数量
    private static final String PARTITION_COUNT_KEY = "partitionCount";

    public TIFFInputParams(String paramsCommand) {
        super(paramsCommand);
    }


    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("p", PATH_KEY);// -p 就是-path,全拼
        map.put("url", PATH_KEY);
        map.put("tile-size", TILE_SIZE_KEY);
        // Here t means tileSize, whereas the JDBC and workspace tables map t to a type key.
        map.put("t", TILE_SIZE_KEY);
        map.put("des-epsg-code", DES_EPSG_CODE_KEY);
        // de and se are the short forms of the target and source codes; partition-count has no
        // short form.
        map.put("de", DES_EPSG_CODE_KEY);
        map.put("des-bounds", DES_BOUNDS_KEY);
        map.put("b", DES_BOUNDS_KEY);
        map.put("src-epsg-code", SRC_EPSG_CODE_KEY);
        map.put("se", SRC_EPSG_CODE_KEY);
        map.put("partition-count", PARTITION_COUNT_KEY);
        return map;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        // The six keys the alias table targets, plus providerType.
        Set<String> set = new HashSet<>();
        set.add("providerType");
        set.add(PATH_KEY);
        set.add(TILE_SIZE_KEY);
        set.add(DES_EPSG_CODE_KEY);
        set.add(DES_BOUNDS_KEY);
        set.add(SRC_EPSG_CODE_KEY);
        set.add(PARTITION_COUNT_KEY);
        return set;
    }

    @Override
    public String getProviderType() {
        return "tiff";
    }
}
