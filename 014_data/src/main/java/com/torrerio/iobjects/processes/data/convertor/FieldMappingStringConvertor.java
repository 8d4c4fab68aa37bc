/*
 * Converts a FieldMapping to and from a JSON object string that holds its source field names,
 * target field names and dataset id under the three key constants below. Writing and reading must
 * use the same keys. A null mapping is written as an empty string, and a null or empty string
 * reads back as null.
 */
package com.torrerio.iobjects.processes.data.convertor;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.data.datasetprocess.FieldMapping;

import java.util.HashMap;
import java.util.Map;

public class FieldMappingStringConvertor extends TargetStringConvertor<FieldMapping> {
    private static final String SOURCE_FIELDS_KEY = "sourceFields";
    private static final String TARGET_FIELDS_KEY = "targetFields";
    private static final String DATASET_ID_KEY = "datasetId";

    @Override
    protected String internalValueTo(FieldMapping fieldMapping) {
        if (fieldMapping == null) {
            return "";
        }
        // Values go into a HashMap, so key order in the JSON text is not fixed; reading looks each
        // key up by name.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put(SOURCE_FIELDS_KEY, fieldMapping.getSourceFields());
        objectMap.put(TARGET_FIELDS_KEY, fieldMapping.getTargetFields());
        objectMap.put(DATASET_ID_KEY, fieldMapping.getDatasetId());
        return JSONObject.toJSONString(objectMap);
    }

    @Override
    protected FieldMapping internalValueOf(String s) {
        if (StringUtils.isNullOrEmpty(s)) {
            return null;
        }
        JSONObject jsonObject = JSONObject.parseObject(s);
        String[] sourceFields = jsonObject.getJSONArray(SOURCE_FIELDS_KEY).toArray(new String[0]);
        String[] targetFields = jsonObject.getJSONArray(TARGET_FIELDS_KEY).toArray(new String[0]);
        // getInteger gives null when the key is absent, so a mapping can come back without a
        // dataset id.
        Integer datasetId = jsonObject.getInteger(DATASET_ID_KEY);
        return new FieldMapping(sourceFields, targetFields, datasetId);
    }

    @Override
    public Class<FieldMapping> getSourceType() {
        return FieldMapping.class;
    }

    @Override
    public boolean isSourceSubClassSupported() {
        return true;
    }
}
