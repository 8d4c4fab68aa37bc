package com.torrerio.iobjects.processes.data.datasetprocess;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ArrayUtil;
import com.torrerio.data.AttributeStatisticsType;
import com.torrerio.data.AttributeUpdateInfo;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Recordset;
import com.torrerio.data.SpatialRelationType;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.data.utils.InternalResource;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.AbstractDatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.workflow.ICollectionVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetProcessFunctions {

    /**
     * Design-time handler: the output describes the source dataset plus one new field whose name,
     * type, length and caption are references to the inputs.
     */
    static class NewFieldHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output is inherited first, so the patcher edited below starts from the source
            // dataset's definition.
            editor.inheritFromInput("resultDataset", "sourceDataset");

            editor.editOutputVariable("resultDataset", it -> {
                if (!(it instanceof DatasetPatcher)) {
                    return;
                }
                DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) it).getVectorPatcher();

                FieldInfoVariable field = vectorPatcher.newFieldInfo("newField_VariableName");
                field.setFieldName(editor.newInputReference("fieldName"));
                field.setFieldType(editor.newInputReference("fieldType"));
                field.setMaxLength(editor.newInputReference("fieldLength"));
                field.setCaption(editor.newInputReference("fieldCaption"));
            });

        }
    }

    /**
     * Design-time handler: the clip result copies its definition from srcDataset, but only when
     * srcDataset is an AbstractDatasetVariable.
     */
    static class ClipResultHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("clipDatasetVectorResult", it -> {
                if (!(it instanceof DatasetPatcher)) {
                    return;
                }
                IVariable srcDataset = editor.getProcessVariableContext().getInputVariable("srcDataset");

                if (srcDataset instanceof AbstractDatasetVariable) {
                    ((DatasetPatcher) it).cloneFromVariable((AbstractDatasetVariable) srcDataset);
                }
            });
        }
    }

    /**
     * Design-time handler: the cloned result copies sourceDataset's definition, but only when
     * sourceDataset is a DatasetVariable.
     */
    static class CloneDatasetHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("resultDatasetVector", it -> {
                if (!(it instanceof DatasetPatcher)) {
                    return;
                }
                IVariable sourceDataset = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                if (sourceDataset instanceof DatasetVariable) {
                    ((DatasetPatcher) it).cloneFromVariable((DatasetVariable) sourceDataset);
                }
            });
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    /**
     * Design-time handler: the output is targetDataset plus an INT64 field named and captioned by
     * statisticsInfo, the same field the run creates.
     */
    static class StatisticsFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "targetDataset");

            editor.editOutputVariable("resultDataset", it -> {
                if (!(it instanceof DatasetPatcher)) {
                    return;
                }
                DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) it).getVectorPatcher();

                FieldInfoVariable fieldInfo = vectorPatcher.newFieldInfo("statisticsInfo");
                fieldInfo.setFieldName(editor.newInputReference("statisticsInfo"));
                fieldInfo.setCaption(editor.newInputReference("statisticsInfo"));
                fieldInfo.setFieldType(FieldType.INT64);
            });
        }
    }

    /**
     * Kept for workflows that still use "propertyUpdate"; it only fixes the separator and
     * delegates.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "propertyUpdate", caption = "Caption_PropertyUpdate", description = "Description_PropertyUpdate", variableHandler = StatisticsFieldHandler.class)
    @OutputDef(name = "resultDataset", caption = "ResultDatasetVector", description = "ResultDatasetVector", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1)
    static boolean updateProperties(
            @InputDef(name = "sourceDataset", caption = "SourceDataset", description = "Description_PropertyUpdate_SourceDataset", asynchronizable = false) DatasetVector sourceDataset,
            @InputDef(name = "targetDataset", caption = "TargetDataset", description = "TargetDataset") DatasetVector targetDataset,
            @InputDef(name = "spatialRelationType", caption = "Caption_SpatialRelationType", description = "Caption_SpatialRelationType") SpatialRelationType spatialRelationType,
            @InputDef(name = "sqlFilter", caption = "Caption_SqlFilter", description = "Caption_SqlFilter", isRequired = false) String sqlFilter,
            @InputDef(name = "sourceFields", caption = "Caption_UpdateSourceFields", description = "Description_SourceFields", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String[] sourceFields,
            @InputDef(name = "targetFields", caption = "Caption_UpdatedTargetFields", description = "Caption_UpdatedTargetFields", jsonMeta = "{stringType:field, relatedInput:targetDataset, mode:select}") String[] targetFields,
            @InputDef(name = "attributeStatisticsType", caption = "Caption_AttributeStatisticsType", description = "Description_AttributeStatisticsType") AttributeStatisticsType attributeStatisticsType,
            @InputDef(name = "isBorderInside", caption = "Caption_IsBorderInside", description = "Description_IsBorderInside", isRequired = false) boolean isIntersectingInterior,
            @InputDef(name = "statisticsInfo", caption = "Caption_StatisticsInfo", description = "Caption_StatisticsInfo", isRequired = false) String statisticsInfo,
            AnnotatedStaticMethodProcessContext context
    ) {
        // The old process always joins values with a comma, the same as the default of
        // concatSeparator in the newer process.
        String concatSeparator = ",";
        return updatePropertiesWithSeparator(sourceDataset, targetDataset, spatialRelationType, sqlFilter, sourceFields, targetFields, attributeStatisticsType, concatSeparator, isIntersectingInterior, statisticsInfo, context);
    }


    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "propertyUpdateNew", caption = "Caption_PropertyUpdate", description = "Description_PropertyUpdate", variableHandler = StatisticsFieldHandler.class)
    @OutputDef(name = "resultDataset", caption = "ResultDatasetVector", description = "ResultDatasetVector", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1)
    static boolean updatePropertiesWithSeparator(
            @InputDef(name = "sourceDataset", caption = "SourceDataset", description = "Description_PropertyUpdate_SourceDataset", asynchronizable = false) DatasetVector sourceDataset,
            @InputDef(name = "targetDataset", caption = "TargetDataset", description = "TargetDataset") DatasetVector targetDataset,
            @InputDef(name = "spatialRelationType", caption = "Caption_SpatialRelationType", description = "Caption_SpatialRelationType") SpatialRelationType spatialRelationType,
            @InputDef(name = "sqlFilter", caption = "Caption_SqlFilter", description = "Caption_SqlFilter", isRequired = false) String sqlFilter,
            @InputDef(name = "sourceFields", caption = "Caption_UpdateSourceFields", description = "Description_SourceFields", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String[] sourceFields,
            @InputDef(name = "targetFields", caption = "Caption_UpdatedTargetFields", description = "Caption_UpdatedTargetFields", jsonMeta = "{stringType:field, relatedInput:targetDataset, mode:select}") String[] targetFields,
            @InputDef(name = "attributeStatisticsType", caption = "Caption_AttributeStatisticsType", description = "Description_AttributeStatisticsType") AttributeStatisticsType attributeStatisticsType,
            @InputDef(name = "concatSeparator", caption = "Caption_ConcatSeparator", description = "Description_ConcatSeparator", isRequired = false, defaultValue = ",") String concatSeparator,
            @InputDef(name = "isBorderInside", caption = "Caption_IsBorderInside", description = "Description_IsBorderInside", isRequired = false) boolean isIntersectingInterior,
            @InputDef(name = "statisticsInfo", caption = "Caption_StatisticsInfo", description = "Caption_StatisticsInfo", isRequired = false) String statisticsInfo,
            AnnotatedStaticMethodProcessContext context
    ) {
        Recordset recordset = null;
        try {
            // Both the statistics field and the missing target fields are added before the
            // recordset is opened, so the recordset is opened on the final field set. The
            // statistics field is INT64, the same type the design-time handler declares.
            if (!StringUtils.isNullOrEmpty(statisticsInfo) && targetDataset.getFieldInfos().indexOf(statisticsInfo) == -1) {
                FieldInfo fieldInfo = new FieldInfo();
                fieldInfo.setName(statisticsInfo);
                fieldInfo.setCaption(statisticsInfo);
                fieldInfo.setType(FieldType.INT64);
                targetDataset.getFieldInfos().add(fieldInfo);
            }
            addMissingFields(sourceDataset, targetDataset, sourceFields, targetFields, attributeStatisticsType);
            if (!StringUtils.isNullOrEmpty(sqlFilter)) {
                recordset = targetDataset.query(sqlFilter, CursorType.DYNAMIC);
            } else {
                recordset = targetDataset.getRecordset(false, CursorType.DYNAMIC);
            }
            AttributeUpdateInfo attributeUpdateInfo = new AttributeUpdateInfo(sourceDataset, spatialRelationType, sourceFields, targetFields, attributeStatisticsType, concatSeparator, isIntersectingInterior, statisticsInfo);
            // Progress of the field update is reported through an ObjectsEventSender bound to the
            // process context.
            return recordset.updateFields(attributeUpdateInfo, new SteppedListener[]{new ObjectsEventSender(context)});

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        } finally {
            // The recordset is released on every path, including the exception path.
            if (recordset != null) {
                recordset.dispose();
            }
        }
    }

    private static void addMissingFields(DatasetVector sourceDataset, DatasetVector targetDataset, String[] sourceFields, String[] targetFields, AttributeStatisticsType attributeStatisticsType) {
        FieldInfos fieldInfos = targetDataset.getFieldInfos();
        ArrayList<String> addedFields = new ArrayList<>();
        ArrayList<String> addedSourceFields = new ArrayList<>();
        for (int i = 0; i < targetFields.length; i++) {
            boolean need = true;
            for (int j = 0; j < fieldInfos.getCount(); j++) {
                // This comparison uses String.equals and is case-sensitive.
                if (targetFields[i].equals(fieldInfos.get(j).getName())) {
                    need = false;
                    break;
                }
            }
            if (need) {
                addedFields.add(targetFields[i]);
                // sourceFields and targetFields are paired by position, so sourceFields must have
                // at least as many entries as targetFields.
                addedSourceFields.add(sourceFields[i]);
            }
        }

        for (int i = 0; i < addedFields.size(); i++) {
            FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(addedSourceFields.get(i));
            // A target field is created only when its paired source field exists and the target
            // name is allowed. Otherwise it is skipped without error.
            if (fieldInfo != null && targetDataset.isAvailableFieldName(addedFields.get(i))) {
                FieldInfo fieldInfo1 = new FieldInfo();
                fieldInfo1.setName(addedFields.get(i));
                fieldInfo1.setCaption(addedFields.get(i));
                // CONCAT joins the values of several source records, so the result goes into a
                // 1024-long WTEXT field rather than the source field's type and length.
                if (attributeStatisticsType == AttributeStatisticsType.CONCAT) {
                    fieldInfo1.setType(FieldType.WTEXT);
                    fieldInfo1.setMaxLength(1024);
                } else {
                    fieldInfo1.setType(fieldInfo.getType());
                    fieldInfo1.setMaxLength(fieldInfo.getMaxLength());
                }
                targetDataset.getFieldInfos().add(fieldInfo1);
            }
        }
    }

    /**
     * Design-time handler: the result copies field definitions from the input collection, but only
     * when its items are declared as Dataset.
     */
    static class AppendRowsHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "datasetVector");

            editor.editOutputVariable("resultDataset", it -> {
                IVariable datasets = editor.getProcessVariableContext().getInputVariable("inputData");
                if (!(datasets instanceof ICollectionVariable)) {
                    return;
                }
                // Any other collection item type leaves the inherited definition unchanged.
                if (((ICollectionVariable<?>) datasets).getValueProvider().getDataDefinition().getItemDefinition().getType() != Dataset.class || !(it instanceof DatasetPatcher)) {
                    return;
                }
                DatasetPatcher patcher = (DatasetPatcher) it;
                DatasetVectorPatcher vectorPatcher = patcher.getVectorPatcher();
                if (vectorPatcher != null) {
                    vectorPatcher.cloneFieldInfos((ICollectionVariable<Dataset>) datasets);
                }
            });

        }
    }

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "vectorAppendRows", caption = "Caption_VectorAppendRows", description = "Description_VectorAppendRows", variableHandler = AppendRowsHandler.class, isDeprecated = true)
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, outputMode = OutputMode.CHANGE)
    static boolean appendRows(
            @InputDef(name = "datasetVector", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false) DatasetVector resultDtv,
            @InputDef(name = "inputData", caption = "Caption_AppendData", description = "Caption_AppendData", dataType = Dataset.class) Collection<Dataset> datasets,
            @InputDef(name = "isKeepNewField", caption = "Caption_IsKeepNewField", description = "Description_IsKeepNewField") boolean isKeepNewField,
            AnnotatedStaticMethodProcessContext context) {
        boolean ret = false;
        // With no context there is no progress listener, and the Optional calls below do nothing.
        ObjectsEventSender eventSender = context == null ? null : new ObjectsEventSender(context.getAnnotatedRunningListener());
        // A null or empty collection returns false without touching resultDtv.
        if (CollectionUtil.isEmpty(datasets)) {
            return false;
        }
        for (Dataset dataset : datasets) {
            if (!(dataset instanceof DatasetVector)) {
                // Processing stops at the first non-vector dataset; datasets after it are not
                // appended.
                break;
            }
            DatasetVector src = (DatasetVector) dataset;
            Recordset recordset = src.getRecordset(false, CursorType.STATIC);

            // The listener is attached only for this dataset's append and removed right after it,
            // so each append reports its own progress.
            Optional.ofNullable(eventSender).ifPresent(resultDtv::addSteppedListener);

            if (isKeepNewField) {
                ArrayList<FieldInfo> selectedSrcUnmappedFieldInfos = getUnmappedFieldInfos(src, null);

                selectedSrcUnmappedFieldInfos.stream().filter(item -> resultDtv.getFieldInfos().indexOf(item.getName()) < 0).forEach(resultDtv.getFieldInfos()::add);
            }
            ret = resultDtv.append(recordset);
            Optional.ofNullable(eventSender).ifPresent(resultDtv::removeSteppedListener);

            recordset.dispose();
        }
        // Only the result of the last append is returned.
        return ret;
    }

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "vectorAppendRows", caption = "Caption_VectorAppendRows", description = "Description_VectorAppendRows", variableHandler = AppendRowsHandler.class, version = 1.2)
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, outputMode = OutputMode.CHANGE)
    static boolean appendRowsWithFieldMapping(
            @InputDef(name = "datasetVector", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false) DatasetVector resultDtv,
            @InputDef(name = "inputData", caption = "Caption_AppendData", description = "Caption_AppendData", dataType = Dataset.class) Collection<Dataset> datasets,
            @InputDef(name = "isKeepNewField", caption = "Caption_IsKeepNewField", description = "Description_IsKeepNewField") boolean isKeepNewField,
            @InputDef(name = "isSaveSameMaterial", caption = "Caption_IsSaveSameMaterial", description = "Description_IsSaveSameMaterial") boolean isSaveSameMaterial,
            @InputDef(name = "fieldMapping", caption = "Caption_FieldMapping", description = "Description_FieldMapping", isRequired = false) FieldMapping[] fieldMappings,
            AnnotatedStaticMethodProcessContext context) {
        boolean ret = false;
        ObjectsEventSender eventSender = context == null ? null : new ObjectsEventSender(context.getAnnotatedRunningListener());

        if (CollectionUtil.isEmpty(datasets)) {
            return false;
        }
        final Map<Integer, FieldMapping> fieldMappingMap;
        if (fieldMappings != null && fieldMappings.length != 0) {
            // Collectors.toMap throws IllegalStateException on a duplicate key, so each dataset ID
            // may appear in at most one FieldMapping.
            fieldMappingMap = Arrays.stream(fieldMappings).collect(Collectors.toMap(FieldMapping::getDatasetId, item -> item));
        } else {
            fieldMappingMap = null;
        }

        List<String> warnings = new ArrayList<>();
        for (Dataset dataset : datasets) {
            if (!(dataset instanceof DatasetVector)) {
                // Processing stops at the first non-vector dataset; datasets after it are not
                // appended.
                break;
            }
            DatasetVector src = (DatasetVector) dataset;
            Recordset recordset = src.getRecordset(false, CursorType.STATIC);

            Optional.ofNullable(eventSender).ifPresent(resultDtv::addSteppedListener);

            // 用户指定的属性映射，类型不兼容时添加重命名后的字段
            ArrayList<FieldInfo> selectedSrcMappedFieldInfos = getRenamedFieldInfos(src, fieldMappingMap, resultDtv, warnings);
            selectedSrcMappedFieldInfos.stream().filter(item -> resultDtv.getFieldInfos().indexOf(item.getName()) < 0).forEach(item -> resultDtv.getFieldInfos().add(item));

            if (isKeepNewField) {

                // 得到未映射的属性表
                String datasetIdSourceKey = "SOURCE";
                String datasetIdTargetKey = "TARGET";
                List<Map<String, String>> datasetIdSourceAndTargetList = new ArrayList<>();
                // This filter has side effects. It may rename the item and it records
                // source-to-target pairs, and only items for which it returns true are added to
                // resultDtv. A same-named field of the same type is not added. With a mapping it
                // is mapped onto the existing field by name; without one it is left to the
                // name-matching append.
                getUnmappedFieldInfos(src, fieldMappingMap).stream().filter(item -> {
                    FieldInfos fieldInfos = resultDtv.getFieldInfos();
                    int resultTargetIndex = fieldInfos.indexOf(item.getName());
                    if (resultTargetIndex > 0) {// 存在同名字段
                        boolean isRename = fieldInfos.get(resultTargetIndex).getType() != item.getType();// 类型不同时重命名并添加
                        // 类型一致且该数据集指定了映射
                        if (fieldMappingMap != null && !isRename && fieldMappingMap.get(dataset.getID()) != null) {
                            Map<String, String> datasetIdSourceAndTargetMap = new HashMap<>();
                            datasetIdSourceAndTargetMap.put(datasetIdSourceKey, item.getName());
                            datasetIdSourceAndTargetMap.put(datasetIdTargetKey, item.getName());
                            datasetIdSourceAndTargetList.add(datasetIdSourceAndTargetMap);
                        } else {
                            // Reached when the types differ, or when the names match but this
                            // dataset has no mapping. The item is renamed in both cases, but it is
                            // only added when the types differ (the return value is isRename).
                            String srcFieldName = item.getName();
                            String targetFieldName = resultDtv.getAvailableFieldName(item.getName());
                            item.setName(targetFieldName);
                            item.setCaption(targetFieldName);
                            // 如果有字段映射，且指定了数据集ID，添加需要添加到映射数组中
                            if (fieldMappingMap != null && fieldMappingMap.get(dataset.getID()) != null) {
                                Map<String, String> datasetIdSourceAndTargetMap = new HashMap<>();
                                datasetIdSourceAndTargetMap.put(datasetIdSourceKey, srcFieldName);
                                datasetIdSourceAndTargetMap.put(datasetIdTargetKey, item.getName());
                                datasetIdSourceAndTargetList.add(datasetIdSourceAndTargetMap);
                            }
                        }
                        return isRename;
                    } else {// 未出现同名字段
                        // 字段映射，添加映射关系
                        if (fieldMappingMap != null && fieldMappingMap.get(dataset.getID()) != null) {
                            Map<String, String> datasetIdSourceAndTargetMap = new HashMap<>();
                            datasetIdSourceAndTargetMap.put(datasetIdSourceKey, item.getName());
                            datasetIdSourceAndTargetMap.put(datasetIdTargetKey, item.getName());
                            datasetIdSourceAndTargetList.add(datasetIdSourceAndTargetMap);
                        }
                        return true;
                    }
                }).forEach(item -> resultDtv.getFieldInfos().add(item));

                // 处理字段映射中的内容
                if (fieldMappingMap != null && fieldMappingMap.get(dataset.getID()) != null && !CollectionUtil.isEmpty(datasetIdSourceAndTargetList)) {
                    FieldMapping datasetIdFieldMapping = fieldMappingMap.get(dataset.getID());
                    List<String> datasetIdSourceFieldList = new ArrayList<>(Arrays.asList(datasetIdFieldMapping.getSourceFields()));
                    List<String> datasetIdTargetFieldList = new ArrayList<>(Arrays.asList(datasetIdFieldMapping.getTargetFields()));

                    datasetIdSourceAndTargetList.forEach(item -> {
                        datasetIdSourceFieldList.add(item.get(datasetIdSourceKey));
                        datasetIdTargetFieldList.add(item.get(datasetIdTargetKey));
                    });
                    datasetIdFieldMapping.setSourceFields(datasetIdSourceFieldList.toArray(new String[]{}));
                    datasetIdFieldMapping.setTargetFields(datasetIdTargetFieldList.toArray(new String[]{}));
                }
            }
            // 重复材质是否保存
            resultDtv.setRenameDuplicateMaterials(isSaveSameMaterial);
            // 执行追加操作
            if (fieldMappingMap == null) {
                ret = resultDtv.append(recordset);
            } else {
                FieldMapping fieldMapping = fieldMappingMap.get(dataset.getID());
                if (fieldMapping != null) {
                    ret = resultDtv.append(recordset, fieldMapping.getSourceFields(), fieldMapping.getTargetFields());
                }
            }
            Optional.ofNullable(eventSender).ifPresent(resultDtv::removeSteppedListener);

            recordset.dispose();
        }
        if (!warnings.isEmpty()) {
            // Type-conflict warnings are collected over all datasets and logged once at the end.
            warnings.forEach((Consumer<String>) logger::info);
        }
        // Only the result of the last attempted append is returned. A dataset with no entry in a
        // non-null mapping map is skipped and leaves ret unchanged.
        return ret;
    }

    /**
     * Returns clones of the non-system fields of src that are not mapping sources; a null map
     * means every non-system field.
     */
    private static ArrayList<FieldInfo> getUnmappedFieldInfos(DatasetVector src, Map<Integer, FieldMapping> fieldMappingMap) {
        ArrayList<FieldInfo> selectedSrcUnmappedFieldInfos = new ArrayList<>();
        int fieldCount = src.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            FieldInfo srcFieldInfo = src.getFieldInfos().get(i);
            boolean systemField = srcFieldInfo.isSystemField();

            boolean equals = false;
            // Fields already listed as mapping sources are skipped here, because the mapping
            // delivers them.
            if (fieldMappingMap != null && fieldMappingMap.get(src.getID()) != null) {
                String[] sourceFields = fieldMappingMap.get(src.getID()).getSourceFields();
                equals = ArrayUtil.contains(sourceFields, srcFieldInfo.getName());
            }
            if (systemField || equals) {
                continue;
            }
            // Clones are returned, so the renaming done by the caller's filter acts on these
            // copies and not on the objects read from src.getFieldInfos().
            selectedSrcUnmappedFieldInfos.add(srcFieldInfo.clone());
        }
        return selectedSrcUnmappedFieldInfos;
    }

    /**
     * Returns new fields only for mapped pairs whose types cannot be reconciled, each with a
     * warning added to warnings.
     */
    private static ArrayList<FieldInfo> getRenamedFieldInfos(DatasetVector src, Map<Integer, FieldMapping> fieldMappingMap, DatasetVector resultDtv, List<String> warnings) {
        ArrayList<FieldInfo> selectedSrcRenamedFieldInfos = new ArrayList<>();
        int fieldCount = src.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            FieldInfo srcFieldInfo = src.getFieldInfos().get(i);
            boolean systemField = srcFieldInfo.isSystemField();
            if (systemField) {
                continue;
            }
            if (fieldMappingMap != null && fieldMappingMap.get(src.getID()) != null) {
                String[] sourceFields = fieldMappingMap.get(src.getID()).getSourceFields();
                String[] targetFields = fieldMappingMap.get(src.getID()).getTargetFields();
                int index = ArrayUtil.indexOf(sourceFields, srcFieldInfo.getName());
                if (index < 0 || StringUtils.isNullOrEmpty(sourceFields[index])) {
                    continue;
                }
                // The mapped target field must already exist in resultDtv; its type decides
                // whether the mapping is kept.
                FieldType targetFieldType = resultDtv.getFieldInfos().get(targetFields[index]).getType();
                FieldType sourceFieldType = srcFieldInfo.getType();

                // Equal types need nothing here: the field is neither added nor renamed, and the
                // mapping stays as given.
                if (sourceFieldType != targetFieldType) {
                    // The mapping is kept when the source type is convertible and the target
                    // accepts any convertible type, or when both are convertible and the target's
                    // level is higher. Anything else, including a lower or equal level, is
                    // redirected to a new field.
                    if (isConvertibleFieldType(sourceFieldType) && acceptsAnyConvertibleType(targetFieldType)) {
                        // 可直接转换，保留映射
                    } else if (isConvertibleFieldType(sourceFieldType) && isConvertibleFieldType(targetFieldType) && getFieldTypeLevel(sourceFieldType) < getFieldTypeLevel(targetFieldType)) {
                        // 目标类型级别更高，保留映射
                    } else {
                        // 类型不兼容：记录警告，并映射到重命名后的新字段
                        String warningStr = MessageFormat.format(InternalResource.getString("AppendRows_ErrorMsg"), src.getName(), sourceFields[index], targetFields[index]);
                        warnings.add(warningStr);
                        FieldInfo srcFieldInfoClone = srcFieldInfo.clone();
                        srcFieldInfoClone.setName(resultDtv.getAvailableFieldName(srcFieldInfoClone.getName()));
                        srcFieldInfoClone.setCaption(resultDtv.getAvailableFieldName(srcFieldInfoClone.getName()));
                        // This writes into the FieldMapping's own targetFields array, so the
                        // append with that mapping later sends this source field into the renamed
                        // field instead of the incompatible one. The caller's FieldMapping objects
                        // are changed by this call.
                        targetFields[index] = srcFieldInfoClone.getName();
                        selectedSrcRenamedFieldInfos.add(srcFieldInfoClone);
                    }
                }
            }
        }
        return selectedSrcRenamedFieldInfos;
    }

    /**
     * Design-time handler: the result is targetDataset with field definitions cloned according to
     * the targetFields input.
     */
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "targetDataset");

            editor.editOutputVariable("resultDataset", it -> {
                if (!(it instanceof DatasetPatcher)) {
                    return;
                }
                IVariable targetFields = editor.getProcessVariableContext().getInputVariable("targetFields");
                DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) it).getVectorPatcher();

                if (vectorPatcher != null) {
                    vectorPatcher.cloneFieldInfoByCondition(null, targetFields);
                }
            });
        }
    }

}
