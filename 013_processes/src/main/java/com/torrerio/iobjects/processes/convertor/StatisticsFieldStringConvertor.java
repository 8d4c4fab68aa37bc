/*
 * Serializes a StatisticsField as a fastjson object holding its source field name, result field
 * name and statistics mode, and parses that text back. The mode is converted to and from a string
 * through one enum convertor taken from the Convertors registry, so both directions depend on that
 * convertor handling the same string form.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.analyst.spatialanalyst.StatisticsField;
import com.torrerio.analyst.spatialanalyst.StatisticsFieldType;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class StatisticsFieldStringConvertor extends TargetStringConvertor<StatisticsField> {
    /**
     * Static, so the registry lookup runs once when the class loads and one convertor serves every
     * instance.
     */
    private static IConvertor<StatisticsFieldType, String> modeConvertor = Convertors.instance().<StatisticsFieldType, String>find(StatisticsFieldType.class, String.class);
    private String sourceFieldKey = "m_SrcField";
    private String resultFieldKey = "m_ResField";
    private String modeKey = "m_Mode";

    @Override
    public Class<StatisticsField> getSourceType() {
        return StatisticsField.class;
    }

    @Override
    protected String internalValueTo(StatisticsField statisticsField) {
        // Null becomes empty text, which internalValueOf turns into a default StatisticsField, not
        // null.
        if (statisticsField == null) {
            return "";
        }
        Map map = new HashMap();
        map.put(sourceFieldKey, statisticsField.getSourceField());
        map.put(resultFieldKey, statisticsField.getResultField());
        String str = modeConvertor.valueTo(statisticsField.getMode());
        map.put(modeKey, str);
        return JSONObject.toJSONString(map);
    }

    @Override
    protected StatisticsField internalValueOf(String value) {
        StatisticsField statisticsField = new StatisticsField();
        if (StringUtils.isNullOrEmpty(value)) {
            return statisticsField;
        }
        JSONObject jsonObject = JSONObject.parseObject(value);
        // A missing key leaves the field name null, and the casts expect JSON string values.
        statisticsField.setSourceField((String) jsonObject.get(sourceFieldKey));
        statisticsField.setResultField((String) jsonObject.get(resultFieldKey));
        // The mode string is passed to the enum convertor as it is, including null when the key is
        // missing.
        StatisticsFieldType str = modeConvertor.valueOf((String) jsonObject.get(modeKey));
        statisticsField.setMode(str);
        return statisticsField;
    }

}
