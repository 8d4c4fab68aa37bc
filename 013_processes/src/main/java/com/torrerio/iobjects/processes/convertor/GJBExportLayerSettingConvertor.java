/*
 * Serializes a GJBExportLayerSetting as JSON holding a layer type and an array of dataset names,
 * and parses it back. The layer type is converted through the registry convertor for GJBLayerType
 * and String, so its text form follows that convertor.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.conversion.GJBExportLayerSetting;
import com.torrerio.data.conversion.GJBLayerType;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GJBExportLayerSettingConvertor extends TargetStringConvertor<GJBExportLayerSetting> {

    private static final String KEY_LAYER_TYPE = "layerType";
    private static final String KEY_DT_NAMES_BE_LAYER = "dtNamesBeLayer";

    @Override
    protected String internalValueTo(GJBExportLayerSetting value) {
        if (value == null) {
            return "";
        }
        // Looked up from the Convertors registry for GJBLayerType; the same lookup is made when
        // reading.
        IConvertor fieldTypeConvertor = Convertors.instance().find(GJBLayerType.class, String.class);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_LAYER_TYPE, fieldTypeConvertor.valueTo(value.getLayerType()));
        // The names array is written as a JSON array.
        params.put(KEY_DT_NAMES_BE_LAYER, value.getDtNamesBeLayer());
        return JSON.toJSONString(params);
    }

    @Override
    protected GJBExportLayerSetting internalValueOf(String sourceString) {
        GJBExportLayerSetting layerSetting = new GJBExportLayerSetting();
        // A null or empty string gives a default setting instead of null.
        if (StringUtils.isNullOrEmpty(sourceString)) {
            return layerSetting;
        }
        IConvertor fieldTypeConvertor = Convertors.instance().find(GJBLayerType.class, String.class);
        JSONObject jsonObject = JSON.parseObject(sourceString);
        layerSetting.setLayerType((GJBLayerType) fieldTypeConvertor.valueOf(jsonObject.getString(KEY_LAYER_TYPE)));
        // getString returns the array's JSON text, which parseArray reads back. A missing key
        // gives null, and the setting's default names are then kept.
        List<Object> dtNamesBeLayer = JSON.parseArray(jsonObject.getString(KEY_DT_NAMES_BE_LAYER));
        if (dtNamesBeLayer != null) {
            // The parsed elements are copied into a String array.
            layerSetting.setDtNamesBeLayer(dtNamesBeLayer.toArray(new String[0]));
        }
        return layerSetting;
    }

    @Override
    public Class<GJBExportLayerSetting> getSourceType() {
        return GJBExportLayerSetting.class;
    }
}
