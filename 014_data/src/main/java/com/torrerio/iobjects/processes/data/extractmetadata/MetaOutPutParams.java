/*
 * Declares the input parameters for metadata extraction by adding six output keys, for vector,
 * raster, map, layout, datasource and workspace metadata, to whatever the parent parameter class
 * already expects. Each key is registered in the expected parameter map, mapped to itself, and in
 * the expected key set. The default store names are plain constants and are not added to either
 * collection.
 */
package com.torrerio.iobjects.processes.data.extractmetadata;

import com.torrerio.iobjects.common.inputparams.SDXInputParams;

import java.util.Map;
import java.util.Set;

public class MetaOutPutParams extends SDXInputParams {
    /**
     * These keys double as both the parameter names and their mapped values in
     * initExpectedParamMap.
     */
    public static final String KEY_METAVECTOR = "metavector";
    public static final String KEY_METARASTER = "metaraster";
    public static final String KEY_METAWORKSPACE = "metaworkspace";
    public static final String KEY_METAMAP = "metamap";
    public static final String KEY_METALAYOUT = "metalayout";
    public static final String KEY_METADATASOURCE = "metadatasource";
    //默认存储的分页数据集名称值
    public static final String DEFAULT_NAME_STORE_VECTORMETA = "meta_dataset_vector";
    public static final String DEFAULT_NAME_STORE_RASTERMETA = "meta_dataset_raster";
    public static final String DEFAULT_NAME_STORE_DATASOURCEMETA = "meta_datasource";
    public static final String DEFAULT_NAME_STORE_WORKSPACEMETA = "meta_workspace";
    public static final String DEFAULT_NAME_STORE_MAPMETA = "meta_map";
    public static final String DEFAULT_NAME_STORE_LAYOUTMETA = "meta_map_layout";

    public MetaOutPutParams(String args) {
        super(args);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        // Starts from the parent's map so the inherited parameters stay expected, then adds the
        // metadata keys on top.
        Map<String, String> expectedParamMap = super.initExpectedParamMap();

        expectedParamMap.put(KEY_METAVECTOR, KEY_METAVECTOR);
        expectedParamMap.put(KEY_METARASTER, KEY_METARASTER);
        expectedParamMap.put(KEY_METAMAP, KEY_METAMAP);
        expectedParamMap.put(KEY_METALAYOUT, KEY_METALAYOUT);
        expectedParamMap.put(KEY_METADATASOURCE, KEY_METADATASOURCE);
        expectedParamMap.put(KEY_METAWORKSPACE, KEY_METAWORKSPACE);
        return expectedParamMap;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        // Extends the parent's key set the same way, so the new keys are added on top of the
        // inherited ones.
        Set<String> expectedKeySet = super.initExpectedKeySet();
        expectedKeySet.add(KEY_METAVECTOR);
        expectedKeySet.add(KEY_METAVECTOR);
        expectedKeySet.add(KEY_METARASTER);
        expectedKeySet.add(KEY_METAMAP);
        expectedKeySet.add(KEY_METALAYOUT);
        expectedKeySet.add(KEY_METADATASOURCE);
        expectedKeySet.add(KEY_METAWORKSPACE);
        return expectedKeySet;
    }

}
