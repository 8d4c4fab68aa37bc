/*
 * Checks the fields of a dataset against expected field definitions read from an xlsx standard
 * table, and writes one error row for each definition the dataset does not match. Each definition
 * row is tested in turn: first whether the field exists, then its caption, type, default value and
 * maximum length. Only the first mismatch found for a field is recorded. Error rows go into a new
 * tabular dataset through a batch editor. That editor must be begun before the loop and updated
 * before the recordset is closed.
 */
package com.torrerio.iobjects.processes.data.datagovernance.annotated;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.data.datagovernance.CheckResultField;
import com.torrerio.iobjects.processes.data.datagovernance.DataGovernanceBean;
import com.torrerio.iobjects.processes.data.datagovernance.StandardTableUtils;
import com.torrerio.sps.core.Properties;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 数据表字段结构检查流程
 *
 */
@ProcessDef(
        name = "fieldCheck",
        caption = "fieldCheck_cap",
        description = "fieldCheck_des")
public class FieldCheckProcess extends DataGovernanceBean {

    /**
     * These five keys name the columns requested from the standard table, and they are also the
     * keys used to read each returned row map, so a column not listed here is never read.
     */
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String CAPTION = "caption";
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String MAX_LENGTH = "maxLength";

    /**
     * Returns a map keyed by the two output names: the source dataset itself, unchanged, as
     * rightDataset, and the new error dataset as errorDataset; a dataset that matches every
     * definition yields an empty error table.
     */
    @OutputDefs({
            @OutputDef(name = "rightDataset", dataType = DatasetVector.class, caption = "rightDataset_cap", description = "rightDataset_des"),
            @OutputDef(name = "errorDataset", dataType = DatasetVector.class, caption = "errorDataset_cap", description = "errorDataset_des")
    })
    Map<String, DatasetVector> checkFields(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset")
                                                   DatasetVector dataset,
                                           @InputDef(name = "fieldInfos", caption = "fieldCheck_fieldInfos_cap", description = "fieldCheck_fieldInfos_cap", isRequired = false)
                                                   String[] fieldNames,
                                           @InputDef(name = "confPath", caption = "fieldCheck_confPath_cap", description = "fieldCheck_confPath_cap", meta = {"stringType=filePath", "supportDataType=xlsx"})
                                                   String confPath,
                                           @InputDef(name = "targetErrorDatasource", caption = "fieldCheck_targetErrorDatasource_cap", description = "fieldCheck_targetErrorDatasource_cap", isRequired = false)
                                                   Datasource errorDatasource,
                                           @InputDef(name = "targetErrorDatasetName", caption = "fieldCheck_targetErrorDatasetName_cap", description = "fieldCheck_targetErrorDatasetName_cap", isRequired = false)
                                                   String errorDatasetName) {
        // Each element is one expected field definition, a row of the standard table keyed by the
        // column names above.
        List<Map<String, Object>> fromStandardTable = StandardTableUtils.readStandardTable(confPath, Stream.of(NAME, TYPE, CAPTION, DEFAULT_VALUE, MAX_LENGTH).collect(Collectors.toList()));
        // With no definitions nothing is checked and no error dataset is created, so the caller
        // gets an empty map instead of the two outputs.
        if (fromStandardTable == null || fromStandardTable.isEmpty()) {
            return new HashMap<>();
        }
        if (StringUtils.isNullOrEmpty(errorDatasetName)) {
            errorDatasetName = "fieldCheck_error";
        }

        // Without an explicit target, the error dataset is created in the source dataset's own
        // datasource.
        if (errorDatasource == null) {
            errorDatasource = dataset.getDatasource();
        }

        DatasetVectorInfo errorDatasetInfo = new DatasetVectorInfo();
        // The requested name is resolved against the datasource's existing dataset names before
        // creation, so an existing dataset called fieldCheck_error does not stop a new one from
        // being made.
        errorDatasetInfo.setName(errorDatasource.getDatasets().getAvailableDatasetName(errorDatasetName));
        // Tabular, because error rows carry only attribute values and are added with a null
        // geometry below.
        errorDatasetInfo.setType(DatasetType.TABULAR);

        DatasetVector errorDataset = errorDatasource.getDatasets().create(errorDatasetInfo);
        initErrorDataset(errorDataset, false);
        Recordset errorRecordset = errorDataset.getRecordset(false, CursorType.DYNAMIC);
        Recordset.BatchEditor erroRecordsetBatch = errorRecordset.getBatch();
        // New rows are buffered and written in groups of up to 2048; anything still buffered is
        // committed by the update() after the loop.
        erroRecordsetBatch.setMaxRecordCount(2048);
        erroRecordsetBatch.begin();
        FieldInfos srcFieldInfos = dataset.getFieldInfos();
        for (Map<String, Object> map :
                fromStandardTable) {
            HashMap<String, Object> errorMap;
            String name = (String) map.get(NAME);
            // A null or empty fieldNames means every definition row is checked; otherwise rows
            // whose name is not in the list are skipped.
            if (fieldNames != null && fieldNames.length > 0) {
                if (!ArrayUtil.containsAny(fieldNames, name)) {
                    continue;
                }
            }
            String caption = (String) map.get(CAPTION);
            // When the type text does not convert to a FieldType, type is null and the type
            // comparison below is skipped.
            FieldType type = (FieldType) ConvertorUtils.tryConvert(map.get(TYPE), FieldType.class);
            String defaultValue = (String) map.get(DEFAULT_VALUE);
            Object maxLengthObject = map.get(MAX_LENGTH);
            // maxLength may arrive as a number or as text; whatever is not a Number after
            // conversion becomes 0, and 0 turns the length check off. For example, a cell of 20 is
            // compared with the field's length, while an empty cell gives 0 and is not checked.
            Object maxLengthConverted = maxLengthObject instanceof Number ? maxLengthObject : ConvertorUtils.tryConvert(maxLengthObject, int.class);
            int maxLength = maxLengthConverted instanceof Number ? ((Number) maxLengthConverted).intValue() : 0;

            // Null when the dataset has no field of this name, which is the first condition tested
            // below.
            FieldInfo sourceFieldInfo = srcFieldInfos.get(name);
            errorMap = new HashMap<>();
            errorMap.put(CheckResultField.CHECK_TYPE.getFieldName(), Properties.getString("processes_data_resources", "fieldCheck_cap"));
            errorMap.put(CheckResultField.ERROR_DATASET_NAME.getFieldName(), dataset.getName());

            String error;
            // The else-if chain stops at the first failing check, so a field whose caption and
            // type are both wrong gets one row, naming the caption. An empty caption or default
            // value, or a null type, means that property is not checked.
            if (sourceFieldInfo == null) {
                error = CharSequenceUtil.format(Properties.getString("processes_data_resources", "String_Field_not_exist"), name);
                errorMap.put(CheckResultField.ERROR_DES.getFieldName(), error);
            } else if (StringUtils.isNotNullOrEmpty(caption) && !StringUtils.stringEquals(caption, sourceFieldInfo.getCaption())) {
                error = CharSequenceUtil.format(Properties.getString("processes_data_resources", "String_Field_caption_error"), name, sourceFieldInfo.getCaption(), caption);
                errorMap.put(CheckResultField.ERROR_DES.getFieldName(), error);
            } else if (type != null && !StringUtils.stringEquals(type.name(), sourceFieldInfo.getType().name())) {
                error = CharSequenceUtil.format(Properties.getString("processes_data_resources", "String_Field_type_error"), name, sourceFieldInfo.getType().name(), type.name());
                errorMap.put(CheckResultField.ERROR_DES.getFieldName(), error);
            } else if (StringUtils.isNotNullOrEmpty(defaultValue) && !StringUtils.stringEquals(defaultValue, sourceFieldInfo.getDefaultValue())) {
                error = CharSequenceUtil.format(Properties.getString("processes_data_resources", "String_Field_defaultValue_error"), name, sourceFieldInfo.getDefaultValue(), defaultValue);
                errorMap.put(CheckResultField.ERROR_DES.getFieldName(), error);
            } else if (maxLength > 0 && !NumberUtil.equals(maxLength, sourceFieldInfo.getMaxLength())) {
                error = CharSequenceUtil.format(Properties.getString("processes_data_resources", "String_Field_length_error"), name, sourceFieldInfo.getMaxLength(), maxLength);
                errorMap.put(CheckResultField.ERROR_DES.getFieldName(), error);
            } else {
                // Every check passed, so no error row is written for this field.
                continue;
            }

            errorRecordset.addNew(null, errorMap);
        }
        // Buffered rows are committed here, before the recordset is closed and disposed.
        erroRecordsetBatch.update();
        errorRecordset.close();
        errorRecordset.dispose();

        Map<String, DatasetVector> result = new HashMap<>();
        result.put("rightDataset", dataset);
        result.put("errorDataset", errorDataset);
        return result;
    }
}
