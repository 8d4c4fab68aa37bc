/*
 * Serializes an ExportFieldModifyInfo as a JSON object with the keys name, scale, type and
 * precision, and parses it back. The field type is converted through the FieldType-to-String
 * convertor from the Convertors registry, so its text form depends on that convertor.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.FieldType;
import com.torrerio.data.conversion.ExportFieldModifyInfo;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 导出字段信息的字符串转换器
 * 将字符串转换为导出字段信息对象，或将导出字段信息对象转换为字符串。
 */
public class ExportFieldModifyInfoStringConvertor extends TargetStringConvertor<ExportFieldModifyInfo> {
    /**
     * These keys are shared by both directions, so writing and reading stay in step.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PRECISION = "precision";

    @Override
    protected String internalValueTo(ExportFieldModifyInfo value) {
        // Null gives an empty string, not JSON.
        if (value == null) {
            return "";
        }
        // The registry lookup happens on every call, and the same convertor is used again when
        // reading.
        IConvertor fieldTypeConvertor = Convertors.instance().find(FieldType.class, String.class);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_NAME, value.getName());
        params.put(KEY_SCALE, value.getScale());
        params.put(KEY_TYPE, fieldTypeConvertor.valueTo(value.getType()));
        params.put(KEY_PRECISION, value.getPrecision());
        // Example: name "AREA", scale 2 and precision 10 give
        // {"name":"AREA","scale":2,"type":...,"precision":10}, with the key order set by the
        // HashMap.
        return JSON.toJSONString(params);
    }

    @Override
    protected ExportFieldModifyInfo internalValueOf(String sourceString) {
        ExportFieldModifyInfo fieldModifyInfo = new ExportFieldModifyInfo();
        // A null or empty string gives a new default object, never null.
        if (StringUtils.isNullOrEmpty(sourceString)) {
            return fieldModifyInfo;
        }
        IConvertor fieldTypeConvertor = Convertors.instance().find(FieldType.class, String.class);
        JSONObject jsonObject = JSON.parseObject(sourceString);
        fieldModifyInfo.setName(jsonObject.getString(KEY_NAME));
        // getIntValue gives 0 when the scale key is missing.
        fieldModifyInfo.setScale(jsonObject.getIntValue(KEY_SCALE));
        // The type text goes back through the same registry convertor that wrote it.
        fieldModifyInfo.setType((FieldType) fieldTypeConvertor.valueOf(jsonObject.getString(KEY_TYPE)));
        fieldModifyInfo.setPrecision(jsonObject.getInteger(KEY_PRECISION));
        return fieldModifyInfo;
    }

    @Override
    public Class<ExportFieldModifyInfo> getSourceType() {
        return ExportFieldModifyInfo.class;
    }
}
