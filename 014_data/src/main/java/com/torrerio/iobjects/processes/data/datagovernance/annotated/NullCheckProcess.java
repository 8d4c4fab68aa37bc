/*
 * Scans every record of a dataset for empty values in chosen fields, and copies each record that
 * has at least one empty value into a new error dataset with the same type, projection and
 * charset. Batch editors are begun on both the source and error recordsets before the scan and
 * batch-updated after it. The scan walks the source recordset record by record, gathers the empty
 * fields of each one, and writes one error row naming all of them. Progress is reported to the
 * listener, if one is set, after each record.
 */
package com.torrerio.iobjects.processes.data.datagovernance.annotated;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.data.datagovernance.CheckResultField;
import com.torrerio.iobjects.processes.data.datagovernance.DataGovernanceBean;
import com.torrerio.sps.core.Properties;
import com.torrerio.sps.impl.annotated.AnnotatedRunningEvent;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 数据空值检查流程
 *
 */
@ProcessDef(
        name = "nullCheck",
        caption = "nullCheck_cap",
        description = "nullCheck_des")
public class NullCheckProcess extends DataGovernanceBean {

    /**
     * Returns the unchanged source dataset as rightDataset and the error dataset as errorDataset;
     * a record appears in the error dataset once, however many of its checked fields are empty.
     */
    @OutputDefs({
            @OutputDef(name = "rightDataset", dataType = DatasetVector.class, caption = "rightDataset_cap", description = "rightDataset_des"),
            @OutputDef(name = "errorDataset", dataType = DatasetVector.class, caption = "errorDataset_cap", description = "errorDataset_des")
    })
    Map<String, DatasetVector> checkNulls(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset")
                                                  DatasetVector dataset,
                                          @InputDef(name = "fieldNames", caption = "fieldCheck_fieldInfos_cap", description = "fieldCheck_fieldInfos_cap")
                                                  String[] fieldNames,
                                          @InputDef(name = "targetErrorDatasource", caption = "fieldCheck_targetErrorDatasource_cap", description = "fieldCheck_targetErrorDatasource_cap", isRequired = false)
                                                  Datasource errorDatasource,
                                          @InputDef(name = "targetErrorDatasetName", caption = "fieldCheck_targetErrorDatasetName_cap", description = "fieldCheck_targetErrorDatasetName_cap", isRequired = false)
                                                  String errorDatasetName) {
        if (StringUtils.isNullOrEmpty(errorDatasetName)) {
            errorDatasetName = "nullCheck_error";
        }

        if (errorDatasource == null) {
            errorDatasource = dataset.getDatasource();
        }

        DatasetVectorInfo errorDatasetInfo = new DatasetVectorInfo();
        errorDatasetInfo.setName(errorDatasource.getDatasets().getAvailableDatasetName(errorDatasetName));
        // The error dataset copies the source's type, projection and charset, so the cloned
        // geometries added below fit it unchanged.
        errorDatasetInfo.setType(dataset.getType());

        DatasetVector errorDataset = errorDatasource.getDatasets().create(errorDatasetInfo);
        errorDataset.setPrjCoordSys(dataset.getPrjCoordSys());
        errorDataset.setCharset(dataset.getCharset());
        initErrorDataset(errorDataset);

        Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
        Recordset.BatchEditor recordsetBatch = recordset.getBatch();
        // The source recordset is also put into batch mode, and batchUpdate is called on it after
        // the scan.
        recordsetBatch.setMaxRecordCount(2048);
        recordsetBatch.begin();
        Recordset errorRecordset = errorDataset.getRecordset(false, CursorType.DYNAMIC);
        Recordset.BatchEditor erroRecordsetBatch = errorRecordset.getBatch();
        erroRecordsetBatch.setMaxRecordCount(2048);
        erroRecordsetBatch.begin();
        // A null or empty fieldNames means every field of the dataset is checked, taken in field
        // order.
        if (ArrayUtil.isEmpty(fieldNames)) {
            fieldNames = new String[dataset.getFieldInfos().getCount()];
            for (int i = 0; i < fieldNames.length; i++) {
                fieldNames[i] = dataset.getFieldInfos().get(i).getName();
            }
        }

        // The record count is used only to compute progress.
        int recordCount = recordset.getRecordCount();
        int doCount = 0;
        // Each pass examines the current record and then advances; the loop ends when moveNext
        // fails or the current feature's ID is below 1.
        while (recordset.getFeature().getID() >= 1) {
            FieldInfos fieldInfos = recordset.getFieldInfos();
            List<FieldInfo> fieldInfoList = new ArrayList<>();
            HashMap<String, Object> errorMap = new HashMap<>();
            for (String fieldName :
                    fieldNames) {
                FieldInfo srcFieldInfo = fieldInfos.get(fieldName);
                Object fieldValue = recordset.getFieldValue(fieldName);
                // A value counts as empty when it is null or a string that is blank after
                // trimming; for example "  " is empty, but a numeric 0 is not.
                if (fieldValue == null || (fieldValue instanceof String && StringUtils.isNullOrEmpty(((String) fieldValue).trim()))) {
                    fieldInfoList.add(srcFieldInfo);
                }
            }

            // The message lists each empty field, adding its caption in parentheses when the
            // caption differs from the name. For example, empty ROAD (caption Road Name) and CODE
            // (caption CODE) give [ROAD(Road Name),CODE].
            if (!fieldInfoList.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");
                for (int i = 0; i < fieldInfoList.size(); i++) {
                    FieldInfo info = fieldInfoList.get(i);
                    stringBuilder.append(info.getName());
                    if (!StringUtils.stringEquals(info.getName(), info.getCaption())) {
                        stringBuilder.append("(").append(info.getCaption()).append(")");
                    }
                    if (i != fieldInfoList.size() - 1) {
                        stringBuilder.append(",");
                    }
                }
                stringBuilder.append("]");
                errorMap.put(CheckResultField.CHECK_TYPE.getFieldName(), Properties.getString("processes_data_resources", "nullCheck_cap"));
                errorMap.put(CheckResultField.ERROR_DES.getFieldName(), CharSequenceUtil.format(Properties.getString("processes_data_resources", "String_Field_is_null"), stringBuilder.toString()));
                errorMap.put(CheckResultField.ERROR_DATASET_NAME.getFieldName(), dataset.getName());
                // SmID is copied when present, so the error row can be traced back to its source
                // record.
                Optional.ofNullable(recordset.getFieldValue("SmID"))
                        .ifPresent(smID -> errorMap.put(CheckResultField.ORIGINAL_SM_ID.getFieldName(), smID));
                // The geometry is cloned before it is added to the error dataset. Records without
                // a geometry, such as those of a tabular dataset, are written with none.
                errorRecordset.addNew(Optional.ofNullable(recordset.getGeometry())
                        .map(Geometry::clone)
                        .orElse(null), errorMap);
            }

            // The post-increment reports the percentage done before this record but shows the
            // count including it. With recordCount 4, the first record reports 0% with count 1 and
            // the last reports 75% with count 4; 100L keeps the product in long arithmetic.
            if (getListener() != null) {
                getListener().running(
                        new AnnotatedRunningEvent(
                                this,
                                (int) (doCount++ * 100L / recordCount),
                                CharSequenceUtil.format(
                                        Properties.getString("processes_data_resources", "String_Check_Progress"),
                                        doCount,
                                        recordCount
                                )
                        )
                );
            }
            if (!recordset.moveNext()) {
                break;
            }
        }
        // Both batches are flushed before their recordsets are disposed, the error batch first.
        erroRecordsetBatch.batchUpdate();
        recordsetBatch.batchUpdate();
        errorRecordset.dispose();
        recordset.dispose();


        Map<String, DatasetVector> result = new HashMap<>();
        result.put("rightDataset", dataset);
        result.put("errorDataset", errorDataset);
        return result;
    }
}
