package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.SpatialQueryMode;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.SqlUtilities;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetProcessFunctions {

    private final static Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output is first set up from targetDataset, so the field cloning below applies to
            // that inherited variable.
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    IVariable targetFields = editor.getProcessVariableContext().getInputVariable("targetFields");
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                    if (vectorPatcher != null) {
                        // A null condition is passed, so field selection is left to the
                        // targetFields input.
                        vectorPatcher.cloneFieldInfoByCondition(null, targetFields);
                    }
                }
            });
        }
    }

    static class NewFieldHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output starts from sourceDataset, and the new field below is added to that
            // inherited variable.
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    FieldInfoVariable variable = ((DatasetPatcher) patcher).getVectorPatcher().newFieldInfo("newField_VariableName");
                    // The field's name, type, length and caption are bound as references to the
                    // inputs, not copied values, so they follow what the inputs hold.
                    variable.setFieldName(editor.newInputReference("fieldName"));
                    variable.setFieldType(editor.newInputReference("fieldType"));
                    variable.setMaxLength(editor.newInputReference("fieldLength"));
                    variable.setCaption(editor.newInputReference("fieldCaption"));
                }
            });
        }
    }

    static class CloneSourceVectorFieldsHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Nothing is inherited here. Fields are cloned only when the source input is a dataset
            // variable whose feature variable is a vector one. Otherwise the output is left
            // unchanged.
            editor.editOutputVariable("resultDatasetVector", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                    IVariable sourceDatasetVector = editor.getProcessVariableContext().getInputVariable("sourceDatasetVector");
                    if (sourceDatasetVector instanceof DatasetVariable) {
                        DatasetFeatureVariable featureVariable = ((DatasetVariable) sourceDatasetVector).getFeatureVariable();
                        if (featureVariable instanceof DatasetVectorVariable) {
                            vectorPatcher.cloneFieldInfos((DatasetVectorVariable) featureVariable);
                        }
                    }
                }
            });
        }
    }

    /**
     * 在判断字段是否唯一时忽略大小写
     */
    private static String makeUniqueName(String[] names, String name) {
        // Comparison ignores case, so "ID" and "id" count as the same name. On a clash an "f" is
        // prefixed and the whole array is checked again. Example: names {"ID", "fid"} and name
        // "id" gives "fid", which clashes again and becomes "ffid". Null entries are skipped.
        StringBuilder bname = new StringBuilder(name);
        boolean hasChanged = false;
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                if (bname.toString().compareToIgnoreCase(names[i]) == 0) {
                    hasChanged = true;
                    bname.insert(0, "f");
                    break;
                }
            }
        }
        if (!hasChanged) {
            return bname.toString();
        } else {
            // Each round makes the name one character longer, so it eventually outgrows every
            // entry in the array and the recursion stops.
            return makeUniqueName(names, bname.toString());
        }
    }

    /**
     * 该方法用于获取数据集某个属性字段的所有唯一值，返回字符数组
     *
     * @param dataset   数据集
     * @param fieldName 属性字段名称
     * @return 字段的所有唯一值，以Array形式返回
     */
    private static String[] getDistinctValues(DatasetVector dataset, String fieldName) {
        QueryParameter parameter = new QueryParameter();
        parameter.setCursorType(CursorType.STATIC);
        // The distinct keyword goes into the result field itself, so the recordset holds one row
        // per distinct value and is read back under the plain field name.
        parameter.setResultFields(new String[]{"distinct " + fieldName});
        Recordset recordset = dataset.query(parameter);
        int count = recordset.getRecordCount();
        // An empty result is logged and returned as null, not as an empty array, so callers must
        // check for null.
        if (count == 0) {
            logger.error(ProcessesProperties.getString("EmptyFieldRecords"));
            return null;
        }
        String[] values = new String[count];
        int i = 0;
        while (!recordset.isEOF()) {
            values[i++] = recordset.getString(fieldName);
            recordset.moveNext();
        }
        recordset.dispose();
        return values;
    }

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(name = "splitDataset",
            caption = "Caption_Split",
            description = "Description_DatasetSplit")
    @OutputDef(name = "resultDatasets",
            caption = "Caption_DatasetList", description = "Caption_DatasetList")
    static List<DatasetVector> splitDatasetByField(@InputDef(name = "sourceDataset",
            caption = "SourceDataset",
            meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D,TEXT,CAD,TABULAR}",
            description = "SourceDataset"
    ) DatasetVector sourceDataset, @InputDef(name = "splitField",
            caption = "Caption_SplitField",
            description = "Description_SplitField",
            jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String splitField, @InputDef(name = "targetDatasource",
            caption = "Caption_TargetDatasource",
            description = "Description_TargetDatasource") Datasource targetDatasource, @InputDef(name = "targetDatasetName",
            caption = "Caption_TargetDatasetName",
            description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
        // Any missing input ends the process with a null result instead of an empty list.
        if (sourceDataset == null || splitField.isEmpty() || null == targetDatasource || targetDatasetName.isEmpty()) {
            return null;
        }
        // A field name that does not exist in the source dataset also gives null.
        FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(splitField);//获取用于分割的字段
        if (fieldInfo == null) {
            return null;
        }
        List<DatasetVector> datasets = new ArrayList<DatasetVector>();
        DatasetVector resultDataset = null;
        //判断字段的类型，分割条件的sql语句会略有差别。
        boolean isNumeric = isNumericFieldType(fieldInfo.getType());
        //获取所有对应不同的值
        ArrayList fieldValues = SqlUtilities.getAllValue(sourceDataset, splitField);
        DefaultEventSender sender = new DefaultEventSender(context);
        int i = 0;
        int count = fieldValues.size();
        for (int j = 0; j < fieldValues.size(); j++) {
            String attrFilter = "";                    //查询时的分割条件
            String datasetPostName = "";
            String tempValue = fieldValues.get(j).toString();
            // A null or empty value cannot be matched with "=", so those records are selected with
            // "is NULL".
            if (com.torrerio.iobjects.common.utils.StringUtils.isNullOrEmpty(tempValue)) {
                attrFilter = splitField + " is NULL";
            } else {
                // Numeric values go into the filter unquoted. Every other field type is quoted as
                // text.
                if (isNumeric) {
                    attrFilter = splitField + "=" + fieldValues.get(j).toString();
                } else {
                    // 单引号需转义，否则含引号的值会破坏查询语句
                    attrFilter = splitField + "='" + fieldValues.get(j).toString().replace("'", "''") + "'";
                }
            }
            //进行查询，获取记录集。
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.setAttributeFilter(attrFilter);
            queryParameter.setCursorType(CursorType.STATIC);
            Recordset recordset = sourceDataset.query(queryParameter);

            // Records with a null or empty value go to a dataset suffixed "null".
            datasetPostName = com.torrerio.iobjects.common.utils.StringUtils.isNullOrEmpty(tempValue) ? "null" : tempValue;
            // Numeric values can come back as text like "12.0", which would give a suffix "12.0".
            // This trims it to "12". Any value ending in ".0" is trimmed the same way, including
            // text values.
            if (datasetPostName.endsWith(".0")) {
                datasetPostName = datasetPostName.substring(0, datasetPostName.length() - 2);
            }

            // The name is made available in the target datasource, so values that give the same
            // suffix, or names already taken, still produce separate datasets.
            String nameTemp = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName + "_" + datasetPostName);
            try {
                // If a conversion throws, that value gets no dataset and the loop goes on. The
                // returned list can then be shorter than the number of distinct values.
                resultDataset = targetDatasource.recordsetToDataset(recordset, nameTemp);
                if (null != resultDataset) {
                    datasets.add(resultDataset);
                }
            } catch (Exception e) {
            } finally {
                // Each recordset is released inside the loop, so only one query result is open at
                // a time.
                recordset.close();
                recordset.dispose();
            }
            // Progress is reported once per distinct value, including values whose conversion
            // failed.
            sender.fire(count, ++i);
        }

        return datasets;
    }

    private static boolean isNumericFieldType(FieldType fieldType) {
        // These types are the ones written unquoted in split filters. Text, date, boolean and all
        // other types are quoted.
        if (fieldType == FieldType.BYTE || fieldType == FieldType.DOUBLE || fieldType == FieldType.INT16 || fieldType == FieldType.INT32 || fieldType == FieldType.INT64 || fieldType == FieldType.SINGLE) {
            return true;
        } else {
            return false;
        }
    }

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(name = "mergeDataset",
            caption = "Caption_Merge",
            description = "Description_DatasetMerge")
    @OutputDef(name = "resultDataset",
            caption = "dataset_open_output_cap",
            description = "dataset_open_output_cap", bindInputs = { "targetSaveDatasource", "saveDatasetName" },
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector mergeDatasets(@InputDef(name = "datasetType",
            caption = "Caption_datasetType") DatasetType sourceDatasetType, @InputDef(name = "selectedImportDataset",
            caption = "Caption_SelectedImportMergeDataset") DatasetVector[] sourceDatasets, @InputDef(name = "targetSaveDatasource",
            caption = "Caption_TargetDatasource") Datasource targetDatasource, @InputDef(name = "saveDatasetName",
            caption = "Caption_SaveDatsetName") String targetDatasetName, @InputDef(name = "isSaveNewField",
            caption = "Caption_isSaveNewField",
            description = "Description_saveNewField") Boolean isSaveNewField, AnnotatedStaticMethodProcessContext context) {
        ResourceBundle bundle = ResourceBundle.getBundle("processes_data_resources");


        boolean isFirst = true;
        DatasetVector newDataset = null;
        boolean bSuccess = false;
        PrjCoordSysType newType = null;

        // At least two datasets are needed. With only one there would be nothing to append and the
        // result could never succeed.
        if (sourceDatasets == null || sourceDatasets.length < 2) {
            context.getHistoryHelper().addHistoryContent(bundle.getString("MergeDatasetsCountTooSmall"), Level.ERROR);
            return null;
        }
        for (DatasetVector source : sourceDatasets) {
            // Every dataset must have exactly the chosen type. A mismatch deletes any target
            // already created and stops the process, even after earlier appends.
            if (source.getType() == sourceDatasetType) {
                if (isFirst) {
                    //首次，将数据集进行复制
                    newDataset = (DatasetVector) targetDatasource.copyDataset(source, targetDatasetName, source.getEncodeType(), source.getCharset());
                    if (newDataset == null) {
                        context.getHistoryHelper().addHistoryContent(MessageFormat.format(bundle.getString("MergeDatasetsCopyDatasetFailed"), source.getDatasource().getAlias() + "." + source.getName()), Level.ERROR);
                        return null;
                    }

                    // Only the projection type is recorded and compared. Two coordinate systems of
                    // the same type count as the same.
                    newType = newDataset.getPrjCoordSys().getType();
                    isFirst = false;
                } else {
                    //目前仅支持同坐标系进行合并
                    if (source.getPrjCoordSys().getType() == newType) {
                        Recordset sourceRecordset = null;
                        if (newDataset != null) {
                            sourceRecordset = source.getRecordset(false, CursorType.STATIC);
                            //将其它数据集中的字段信息复制到目标数据集中,不会自动删除多余的字段
                            if (isSaveNewField) {
                                FieldInfos targetDatasetFieldInfos = newDataset.getFieldInfos();
                                FieldInfos sourceDatasetFieldInfos = sourceRecordset.getFieldInfos();
                                for (int j = 0; j < sourceDatasetFieldInfos.getCount(); j++) {
                                    if (sourceDatasetFieldInfos.get(j).isSystemField()) {
                                        continue;
                                    }
                                    int index = targetDatasetFieldInfos.indexOf(sourceDatasetFieldInfos.get(j).getName());
                                    if (index < 0) {
                                        newDataset.getFieldInfos().add(sourceDatasetFieldInfos.get(j));
                                    }
                                }
                            }
                            // bSuccess is set only here, so the result depends on the last append.
                            // One failed append stops the loop, and the final check then deletes
                            // the target.
                            bSuccess = newDataset.append(sourceRecordset);
                            sourceRecordset.dispose();
                            if (!bSuccess) {
                                break;
                            }
                        }
                    } else {
                        String sourceDatasetPath = source.getDatasource().getAlias() + "." + source.getName();
                        if (newDataset != null) {
                            targetDatasource.getDatasets().delete(newDataset.getName());
                        }
                        context.getHistoryHelper().addHistoryContent(MessageFormat.format(bundle.getString("MergeDatasetsCoordinateSystemsNotSample"), sourceDatasetPath), Level.ERROR);
                        return null;
                    }
                }

            } else {
                String sourceDatasetPath = source.getDatasource().getAlias() + "." + source.getName();
                if (newDataset != null) {
                    targetDatasource.getDatasets().delete(newDataset.getName());
                }
                context.getHistoryHelper().addHistoryContent(MessageFormat.format(bundle.getString("MergeDatasetsTypeNotSample"), sourceDatasetPath), Level.ERROR);
                return null;
            }
        }

        // The merged dataset is kept only when at least one append ran and none failed. In every
        // other case the partly built target is deleted.
        if (newDataset != null && bSuccess) {
            return newDataset;
        } else {
            if (newDataset != null) {
                targetDatasource.getDatasets().delete(newDataset.getName());
            }
            return null;
        }

    }


    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(name = "statisticalGeometryCount",
            caption = "Caption_StatisticalGeometryCount",
            description = "Description_StatisticalGeometryCount")
    @OutputDef(name = "resultDataset", caption = "dataset_open_output_cap", description = "dataset_open_output_cap")
    static DatasetVector statisticalGeometryCount(@InputDef(name = "sourceRegionDataset",
            caption = "SourceDataset",
            meta = "supportType={REGION}",
            description = "SourceDataset") DatasetVector sourceRegionDataset, @InputDef(name = "statisticalDataset",
            caption = "StatisticalDataset",
            meta = "supportType={POINT,LINE,REGION}",
            description = "StatisticalDataset") DatasetVector statisticalDataset, @InputDef(name = "statisticalFieldName",
            isRequired = false,
            caption = "Caption_StatisticalField",
            description = "Description_StatisticalField") String statisticedField, AnnotatedStaticMethodProcessContext context) {
        // The count is written into a field of the source region dataset itself, and that same
        // dataset is returned.
        SteppedListener sp = new ObjectsEventSender(context.getAnnotatedRunningListener());
        FieldInfo statisticFieldInfo = null;
        // With no field named, a new INT32 field is added under a free name based on
        // "StatisticalCount". If the add fails (returns -1), the process returns null.
        if (StringUtils.isNullOrEmpty(statisticedField)) {
            statisticFieldInfo = new FieldInfo(sourceRegionDataset.getAvailableFieldName("StatisticalCount"), FieldType.INT32);
            if (sourceRegionDataset.getFieldInfos().add(statisticFieldInfo) == -1) {
                statisticFieldInfo = null;
            }
        } else {
            // A named field is used as it is and is not created. If it does not exist, the process
            // returns null.
            statisticFieldInfo = sourceRegionDataset.getFieldInfos().get(statisticedField);
        }

        if (statisticFieldInfo == null) {
            return null;
        }
        // A dynamic cursor is used because each record is edited and updated while iterating.
        Recordset innerRecordset = sourceRegionDataset.getRecordset(false, CursorType.DYNAMIC);
        ResourceBundle bundle = ResourceBundle.getBundle("processes_data_resources");
        innerRecordset.moveFirst();
        try {
            int count = 0;
            int totalCount = innerRecordset.getRecordCount();
            Set<Integer> idSet = new HashSet<>();
            while (!innerRecordset.isEOF()) {
                count += 1;
                String message = MessageFormat.format(bundle.getString("Caption_StatisticalGeometryCount"), count, totalCount);
                // The percentage uses double arithmetic so it does not truncate to 0 before the
                // last record. Example: record 3 of 8 gives 300 / 8 = 37.
                SteppedEvent steppedEvent = new SteppedEvent(new Object(), (int) ((double) count * 100 / (double) totalCount), 0L, bundle.getString("Caption_StatisticalGeometryCount"), message, "statisticalGeometryCount");
                sp.stepped(steppedEvent);

                GeoRegion region = (GeoRegion) innerRecordset.getGeometry();
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.setCursorType(CursorType.STATIC);
                queryParameter.setSpatialQueryMode(SpatialQueryMode.CONTAIN);
                queryParameter.setSpatialQueryObject(region);
                // Counts features of the statistical dataset that the region contains.
                Recordset queryResult = statisticalDataset.query(queryParameter);
                if (null != queryResult) {
                    try {
                        queryResult.moveFirst();
                        int tempcount = 0;
                        while (!queryResult.isEOF()) {
                            // Features already claimed by an earlier region's boundary are left
                            // out of the count.
                            if (!idSet.contains(queryResult.getID())) {
                                tempcount += 1;
                            }
                            queryResult.moveNext();
                        }
                        // The count is written before this region's boundary features go into
                        // idSet, so the current region still counts them.
                        innerRecordset.edit();
                        innerRecordset.setFieldValue(statisticFieldInfo.getName(), tempcount);
                        innerRecordset.update();
                    } finally {
                        queryResult.dispose();
                    }

                    // For point and line datasets, features contained by the region's boundary
                    // line are recorded in idSet. A feature on a boundary shared with a later
                    // region is then counted only by the first region processed. Region datasets
                    // skip this step, so they are never excluded.
                    if (statisticalDataset.getType() != DatasetType.REGION) {
                        GeoLine geoLine = region.convertToLine();
                        QueryParameter queryParam = new QueryParameter();
                        queryParam.setCursorType(CursorType.STATIC);
                        queryParam.setSpatialQueryMode(SpatialQueryMode.CONTAIN);
                        queryParam.setSpatialQueryObject(geoLine);
                        Recordset recordset1 = statisticalDataset.query(queryParam);
                        if (null != recordset1) {
                            try {
                                recordset1.moveFirst();
                                while (!recordset1.isEOF()) {
                                    idSet.add(recordset1.getID());
                                    recordset1.moveNext();
                                }
                            } finally {
                                recordset1.dispose();
                            }
                        }

                        geoLine.dispose();
                    }
                }

                // The geometry returned by getGeometry is disposed on each pass, so one object per
                // record is not left live.
                region.dispose();
                innerRecordset.moveNext();
            }
        } catch (Exception e) {
            return null;
        } finally {
            innerRecordset.dispose();
        }

        return sourceRegionDataset;
    }


    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(name = "featureEnvelope",
            caption = "Caption_FeatureEnvelope",
            description = "Description_FeatureEnvelope")
    @OutputDef(name = "resultDataset",
            caption = "dataset_open_output_cap",
            description = "dataset_open_output_cap", bindInputs = { "targetSaveDatasource", "targetSaveDatasetName" },
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector extractFeatureEnvelope(@InputDef(name = "sourceDataset",
            caption = "SourceDataset",
            meta = "supportType={LINE,REGION}") DatasetVector sourceDataset, @InputDef(name = "targetSaveDatasource",
            caption = "Caption_TargetDatasource") Datasource targetDatasource, @InputDef(name = "targetSaveDatasetName",
            caption = "Caption_SaveDatsetName") String targetDatasetName, @InputDef(name = "isSingle",
            caption = "Caption_SinglePart") boolean isSingle, AnnotatedStaticMethodProcessContext context) {
        ObjectsEventSender sp = new ObjectsEventSender(context.getAnnotatedRunningListener());

        DatasetVector resultDataset = null;
        try {
            // The name is made available first, so an existing dataset with the requested name is
            // not reused or overwritten.
            String newAvialableDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
            // The listener is registered on Generalization as a whole, not on this call.
            Generalization.addSteppedListener(sp);
            resultDataset = Generalization.featureEnvelope(sourceDataset, newAvialableDatasetName, targetDatasource, isSingle);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            // Removing the listener in finally keeps it from receiving progress from later
            // Generalization calls, even when the envelope call throws.
            Generalization.removeSteppedListener(sp);
        }

        return resultDataset;
    }

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(name = "createStripMapPages",
            caption = "Caption_createStripMapPages",
            description = "Description_createStripMapPages")
    @OutputDef(name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap",
            bindInputs = { "targetDatasource", "targetDatasetName" },
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector createStripMapPages(@InputDef(name = "sourceDatasetVector",
            caption = "SourceDataset", description = "SourceDataset",
            meta = "supportType=LINE") DatasetVector sourceDatasetVector, @InputDef(name = "barriersDataset",
            caption = "Caption_BarrierDataset", description = "Caption_BarrierDataset", meta = "supportType={POINT,LINE,REGION}",
            isRequired = false,
            defaultValue = "NULL") DatasetVector barriersDataset, @InputDef(name = "targetDatasource",
            caption = "Caption_TargetDatasource", description = "Description_TargetDatasource"
                                 ) Datasource targetDatasource, @InputDef(name = "targetDatasetName",
            caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName"
                                                  ) String targetDatasetName, @InputDef(name = "dLengthAlongTheLine",
            meta = "minValue=0",
            defaultValue = "0",
            caption = "Caption_dLengthAlongTheLine",
            description = "Description_dLengthAlongTheLine") double dLengthAlongTheLine, @InputDef(name = "dLengthPerpendicularToTheLine",
            meta = "minValue=0",
            defaultValue = "0",
            caption = "Caption_dLengthPerpendicularToTheLine",
            description = "Description_dLengthPerpendicularToTheLine") double dLengthPerpendicularToTheLine, @InputDef(name = "dDistanceFromFirstPointOfTheEdge",
            meta = "minValue=0",
            defaultValue = "0",
            caption = "Caption_dDistanceFromFirstPointOfTheEdge",
            description = "Description_dDistanceFromFirstPointOfTheEdge") double dDistanceFromFirstPointOfTheEdge, @InputDef(name = "dOverlapDistance",
            meta = "minValue=0",
            defaultValue = "0",
            caption = "Caption_dOverlapDistance",
            description = "Description_dOverlapDistance") double dOverlapDistance, AnnotatedStaticMethodProcessContext context) {
        // The target name is passed on as given and is not made available here. The listener is
        // passed with the call instead of being registered on Generalization.
        return Generalization.createStripMapPages(sourceDatasetVector,
                barriersDataset,
                targetDatasource,
                targetDatasetName,
                dLengthAlongTheLine,
                dLengthPerpendicularToTheLine,
                dDistanceFromFirstPointOfTheEdge,
                dOverlapDistance,
                new SteppedListener[]{new ObjectsEventSender(context)});
    }

}
