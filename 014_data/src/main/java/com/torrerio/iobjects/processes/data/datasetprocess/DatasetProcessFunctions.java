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
import com.torrerio.sps.core.workflow.IReference;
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
import com.torrerio.data.AreaUnit;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.JoinItems;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import java.text.ParseException;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.ResampleInformation;
import com.torrerio.data.ResampleType;
import com.torrerio.data.SpatialQueryMode;
import com.torrerio.data.TopologyRule;
import com.torrerio.data.Workspace;
import com.torrerio.data.topology.ArcAndVertexFilterMode;
import com.torrerio.data.topology.TopologyProcessing;
import com.torrerio.data.topology.TopologyProcessingOptions;
import com.torrerio.data.topology.TopologyValidator;
import com.torrerio.iobjects.processes.data.utils.GeometryUtils;
import com.torrerio.iobjects.processes.utils.ConvertUtils;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.analyst.spatialanalyst.ComputeDistanceResult;
import com.torrerio.analyst.spatialanalyst.ProximityAnalyst;
import com.torrerio.analyst.spatialanalyst.SmoothMethod;
import com.torrerio.analyst.spatialanalyst.TerrainInterpolateType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.sps.core.workflow.impls.ConstantValueReference;
import com.torrerio.analyst.spatialanalyst.DissolveParameter;
import com.torrerio.analyst.spatialanalyst.DissolveType;
import com.torrerio.analyst.spatialanalyst.EdgeMatchAttributeMethod;
import com.torrerio.analyst.spatialanalyst.EdgeMatchMode;
import com.torrerio.analyst.spatialanalyst.EdgeMatchParameter;
import com.torrerio.analyst.spatialanalyst.StatisticsField;
import com.torrerio.analyst.spatialanalyst.StatisticsType;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.analyst.spatialanalyst.EliminateMode;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.analyst.spatialanalyst.RandomPointsParameter;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.analyst.spatialanalyst.Classification;
import com.torrerio.analyst.spatialanalyst.GeneralizeAnalyst;
import com.torrerio.analyst.spatialanalyst.ImageAnalyst;
import com.torrerio.analyst.spatialanalyst.RasterJoinPixelFormat;
import com.torrerio.analyst.spatialanalyst.RasterJoinType;
import com.torrerio.analyst.spatialanalyst.RasterMosaic;
import com.torrerio.analyst.spatialanalyst.ReclassMappingTable;
import com.torrerio.analyst.spatialanalyst.ReclassPixelFormat;
import com.torrerio.analyst.spatialanalyst.ReclassSegment;
import com.torrerio.analyst.spatialanalyst.ReclassSegmentType;
import com.torrerio.analyst.spatialanalyst.ReclassType;
import com.torrerio.analyst.spatialanalyst.ResampleMode;
import com.torrerio.data.EncodeType;
import java.math.BigDecimal;
import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.data.PrjParameter;
import com.torrerio.mapping.RangeMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Locale;
import com.torrerio.analyst.spatialanalyst.AggregationType;
import com.torrerio.analyst.spatialanalyst.SpatialGridCoding;
import com.torrerio.data.AggregatePolygonParameter;
import com.torrerio.data.RegularizeMethod;
import com.torrerio.data.RegularizeParameter;
import com.torrerio.data.TextStyle;
import com.torrerio.iobjects.processes.data.datasetprocess.mapGrid.MapGrid;
import com.torrerio.iobjects.processes.data.datasetprocess.mapGrid.MapGridParam;
import com.torrerio.iobjects.processes.data.datasetprocess.mapGrid.MapGridShape;
import com.torrerio.iobjects.processes.data.datasetprocess.mapGrid.MapGridType;
import com.torrerio.realspace.spatialanalyst.SpatialGridCoding3D;
import com.torrerio.data.Datasets;
import com.torrerio.data.SteppedEvent;
import com.torrerio.iobjects.processes.utils.SqlUtilities;
import com.torrerio.sps.core.log.Level;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import com.torrerio.analyst.spatialanalyst.VectorPyramidMethod;
import com.torrerio.data.GeoCompoundCurve;
import com.torrerio.data.GeoCurvePolygon;
import com.torrerio.data.GeoMultiCurve;
import com.torrerio.data.Subtypes;
import com.torrerio.data.Transformation;
import com.torrerio.data.TransformationResampleMode;
import com.torrerio.iobjects.processes.data.utils.TransformationUtils;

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
     * Field types whose values convert to one another when rows are appended: the numeric and
     * text types.
     */
    private static final List<FieldType> CONVERTIBLE_FIELD_TYPES = Arrays.asList(FieldType.BOOLEAN, FieldType.BYTE,
            FieldType.INT16, FieldType.INT32, FieldType.INT64, FieldType.SINGLE, FieldType.DOUBLE, FieldType.CHAR,
            FieldType.TEXT, FieldType.WTEXT);

    private static boolean isConvertibleFieldType(FieldType fieldType) {
        return CONVERTIBLE_FIELD_TYPES.contains(fieldType);
    }

    /**
     * A text field takes the value of any convertible type.
     */
    private static boolean acceptsAnyConvertibleType(FieldType fieldType) {
        return fieldType == FieldType.TEXT || fieldType == FieldType.WTEXT;
    }

    /**
     * The rank of a convertible type: a value converts without loss into a type of higher rank.
     */
    private static int getFieldTypeLevel(FieldType fieldType) {
        return CONVERTIBLE_FIELD_TYPES.indexOf(fieldType);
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


    /**
     * <p>将源数据集中的相关字段连接给目标数据集，在目标数据集中新增字段，并将属性表对应的字段值复制到新增字段中</p>
     *
     * @param targetVector       目标矢量数据集
     * @param targetLinkFieldName 目标连接字段名
     * @param sourceVector       源矢量数据集
     * @param sourceLinkFieldName 源连接字段名
     * @param sourceFields       需要复制的源字段
     * @param targetFields       需要复制的目标字段
     * @param context 算法上下文
     * @return 是否成功
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "appendFields", variableHandler = TargetFieldsCloneHandler.class, caption = "Caption_AppendFields", description = "Description_AppendFields")
    @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static boolean appendFields(
            @InputDef(name = "targetDataset", caption = "Caption_TargetDataset", description = "Caption_TargetDataset", asynchronizable = false) DatasetVector targetVector,
            @InputDef(name = "targetLinkFieldName", caption = "Caption_LinkFieldName", description = "Description_TargetLinkFieldName") String targetLinkFieldName,
            @InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceVector,
            @InputDef(name = "sourceLinkFieldName", caption = "Caption_LinkFieldName", description = "Description_SourceLinkFieldName") String sourceLinkFieldName,
            @InputDef(name = "sourceFields", caption = "Caption_SourceFields", description = "Description_sourceFields", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String[] sourceFields,
            @InputDef(name = "targetFields", caption = "Caption_TargetFields", description = "Description_TargetFields", jsonMeta = "{stringType:field, relatedInput:targetDataset, mode:select}") String[] targetFields,
            AnnotatedStaticMethodProcessContext context) {

        // The process can also be invoked without a context. Progress is then simply not reported,
        // since no listener is created or attached.
        ObjectsEventSender eventSender = context == null ? null : new ObjectsEventSender(context.getAnnotatedRunningListener());
        // Progress is taken from the source dataset, which is the one appendFields reads from.
        Optional.ofNullable(eventSender).ifPresent(sourceVector::addSteppedListener);

        try {
            return targetVector.appendFields(sourceVector, sourceLinkFieldName, targetLinkFieldName, sourceFields, targetFields);
        } finally {
            // Detaching in finally keeps the source dataset from holding this run's listener after
            // success or an exception.
            Optional.ofNullable(eventSender).ifPresent(sourceVector::removeSteppedListener);
        }
    }
//endregion

    //region 计算凹多边形静态方法
    /**
     * <p>由源数据集中的点对象计算凹多边形，并写入目标数据集</p>
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "computeConcavePolygon", caption = "Caption_ComputeConcavePolygon", description = "Description_ComputeConcavePolygon")
    @OutputDef(name = "resultDataset", meta = "supportType=REGION", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector computeConcavePolygon(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcVector,
                                               @InputDef(name = "angle", caption = "Caption_Angle", description = "Caption_Angle") double angle,
                                               @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                                               @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Caption_TargetDatasetName") String targetDatasetName,
                                               @InputDef(name = "isCreateDataset", caption = "Caption_IsCreateDataset", description = "Description_IsCreateDataset") boolean isCreateDataset,
                                               AnnotatedStaticMethodProcessContext context) {
        Recordset recordset = null;
        Recordset rs = null;
        DatasetVector resultVector = null;
        try {
            Point2Ds pts = new Point2Ds();

            recordset = srcVector.getRecordset(false, CursorType.STATIC);
            // Only point geometries contribute. Records holding lines, regions or no geometry are
            // skipped without error.
            recordset.moveFirst();
            while (!recordset.isEOF()) {
                Geometry geo = recordset.getGeometry();
                if (geo instanceof GeoPoint) {
                    pts.add(geo.getInnerPoint());
                }
                recordset.moveNext();
            }

            GeoRegion geoRegion = null;
            // A hull needs at least three points. With zero, one or two point records no hull is
            // computed, no dataset is created or fetched, and the method returns null.
            if (pts.getCount() > 2) {
                ObjectsEventSender eventSender = new ObjectsEventSender(context);
                geoRegion = Geometrist.computeConcaveHull(pts, angle, new SteppedListener[]{eventSender});
            }

            // The target is created or looked up only once a non-empty region exists. An empty or
            // absent hull therefore never leaves an empty new dataset behind.
            if (null != geoRegion && !geoRegion.isEmpty()) {
                if (isCreateDataset) {
                    DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
                    datasetVectorInfo.setType(DatasetType.REGION);
                    // The free name may differ from targetDatasetName when that name is taken. The
                    // returned dataset is the place to learn the real name.
                    datasetVectorInfo.setName(targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName));
                    resultVector = targetDatasource.getDatasets().create(datasetVectorInfo);
                } else {
                    // When isCreateDataset is false, the named dataset must already exist and be
                    // vector. If it is missing, resultVector stays null. If it is not vector, the
                    // cast throws and the catch below swallows it.
                    resultVector = (DatasetVector) targetDatasource.getDatasets().get(targetDatasetName);
                }
            }
            if (null != resultVector) {
                // The source projection overwrites whatever projection an existing target had, so
                // the hull's coordinates are read in the source's system.
                resultVector.setPrjCoordSys(srcVector.getPrjCoordSys());
                rs = resultVector.getRecordset(false, CursorType.DYNAMIC);
                if (null != rs) {
                    // geoRegion is non-null here, because resultVector is only assigned when a
                    // non-empty region was found. The hull is written as one new record after any
                    // existing records.
                    rs.addNew(geoRegion);
                    rs.update();
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            if (null != recordset) {
                recordset.close();
                recordset.dispose();
            }
            if (null != rs) {
                rs.close();
                rs.dispose();
            }
        }

        return resultVector;
    }
    //endregion

    //region 编辑字段静态方法、var处理器
    static class InheritSourceHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Both update processes change the source in place and output it, so its variable is
            // inherited unchanged.
            editor.inheritFromInput("resultDataset", "sourceDataset");
        }
    }

    /**
     * <p>更新字段 根据sql语句选择特定记录集并根据参数expression给相应字段赋值</p>
     *
     * @param sourceDataset 源矢量数据集
     * @param fieldName 需要更改的字段名
     * @param filter 筛选记录的条件
     * @param resultExpression 字符串类型（用来更改或添加字段值的表达式）
     * @param joinItems     联接字段
     * @param context 算法上下文
     * @return 是否成功更新字段
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "updateField", variableHandler = InheritSourceHandler.class, caption = "Caption_UpdateFields", description = "Description_UpdateFields")
    @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static boolean updateField(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false) DatasetVector sourceDataset,
                               @InputDef(name = "fieldName", caption = "Caption_FieldName", description = "Description_FieldName", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String fieldName,
                               @InputDef(name = "filter", isRequired = false, caption = "Caption_UpdateFilter", description = "Description_UpdateFilter") String filter,
                               @InputDef(name = "expression", caption = "Caption_UpdateExpression", description = "Description_UpdateExpression") String resultExpression,
                               @InputDef(name = "joinItems", caption = "Caption_JoinItems", description = "Caption_JoinItems", isRequired = false) JoinItems joinItems,
                               AnnotatedStaticMethodProcessContext context) {
        boolean blnSucced = false;

        ObjectsEventSender eventSender = new ObjectsEventSender(context);
        sourceDataset.addSteppedListener(eventSender);

        try {
            // A null or empty JoinItems falls back to the overload without joins, so the
            // expression may then only use the dataset's own fields.
            if (joinItems == null || joinItems.getCount() == 0) {
                blnSucced = sourceDataset.updateField(fieldName, resultExpression, filter);
            } else {
                blnSucced = sourceDataset.updateField(fieldName, resultExpression, filter, joinItems);
            }

            return blnSucced;
        } finally {
            // The listener is detached whether the update succeeds or throws, so later runs on the
            // same dataset do not report into this run's context.
            sourceDataset.removeSteppedListener(eventSender);

            SteppedHelper.removeListeners(new SteppedListener[]{eventSender});
        }
    }

    /**
     * <p>更新字段为 date 类型，根据字段赋值给相应字段，该方法可将同一字段名的字符串转变为真实时间赋给目标字段名</p>
     *
     * @param vector     源矢量数据集
     * @param fieldName  源字段名（字段值为日期字符串）
     * @param updateName 字符串类型  需要更改的字段名
     * @param context 算法上下文
     * @return 是否成功更新字段
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "updateFieldToDate", variableHandler = InheritSourceHandler.class, caption = "Caption_UpdateFieldsToDate", description = "Description_UpdateFields_ToDate")
    @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static boolean updateFieldToDate(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false) DatasetVector vector,
                                     @InputDef(name = "fieldName", caption = "Caption_Calculate_FieldName", description = "Description_FieldInfo") String fieldName,
                                     @InputDef(name = "resultFieldName", caption = "Caption_Update_FieldName", description = "Description_FieldName") String updateName,
                                     AnnotatedStaticMethodProcessContext context) {
        boolean blnSucced;

        ObjectsEventSender eventSender = new ObjectsEventSender(context);
        vector.addSteppedListener(eventSender);

        try {
            Recordset recordset = vector.getRecordset(false, CursorType.DYNAMIC);

            // All value changes are collected in one batch and written together by update() after
            // the loop.
            recordset.getBatch().begin();
            recordset.moveFirst();
            while (!recordset.isEOF()) {

                Object valueObj = recordset.getFieldValue(fieldName);
                String fieldStringValue = null;

                // Records whose source value is null are left unchanged.
                if (valueObj != null) {
                    // The source field must hold text. Any other value type throws here and ends
                    // the whole run through the outer catch.
                    fieldStringValue = (String) valueObj;
                    try {
                        // A string the converter cannot parse leaves that record's target field
                        // unchanged, and the loop goes on with the next record.
                        recordset.setFieldValue(updateName, DateConvertUtils.toDateTime(fieldStringValue));
                    } catch (ParseException ex) {
                    }
                }

                recordset.moveNext();
            }
            recordset.getBatch().update();
            recordset.dispose();

            blnSucced = true;

        } catch (Exception ex) {
            // Any failure is rethrown unchecked, so this method never returns false. It either
            // returns true or throws.
            throw new RuntimeException(ex);
        } finally {
            vector.removeSteppedListener(eventSender);

            SteppedHelper.removeListeners(new SteppedListener[]{eventSender});
        }

        return blnSucced;
    }
    //endregion

    //region 地理测算静态算法
    /**
     * <p>计算数据集中记录数</p><br>
     *
     * @param srcVector 源数据集
     * @return 记录数
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "computeGeodesicCount", caption = "Caption_ComputeGeodesicCount", description = "Caption_ComputeGeodesicCount")
    @OutputDef(name = "totalCount", caption = "Caption_TotalCount", description = "Caption_TotalCount")
    static long computeGeodesicCount(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcVector) {
        // A missing dataset counts as zero records instead of failing.
        if (srcVector != null) {
            return srcVector.getRecordCount();
        }
        return 0;
    }

    /**
     * <p>计算数据集中对象长度总长度</p><br>
     *
     * @param srcVector 源数据集
     * @param unit 长度单位
     * @param context 算法上下文
     * @return 总长度
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "computeGeodesicLength", caption = "Caption_ComputeGeodesicLength", description = "Caption_ComputeGeodesicLength")
    @OutputDefs(value = {
            @OutputDef(name = "totalLength", caption = "Caption_TotalLength", description = "Caption_TotalLength"),
            @OutputDef(name = "unit", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1, caption = "Caption_AreaUnit", description = "Description_AreaUnit"),
    })
    static Double computeGeodesicLength(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcVector, @InputDef(name = "unit", caption = "Caption_AreaUnit", defaultValue = "METER", description = "Description_AreaUnit") Unit unit, AnnotatedStaticMethodProcessContext context) {
        // The second output echoes parameter 1, the unit, so later steps know what unit the length
        // is in.
        return DatasetComputeGeodesic.computeLength(srcVector, unit, new DefaultEventSender(context));
    }

    /**
     * <p>计算数据集中对象总面积</p><br>
     *
     * @param srcVector 源数据集
     * @param areaUnit 面积单位
     * @param context 算法上下文
     * @return 总面积
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "computeGeodesicArea", caption = "Caption_ComputeGeodesicArea", description = "Caption_ComputeGeodesicArea")
    @OutputDefs(value = {
            @OutputDef(name = "totalArea", caption = "Caption_TotalArea", description = "Caption_TotalArea"),
            @OutputDef(name = "areaUnit", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1, caption = "Caption_AreaUnit", description = "Description_AreaUnit"),
    })
    static Double computeGeodesicArea(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcVector, @InputDef(name = "areaUnit", caption = "Caption_AreaUnit", defaultValue = "SQUAREMETER", description = "Description_AreaUnit") AreaUnit areaUnit, AnnotatedStaticMethodProcessContext context) {
        // As with the length variant, the second output echoes parameter 1, the area unit.
        return DatasetComputeGeodesic.computeArea(srcVector, areaUnit, new DefaultEventSender(context));
    }

    /**
     * <p>计算数据集中对象长度总长度</p><br>
     *
     * @param srcVector 源数据集
     * @param unit 长度单位
     * @param context 算法上下文
     * @return 总长度
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "computeGeodesicLength", caption = "Caption_ComputeGeodesicLength", description = "Caption_ComputeGeodesicLength")
    @OutputDef(name = "totalLength", caption = "Caption_TotalLength", description = "Caption_TotalLength")
    static Double computeGeodesicLengthTotal(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcVector, @InputDef(name = "unit", caption = "Caption_AreaUnit", defaultValue = "METER", description = "Description_AreaUnit") Unit unit, AnnotatedStaticMethodProcessContext context) {
        // Registered under the same process name as the deprecated variant, but outputs only the
        // total length.
        return DatasetComputeGeodesic.computeLength(srcVector, unit, new DefaultEventSender(context));
    }

    /**
     * <p>计算数据集中对象总面积</p><br>
     *
     * @param srcVector 源数据集
     * @param sourceSql 过滤sql
     * @param areaUnit 面积单位
     * @param context 算法上下文
     * @return 总面积，计算结果为负时返回 null
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "computeGeodesicArea", caption = "Caption_ComputeGeodesicArea", description = "Description_ComputeGeodesicArea")
    @OutputDef(name = "totalArea", caption = "Caption_TotalArea", description = "Caption_TotalArea")
    static Double computeGeodesicAreaBySql(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcVector
            , @InputDef(name = "sourceSQL", isRequired = false, caption = "Caption_SourceSql", description = "Caption_SourceSql") String sourceSql, @InputDef(name = "areaUnit", caption = "Caption_AreaUnit", defaultValue = "SQUAREMETER", description = "Description_AreaUnit") AreaUnit areaUnit, AnnotatedStaticMethodProcessContext context) {

        // A blank or null sourceSQL is optional and is passed on unchanged.
        double result = DatasetComputeGeodesic.computeArea(srcVector, sourceSql, areaUnit, new DefaultEventSender(context));
        // A negative result is treated as failure and published as null, which is why the return
        // type is the boxed Double.
        if (result >= 0) {
            return result;
        }
        return null;
    }

    /**
     * <p>增加字段</p>
     *
     * @param inputVector 源数据集
     * @param newFieldName     字符串类型（如：“zip)
     * @param caption    字段的别名
     * @param fieldType  字段类型  数据集中字段的类型（端、浮点、字符串、日期等）
     * @param maxLength  每个字段存储的信息的最大值
     * @param defaultVal 字符串类型，指存入新增字段的默认值
     * @param bRequired  是否需要必须赋值，false没有，true有
     * @return FieldInfo
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "addField", variableHandler = NewFieldHandler.class, caption = "Caption_AddField", description = "Description_AddField")
    @OutputDefs(value = {
            @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap"),
            @OutputDef(name = "resultField", outputSourceType = OutputSourceType.RETURN, caption = "result_field_cap", description = "result_field_des")
    })
    static FieldInfo addField(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false) DatasetVector inputVector, @InputDef(name = "fieldName", caption = "Caption_Field", description = "Caption_Field") String newFieldName, @InputDef(name = "fieldCaption", caption = "Caption_FieldCaption", description = "Caption_FieldCaption") String caption, @InputDef(name = "fieldType", caption = "Caption_FieldType", description = "Caption_FieldType") FieldType fieldType, @InputDef(name = "fieldLength", caption = "Caption_FieldLength", description = "Caption_FieldLength") int maxLength, @InputDef(name = "defaultValue", isRequired = false, caption = "Caption_FieldDefault", description = "Caption_FieldDefault") String defaultVal, @InputDef(name = "required", caption = "Caption_FieldRequired", description = "Caption_FieldRequired") boolean bRequired) {

        // The requested name is only a starting point: if the dataset already has a field with
        // that name, another free name is derived. The name actually used is the one on the
        // returned FieldInfo, so callers should read it back instead of reusing their input.
        newFieldName = com.torrerio.iobjects.common.utils.StringUtils.getAvailableName(newFieldName, name -> inputVector.getFieldInfos().indexOf(name) >= 0);
        // A required field always gets a non-empty default. When none is given, "0" is stored as
        // text whatever the field type.
        if (bRequired && StringUtils.isNullOrEmpty(defaultVal)) {
            defaultVal = "0";
        }

        FieldInfo fieldInfo = new FieldInfo(newFieldName, fieldType);
        fieldInfo.setCaption(caption);
        fieldInfo.setDefaultValue(defaultVal);
        fieldInfo.setMaxLength(maxLength);
        fieldInfo.setRequired(bRequired);

        int index = inputVector.getFieldInfos().add(fieldInfo);

        // add reports failure with a negative index. In that case the process outputs null instead
        // of a FieldInfo that was never attached.
        if (index > -1) {
            return fieldInfo;
        }

        return null;
    }
    //endregion

    //region 删除字段静态方法
    /**
     * <p>删除字段</p>
     * 删除目标数据集中指定字段。
     *
     * @param sourceDataset 源矢量数据集
     * @param fieldName     字符串类型，需要删除的字段名称
     * @return 是否成功删除字段
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "deleteField", caption = "Caption_DeleteField", description = "Description_DeleteField")
    @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static boolean deleteField(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false) DatasetVector sourceDataset, @InputDef(name = "fieldName", caption = "Caption_Field", description = "Caption_Field", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String fieldName) {
        String delFieldName = fieldName;
        // A closed dataset is opened first. If it cannot be opened, nothing is removed and false
        // is returned.
        if (sourceDataset.isOpen() || sourceDataset.open()) {
            if (sourceDataset.getFieldInfos().indexOf(delFieldName) >= 0) {
                return sourceDataset.getFieldInfos().remove(delFieldName);
            }
            // Deleting a field that does not exist counts as success, so repeated runs do not
            // fail.
            return true;
        }
        return false;
    }
    //endregion

    //region 平滑曲线面算法、var处理器
    static class SrcDatasetInheritHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The smoothed output is the source dataset, so it inherits the source's variable
            // description.
            editor.inheritFromInput("resultDataset", "srcDataset");
        }
    }

    /**
     * <p>平滑处理矢量数据集中的曲线/面对象</p><br>
     *
     * @param srcVector 源数据集
     * @param smoothness 平滑度   平滑度不小于2
     * @param isSaveTopology 维持平滑前的节点关系
     * @param context 算法上下文
     * @return DatasetVector 平滑后的数据集，失败时返回 null
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "linePolygonSmooth", variableHandler = SrcDatasetInheritHandler.class, caption = "Caption_LinePolygonSmooth", description = "Description_LinePolygonSmooth")
    @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static DatasetVector linePolygonSmooth(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcVector, @InputDef(name = "smoothness", meta = {"minValue=2", "left=close"}, caption = "Caption_LinePolygonSmooth_Smoothness", description = "Description_LinePolygonSmooth_Smoothness") int smoothness, @InputDef(name = "isSaveTopology", caption = "Caption_isSaveTopology", description = "Description_isSaveTopology") boolean isSaveTopology, AnnotatedStaticMethodProcessContext context) {
        DatasetVector retDataset = null;
        ObjectsEventSender eventSender = new ObjectsEventSender(context);
        srcVector.addSteppedListener(eventSender);

        try {
            // Smoothing rewrites the source dataset itself. The minimum smoothness of 2 is
            // declared in the input metadata and is not checked here.
            boolean result = srcVector.smooth(smoothness, isSaveTopology, true);
            // On success the output is the same dataset object that came in. On failure the output
            // is null, not the partly processed dataset.
            if (result) {
                retDataset = srcVector;
            }
        } finally {
            srcVector.removeSteppedListener(eventSender);

            SteppedHelper.removeListeners(new SteppedListener[]{eventSender});
        }

        return retDataset;
    }
    //endregion

    //region var处理器
    static class InheritSrcResultVariableHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The result variable takes the description of the "srcDataset" input.
            editor.inheritFromInput("resultDataset", "srcDataset");
        }
    }
//endregion

    /** 对矢量数据集按照指定的重采样类型进行抽稀。 */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "vectorResample", variableHandler = InheritSrcResultVariableHandler.class, caption = "Caption_VectorResample", description = "Description_VectorResample")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap",
            binder = DatasourceAndDatasetNameBinder.class,
            bindInputs = {"targetDatasource", "targetDatasetName"})
	static DatasetVector vectorResample
            // 源数据集
		(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false)
             DatasetVector srcDataset
            // 是否需要拓扑预处理
         , @InputDef(name = "isTopologyPreprocess", caption = "Caption_IsTopologyPreprocess", description = "Description_IsTopologyPreprocess")
             boolean isTopologyPreprocess
            // 重采样类型
         , @InputDef(name = "resampleType", caption = "Caption_ResampleType", description = "Caption_ResampleType", defaultValue = "RTGENERAL")
             ResampleType resampleType
            // 重采样容限
         , @InputDef(name = "tolerance", caption = "Caption_Tolerance", description = "Description_Resample_Tolerance", defaultValue = "0.00000001")
            double tolerance
            // 重采样最小间隔
         , @InputDef(name = "vertexInterval", caption = "Caption_VertexInterval", description = "Caption_VertexInterval", defaultValue = "0.00000001")
            double vertexInterval
            // 是否保留拓扑关系。
         , @InputDef(name = "isSaveTopology", caption = "Caption_isSaveTopology", description = "Description_IsSaveTopology")
            boolean isSaveTopology
            // 重采样时是否保存较小的对象。
         , @InputDef(name = "isSaveSmallGeometry", caption = "Caption_IsSaveSmallGeometry", description = "Description_IsSaveSmallGeometry")
            boolean isSaveSmallGeometry
            // 目标数据源
         , @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource
            // 目标数据集名称
         , @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Caption_TargetDatasetName", defaultValue = "result_VectorResample")
            String targetDatasetName
         , AnnotatedStaticMethodProcessContext context
        ) {
		//进度事件参数设置
        ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);

        //重采样信息
        ResampleInformation resampleInformation = new ResampleInformation();
        // Every user setting is copied into ResampleInformation. Progress is switched on so the
        // event sender receives steps.
        resampleInformation.setResampleType(resampleType);
        resampleInformation.setSaveTopology(isSaveTopology);
        resampleInformation.setTolerance(tolerance);
        resampleInformation.setTopologyPreprocess(isTopologyPreprocess);
        resampleInformation.setVertexInterval(vertexInterval);
        resampleInformation.setSaveSmallGeometry(isSaveSmallGeometry);
        resampleInformation.setShowProgress(true);
        //数据集名称
        String datasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
		//抽稀
        DatasetVector result = Generalization.vectorResample(srcDataset, resampleInformation, targetDatasource, targetDatasetName, new SteppedListener[]{objectsEventSender});

        // On a null result, the dataset under datasetName is deleted and null is returned to the
        // workflow.
        if (result != null){
			return result;
		}else {
			targetDatasource.getDatasets().delete(datasetName);
			return null;
		}
   }


    /**
	 * 对矢量面数据集、线数据集进行简化。
	 * 将源数据集复制到目标数据源后，检查并修复节点距离小于容限和冗余节点的拓扑错误。
	*/
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "simplify", caption = "Caption_Simplify", description = "Description_Simplify")
    @OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap",
			   description = "public_p_resultDataset_cap",
			   bindInputs = {"targetDatasource","targetDatasetName"},
			   binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector simplify
            (@InputDef(name = "sourceDatasetVector", caption = "SourceDataset",
					   meta = "supportType={LINE,REGION}", description = "SourceDataset")
             DatasetVector srcDatasetVector
             /**
			  * 容限
			  */
            ,@InputDef(name = "tolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance")
            double tolerance
			  /**
			* 目标数据源。
			*/
            ,@InputDef(name = "targetDatasource", caption = "Caption_Simplify_TargetDatasource")
			 Datasource targetDatasource
			  /**
			* 结果数据集名称。
			*/
            ,@InputDef(name = "targetDatasetName", caption = "Caption_Simplify_TargetDatasetName")
			 String targetDatasetName
			,AnnotatedStaticMethodProcessContext context
    ) {
		/*设置进度事件参数*/
        ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);

        Datasource tempDatasource = null;
        Workspace tempWorkspace = null;
        try {
            // Only REGION and LINE datasets are processed. Any other type falls through to the
            // null return.
            if (srcDatasetVector.getType() == DatasetType.REGION || srcDatasetVector.getType()==DatasetType.LINE) {
				/*如果数据集为空，则直接返回null*/
                if (srcDatasetVector.getRecordCount() == 0)
                    return null;

				/*创建结果数据集*/
                String targetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);

                // All fixes run on this copy, which keeps the source encoding. The source dataset
                // is never edited.
                DatasetVector resultDataset = (DatasetVector) targetDatasource.copyDataset(srcDatasetVector, targetName, srcDatasetVector.getEncodeType());

				/*去重节点*/
                boolean result1 = false;
                //创建临时内存数据源,用来存放拓扑检查结果
                DatasourceConnectionInfo info = new DatasourceConnectionInfo();
                // An in-memory UDBX datasource holds the topology error datasets. It is closed
                // together with its workspace in finally.
                info.setServer(":memory:");
                info.setEngineType(EngineType.UDBX);
                info.setAlias("TempMemoryDatasource");
                tempWorkspace = new Workspace();
                tempDatasource = tempWorkspace.getDatasources().create(info);

                // The parallel arrays must have equal length. Each dataset is given the value 1 in
                // the int array passed to preprocess.
                ArrayList<DatasetVector> arrResult = new ArrayList<DatasetVector>();
                arrResult.add(resultDataset);
                DatasetVector[] inputDatasetVectors = new DatasetVector[arrResult.size()];
                int[] points = new int[arrResult.size()];

                for (int i = 0; i < arrResult.size(); i++) {
                    inputDatasetVectors[i] = arrResult.get(i);
                    points[i] = 1;
                }

                //拓扑预处理
                TopologyValidator.preprocess(inputDatasetVectors, points, tolerance);

                //检查节点距离须大于容限的规则，并修复错误
                DatasetVector edgeDistanceTopo = TopologyValidator.validate(resultDataset, null, TopologyRule.VERTEX_DISTANCE_GREATER_THAN_TOLERANCE, tolerance, null, tempDatasource, "TempDataset2");
                // result2 stays false when validate returns null. Finding no error records counts
                // as success.
                boolean result2 = false;
                if (edgeDistanceTopo != null) {
                    if (edgeDistanceTopo.getRecordCount() > 0) {
                        result2 = TopologyValidator.fixTopoError(resultDataset, null, edgeDistanceTopo);
                    } else {
                        result2 = true;
                    }
                }
                // The listener is attached only after the first validation, so progress is
                // reported from the redundant-vertex check onward. It is detached in finally even
                // if an exception came earlier.
                TopologyValidator.addSteppedListener(objectsEventSender);


				/*再去除冗余节点*/
                DatasetVector nearRedundantTopo = TopologyValidator.validate(resultDataset, null, TopologyRule.NO_REDUNDANT_VERTEX, tolerance, null, tempDatasource, "TempDataset1");
                if (nearRedundantTopo != null) {
                    if (nearRedundantTopo.getRecordCount() > 0) {
                        result1 = TopologyValidator.fixTopoError(resultDataset, null, nearRedundantTopo);
                    } else {
                        result1 = true;
                    }
                }

				/*任一步成功即返回结果数据集*/
                boolean result = result1 || result2;
                if (result) {
                    //最终返回处理好的结果数据集
                    return resultDataset;
				}
			}
			return null;
        }
		catch (Exception e) {
            // Exceptions are logged with their stack trace and turned into a null result.
            logger.error(e.getMessage(), e);
            return null;
        }finally{
			/*释放临时资源*/
            if(tempDatasource!= null){
                tempDatasource.close();
            }
            if(tempWorkspace != null){
                // The workspace is closed before it is disposed.
                tempWorkspace.close();
                tempWorkspace.dispose();
            }
            TopologyValidator.removeSteppedListener(objectsEventSender);
        }
    }

    /**
	 * 该方法用于删除矢量数据集中满足指定SQL查询条件的对象。
	 * 使用 SQL 表达式查询满足条件的对象并删除，删除后再次查询确认没有剩余对象时返回源数据集，否则返回 null。
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "deleteObjectsByFilter", caption = "Caption_DeleteObjectsByFilter", description = "Description_DeleteObjectsByFilter")
    @OutputDef(name = "resultDatasetVector",
			   outputMode= OutputMode.CHANGE,
			   caption = "public_p_resultDataset_cap",
			   description = "public_p_resultDataset_cap")
    static DatasetVector deleteObjectsByFilter
            /** 源矢量数据集 */
			(@InputDef(name = "sourceDatasetVector", caption = "SourceDataset", description = "SourceDataset")
             DatasetVector srcDatasetVector
             /** SQL 查询条件 */
            ,@InputDef(name = "sqlFilter", caption = "Caption_SqlFilter", description = "Description_SqlFilter")
            String sqlFilter
    ) {

        boolean result = false;

        //srcDatasetVector数据集为空，或无要素，或查询条件为空
        if ((srcDatasetVector == null) || (srcDatasetVector.getRecordCount() <= 0) || (StringUtils.isNullOrEmpty(sqlFilter))) {
            return null;
        }

        //用动态方式查询并删除满足条件的要素
        Recordset recordset1 = srcDatasetVector.query(sqlFilter, CursorType.DYNAMIC);
        // If no record matches the filter, null is returned, not the unchanged dataset.
        if ((recordset1 == null) || (recordset1.getRecordCount() <= 0)) {
            return null;
        }
        recordset1.deleteAll();

        //验证
        recordset1.dispose();
        // The dataset is queried again with a static cursor to count any records that still match
        // after deletion.
        recordset1 = srcDatasetVector.query(sqlFilter, CursorType.STATIC);
        //删除后再次查询，确认没有剩余对象
        if (recordset1.getRecordCount() == 0) {
            result = true;
        }
        recordset1.dispose();

        // The same dataset object is returned, because this output is declared as
        // OutputMode.CHANGE.
        if (result) {
            return srcDatasetVector;
        } else {
            return null;
        }
    }

/**
* 产生深度范围。
* 对等深线（指定水域面时附加水域面合并后的边界线）进行拓扑构面，
* 根据面内等深线属性字段的最小值和最大值生成 DRVAL1 和 DRVAL2 字段；
* 删除 DRVAL1 或 DRVAL2 为空的面；
* 对 DRVAL1 等于 DRVAL2 的面，根据面内测深点的水深值修正深度范围。
*/

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "createDepthRange", caption = "Caption_CreateDepthRange", description = "Description_CreateDepthRange")
    @OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap",
            binder = DatasourceAndDatasetNameBinder.class,
            bindInputs = {"targetDatasource", "targetDatasetName"})
    static DatasetVector createDepthRange(@InputDef(name = "sourceDatasetVector", caption = "SourceDataset", meta = "supportType={LINE}", description = "SourceDataset")
                                                  DatasetVector srcDatasetVector
            ,@InputDef(name = "attributeField", caption = "AttributeField")
            String attributeField
            ,@InputDef(name = "soundingDataset",  caption = "Caption_AssociationSounding", meta = "supportType={POINT}", isRequired = false)
            DatasetVector soundingDataset
            ,@InputDef(name = "depthField", caption = "AttributeField", isRequired = false)
            String depthField
            ,@InputDef(name = "waterAreaSourceDatasetVector", caption = "Caption_WaterArea", meta = "supportType={REGION}", isRequired = false)
            DatasetVector waterAreaSrcDatasetVector
            ,@InputDef(name = "sqlFilter", caption = "Caption_SqlFilter", isRequired = false)
            String sqlFilter
            ,@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource
            ,@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName
            ,AnnotatedStaticMethodProcessContext context
    ) {
        // This check comes before any listener or temporary workspace is created, so nothing needs
        // cleanup.
        if (srcDatasetVector == null) {
            return null;
        }
        ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);

        DatasetVector resultDatasetVector=null;
        String message = "";
        Datasource datasource = srcDatasetVector.getDatasource();
        Workspace tempWorkspace = null;
        Datasource sourceDatasource = null;
        try {
            DatasourceConnectionInfo info = new DatasourceConnectionInfo();
            info.setServer(":memory:");
            info.setEngineType(EngineType.UDBX);
            info.setAlias("TempMemoryDatasource");
            tempWorkspace = new Workspace();
            //临时内存数据源
            sourceDatasource = tempWorkspace.getDatasources().create(info);

            // 待构面的线数据集，默认为源数据集
            DatasetVector srcFiltedDatasetVector = srcDatasetVector;

            // 合并水域面要素为单个面，并将其边界线加入线数据集的副本
            if (waterAreaSrcDatasetVector != null) {
                // sqlFilter is applied only to the water area dataset. The contour lines are used
                // unfiltered.
                GeoRegion unionGeoRegion = unionRegionsByFilter(waterAreaSrcDatasetVector, sqlFilter);
                //copy数据集 返回一个新建的矢量数据集

                srcFiltedDatasetVector =(DatasetVector) sourceDatasource.copyDataset(srcDatasetVector, datasource.getDatasets().getAvailableDatasetName(srcDatasetVector.getName()), srcFiltedDatasetVector.getEncodeType());
                Recordset copyDatasetRecordSet = srcFiltedDatasetVector.getRecordset(false, CursorType.DYNAMIC);
                copyDatasetRecordSet.getBatch().begin();
                // The merged water area is added as its boundary line, so polygons also close
                // along the water edge. This record carries no attribute values.
                copyDatasetRecordSet.addNew(unionGeoRegion.convertToLine());
                copyDatasetRecordSet.getBatch().update();
                RecordsetUtilities.releaseRecordset(copyDatasetRecordSet);
            }

            // 拓扑构面 Begin
            TopologyProcessingOptions options = new TopologyProcessingOptions();
            // The filter must be non-null, because the check below calls trim() on it.
            options.setArcFilterString("");
            options.setAdjacentEndpointsMerged(true);
            options.setDuplicatedLinesCleaned(true);
            options.setLinesIntersected(true);
            options.setOvershootsCleaned(true);
            options.setPseudoNodesCleaned(true);
            options.setRedundantVerticesCleaned(true);
            options.setUndershootsExtended(true);
            options.setFilterMode(ArcAndVertexFilterMode.ARC_AND_VERTEX);
            // areLinesIntersected() is true because of the setting above. With the empty arc
            // filter, the mode becomes NONE unless a vertex filter recordset is present. That
            // overrides the ARC_AND_VERTEX value set just before.
            if (options.areLinesIntersected()) {
                if (StringUtils.isNullOrEmpty(options.getArcFilterString().trim())
                        && (options.getVertexFilterRecordset() == null)) {
                    options.setFilterMode(ArcAndVertexFilterMode.NONE);
                } else {
                    options.setFilterMode(ArcAndVertexFilterMode.ARC_OR_VERTEX);
                }
            }

            TopologyProcessing.addSteppedListener(objectsEventSender);
            // The result is written under targetDatasetName as given. Unlike simplify, no
            // available name is derived here.
            resultDatasetVector = TopologyProcessing.buildRegions(srcFiltedDatasetVector, targetDatasource, targetDatasetName, options);

            if (resultDatasetVector == null) {
                return null;
            }

            // 拓扑构面后，关联属性值，更新第一谷值 DRVAL1，和第二谷值 DRVAL2
            resultDatasetVector.addSteppedListener(objectsEventSender);
            // 添加DRVAL1,DRVAL2字段，属性值为空
            FieldInfo drvalFieldInfo1 = new FieldInfo("DRVAL1", FieldType.DOUBLE);
            // Both fields start empty and are filled only by the updateFields calls below.
            resultDatasetVector.getFieldInfos().add(drvalFieldInfo1);
            FieldInfo drvalFieldInfo2 = new FieldInfo("DRVAL2", FieldType.DOUBLE);
            resultDatasetVector.getFieldInfos().add(drvalFieldInfo2);

            // OraclePlus 引擎下调整节点捕捉容限
            if(resultDatasetVector.getDatasource().getEngineType() == EngineType.ORACLEPLUS){
                double tolerance = 0.0001;
                if (resultDatasetVector.getPrjCoordSys().getType()==PrjCoordSysType.PCS_NON_EARTH){
                    tolerance = ConvertUtils.convertDistance(Unit.METER, resultDatasetVector.getPrjCoordSys().getCoordUnit(), 0.001);
                }
                resultDatasetVector.getTolerance().setNodeSnap(Math.max(resultDatasetVector.getTolerance().getNodeSnap(),tolerance));
            }

            //DRVAL2 取面内等深线属性的最大值，DRVAL1 取最小值
            resultDatasetVector.updateFields(srcFiltedDatasetVector, SpatialRelationType.WITHIN, new String[]{attributeField}, new String[]{"DRVAL2"}, AttributeStatisticsType.MAXVALUE, true, "", true);
            resultDatasetVector.updateFields(srcFiltedDatasetVector, SpatialRelationType.WITHIN, new String[]{attributeField}, new String[]{"DRVAL1"}, AttributeStatisticsType.MINVALUE, true, "", true);
            resultDatasetVector.removeSteppedListener(objectsEventSender);

            // 删除 DRVAL1 或 DRVAL2 为空的面
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.setAttributeFilter("DRVAL1 IS NULL OR DRVAL2 IS NULL");
            Recordset recordset = resultDatasetVector.query(queryParameter);
            // Deletion is batched only when there are rows. The recordset is released either way.
            if (recordset.isEmpty() == false) {
                recordset.getBatch().begin();
                recordset.deleteAll();
                recordset.getBatch().update();
            }
            RecordsetUtilities.releaseRecordset(recordset);

            // 单独处理第一谷值深度=第二谷值深度的要素
            // 根据面内测深点的水深值修正 DRVAL1 或 DRVAL2
            applyDepthRangeValues(resultDatasetVector, soundingDataset, depthField);

            return resultDatasetVector;
        } catch (Exception e) {
            // Any failure is logged and falls through to the null return at the end.
            logger.error(e.getMessage());
        } finally {
            // The listener is detached from both the static TopologyProcessing and SteppedHelper,
            // so later runs do not report into this context.
            TopologyProcessing.removeSteppedListener(objectsEventSender);
            SteppedHelper.removeListeners(new SteppedListener[]{objectsEventSender});

            // The memory datasource is closed before its workspace is closed and disposed.
            if (sourceDatasource != null) {
                sourceDatasource.close();
            }
            if (tempWorkspace != null) {
                tempWorkspace.close();
                tempWorkspace.dispose();
            }
        }
        return null;
    }

    /**
     * 对 DRVAL1 等于 DRVAL2 的面，与相接面的 DRVAL2 比较，
     * 用面内测深点的最大水深更新 DRVAL2，或用最小水深更新 DRVAL1。
     */
    private static void applyDepthRangeValues(DatasetVector resultDatasetVector, DatasetVector soundingDataset, String depthField) {
        if (resultDatasetVector != null && soundingDataset != null && !StringUtils.isNullOrEmpty(depthField)) {
            QueryParameter queryParameter = new QueryParameter();
            // Only flat bands are selected, where the contours inside the polygon gave one single
            // value for both minimum and maximum.
            queryParameter.setAttributeFilter("DRVAL1 = DRVAL2");
            Recordset recordset = resultDatasetVector.query(queryParameter);
            if (recordset.isEmpty()) {
                recordset.dispose();
                return;
            }
            // Field changes are buffered in one batch and committed by the update after the loop.
            recordset.getBatch().begin();
            recordset.moveFirst();
            while (!recordset.isEOF()) {
                Geometry geometry = recordset.getGeometry();
                // The cast to Double holds because DRVAL1 is created as FieldType.DOUBLE. The
                // DRVAL1 = DRVAL2 filter cannot match a null value, and nulls were deleted
                // beforehand, so drval1 is non-null here.
                Double drval1 = (Double) recordset.getFieldValue("DRVAL1");
                // 查询与当前面相接的面
                QueryParameter touchParameter = new QueryParameter();
                touchParameter.setCursorType(CursorType.DYNAMIC);
                touchParameter.setHasGeometry(true);
                touchParameter.setSpatialQueryMode(SpatialQueryMode.TOUCH);
                touchParameter.setSpatialQueryObject(geometry);
                Recordset touchRecordset = resultDatasetVector.query(touchParameter);
                if (touchRecordset.isEmpty()) {
                    return;
                }
                Double touchDrval2 = (Double) touchRecordset.getFieldValue("DRVAL2");
                RecordsetUtilities.releaseRecordset(touchRecordset);
                Tuple2<Double, Double> depthRange = queryDepthRange(soundingDataset, depthField, geometry);
                // Only the first touching polygon is read. If this polygon's DRVAL1 equals that
                // neighbour's DRVAL2, the upper bound is raised from the soundings; otherwise the
                // lower bound is lowered. Example: DRVAL1 = DRVAL2 = 10, neighbour DRVAL2 = 10,
                // soundings 10.4 to 12.1, so DRVAL2 becomes 12.1.
                if (drval1.equals(touchDrval2)) {
                    recordset.setFieldValue("DRVAL2", depthRange.o2());
                } else {
                    recordset.setFieldValue("DRVAL1", depthRange.o1());
                }
                // The geometry is disposed only after it has served as the touch query object and
                // as the containment object in queryDepthRange.
                geometry.dispose();
                recordset.moveNext();
            }
            recordset.getBatch().update();
            RecordsetUtilities.releaseRecordset(recordset);
            return;
        }
    }

    /**
     * 查询几何对象内测深点的最小和最大水深值，未查询到时两者均为 9.99999999E08。
     */
    private static Tuple2<Double, Double> queryDepthRange(DatasetVector soundingDataset, String depthField, Geometry geometry) {
        // No-result sentinel: when no sounding point lies inside the geometry, or a depth value at
        // either end is null, that bound keeps 9.99999999E08. Callers therefore always get two
        // numbers and never null.
        Tuple2<Double, Double> depthRange = new Tuple2<>(9.99999999E08, 9.99999999E08);
        if (soundingDataset != null && geometry != null) {
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.setCursorType(CursorType.DYNAMIC);
            queryParameter.setHasGeometry(false);
            queryParameter.setSpatialQueryMode(SpatialQueryMode.CONTAIN);
            queryParameter.setSpatialQueryObject(geometry);
            // Ascending order lets the first and last records give the minimum and maximum without
            // scanning every point. Example: depths 3.2, 4.8, 5.1 give min 3.2 and max 5.1.
            queryParameter.setOrderBy(new String[]{depthField + " asc"});
            Recordset recordset = soundingDataset.query(queryParameter);
            if (!recordset.isEmpty()) {
                // 按水深升序，首条为最小值，末条为最大值
                recordset.moveFirst();
                Object firstValue = recordset.getFieldValue(depthField);
                Double minDepth = 9.99999999E08;
                Double maxDepth = 9.99999999E08;
                if (firstValue != null) {
                    // The value is parsed from its text, so integer, float and double depth fields
                    // are all accepted.
                    minDepth = Double.parseDouble(firstValue.toString());
                }
                recordset.moveLast();
                Object lastValue = recordset.getFieldValue(depthField);
                if (lastValue != null) {
                    maxDepth = Double.parseDouble(lastValue.toString());
                }
                depthRange = new Tuple2<>(minDepth, maxDepth);
            }
            RecordsetUtilities.releaseRecordset(recordset);
            return depthRange;
        }
        return depthRange;
    }

    /**
     * 将面数据集中满足过滤条件的面合并为一个面，过滤条件为空时合并全部面；非面数据集返回 null。
     */
    private static GeoRegion unionRegionsByFilter(DatasetVector regionDataset, String sqlFilter) {
        // Union starts from an empty GeoRegion, so the first record needs no special case. If no
        // record matches, this empty region is returned, not null.
        GeoRegion unionRegion = new GeoRegion();
        if (regionDataset != null && regionDataset.getType() == DatasetType.REGION) {
            Recordset recordset;
            if (!StringUtils.isNullOrEmpty(sqlFilter)) {
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.setAttributeFilter(sqlFilter);
                recordset = regionDataset.query(queryParameter);
            } else {
                // With no filter, a read-only static recordset walks every record.
                recordset = regionDataset.getRecordset(false, CursorType.STATIC);
            }
            recordset.moveFirst();
            while (!recordset.isEOF()) {
                GeoRegion region = (GeoRegion) recordset.getGeometry();
                unionRegion = (GeoRegion) Geometrist.union(unionRegion, region);
                // Each record geometry is released right after it is merged.
                GeometryUtils.releaseGeometry(region);
                recordset.moveNext();
            }
            RecordsetUtilities.releaseRecordset(recordset);
            return unionRegion;
        }
        return null;
    }

    /*---------------------------------- 矢量 ---------------------------------*/

    /**
     * 生成等深线
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "generateDepthContour",
            caption = "Caption_CreateDepthContour",
            description = "Description_CreateDepthContour")
    @OutputDef(name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector generateDepthContour(@InputDef(name = "sourceDatasetVector", caption = "SourceDataset",
                                                      meta = "supportType={POINT,POINT3D}",
                                                      description = "SourceDataset") DatasetVector sourceDatasetVector,
                                              @InputDef(name = "attributeField", caption = "AttributeField") String attributeField,
                                              @InputDef(name = "terrainInterpolateType", caption = "Caption_TerrainInterpolateType") TerrainInterpolateType terrainInterpolateType,
                                              @InputDef(name = "resolution", caption = "Caption_Resolution") double resolution,
                                              @InputDef(name = "datumValue", caption = "Caption_DatumValue") double datumValue,
                                              @InputDef(name = "interval", caption = "Caption_Interval") double interval,
                                              @InputDef(name = "resampleTolerance", caption = "ResampleTolerance") double resampleTolerance,
                                              @InputDef(name = "smoothMethod", caption = "SmoothMethod") SmoothMethod smoothMethod,
                                              @InputDef(name = "smoothness", caption = "Caption_Smoothness") int smoothness,
                                              @InputDef(name = "waterAreaSourceDatasetVector", caption = "Caption_WaterArea",
                                                      meta = "supportType={REGION}",
                                                      isRequired = false) DatasetVector waterAreaSourceDatasetVector,
                                              @InputDef(name = "sqlFilter", caption = "Caption_SqlFilter", isRequired = false) String sqlFilter,
                                              @InputDef(name = "maxISOLine") int maxISOLine,
                                              @InputDef(name = "minISOLine") int minISOLine,
                                              @InputDef(name = "isoLine") int isoLine,
                                              @InputDef(name = "targetDatasource",
                                                      caption = "Caption_TargetDatasource",
                                                      description = "Description_TargetDatasource") Datasource targetDatasource,
                                              @InputDef(name = "targetDatasetName",
                                                      caption = "Caption_TargetDatasetName",
                                                      description = "Description_TargetDatasetName") String targetDatasetName,
                                              AnnotatedStaticMethodProcessContext context) {
        // Forwards the progress events of the contour generation to the process context.
        ObjectsEventSender eventSender = new ObjectsEventSender(context);
        try {
            DatasetDepthContour depthContour = new DatasetDepthContour();
            return depthContour.generateDepthContour(sourceDatasetVector, attributeField, terrainInterpolateType,
                    resolution, datumValue, interval, resampleTolerance, smoothMethod, smoothness, waterAreaSourceDatasetVector,
                    sqlFilter, targetDatasource, targetDatasetName, eventSender, logger);
        } finally {
            // The sender is detached from SteppedHelper in finally, so it is removed both when
            // generation returns and when it throws.
            SteppedHelper.removeListeners(new SteppedListener[]{eventSender});
        }
    }

    /**
     * 获取数据集范围
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "getBounds",
            caption = "Caption_GetBounds",
            description = "Description_GetBounds")
    @OutputDef(name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector createBoundsDataset(@InputDef(name = "sourceDatasetVector", caption = "SourceDataset",
                                                       description = "SourceDataset") Dataset dataset,
                                             @InputDef(name = "targetDatasource",
                                                       caption = "Caption_TargetDatasource",
                                                       description = "Description_TargetDatasource") Datasource targetDatasource,
                                             @InputDef(name = "targetDatasetName",
                                                       caption = "Caption_TargetDatasetName",
                                                       description = "Description_TargetDatasetName") String targetDatasetName) {

        Rectangle2D bounds;
        // With no source dataset, no target dataset is created and null is returned.
        if (dataset != null) {
            Recordset recordset = null;
            if (dataset instanceof DatasetVector) {
                DatasetVector datasetVector = (DatasetVector) dataset;
                // Vector datasets get their extent from computeBounds; every other dataset type
                // uses its stored getBounds.
                bounds = datasetVector.computeBounds();
            } else {
                bounds = dataset.getBounds();
            }
            try {
                PrjCoordSys prjCoordSys;
                prjCoordSys = dataset.getPrjCoordSys();
                DatasetVectorInfo info = new DatasetVectorInfo();
                info.setType(DatasetType.REGION);
                // The requested name is passed through getAvailableDatasetName, so an existing
                // dataset with that name is never overwritten and the result may carry an adjusted
                // name.
                info.setName(targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName));
                DatasetVector datasetVector = targetDatasource.getDatasets().create(info);
                // The rectangle is built in the source coordinates, so the target takes the
                // source's coordinate system.
                datasetVector.setPrjCoordSys(prjCoordSys);
                recordset = datasetVector.getRecordset(true, CursorType.DYNAMIC);
                double left = bounds.getLeft();
                double bottom = bounds.getBottom();
                double right = bounds.getRight();
                double top = bounds.getTop();
                // The corners run top-left, top-right, bottom-right, bottom-left, and the ring is
                // closed by the region itself. Bounds left 0, bottom 0, right 10, top 5 give
                // (0,5), (10,5), (10,0), (0,0).
                final Point2D pTmp1 = new Point2D(left, top);
                final Point2D pTmp2 = new Point2D(right, top);
                final Point2D pTmp3 = new Point2D(right, bottom);
                final Point2D pTmp4 = new Point2D(left, bottom);
                final GeoRegion geoRegion = new GeoRegion(new Point2Ds(new Point2D[]{ pTmp1, pTmp2, pTmp3, pTmp4}));
                recordset.addNew(geoRegion);
                recordset.update();
                recordset.dispose();
                return datasetVector;
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            } finally {
                if (recordset != null)
                    recordset.dispose();
            }
        }
        // Also reached after a logged exception, so callers get null both for a missing source and
        // for a failed build.
        return null;
    }

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "movePoint2LineOrRegion",
            caption = "Caption_MovePoints",
            description = "Description_MovePoints")
    @OutputDef(name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector movePointsToLineOrRegion(@InputDef(name = "sourceDatasetVector",
            caption = "SourceDataset",
            meta = "supportType={POINT}",
            description = "SourceDataset") DatasetVector sourceDatasetVector,
                                                  @InputDef(name = "proximityDatasetVector",
                                                          caption = "Caption_ReferenceDataset",
                                                          meta = "supportType={LINE,REGION}",
                                                          description = "Caption_ReferenceDataset") DatasetVector proximityDatasetVector,
                                                  @InputDef(name = "tolerance",
                                                          caption = "Caption_Tolerance",
                                                          description = "Caption_Tolerance") double tolerance,
                                                  @InputDef(name = "targetDatasource",
                                                          caption = "Caption_TargetDatasource") Datasource outDatasource,
                                                  @InputDef(name = "targetDatasetName",
                                                          caption = "Caption_TargetDataset") String resultDatasetName) {
        Recordset srchRS = null;
        Recordset rltRS = null;
        Recordset pointRs = null;

        DatasetVector allPointDataset = null;
        // This temporary INT32 field is added to the source dataset so the copy made below carries
        // each point's source ID. The finally block removes it again.
        String idFieldName = "Origin_SmId";
        String availableDatasetName;
        try {
            srchRS = proximityDatasetVector.getRecordset(false, CursorType.STATIC);
            availableDatasetName = outDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
            FieldInfo fieldinfo = new FieldInfo();
            fieldinfo.setCaption(idFieldName);
            fieldinfo.setName(idFieldName);
            fieldinfo.setType(FieldType.INT32);
            sourceDatasetVector.getFieldInfos().add(fieldinfo);
            pointRs = sourceDatasetVector.getRecordset(false, CursorType.DYNAMIC);
            pointRs.moveFirst();
            while (!pointRs.isEOF()) {
                System.out.println(pointRs.getID());
                pointRs.edit();
                // Stores each record's own ID in the field before copying, so a point in the copy
                // still shows which source record it came from.
                pointRs.setFieldValue(idFieldName, pointRs.getID());
                pointRs.update();
                pointRs.moveNext();
            }
            // The copy is made only after the ID field is filled, so the field and its values go
            // into the result dataset.
            allPointDataset = (DatasetVector)outDatasource.copyDataset(sourceDatasetVector, availableDatasetName, sourceDatasetVector.getEncodeType());
            rltRS = allPointDataset.getRecordset(false, CursorType.DYNAMIC);
            // Geometry edits inside the loop are batched and written together by
            // getBatch().update() after the loop.
            rltRS.getBatch().begin();
            // Results give source IDs from the copy's recordset, which is why seekID on rltRS
            // finds the point to move.
            ComputeDistanceResult[] computeMinDistance = ProximityAnalyst.computeMinDistance(rltRS, srchRS, 0, -1);

            for( ComputeDistanceResult cresult:computeMinDistance) {
                // A point moves only if it lies strictly closer than tolerance and strictly
                // farther than the reference dataset's node snap tolerance. Points already within
                // the snap tolerance stay where they are.
                if (cresult.getDistance() < tolerance && cresult.getDistance() > proximityDatasetVector.getTolerance().getNodeSnap()) {
                    int[] intResult = cresult.getReferenceGeometryIDs();
                    if (intResult.length == 0) {
                        continue;
                    }
                    // When several reference objects are equally near, only the first returned ID
                    // is used.
                    int i = intResult[0];
                    rltRS.seekID(cresult.getSourceGeometryID());
                    GeoPoint pSource = (GeoPoint) rltRS.getGeometry();
                    // The point's inner point is what is tested against and projected onto each
                    // segment.
                    Point2D innerPoint = pSource.getInnerPoint();
                    srchRS.seekID(i);
                    Geometry referenceGeometry = srchRS.getGeometry();

                    // Any reference geometry that is not a region is cast to GeoLine, which relies
                    // on the input being restricted to LINE or REGION.
                    if (referenceGeometry.getType() == GeometryType.GEOREGION) {
                        GeoRegion gr = (GeoRegion) referenceGeometry;
                        // Every part is scanned. If more than one part yields a match, the last
                        // matching part sets the final position.
                        for (int j = 0; j < gr.getPartCount(); j++) {
                            Point2Ds p2ds = gr.getPart(j);
                            snapPointsToLine(p2ds, pSource, cresult, rltRS, innerPoint);
                        }
                    } else {
                        GeoLine gl = (GeoLine) referenceGeometry;
                        for (int j = 0; j < gl.getPartCount(); j++) {
                            Point2Ds p2ds = gl.getPart(j);
                            snapPointsToLine(p2ds, pSource, cresult, rltRS, innerPoint);
                        }
                    }
                }
            }
            rltRS.getBatch().update();
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            sourceDatasetVector.getFieldInfos().remove(idFieldName);
            if (srchRS != null) {
                srchRS.dispose();
            }
            if (rltRS != null) {
                rltRS.dispose();
            }
            if (pointRs != null) {
                pointRs.dispose();
            }
        }
        // The copy is returned even if an exception was logged after it was made. The result is
        // null only when the failure came before copyDataset.
        return allPointDataset;
    }

    /**
     * Moves the current record's point onto the first vertex or perpendicular foot of the part
     * whose distance from the point is not greater than the minimum distance found by the
     * proximity analysis. If nothing in the part qualifies, the geometry stays unchanged.
     */
    private static void snapPointsToLine(Point2Ds p2ds, GeoPoint mPoint, ComputeDistanceResult info, Recordset rltRS, Point2D closePoint) {
        int ptCount = p2ds.getCount();
        for (int j = 0; j < ptCount; j++) {
            Point2D apex = p2ds.getItem(j);
            double dDis = Geometrist.distance(mPoint, new GeoPoint(apex));
            // Both distances are rounded to 8 decimals before comparing, so values from two
            // computations that agree to that precision count as equal. For example, 1.000000004
            // and 1.000000001 both become 1.00000000.
            String sRS = String.format("%.8f", dDis);
            String sourceStr = String.format("%.8f", info.getDistance());
            double sRSval = Double.parseDouble(sRS);
            double sourceDis = Double.parseDouble(sourceStr);
            // A vertex at the minimum distance wins before the segment that starts at it is
            // tested.
            if (sourceDis >= sRSval) {
                setPointGeometry(apex, rltRS);
                break;
            }
            // 顶点不够近时，再判断到当前线段垂足的距离
            if (j != ptCount - 1) {
                Point2D apex1 = p2ds.getItem(j);
                Point2D apex2 = p2ds.getItem(j + 1);
                // Consecutive duplicate vertices form a zero-length segment, which is skipped
                // instead of being projected onto.
                boolean isIdentical = apex1.getX() == apex2.getX() && apex1.getY() == apex2.getY();
                // The foot is used only when the perpendicular from the point falls within the
                // segment, not on its extension.
                if (!isIdentical && Geometrist.isProjectOnLineSegment(closePoint, apex1, apex2)) {
                    Point2D pt = Geometrist.computePerpendicularPosition(closePoint, apex1, apex2);// 垂足
                    dDis = Geometrist.distance(mPoint, new GeoPoint(pt));
                    sRS = String.format("%.8f", dDis);
                    sRSval = Double.parseDouble(sRS);
                    if (sourceDis >= sRSval) {
                        setPointGeometry(pt, rltRS);
                        break;
                    }
                }
            }
        } // 处理到边、垂足、点点距离
    }

    /**
     * Replaces the geometry of the record the recordset is positioned on. The caller must have
     * moved there with seekID first.
     */
    private static void setPointGeometry(Point2D pt2d, Recordset recordset) {
        GeoPoint geoPoint = new GeoPoint(pt2d.getX(), pt2d.getY());
        recordset.setGeometry(geoPoint);
    }

    /**
     * 对象去重（按照指定字段）
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "distinct",
            caption = "Caption_Distinct",
            description = "Description_Distinct")
    @OutputDef(name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector distinctByFields(@InputDef(name = "sourceDatasetVector", caption = "SourceDataset",
                                                    meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D}",
                                                    description = "SourceDataset") DatasetVector sourceDatasetVector,
                                          @InputDef(name = "groupFields", caption = "Caption_GroupFields",
                                                  description = "Description_GroupFields",
                                                  jsonMeta = "{stringType:field, relatedInput:sourceDatasetVector, mode:select}") String[] groupFields,
                                          @InputDef(name = "targetDatasource",
                                                  caption = "Caption_TargetDatasource",
                                                  description = "Description_TargetDatasource") Datasource targetDatasource,
                                          @InputDef(name = "targetDatasetName",
                                                  caption = "Caption_TargetDatasetName",
                                                  description = "Description_TargetDatasetName") String targetDatasetName) {

        EngineType engineType = sourceDatasetVector.getDatasource().getEngineType();
        String tableName = "";
        // For these two engines the table name is wrapped in double quotes so it is matched
        // exactly as written in the generated SQL.
        if (engineType == EngineType.HIGHGODB || engineType == EngineType.PGGIS) {
            tableName = "\"" + sourceDatasetVector.getTableName() + "\"";
        } else {
            tableName = sourceDatasetVector.getTableName();
        }
        ArrayList<String> groups = new ArrayList<>();
        // Every group field is qualified with the table name, so it matches the table reference
        // used in the min() expression.
        for (String fieldName : groupFields) {
            groups.add(tableName + "." + fieldName);
        }

        QueryParameter param = new QueryParameter();
        param.setCursorType(CursorType.STATIC);
        // Keeps the lowest ID of each distinct combination of group field values. Records 3, 7 and
        // 9 with equal group values leave only 3.
        param.setResultFields(new String[]{"min(" + tableName + "." + sourceDatasetVector.getIDFieldName() + ") as id"});
        param.setGroupBy(groups.toArray(new String[0]));
        Recordset query = sourceDatasetVector.query(param);

        // When the grouped query finds nothing, no target dataset is created and null is returned.
        if (query.isEmpty()) {
            return null;
        }

        int[] ids = new int[query.getRecordCount()];
        int index = 0;
        while (!query.isEOF()) {
            // The aggregate comes back under the alias "id", and its value is converted through
            // its string form so any numeric type the engine returns can be parsed.
            ids[index++] = Integer.parseInt(query.getFieldValue(0).toString());
            query.moveNext();
        }
        query.dispose();

        Recordset recordset = sourceDatasetVector.query(ids, CursorType.STATIC);
        // 创建一个数据源相同类型的数据集，并将当前数据集中的数据追加到新生成的数据集中
        String datasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
        // The template gives the new dataset the source's type and field structure, so the
        // appended records fit it.
        DatasetVector newDataset = (DatasetVector) targetDatasource.getDatasets().createFromTemplate(datasetName, sourceDatasetVector);
        newDataset.append(recordset);
        recordset.dispose();
        return newDataset;
    }

    /**
     * 公共边
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "pickupBorder",
            variableHandler = TopoPolygonFieldHandler.class,
            caption = "Caption_PickupBorder",
            description = "Caption_PickupBorder")
    @OutputDef(name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"outputDatasource", "outputDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector pickupBorder(@InputDef(name = "sourceDatasetVector",
                                                caption = "SourceDataset",
                                                description = "SourceDataset") DatasetVector sourceDatasetVector,
                                      @InputDef(name = "outputDatasource",
                                              caption = "Caption_TargetDatasource",
                                              description = "Description_TargetDatasource") Datasource outputDatasource,
                                      @InputDef(name = "outputDatasetName",
                                              caption = "Caption_TargetDatasetName",
                                              description = "Description_TargetDatasetName") String outputDatasetName,
                                      @InputDef(name = "preProcessed",
                                              caption = "Caption_IsTopologyPreprocess",
                                              description = "Description_IsTopologyPreprocess") boolean preProcessed,
                                      AnnotatedStaticMethodProcessContext context) {

        ObjectsEventSender eventSender = new ObjectsEventSender(context);
        // The sender is passed directly to the topology call as its listener, and the result
        // dataset is returned as the output.
        return TopologyProcessing.pickupBorder(sourceDatasetVector, outputDatasource, outputDatasetName, preProcessed, new SteppedListener[]{eventSender});
    }

    /**
     * Declares the two INT32 fields SmTopoLPolygon and SmTopoRPolygon on the pickupBorder output,
     * so later steps can see them before the process runs.
     */
    static class TopoPolygonFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor processVariableContextEditor) {
            // Only DatasetPatcher outputs are patched. Any other variable type is left unchanged.
            processVariableContextEditor.editOutputVariable("resultDatasetVector", variable -> {
                if (variable instanceof DatasetPatcher) {
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) variable).getVectorPatcher();
                    FieldInfoVariable fieldInfo1 = vectorPatcher.newFieldInfo("SmTopoLPolygon");
                    fieldInfo1.setFieldName(new ConstantValueReference<>("SmTopoLPolygon"));
                    fieldInfo1.setCaption(new ConstantValueReference<>("SmTopoLPolygon"));
                    fieldInfo1.setFieldType(new ConstantValueReference<>(FieldType.INT32));

                    FieldInfoVariable fieldInfo2 = vectorPatcher.newFieldInfo("SmTopoRPolygon");
                    fieldInfo2.setFieldName(new ConstantValueReference<>("SmTopoRPolygon"));
                    fieldInfo2.setCaption(new ConstantValueReference<>("SmTopoRPolygon"));
                    fieldInfo2.setFieldType(new ConstantValueReference<>(FieldType.INT32));
                }
            });
        }
    }

    /**
     * 点聚合
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "aggregatePoints",
            caption = "Caption_AggregatePoints",
            description = "Description_AggregatePoints")
    @OutputDef(name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"outDatasource", "resultRegionDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static Dataset aggregatePointsToRegions(@InputDef(name = "pointDataset", meta = "supportType={POINT}",
            caption = "SourceDataset", description = "SourceDataset") DatasetVector pointDataset,
                                            @InputDef(name = "distance",
                                                    caption = "Caption_Generalization_Distance",
                                                    description = "Caption_Generalization_Distance") double distance,
                                            @InputDef(name = "unit", caption = "Caption_Unit",
                                                    defaultValue = "METER", description = "Caption_Unit") Unit unit,
                                            @InputDef(name = "minPilePointCount",
                                                    caption = "Caption_MinPilePointCount",
                                                    description = "Description_MinPilePointCount") int minPilePointCount,
                                            @InputDef(name = "outDatasource", caption = "Caption_TargetDatasource",
                                                    description = "Description_TargetDatasource") Datasource outDatasource,
                                            @InputDef(name = "resultRegionDatasetName",
                                                    caption = "Caption_ResultRegionDatasetName",
                                                    description = "Description_ResultRegionDatasetName") String
                                                    resultRegionDatasetName, AnnotatedStaticMethodProcessContext context) {
        // 在点数据集上添加结果类型字段，供聚合分析写入
        String resultFieldName = pointDataset.getAvailableFieldName("ResultType");
        FieldInfo resultField = new FieldInfo();
        resultField.setName(resultFieldName);
        resultField.setCaption(resultFieldName);
        resultField.setType(FieldType.INT32);
        resultField.setMaxLength(4);
        // Marked as required with a default of "0", so existing points hold 0 until the
        // aggregation writes its result.
        resultField.setRequired(true);
        resultField.setDefaultValue("0");
        pointDataset.getFieldInfos().add(resultField);
        // The adjusted name is computed once and used for both the aggregation and the lookup, so
        // the returned dataset is the one that was created.
        String resultRegionDatasetName1 = outDatasource.getDatasets().getAvailableDatasetName(resultRegionDatasetName);

        ObjectsEventSender eventSender = new ObjectsEventSender(context);
        boolean result = Generalization.aggregatePoints(pointDataset, distance, unit, minPilePointCount, outDatasource, resultRegionDatasetName1, resultFieldName, new SteppedListener[]{eventSender});
        // A false result from aggregatePoints yields null rather than a dataset.
        if (result) {
            return outDatasource.getDatasets().get(resultRegionDatasetName1);
        } else {
            return null;
        }
    }

    /**
     * The output variable targetDatasetVector takes its definition from the input of the same
     * name.
     */
    static class InheritTargetVectorHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor processVariableContextEditor) {
            processVariableContextEditor.inheritFromInput("targetDatasetVector", "targetDatasetVector");
        }
    }
    
    //以目标图层制作输出变量)
    /**
     * 接边
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "edgeMatch", variableHandler=InheritTargetVectorHandler.class, caption="Caption_EdgeMatch", description="Description_EdgeMatch")
    @OutputDef(name = "targetDatasetVector",outputSourceType=OutputSourceType.PARAMETER, outputSource=1, caption="Caption_TargetDatasetVector", 
            description="Caption_TargetDatasetVector")
    static DatasetVector edgeMatch(@InputDef(name = "sourceDatasetVector", meta="supportType=LINE",  caption="Caption_SourceDatasetVector", description="Caption_SourceDatasetVector") DatasetVector sourceDataset,
            @InputDef(name = "targetDatasetVector",asynchronizable=false, meta="supportType=LINE", caption="Caption_TargetDatasetVector", description="Caption_TargetDatasetVector") DatasetVector targetDatasetVector,
            @InputDef(name = "isLinkDataset", caption="Caption_IsLinkDataset", description="Description_IsLinkDataset") boolean isLinkDataset,
            @InputDef(name = "edgeMatchMode",  caption="Caption_EdgeMatchMode", description="Caption_EdgeMatchMode") EdgeMatchMode edgeMatchMode,
            @InputDef(name ="isUnion", caption="Caption_EdgeMatch_IsUnion", description="Description_EdgeMatch_IsUnion") boolean isUnion,
            @InputDef(name ="tolerance", caption="Caption_Tolerance", description="Caption_Tolerance") double tolerance,
            @InputDef(name = "outputDatasource", isRequired = false, caption="Caption_TargetDatasource", description="Description_TargetDatasource") Datasource targetDataSource, 
            @InputDef(name = "outputDatasetLinkName", isRequired = false, caption="Caption_TargetDatasetName", description="Description_TargetDatasetName") String resultDatasetName,
            @InputDef(name = "edgeMatchAttributeMethod",  caption="Caption_EdgeMatchAttributeMethod", description="Caption_EdgeMatchAttributeMethod")
                EdgeMatchAttributeMethod edgeMatchAttributeMethod,
            AnnotatedStaticMethodProcessContext context){
        EdgeMatchParameter edgeMatchParameter = new EdgeMatchParameter();
        edgeMatchParameter.setEdgeMatchAttributeMethod(edgeMatchAttributeMethod);
        edgeMatchParameter.setEdgeMatchMode(edgeMatchMode);
        if(isUnion) {
            // Union needs paired source and target field names, and collecting them may add fields
            // to the target dataset.
            List<String[]> fieldList = collectMatchingFieldNames(sourceDataset, targetDatasetVector);
            edgeMatchParameter.setSourceFieldNames(fieldList.get(0));
            edgeMatchParameter.setTargetFieldNames(fieldList.get(1));
        }
        // The output datasource and link dataset name are passed on only when a link dataset is
        // requested; otherwise they are ignored even if they are set.
        if(isLinkDataset) {
            edgeMatchParameter.setOutputDatasetLinkName(resultDatasetName);
            edgeMatchParameter.setOutputDatasource(targetDataSource);
        }        
        edgeMatchParameter.setTolerance(tolerance);
        edgeMatchParameter.setUnion(isUnion);
        // Edge matching edits the target dataset in place, so on success the same dataset is
        // returned, matching the output bound to parameter index 1. On failure the method returns
        // null.
        if(Generalization.edgeMatch(sourceDataset, targetDatasetVector, edgeMatchParameter, new SteppedListener[] { new ObjectsEventSender(context) })) {
            return targetDatasetVector;
        }else {
            return null;
        }
    }
    
    /**
     * 收集源与目标数据集中对应的字段名，目标中缺少或不一致的字段会被添加到目标数据集
     */
    private static List<String[]> collectMatchingFieldNames(DatasetVector sourceDataset, DatasetVector targetDatasetVector) {
        // Returns either exactly two arrays, source names first and target names second, paired by
        // index and of equal length, or an empty list when a dataset is null or an exception is
        // caught and logged below. The caller reads indexes 0 and 1.
        List<String[]> fieldList = new ArrayList<String[]>();
        List<String> sourceFieldNames = new ArrayList<String>();
        List<String> targetFieldNames = new ArrayList<String>();
        try {
            if(sourceDataset !=null && targetDatasetVector !=null) {
                FieldInfos sourceDatasetFieldInfos = sourceDataset.getFieldInfos();
                FieldInfos targetDatasetFieldInfos = targetDatasetVector.getFieldInfos();
                
                List<FieldInfo> waitProcessFieldList = new ArrayList<FieldInfo>();
                for (int i = 0; i < sourceDatasetFieldInfos.getCount(); i++) {
                    FieldInfo sourceDatasetFieldInfo = sourceDatasetFieldInfos.get(i);
                    // System fields are never paired or copied, so the edge match gets user fields
                    // only.
                    if(!sourceDatasetFieldInfo.isSystemField()) {
                        FieldInfo targetFieldInfo = targetDatasetFieldInfos.get(sourceDatasetFieldInfo.getName());
                        // An existing target field is paired only if type, max length, required
                        // flag and default value all agree; any difference sends the source field
                        // to the second pass.
                        if(targetFieldInfo != null && targetFieldInfo.getType().equals(sourceDatasetFieldInfo.getType()) 
                                && targetFieldInfo.getMaxLength()== sourceDatasetFieldInfo.getMaxLength() && targetFieldInfo.isRequired()== sourceDatasetFieldInfo.isRequired()
                                && targetFieldInfo.getDefaultValue().equals(sourceDatasetFieldInfo.getDefaultValue())){
                            sourceFieldNames.add(sourceDatasetFieldInfo.getName());
                            targetFieldNames.add(sourceDatasetFieldInfo.getName());
                        }else {
                            waitProcessFieldList.add(sourceDatasetFieldInfo);
                        }
                    }
                }
                
                // Fields added in this pass change the target dataset's schema before edge
                // matching runs, and they stay even if Generalization.edgeMatch later returns
                // false.
                if(waitProcessFieldList.size()>0) {
                    for (FieldInfo fieldInfo : waitProcessFieldList) {
                        FieldInfo targetFieldInfo = targetDatasetFieldInfos.get(fieldInfo.getName());
                        if(targetFieldInfo==null) {
                            targetDatasetFieldInfos.add(fieldInfo);
                            sourceFieldNames.add(fieldInfo.getName());
                            targetFieldNames.add(fieldInfo.getName());
                        }else {
                            // A same-named target field with different properties is not reused,
                            // so the source field gets a new field under a name not yet in the
                            // target. The name list is rebuilt from the live field collection on
                            // every call, so names created earlier in this loop are taken into
                            // account.
                            String uniqueFieldName = uniqueFieldName(targetDatasetFieldInfos, fieldInfo.getName());
                            FieldInfo uniqueFieldInfo = new FieldInfo(uniqueFieldName, fieldInfo.getType());
                            uniqueFieldInfo.setCaption(fieldInfo.getCaption());
                            uniqueFieldInfo.setMaxLength(fieldInfo.getMaxLength());
                            uniqueFieldInfo.setRequired(fieldInfo.isRequired());
                            uniqueFieldInfo.setDefaultValue(fieldInfo.getDefaultValue());
                            targetDatasetFieldInfos.add(uniqueFieldInfo);
                            // Only the generated name is used after this point, so the local
                            // FieldInfo is released as soon as it has been added.
                            uniqueFieldInfo.dispose();
                            // targetFieldInfo was found by the source field's name, so this pairs
                            // the source field with its renamed copy in the target.
                            sourceFieldNames.add(targetFieldInfo.getName());
                            targetFieldNames.add(uniqueFieldName);
                        }
                    }
                }
                // The pairs are ordered with fully matching fields first, in source order,
                // followed by the fields from the second pass, in the same order.
                fieldList.add(sourceFieldNames.toArray(new String[0]));
                fieldList.add(targetFieldNames.toArray(new String[0]));
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return fieldList;
    }
    
    private static String uniqueFieldName(FieldInfos fieldInfos, String fieldName) {
        // Every name is gathered, system fields included, so the unique name is chosen against all
        // existing fields of the dataset.
        List<String> fieldNames = new ArrayList<String>();
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            fieldNames.add(fieldInfos.get(i).getName());
        }
        return StringUtils.getUniqueName(fieldName,fieldNames);
    }
    
    /**
     * Used by dualLineToCenterLine so that the result's declared fields match those of the source
     * line dataset.
     */
    static class CloneSourceVectorFieldsHandler implements IProcessVariableContextHandler{

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("resultDatasetVector", datasetPatcher->{
                if(datasetPatcher instanceof DatasetPatcher){
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) datasetPatcher).getVectorPatcher();
                    IVariable sourceDatasetVector = editor.getProcessVariableContext().getInputVariable("sourceDatasetVector");
                    // Source fields are cloned only when the input is a dataset variable whose
                    // feature variable is a vector one; otherwise nothing is cloned.
                    if(sourceDatasetVector instanceof DatasetVariable){
                    	DatasetFeatureVariable datasetFeatureVariable = ((DatasetVariable) sourceDatasetVector).getFeatureVariable();
                        if (datasetFeatureVariable instanceof DatasetVectorVariable) {
                            vectorPatcher.cloneFieldInfos((DatasetVectorVariable) datasetFeatureVariable);
                        }
                    }
                }
            });
        }
        
    }
    
    /**
     * 生成中心线
     * 
     * @param vector
     * @param maxWidth
     * @param minWidth
     * @param outputDatasource
     * @param outputDatasetName
     * @return
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "dualLineToCenterLine", variableHandler=CloneSourceVectorFieldsHandler.class,  caption="Caption_DualLineToCenterLine", description="Caption_DualLineToCenterLine")
    @OutputDef(name = "resultDatasetVector", caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
        bindInputs={"outputDatasource", "outputDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector dualLineToCenterLine(@InputDef(name = "sourceDatasetVector", meta="supportType=LINE",  caption="SourceDataset", description="SourceDataset")
                                                    DatasetVector vector,
            @InputDef(name ="maxWidth", caption="Caption_MaxWidth", description="Caption_MaxWidth") double maxWidth,
            @InputDef(name ="minWidth", caption="Caption_MinWidth", description="Caption_MinWidth") double minWidth,
            @InputDef(name = "outputDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource")
                Datasource outputDatasource,
            @InputDef(name = "outputDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName")
                String outputDatasetName, AnnotatedStaticMethodProcessContext context) {
        // Passing false requests the full record set rather than an empty one.
        Recordset recordset = vector.getRecordset(false, CursorType.STATIC);
        return Generalization.dualLineToCenterLine(recordset, maxWidth, minWidth, outputDatasource, outputDatasetName, new SteppedListener[] {
            new ObjectsEventSender(context) });
    }
    
    /**
     * 生成中心线
     * @param vector
     * @param maxWidth
     * @param minWidth
     * @param outputDatasource
     * @param outputDatasetName
     * @param context
     * @return
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "regionToCenterLine", caption="Caption_RegionToCenterLine", description="Caption_RegionToCenterLine")
    @OutputDef(name = "resultDatasetVector", caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
            bindInputs={"outputDatasource", "outputDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector regionToCenterLine(@InputDef(name = "sourceDatasetVector", meta="supportType=REGION",  caption="SourceDataset", description="SourceDataset")
                                                    DatasetVector vector,
            @InputDef(name ="maxWidth", caption="Caption_MaxWidth", description="Caption_MaxWidth") double maxWidth,
            @InputDef(name ="minWidth", caption="Caption_MinWidth", description="Caption_MinWidth") double minWidth,
            @InputDef(name = "outputDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource")
                Datasource outputDatasource,
            @InputDef(name = "outputDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName")
                String outputDatasetName, AnnotatedStaticMethodProcessContext context) {
        // Passing false requests the full record set rather than an empty one.
        Recordset recordset = vector.getRecordset(false, CursorType.STATIC);
        return Generalization.dualLineToCenterLine(recordset, maxWidth, minWidth, outputDatasource, outputDatasetName, new SteppedListener[] {
                new ObjectsEventSender(context) });
    }
    
    /**
     * 生成骨架中心线
     * @param vector
     * @param outputDatasource
     * @param outputDatasetName
     * @param context
     * @return
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "regionTrunkToCenterLine", caption="Caption_RegionTrunkToCenterLine", description="Caption_RegionTrunkToCenterLine")
    @OutputDef(name = "resultDatasetVector", caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
            bindInputs={"outputDatasource", "outputDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector regionTrunkToCenterLine(@InputDef(name = "sourceDatasetVector", meta="supportType=REGION",  caption="SourceDataset", description="SourceDataset")
                                                    DatasetVector vector,
            @InputDef(name = "outputDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource")
                Datasource outputDatasource,
            @InputDef(name = "outputDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName")
                String outputDatasetName, AnnotatedStaticMethodProcessContext context) {
        // Passing false requests the full record set rather than an empty one.
        Recordset recordset = vector.getRecordset(false, CursorType.STATIC);
        return Generalization.regionToCenterLine(recordset, outputDatasource, outputDatasetName, new SteppedListener[] {
                new ObjectsEventSender(context) });
    }
    
    /**
     * 数据集融合
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "dissolve", caption="Caption_Dissolve", description="Description_Dissolve")
    @OutputDef(name = "resultDatasetVector", caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
            bindInputs={"targetDatasource", "targetDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector dissolve(
            @InputDef(name = "sourceDatasetVector", caption="SourceDataset", description="SourceDataset") DatasetVector vector,
            @InputDef(name = "targetDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource")  Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName") String targetDatasetName,
            @InputDef(name = "dissolveType", caption="Caption_DissolveType", description="Caption_DissolveType", defaultValue="SINGLE") DissolveType dissolveType,
            @InputDef(name = "isPreProcess", defaultValue="true", caption="Caption_IsPreProcess", description="Description_IsPreProcess") boolean isPreProcess,
            @InputDef(name = "isDissolveNullValue", caption="Caption_IsDissolveNullValue", description="Description_IsDissolveNullValue") boolean isDissolveNullValue,
            @InputDef(name = "tolerance", caption="Caption_Dissolve_Tolerance", description="Caption_Dissolve_Tolerance") double tolerance,
            @InputDef(name = "filterString", isRequired=false,  caption="Caption_FilterString", description="Description_FilterString") String filterString,
            @InputDef(name = "fieldNames", isRequired=false,  caption="Caption_Dissolve_FieldNames", description="Description_Dissolve_FieldNames", 
            jsonMeta="{stringType:field, relatedInput:sourceDatasetVector, mode:select}") String[] fieldNames,
            @InputDef(name = "statisticsFieldNames", isRequired=false,  caption="Caption_StatisticsFieldNames", description="Description_StatisticsFieldNames", 
            jsonMeta="{stringType:field, relatedInput:targetDatasource, mode:create}") String[] statisticsFieldNames,
            @InputDef(name = "statisticsTypes", isRequired=false,  caption="Caption_StatisticsTypes", description="Description_StatisticsTypes") StatisticsType[] statisticsTypes,
            @InputDef(name = "saveAllField", isRequired=false, defaultValue = "false", caption="Caption_SaveAllField", description="Description_SaveAllField") boolean saveAllField,
            AnnotatedStaticMethodProcessContext context) {
        DissolveParameter dissolveParameter = new DissolveParameter();
        dissolveParameter.setDissolveType(dissolveType);
        dissolveParameter.setTolerance(tolerance);
        dissolveParameter.setNullValue(isDissolveNullValue);
        dissolveParameter.setPreProcess(isPreProcess);
        dissolveParameter.setFilterString(filterString);
        dissolveParameter.setSaveAllField(saveAllField);
        
        // File-based vector engines are rejected on either the source or the target side. A
        // warning is logged and null is returned instead of running the dissolve.
        if(vector.getDatasource().getConnectionInfo().getEngineType() == EngineType.VECTORFILE || targetDatasource.getConnectionInfo().getEngineType() == EngineType.VECTORFILE ) {
            logger.warn(ProcessesProperties.getString("UnsupportedVectorFileEngine"));
            return null;
        }else {
            // A null or empty array leaves the parameter's own field names setting untouched.
            if(fieldNames!= null && fieldNames.length>0) {
                dissolveParameter.setFieldNames(fieldNames);
            }
            // Statistics are set only when both arrays are non-empty, so if either one is missing,
            // neither is set. Their lengths are not compared here.
            if(statisticsFieldNames!=null && statisticsFieldNames.length>0 && statisticsTypes!=null && statisticsTypes.length>0) {
                dissolveParameter.setStatisticsFieldNames(statisticsFieldNames);
                dissolveParameter.setStatisticsTypes(statisticsTypes);
            }
            return Generalization.dissolve(vector, targetDatasource, targetDatasetName, dissolveParameter, new SteppedListener[] { new ObjectsEventSender(context) });
        }
    }
    
    //以源图层编辑
    static class InheritSourceVectorHandler implements IProcessVariableContextHandler {
        
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Integrate edits the source dataset in place, so the output variable inherits from
            // that input.
            editor.inheritFromInput("resultDataset", "sourceDatasetVector");
        }
    }

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "integrate", variableHandler=InheritSourceVectorHandler.class,  caption="Caption_Integrate", description="Description_Integrate", isDeprecated = true)
    @OutputDef(name = "resultDataset", outputSourceType=OutputSourceType.PARAMETER, outputSource=0, caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap")
    @Deprecated
    static DatasetVector integrate(@InputDef(name = "sourceDatasetVector", caption="SourceDataset", description="SourceDataset", asynchronizable = false) DatasetVector vector,
            @InputDef(name = "tolerance", caption="Caption_Tolerance", description="Caption_Tolerance") double tolerance,
            @InputDef(name = "unit", caption="Caption_Unit", description="Caption_Unit") Unit unit, AnnotatedStaticMethodProcessContext context) {
        // On success the input dataset itself is returned, matching the output bound to parameter
        // index 0. On failure the method returns null.
        if(Generalization.integrate(vector, tolerance, unit, new SteppedListener[] { new ObjectsEventSender(context) })){
            return vector;
        }else {
            return null;
        }
    }
    
    /**
     * Used by summaryPoints to add the statistic fields to the result's declared schema.
     */
    static class SummaryPointsVariableHandler implements IProcessVariableContextHandler{

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Declares two fields on the result variable. Their names and captions are constants,
            // so they do not depend on any input.
            editor.editOutputVariable("resultDatasetVector", (datasetPatcher)->{
                if(datasetPatcher instanceof DatasetPatcher){
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) datasetPatcher).getVectorPatcher();
                    FieldInfoVariable fieldInfoObjNum = vectorPatcher.newFieldInfo("StatisticsObjNum");
                    fieldInfoObjNum.setFieldName(new ConstantValueReference("StatisticsObjNum"));
                    fieldInfoObjNum.setCaption(new ConstantValueReference("StatisticsObjNum"));
                    FieldInfoVariable fieldInfoSourceObjID = vectorPatcher.newFieldInfo("SourceObjID");
                    fieldInfoSourceObjID.setFieldName(new ConstantValueReference("SourceObjID"));
                    fieldInfoSourceObjID.setCaption(new ConstantValueReference("SourceObjID"));
                }
            });
        }
        
    }
    
    /**
     * 汇总点
     * @param vector
     * @param radius
     * @param unit
     * @param fields
     * @param outputDatasource
     * @param resultDatasetName
     * @param isRandomSavePnt
     * @param isSaveAttributes
     * @param context
     * @return
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "summaryPoints", variableHandler=SummaryPointsVariableHandler.class, caption="Caption_SummaryPoints", description="Description_SummaryPoints")
    @OutputDef(name = "resultDatasetVector",  caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
            bindInputs={"outputDatasource", "resultDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector summaryPoints(@InputDef(name = "sourceDataset", caption="SourceDataset", description="SourceDataset") DatasetVector vector,
            @InputDef(name = "radius", caption="Caption_SummaryPoints_Radius", description="Description_SummaryPoints_Radius") double radius,
            @InputDef(name = "unit", caption="Caption_Unit", description="Caption_Unit", isRequired = false) Unit unit,
            @InputDef(name = "statisticFields", isRequired = false, caption="Caption_StatisticsFields", description="Description_StatisticsFields") StatisticsField[] fields,
            @InputDef(name = "outputDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource") Datasource outputDatasource,
            @InputDef(name = "resultDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName") String resultDatasetName,
            @InputDef(name = "isRandomSavePnt", caption="Caption_IsRandomSavePnt", description="Description_IsRandomSavePnt") boolean isRandomSavePnt,
            @InputDef(name = "isSaveAttributes", caption="Caption_IsSaveAttributes", description="Description_IsSaveAttributes") boolean isSaveAttributes,
            AnnotatedStaticMethodProcessContext context) {

        // A missing statistics input becomes an empty array, so the analyst call always receives a
        // non-null array.
        if(fields == null) {
            fields = new StatisticsField[0];
        }
        // With no unit given, the radius is read in the coordinate unit of the source dataset's
        // projection. For example, a radius of 100 in a system measured in meters means 100
        // meters.
        if(unit == null) {
            unit = vector.getPrjCoordSys().getCoordUnit();
        }
        return ProximityAnalyst.summaryPoints(vector, radius, unit, fields, outputDatasource, resultDatasetName, isRandomSavePnt, isSaveAttributes, new SteppedListener[] {
            new ObjectsEventSender(context) });
    }

	static class EliminateVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor context) {
			// Elimination changes the source in place, so the result variable is the source
			// dataset variable itself.
			context.inheritFromInput("resultDataset", "sourceDatasetVector");
		}
	}
	
	/**
	 * Deprecated form of "eliminate" that edits the source dataset in place. It shares its process
	 * name with eliminateRegionsToDataset, which writes to a new dataset instead.
	 */
	@ProcessDef(name = "eliminate", caption = "Caption_Eliminate", description = "Description_Eliminate",
			variableHandler = EliminateVariableHandler.class, isDeprecated = true)
	@OutputDef(name = "resultDataset", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector eliminateRegions(
			@InputDef(name = "sourceDatasetVector", asynchronizable = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
			@InputDef(name = "regionTolerance", caption = "Caption_RegionTolerance", description = "Description_RegionTolerance") double regionTolerance,
			@InputDef(name = "vertexTolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance") double vertexTolerance,
			@InputDef(name = "eliminateMode", caption = "Caption_EliminateMode", description = "Description_EliminateMode",
					isRequired = false, defaultValue = "ELIMINATE_BY_AREA") EliminateMode mode,
			@InputDef(name = "isDeleteSingleRegion", caption = "Caption_IsDeleteSingleRegion",
					description = "Description_IsDeleteSingleRegion", isRequired = false, defaultValue = "false") boolean isDeleteSingleRegion,
			@InputDef(name = "groupFields", caption = "Caption_Eliminate_groupFields", description = "Description_Eliminate_groupFields", isRequired = false) String[] groupFields,
			@InputDef(name = "priorityFields", caption = "Caption_Eliminate_priorityFields", description = "Description_Eliminate_priorityFields", isRequired = false) String[] priorityFields,
			AnnotatedStaticMethodProcessContext context) {

		// Forwards progress from the elimination to the process context.
		ObjectsEventSender sender = new ObjectsEventSender(context);
		boolean success;
		success = Generalization.eliminate(srcDataset, groupFields, priorityFields, regionTolerance, vertexTolerance, mode, isDeleteSingleRegion, sender);

		// On failure null is returned instead of the partly processed source, so a failed run has
		// no result dataset.
		if (!success) {
			return null;
		} else {
			return srcDataset;
		}
	}

	/**
	 * Writes the eliminated regions to targetDatasetName in targetDatasource and leaves the source
	 * unchanged. The result is whatever Generalization returns.
	 */
	@ProcessDef(name = "eliminate", caption = "Caption_Eliminate", description = "Description_Eliminate", variableHandler = EliminateVariableHandler.class)
	@OutputDef(name = "resultDataset", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector eliminateRegionsToDataset(
			@InputDef(name = "sourceDatasetVector", asynchronizable = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
			String targetDatasetName,
			@InputDef(name = "regionTolerance", caption = "Caption_RegionTolerance", description = "Description_RegionTolerance") double regionTolerance,
			@InputDef(name = "vertexTolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance") double vertexTolerance,
			@InputDef(name = "eliminateMode", caption = "Caption_EliminateMode", description = "Description_EliminateMode",
					isRequired = false, defaultValue = "ELIMINATE_BY_AREA") EliminateMode mode,
			@InputDef(name = "isDeleteSingleRegion", caption = "Caption_IsDeleteSingleRegion",
					description = "Description_IsDeleteSingleRegion", isRequired = false, defaultValue = "false") boolean isDeleteSingleRegion,
			@InputDef(name = "groupFields", caption = "Caption_Eliminate_groupFields", description = "Description_Eliminate_groupFields", isRequired = false) String[] groupFields,
			@InputDef(name = "priorityFields", caption = "Caption_Eliminate_priorityFields", description = "Description_Eliminate_priorityFields", isRequired = false) String[] priorityFields,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender sender = new ObjectsEventSender(context);
		DatasetVector targetDataset;
		targetDataset = Generalization.eliminate(srcDataset, targetDatasource, targetDatasetName, groupFields, priorityFields, regionTolerance, vertexTolerance, mode,
				isDeleteSingleRegion, sender);
		return targetDataset;
	}

	/**
	 * The specified-region elimination edits its source, so the result variable mirrors the source
	 * dataset variable.
	 */
	static class EliminateRegionsVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor context) {
			context.inheritFromInput("resultDataset", "sourceDatasetVector");
		}
	}

	/**
	 * Deprecated in-place form of "eliminateSpecifiedRegions". The regions listed in
	 * smallRegionIDs are merged into neighbours, except those in excludeRegionIDs.
	 */
	@ProcessDef(name = "eliminateSpecifiedRegions", caption = "Caption_EliminateSpecifiedRegions", description = "Description_EliminateSpecifiedRegions",
			variableHandler = EliminateRegionsVariableHandler.class, isDeprecated = true)
	@OutputDef(name = "resultDataset", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector eliminateSpecifiedRegions(
			@InputDef(name = "sourceDatasetVector", asynchronizable = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
			@InputDef(name = "smallRegionIDs", caption = "Caption_Eliminate_smallRegionIDs", description = "Description_Eliminate_smallRegionIDs") int[] smallRegionIDs,
			@InputDef(name = "excludeRegionIDs", isRequired = false, caption = "Caption_Eliminate_excludeRegionIDs", description = "Description_Eliminate_excludeRegionIDs") int[] excludeRegionIDs,
			@InputDef(name = "groupFields", isRequired = false, caption = "Caption_Eliminate_groupFields", description = "Description_Eliminate_groupFields") String[] groupFields,
			@InputDef(name = "priorityFields", isRequired = false, caption = "Caption_Eliminate_priorityFields", description = "Description_Eliminate_priorityFields") String[] priorityFields,
			@InputDef(name = "isMaxBorder", caption = "Caption_Eliminate_isMaxBorder", description = "Description_Eliminate_isMaxBorder", defaultValue = "false", isRequired = false) boolean isMaxBorder,
			@InputDef(name = "vertexTolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance") double vertexTolerance,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender sender = new ObjectsEventSender(context);
		boolean success;
		success = Generalization.eliminateSpecifiedRegions(srcDataset, smallRegionIDs, excludeRegionIDs, groupFields, priorityFields, isMaxBorder, vertexTolerance, sender);

		// On failure null is returned instead of the modified source.
		if (!success) {
			return null;
		} else {
			return srcDataset;
		}
	}


	/**
	 * Writes the result to a new dataset in targetDatasource and leaves the source unchanged. It
	 * shares its process name with the deprecated in-place form.
	 */
	@ProcessDef(name = "eliminateSpecifiedRegions", caption = "Caption_EliminateSpecifiedRegions", description = "Description_EliminateSpecifiedRegions",
			variableHandler = EliminateRegionsVariableHandler.class)
	@OutputDef(name = "resultDataset", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector eliminateSpecifiedRegionsToDataset(
			@InputDef(name = "sourceDatasetVector", asynchronizable = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			@InputDef(name = "smallRegionIDs", caption = "Caption_Eliminate_smallRegionIDs", description = "Description_Eliminate_smallRegionIDs") int[] smallRegionIDs,
			@InputDef(name = "excludeRegionIDs", isRequired = false, caption = "Caption_Eliminate_excludeRegionIDs", description = "Description_Eliminate_excludeRegionIDs") int[] excludeRegionIDs,
			@InputDef(name = "groupFields", isRequired = false, caption = "Caption_Eliminate_groupFields", description = "Description_Eliminate_groupFields") String[] groupFields,
			@InputDef(name = "priorityFields", isRequired = false, caption = "Caption_Eliminate_priorityFields", description = "Description_Eliminate_priorityFields") String[] priorityFields,
			@InputDef(name = "isMaxBorder", caption = "Caption_Eliminate_isMaxBorder", description = "Description_Eliminate_isMaxBorder", defaultValue = "false", isRequired = false) boolean isMaxBorder,
			@InputDef(name = "vertexTolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance") double vertexTolerance,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender sender = new ObjectsEventSender(context);
		DatasetVector targetDataset;
		targetDataset = Generalization.eliminateSpecifiedRegions(srcDataset, targetDatasource, targetDatasetName, smallRegionIDs, excludeRegionIDs, groupFields, priorityFields,
				isMaxBorder, vertexTolerance, sender);
		return targetDataset;
	}
	
	/**
	 * Returns the IDs of all records in the dataset, or only those matching the optional attribute
	 * query.
	 */
	@ProcessDef(name = "ExtractObjectIDs", caption = "Caption_ExtractRecordIDs", description = "Description_ExtractRecordIDs")
	@OutputDef(name = "ObjectIDs", caption = "public_ObjectIDs_caption", description = "public_ObjectIDs_caption")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static int[] extractObjectIDs(@InputDef(name = "sourceDatasetVector", asynchronizable = false, caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
	                              @InputDef(name = "query", isRequired = false, caption = "Caption_Query", description = "Description_Query") String query){
		// A null dataset or a null recordset yields an empty array rather than null, so callers
		// can always iterate the result.
		if(srcDataset != null){
			// The dataset is opened before any recordset is requested from it.
			srcDataset.open();
			Recordset recordset;
			// A null or empty query selects every record; any other text is applied as an
			// attribute filter.
			if(StringUtils.isNullOrEmpty(query)){
				recordset = srcDataset.getRecordset(false, CursorType.STATIC);
			}else {
				QueryParameter queryParameter = new QueryParameter();
				queryParameter.setAttributeFilter(query);
				// Only IDs are read, so geometry is not loaded for filtered queries.
				queryParameter.setHasGeometry(false);
				queryParameter.setCursorType(CursorType.STATIC);
				recordset = srcDataset.query(queryParameter);
			}
			if(recordset != null){
				// The array is sized from the record count before the cursor is walked, so the
				// count and the number of rows visited must agree; a STATIC cursor is requested on
				// both branches for that reason. With three matching records whose IDs are 5, 8
				// and 9, the result is [5, 8, 9].
				int[] result = new int[recordset.getRecordCount()];
				int index = 0;
				while (!recordset.isEOF()){
					result[index++] = recordset.getID();
					recordset.moveNext();
				}
				// The recordset is released once all IDs are copied; the returned array does not
				// depend on it.
				recordset.dispose();
				return result;
			}else {
				return new int[0];
			}
		}else {
			return new int[0];
		}
	}

	/**
	 * Clips srcDataset by clipDataset or by userRegion into a new dataset. The output is bound to
	 * the target datasource and dataset name inputs.
	 */
	@ProcessDef(name = "ClipDatasetVector", caption = "Caption_ClipDataset", description = "Description_ClipDataset", variableHandler = ClipResultHandler.class)
	@OutputDef(name = "clipDatasetVectorResult", caption = "Caption_ClipDatasetResult", description = "Description_ClipDatasetResult",
			bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector clipDatasetVector(
			@InputDef(name = "srcDataset", meta = "supportType={POINT,LINE,REGION,TEXT,CAD}", caption = "Caption_SourceDatasetVector",
					description = "Description_ClipDataset_SrcDataset") DatasetVector srcDataset,
			@InputDef(name = "clipDataset", isRequired = false, caption = "Caption_ClipByDataset", description = "Description_ClipByDataset") Dataset clipDataset,
			@InputDef(name = "userRegion", isRequired = false, caption = "Caption_ClipRegion",
					description = "Description_ClipRegion") GeoRegion userRegion,
			@InputDef(name = "isClipByObject", caption = "Caption_IsClipByObject",
					description = "Description_IsClipByObject",defaultValue = "false") boolean isClipByObject,
			@InputDef(name = "isClipInRegion", caption = "Caption_IsClipInRegion",
					description = "Description_IsClipInRegion") boolean isClipInRegion,
			@InputDef(name = "isEraseSource", caption = "Caption_IsEraseSource", description = "Caption_IsEraseSource") boolean isEraseSource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);
		DatasetVector dstDataset = null;
		try {
			// The requested name is replaced by a free name in the target datasource when it is
			// already taken, so the returned dataset may carry a different name than the input
			// asked for. targetDatasource must be non-null, because it is read before any clipping
			// starts.
			targetDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
			DatasetClip datasetClip = new DatasetClip();
			dstDataset = datasetClip.clipDatasetVector(srcDataset, clipDataset, isClipByObject, userRegion, isClipInRegion, isEraseSource, targetDatasource, targetDatasetName, objectsEventSender);
		} finally {
			// Runs on both success and exception, so the sender is detached from stepped progress
			// events and stays attached to no later operation.
			SteppedHelper.removeListeners(objectsEventSender);
		}

		return dstDataset;
	}

	@ProcessDef(name = "ConvertPointPrjCoordSys", caption = "Caption_ConvertPointPrjCoordSys", description = "Description_ConvertPointPrjCoordSys")
	@OutputDef(name = "pointResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "Caption_ResultPoint2Ds", description = "Caption_ResultPoint2Ds")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static boolean convertPointPrjCoordSys(@InputDef(name = "points", asynchronizable = false, caption = "Caption_Points", description = "Description_Points") Point2Ds points,
	                                       @InputDef(name = "srcPrjCoordSys", caption = "Caption_SrcPrjCoordSys", description = "Description_SrcPrjCoordSys") PrjCoordSys srcPrjCoordSys,
	                                       @InputDef(name = "desPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys desPrjCoordSys,
	                                       @InputDef(name = "scaleDifference", caption = "Caption_ScaleDifference", description = "Description_ScaleDifference") double scaleDifference,
	                                       @InputDef(name = "rotateX", caption = "Caption_RotateX", description = "Description_RotateX") double rotateX,
	                                       @InputDef(name = "rotateY", caption = "Caption_RotateY", description = "Description_RotateY") double rotateY,
	                                       @InputDef(name = "rotateZ", caption = "Caption_RotateZ", description = "Description_RotateZ") double rotateZ,
	                                       @InputDef(name = "translateX", caption = "Caption_TranslateX", description = "Description_TranslateX") double translateX,
	                                       @InputDef(name = "translateY", caption = "Caption_TranslateY", description = "Description_TranslateY") double translateY,
	                                       @InputDef(name = "translateZ", caption = "Caption_TranslateZ", description = "Description_TranslateZ") double translateZ,
	                                       @InputDef(name = "rotateOriginX", caption = "Caption_RotateOriginX", description = "Description_rotateOriginX") double rotateOriginX,
	                                       @InputDef(name = "rotateOriginY", caption = "Caption_RotateOriginY", description = "Description_rotateOriginY") double rotateOriginY,
	                                       @InputDef(name = "rotateOriginZ", caption = "Caption_RotateOriginZ", description = "Description_rotateOriginZ") double rotateOriginZ,
	                                       @InputDef(name = "coordSysTransMethod", caption = "Caption_CoordSysTransMethod", description = "Description_CoordSysTransMethod") CoordSysTransMethod coordSysTransMethod) {
		// Carries the scale, three rotations, three translations and the rotation origin into one
		// parameter object for the translator.
		CoordSysTransParameter parameter = new CoordSysTransParameter();
		parameter.setScaleDifference(scaleDifference);
		parameter.setRotateX(rotateX);
		parameter.setRotateY(rotateY);
		parameter.setRotateZ(rotateZ);
		parameter.setTranslateX(translateX);
		parameter.setTranslateY(translateY);
		parameter.setTranslateZ(translateZ);

		parameter.setRotationOriginX(rotateOriginX);
		parameter.setRotationOriginY(rotateOriginY);
		parameter.setRotationOriginZ(rotateOriginZ);
		return CoordSysTranslator.convert(points, srcPrjCoordSys, desPrjCoordSys, parameter, coordSysTransMethod);
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description ="Description_Vector")
	@ProcessDef(name = "createRandomPoints", caption = "Caption_CreateRandomPoints", description = "Description_CreateRandomPoints")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector createRandomPoints(@InputDef(name = "sourceDatasetVector", isRequired = false, caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
											@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
											@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
											@InputDef(name = "randomNumber", defaultValue = "10", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64}"}, caption = "Caption_RandomNumber", description = "Caption_RandomNumber") String randomNumber,
											@InputDef(name = "minDistance", isRequired = false, defaultValue = "0.0", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64,SINGLE,DOUBLE}"}, caption = "Caption_Point_MinDistance", description = "Description_Point_MinDistance") String minDistance,
											@InputDef(name = "globalMinDistance", isRequired = false, defaultValue = "0.0", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64,SINGLE,DOUBLE}"}, caption = "Caption_Point_GlobalMinDistance", description = "Description_Point_GlobalMinDistance") String globalMinDistance,
											@InputDef(name = "rectBounds", isRequired = false, caption = "Caption_RectBounds", description = "Description_RectBounds") Rectangle2D rectBounds,
											@InputDef(name = "RetryFactor", isRequired = false, defaultValue = "10", meta = {"minValue=1", "left=close"}, caption = "Caption_RetryFactor", description = "Description_RetryFactor") int retryFactor,
											AnnotatedStaticMethodProcessContext process) {
		RandomPointsParameter parameter = new RandomPointsParameter();
		try {
			// Without a source dataset, the points are generated inside the given rectangle
			if (sourceDataset == null && rectBounds != null) {
				// The rectangle branch needs a datasource, a free dataset name, and numeric
				// randomNumber and minDistance; otherwise it returns null. globalMinDistance and
				// retryFactor are not used on this path.
				if (targetDatasource != null && targetDatasource.getDatasets().isAvailableDatasetName(targetDatasetName) && StringUtils.isNumber(randomNumber) && StringUtils.isNumber(minDistance)) {
					Point2Ds point2Ds = new Point2Ds();
					// The corners are listed top-left, bottom-left, bottom-right, top-right, so
					// the ring follows the rectangle's outline without crossing itself.
					point2Ds.add(new Point2D(rectBounds.getLeft(), rectBounds.getTop()));
					point2Ds.add(new Point2D(rectBounds.getLeft(), rectBounds.getBottom()));
					point2Ds.add(new Point2D(rectBounds.getRight(), rectBounds.getBottom()));
					point2Ds.add(new Point2D(rectBounds.getRight(), rectBounds.getTop()));
					GeoRegion geoRegion = new GeoRegion(point2Ds);
					// randomNumber must parse as an int. If it passes isNumber but parseInt
					// rejects it, the exception reaches the catch below and the method returns
					// null.
					Point2D[] point2DS = Geometrist.createRandomPoints(geoRegion, Integer.parseInt(randomNumber), Double.parseDouble(minDistance));
					// If no points are produced, no dataset is created in the target datasource.
					if (point2DS != null && point2DS.length != 0) {
						DatasetVectorInfo info = new DatasetVectorInfo();
						info.setType(DatasetType.POINT);
						info.setName(targetDatasetName);
						DatasetVector dataset = targetDatasource.getDatasets().create(info);
						if (dataset == null) {
							return null;
						}
						Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
						// All points are added inside one batch and written together by update().
						// The recordset is disposed only after that write.
						recordset.getBatch().begin();
						for (int i = 0; i < point2DS.length; i++) {
							GeoPoint point = new GeoPoint(point2DS[i]);
							recordset.addNew(point);
						}
						recordset.getBatch().update();
						recordset.dispose();
						return dataset;
					}

					return null;
				} else {
					return null;
				}
			} else {
				// This branch runs when a source dataset is given, and also when neither a source
				// nor a rectangle is given. Numeric text goes to the typed setter. Any other text,
				// such as a field name allowed by the FieldType meta, goes to the String overload.
				if (StringUtils.isNumber(randomNumber)) {
					parameter.setRandomNumber(Integer.parseInt(randomNumber));
				} else {
					parameter.setRandomNumber(randomNumber);
				}
				if (StringUtils.isNumber(minDistance)) {
					parameter.setMinDistance(Double.parseDouble(minDistance));
				} else {
					parameter.setMinDistance(minDistance);
				}
				if (StringUtils.isNumber(globalMinDistance)) {
					parameter.setGlobalMinDistance(Double.parseDouble(globalMinDistance));
				} else {
					parameter.setGlobalMinDistance(globalMinDistance);
				}
				// Unlike the rectangle-only branch, the bounds are optional here and are set only
				// when given.
				if (rectBounds != null) {
					parameter.setRectBounds(rectBounds);
				}

				// The input meta declares a closed lower bound of 1, so retryFactor is at least 1
				// when it comes through the declared input.
				parameter.setRetryFactor(retryFactor);
				// Progress from the generalization is forwarded to the workflow through
				// ObjectsEventSender.
				DatasetVector result = Generalization.createRandomPoints(sourceDataset, parameter, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(process)});
				return result;
			}
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			return null;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "createRandomPointsInRect", caption = "Caption_CreateRandomPoints", description = "Description_CreateRandomPoints")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector createRandomPointsInRect(@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
												  @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
												  @InputDef(name = "randomNumber", defaultValue = "10", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64}"}, caption = "Caption_RandomNumber", description = "Caption_RandomNumber") String randomNumber,
												  @InputDef(name = "minDistance", isRequired = false, defaultValue = "0.0", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64,SINGLE,DOUBLE}"}, caption = "Caption_Point_MinDistance", description = "Description_Point_MinDistance") String minDistance,
												  @InputDef(name = "rectBounds", isRequired = false, caption = "Caption_RectBounds", description = "Description_RectBounds") Rectangle2D rectBounds,
												  AnnotatedStaticMethodProcessContext process) {
		RandomPointsParameter parameter = new RandomPointsParameter();
		try {
			// This variant needs a rectangle, since there is no source dataset to place points in.
			if (rectBounds == null) {
				return null;
			}
			// Invalid input gives null before anything is created in the target datasource.
			if (targetDatasource == null || !targetDatasource.getDatasets().isAvailableDatasetName(targetDatasetName) || !StringUtils.isNumber(randomNumber) || !StringUtils.isNumber(minDistance)) {
				return null;
			}
			Point2Ds point2Ds = new Point2Ds();
			point2Ds.add(new Point2D(rectBounds.getLeft(), rectBounds.getTop()));
			point2Ds.add(new Point2D(rectBounds.getLeft(), rectBounds.getBottom()));
			point2Ds.add(new Point2D(rectBounds.getRight(), rectBounds.getBottom()));
			point2Ds.add(new Point2D(rectBounds.getRight(), rectBounds.getTop()));
			GeoRegion geoRegion = new GeoRegion(point2Ds);
			Point2D[] point2DS = Geometrist.createRandomPoints(geoRegion, Integer.parseInt(randomNumber), Double.parseDouble(minDistance));
			// An empty result creates no dataset.
			if (point2DS == null || point2DS.length == 0) {
				return null;
			}
			DatasetVectorInfo info = new DatasetVectorInfo();
			info.setType(DatasetType.POINT);
			info.setName(targetDatasetName);
			DatasetVector dataset = targetDatasource.getDatasets().create(info);
			// A failed dataset creation, for example from a name taken meanwhile, gives null
			// rather than a partially written dataset.
			if (dataset == null) {
				return null;
			}
			Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
			// All points are written in a single batch, and the recordset is disposed after
			// update().
			recordset.getBatch().begin();
			for (int i = 0; i < point2DS.length; i++) {
				GeoPoint point = new GeoPoint(point2DS[i]);
				recordset.addNew(point);
			}
			recordset.getBatch().update();
			recordset.dispose();
			return dataset;
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			return null;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "lineCreateRegularPoints", caption = "Caption_LineCreateRegularPoints", description = "Description_LineCreateRegularPoints")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector lineCreateRegularPoints(@InputDef(name = "sourceDatasetVector", meta = {"supportType={LINE}"}, caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
												 @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
												 @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
												 @InputDef(name = "count", isRequired = false, meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64}"}, caption = "Caption_Count", description = "Description_Count") String count,
												 @InputDef(name = "distance", isRequired = false, meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64,SINGLE,DOUBLE}"}, caption = "Caption_RegularPoint_Distance", description = "Description_RegularPoint_Distance") String distance,
												 @InputDef(name = "addStartPointAndEndPoint", isRequired = false, caption = "Caption_AddStartPointAndEndPoint", description = "Description_AddStartPointAndEndPoint") boolean addStartPointAndEndPoint,
												 @InputDef(name = "direction", isRequired = false, caption = "Caption_Direction", description = "Description_Direction") boolean direction,
												 AnnotatedStaticMethodProcessContext process) {
		// Exceptions from the helper are logged and turned into a null result.
		try {
			return DatasetCreateRegularPoints.lineCreateRegularPoints(sourceDataset, targetDatasource, targetDatasetName, count, distance, addStartPointAndEndPoint, direction, process);
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			return null;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "regionCreateRegularPoints", caption = "Caption_RegionCreateRegularPoints", description = "Description_RegionCreateRegularPoints")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	public static DatasetVector regionCreateRegularPoints(@InputDef(name = "sourceDatasetVector", isRequired = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
						@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
						 @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
						 @InputDef(name = "row", isRequired = false, caption = "Caption_Row", description = "Description_Row") int row,
						 @InputDef(name = "column", isRequired = false, caption = "Caption_Column", description = "Description_Column") int column,
						 @InputDef(name = "width", isRequired = false, caption = "Caption_Width", description = "Description_Width") double width,
						 @InputDef(name = "height", isRequired = false, caption = "Caption_Height", description = "Description_Height") double height,
						 @InputDef(name = "saveGeoRegionOutsidePoints", caption = "Caption_SaveGeoRegionOutsidePoints", description = "Description_SaveGeoRegionOutsidePoints", defaultValue = "true") boolean saveGeoRegionOutsidePoints,
						 @InputDef(name = "rectBounds", isRequired = false, caption = "Caption_RectBounds", description = "Description_RectBounds") Rectangle2D rectBounds,
						 AnnotatedStaticMethodProcessContext process) {
		// Exceptions from the helper are logged and turned into a null result.
		try {
			return DatasetCreateRegularPoints.regionCreateRegularPoints(sourceDataset, targetDatasource, targetDatasetName, row, column,
					width, height, saveGeoRegionOutsidePoints, rectBounds, process);
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			return null;
		}
	}

	/**
	 * Kept only for older workflows. The input named sourceDatasource is the datasource the result
	 * grid is written to, because it is passed as the target to absOperationToTarget.
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AbsOperation", caption = "Caption_Abs", description = "Description_AbsOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	static DatasetGrid absOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
									@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
									@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
									@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
									@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
									@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
									AnnotatedStaticMethodProcessContext process) {
		return absOperationToTarget(firstDataset, pixelFormat, isZip, isIgnoreNoValue, sourceDatasource, targetDatasetName, process);
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AbsOperation", caption = "Caption_Abs", description = "Description_AbsOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid absOperationToTarget(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
											@InputDef(name = "pixelFormat", meta = {"unsupportedValue={UNKONOWN}"}, caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
											@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
											@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
											@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
											@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
											AnnotatedStaticMethodProcessContext process) {
		// The result grid is created by MathAnalyst under targetDatasetName in targetDatasource.
		DatasetGrid result = null;
		ArrayList<String> suffixArrayList = new ArrayList<>();
		// The dataset is referenced by datasource alias and dataset name. Alias "DS" and dataset
		// "dem" give "abs([DS.dem])".
		suffixArrayList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String arithmeticExpression = buildExpression("abs(parameter)", suffixArrayList);
		// Only the datasource of firstDataset is supplied, which is the one named in the
		// expression.
		Datasource[] sources = new Datasource[1];
		sources[0] = firstDataset.getDatasource();
		// This method has no catch, so a null firstDataset or a failure in MathAnalyst propagates
		// to the caller.
		result = MathAnalyst.execute(arithmeticExpression, null, pixelFormat, isZip, isIgnoreNoValue, sources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(process)});
		return result;
	}

	// Replaces the "parameter" placeholder in the function with the single bracketed dataset name
	private static String buildExpression(String function, ArrayList<String> datasetNames) {
		// A null list gives an empty expression, and so does any list whose size is not exactly
		// one.
		if (datasetNames == null) {
			return "";
		} else {
			String arithmeticExpression = "";

			if (datasetNames.size() == 1) {
				// Every occurrence of "parameter" is replaced. "acos(parameter)" with ["DS.dem"]
				// becomes "acos([DS.dem])".
				arithmeticExpression = function.replace("parameter", "[" + datasetNames.get(0) + "]").trim();
			}
			return arithmeticExpression;
		}

	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ACosOperation", caption = "Caption_ACos", description = "Description_ACosOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid acosOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
									 @InputDef(name = "pixelFormat", meta = {"unsupportedValue={UNKONOWN}"}, caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
									 @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
									 @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
									 @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
									 @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
									 AnnotatedStaticMethodProcessContext process) {
		DatasetGrid result = null;
		ArrayList<String> suffixArrayList = new ArrayList<>();
		// The expression is built the same way as in absOperationToTarget: "DS.dem" becomes
		// "acos([DS.dem])".
		suffixArrayList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String arithmeticExpression = buildExpression("acos(parameter)", suffixArrayList);
		Datasource[] sources = new Datasource[1];
		sources[0] = firstDataset.getDatasource();
		// Like absOperationToTarget, this method has no catch, so exceptions reach the caller.
		result = MathAnalyst.execute(arithmeticExpression, null, pixelFormat, isZip, isIgnoreNoValue, sources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(process)});
		return result;
	}
	
	/**
	 * A single-grid raster algebra process. The output grid is named by the targetDatasource and
	 * targetDatasetName inputs through DatasourceAndDatasetNameBinder.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ACotOperation", caption = "Caption_ACot", description = "Description_ACotOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid acot2(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDatasetGrid,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());

		String arithmeticString = buildExpression("acot(parameter)", rasterDatasetNames);

		// 计算
		Datasource[] datasourcesToSearch = new Datasource[1];
		// Only the input grid's own datasource is searched to resolve names in the expression.
		datasourcesToSearch[0] = firstDatasetGrid.getDatasource();

		// Progress from the analysis is passed to the workflow through an ObjectsEventSender bound
		// to this process context.
		result = MathAnalyst.execute(arithmeticString, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});


		return result;

	}

	/**
	 * Adds the first grid to either a second grid or a constant. When secondDataset is given it
	 * wins and targetValue is ignored.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AddOperation", caption = "Caption_Add", description = "Description_AddOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid add2(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset") DatasetGrid firstDatasetGrid,
			@InputDef(name="secondDataset", caption="Caption_secondDataset", description="Caption_secondDataset", isRequired = false) DatasetGrid secondDatasetGrid,
			@InputDef(name="targetValue", caption="Caption_TargetValue", description="Description_TargetValue", isRequired = false) String targetValue,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}",caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();
		Datasource[] datasourcesToSearch = null;
		String doubles = null;

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());
		// With no second grid, targetValue becomes the right operand; joinOperands leaves it bare
		// only if StringUtils calls it a number, otherwise it is bracketed like a dataset name.
		if (secondDatasetGrid == null) {
			// double
			datasourcesToSearch = new Datasource[1];
			datasourcesToSearch[0] = firstDatasetGrid.getDatasource();
			rasterDatasetNames.add(targetValue);
			doubles = joinOperands("+", rasterDatasetNames);

		} else {
			// 两个栅格
			datasourcesToSearch = new Datasource[2];
			datasourcesToSearch[0] = firstDatasetGrid.getDatasource();
			datasourcesToSearch[1] = secondDatasetGrid.getDatasource();
			rasterDatasetNames.add(secondDatasetGrid.getDatasource().getAlias() + "." + secondDatasetGrid.getName());
			doubles = joinOperands("+", rasterDatasetNames);
		}

		// 计算
		result = MathAnalyst.execute(doubles, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});


		return result;

	}

	/**
	 * Subtracts the second grid, or the constant in targetValue, from the first grid. Operand
	 * order comes from list order, so the first dataset must be added before the second.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SubOperation", caption = "Caption_Sub", description = "Description_SubOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid sub(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset") DatasetGrid firstRasterDatasetGrid,
			@InputDef(name="secondDataset", caption ="Caption_secondDataset", description="Caption_secondDataset", isRequired = false) DatasetGrid secondRasterDatasetGrid,
			@InputDef(name="targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false) String targetValue,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}",caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid resultRasterDatasetGrid = null;
		String arithmeticString = null;
		ArrayList<String> DatasetNames = new ArrayList<>();
		Datasource[] datasourcesToSearch = null;

		// 获取源字段
		DatasetNames.add(firstRasterDatasetGrid.getDatasource().getAlias() + "." + firstRasterDatasetGrid.getName());
		// Without a second grid only the first grid's datasource is searched, because the constant
		// needs no lookup.
		if (secondRasterDatasetGrid == null) {
			// double
			datasourcesToSearch = new Datasource[1];
			datasourcesToSearch[0] = firstRasterDatasetGrid.getDatasource();
			DatasetNames.add(targetValue);
			arithmeticString = joinOperands("-", DatasetNames);

		} else {
			// 两个栅格
			datasourcesToSearch = new Datasource[2];
			datasourcesToSearch[0] = firstRasterDatasetGrid.getDatasource();
			datasourcesToSearch[1] = secondRasterDatasetGrid.getDatasource();

			DatasetNames.add(secondRasterDatasetGrid.getDatasource().getAlias() + "." + secondRasterDatasetGrid.getName());
			arithmeticString = joinOperands("-", DatasetNames);
		}

		// 计算
		resultRasterDatasetGrid = MathAnalyst.execute(arithmeticString, null,
				pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return resultRasterDatasetGrid;

	}

	/**
	 * Builds an operator expression from the operands in list order, so the first dataset is
	 * always the left-hand side (for "-", first minus second). A null or empty list gives "".
	 * Numeric items stay bare and anything else is wrapped in brackets. For example, ("-",
	 * ["DS.a", "5"]) gives "[DS.a]-5", and ("+", ["DS.a", "DS.b"]) gives "[DS.a]+[DS.b]".
	 */
	private static String joinOperands(String opr, ArrayList<String> DatasetNames) {
		if (DatasetNames == null) {
			return "";
		} else if (DatasetNames.size() == 0) {
			return "";
		} else if (DatasetNames.size() == 1) {
			return StringUtils.isNumber(DatasetNames.get(0)) ? DatasetNames.get(0) : ("[" + DatasetNames.get(0) + "]");
		} else {
			String result = "";
			for (String item : DatasetNames) {
				String after = StringUtils.isNumber(item) ? item : ("[" + item + "]");
				result += after + opr;
			}

			// Each item was followed by one operator, so dropping opr.length() characters removes
			// exactly the trailing one, even for a multi-character operator.
			return result.substring(0, result.length() - opr.length()).trim();
		}
	}

	/**
	 * Bitwise-style "&" of the first grid with either a second grid or a constant, built the same
	 * way as the add and subtract processes.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AndOperation", caption = "Caption_And", description = "Description_AndOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid and(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset") DatasetGrid firstDatasetGrid,
			@InputDef(name="secondDataset", caption="Caption_secondDataset", description="Caption_secondDataset", isRequired = false) DatasetGrid secondDatasetGrid,
			@InputDef(name="targetValue", caption="Caption_TargetValue", description="Description_TargetValue", isRequired = false) String targetValue,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}",caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();
		Datasource[] datasourcesToSearch = null;
		String doubles = null;

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());
		if (secondDatasetGrid == null) {
			// double
			datasourcesToSearch = new Datasource[1];
			datasourcesToSearch[0] = firstDatasetGrid.getDatasource();
			rasterDatasetNames.add(targetValue);
			doubles = joinOperands("&", rasterDatasetNames);

		} else {
			// 两个栅格
			datasourcesToSearch = new Datasource[2];
			datasourcesToSearch[0] = firstDatasetGrid.getDatasource();
			datasourcesToSearch[1] = secondDatasetGrid.getDatasource();
			rasterDatasetNames.add(secondDatasetGrid.getDatasource().getAlias() + "." + secondDatasetGrid.getName());
			doubles = joinOperands("&", rasterDatasetNames);
		}

		// 计算
		result = MathAnalyst.execute(doubles, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		// The result takes the first grid's no-value; the second grid's no-value, or the constant,
		// is never consulted. A null result is skipped so no exception is thrown here.
		if (result != null) {
			result.setNoValue(firstDatasetGrid.getNoValue());
		}

		return result;
	}

	/**
	 * A single-grid process like acot2; only the expression template differs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ASinOperation", caption = "Caption_ASin", description = "Description_ASinOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid asin2(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset") DatasetGrid firstDatasetGrid,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());

		String arithmeticString = buildExpression("asin(parameter)", rasterDatasetNames);

		// 计算
		Datasource[] datasourcesToSearch = new Datasource[1];
		datasourcesToSearch[0] = firstDatasetGrid.getDatasource();

		result = MathAnalyst.execute(arithmeticString, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return result;

	}

	/**
	 * A single-grid process like acot2; only the expression template differs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ATanOperation", caption = "Caption_ATan", description = "Description_ATanOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid atan2(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset")  DatasetGrid firstDatasetGrid,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());

		String arithmeticString = buildExpression("atan(parameter)", rasterDatasetNames);

		// 计算
		Datasource[] datasourcesToSearch = new Datasource[1];
		datasourcesToSearch[0] = firstDatasetGrid.getDatasource();

		result = MathAnalyst.execute(arithmeticString, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return result;

	}

	/**
	 * A single-grid process like acot2; only the expression template differs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "CosHOperation", caption = "Caption_CosH", description = "Description_CosHOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid cosh2(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset")  DatasetGrid firstDatasetGrid,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());

		String arithmeticString = buildExpression("cosh(parameter)", rasterDatasetNames);

		// 计算
		Datasource[] datasourcesToSearch = new Datasource[1];
		datasourcesToSearch[0] = firstDatasetGrid.getDatasource();

		result = MathAnalyst.execute(arithmeticString, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return result;

	}

    static class AddDoubleFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset", obj -> {
                if (obj instanceof DatasetPatcher) {
                    // Name and caption both reference the addFieldNames input, so the new field's
                    // caption always equals its name. The type is fixed to DOUBLE regardless of
                    // any input.
                    FieldInfoVariable fieldInfoVariable = ((DatasetPatcher) obj).getVectorPatcher().newFieldInfo("addFieldNames");

                    IReference fieldName = editor.newInputReference("addFieldNames");
                    IReference fieldCaption = editor.newInputReference("addFieldNames");

                    fieldInfoVariable.setFieldName(fieldName);
                    fieldInfoVariable.setCaption(fieldCaption);
                    fieldInfoVariable.setFieldType(FieldType.DOUBLE);
                }
            });
        }
    }
    //endregion

    //region 栅格
    //region 栅格运算

    @ProcessDef(
            name = "CosOperation",
            caption = "Caption_Cos",
            description = "Description_CosOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid cosOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        // Computes the cosine of every cell of firstDataset into a new grid. The pixelFormat
        // input's meta marks UNKONOWN as a value it does not accept. The output binder ties the
        // returned grid to the targetDatasource and targetDatasetName inputs.
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        // The operand is the datasource alias, a dot and the dataset name. That datasource is also
        // the only entry in sourceDatasources, so the reference in the expression has a datasource
        // to match.
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression = buildExpression("cos(parameter)", scripts);
        Datasource[] sourceDatasources = new Datasource[1];
        sourceDatasources[0] = firstDataset.getDatasource();
        // Step events of execute go to a listener built on processContext.
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * This uses the same flow and inputs as the cosine process, with the cot template in place of
     * cos.
     */
    @ProcessDef(
            name = "CotOperation",
            caption = "Caption_Cot",
            description = "Description_CotOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid cotOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        // The operand has the same alias-dot-name form as in the cosine process, for example
        // DS.dem.
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression = buildExpression("cot(parameter)", scripts);
        Datasource[] sourceDatasources = new Datasource[1];
        sourceDatasources[0] = firstDataset.getDatasource();
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * Divides firstDataset, cell by cell, by either a second grid or the constant targetValue.
     * firstDataset is always the first operand, so it is the dividend.
     */
    @ProcessDef(
            name = "DivOperation",
            caption = "Caption_Div",
            description = "Description_DivOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid divOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false)
            DatasetGrid secondDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false)
            String targetValue,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        Datasource[] sourceDatasources = null;
        // Each grid operand is written as the datasource alias, a dot, then the dataset name. For
        // example, a grid named dem in a datasource aliased DS gives DS.dem. firstDataset is
        // required and always goes first in the operand list. A null here throws
        // NullPointerException before anything runs.
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression;
        // The second grid takes precedence. targetValue is read only when secondDataset is null
        // and is ignored otherwise, even if both are set.
        if (secondDataset == null) {
            // With a constant divisor only the first grid's datasource is passed, because the
            // constant needs no datasource.
            sourceDatasources = new Datasource[]{firstDataset.getDatasource()};
            // The constant goes into the operand list as given, with no parsing or quoting. It
            // must already be text the grid expression accepts, such as 2 or 0.5.
            scripts.add(targetValue);
            expression = joinOperands("/", scripts);
        } else {
            // Both datasources are listed even when the two grids share one, so the array can hold
            // the same datasource twice. Example: DS.dem divided by DS.slope lists DS in both
            // slots.
            sourceDatasources = new Datasource[]{firstDataset.getDatasource(), secondDataset.getDatasource()};
            scripts.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            expression = joinOperands("/", scripts);
        }
        // Step events of the run go to a listener built on processContext. The grid that execute
        // returns is handed back unchanged as resultDatasetGrid.
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * Compares firstDataset for equality with either a second grid or the constant targetValue. It
     * follows the same operand rules as the division process, joined with ==.
     */
    @ProcessDef(
            name = "EqOperation",
            caption = "Caption_Eq",
            description = "Description_EqOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid eqOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false)
            DatasetGrid secondDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false)
            String targetValue,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        Datasource[] sourceDatasources = null;
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression;
        // As in division, a non-null secondDataset wins and targetValue is then ignored. Example:
        // DS.dem with targetValue 100 gives the operand list DS.dem, 100.
        if (secondDataset == null) {
            sourceDatasources = new Datasource[]{firstDataset.getDatasource()};
            scripts.add(targetValue);
            expression = joinOperands("==", scripts);
        } else {
            // The datasources of both grids are passed, and they may be the same datasource twice.
            sourceDatasources = new Datasource[]{firstDataset.getDatasource(), secondDataset.getDatasource()};
            scripts.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            expression = joinOperands("==", scripts);
        }
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * This uses the same flow and inputs as the cosine process, with the exp template in place of
     * cos.
     */
    @ProcessDef(
            name = "ExpOperation",
            caption = "Caption_Exp",
            description = "Description_ExpOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid expOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression = buildExpression("exp(parameter)", scripts);
        Datasource[] sourceDatasources = new Datasource[1];
        sourceDatasources[0] = firstDataset.getDatasource();
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * Tests whether firstDataset is greater than or equal to a second grid or the constant
     * targetValue. It follows the same operand rules as the division process, joined with >=.
     */
    @ProcessDef(
            name = "GtAndEqOperation",
            caption = "Caption_GtAndEq",
            description = "Description_GtAndEqOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid gtAndEqOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false)
            DatasetGrid secondDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false)
            String targetValue,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        Datasource[] sourceDatasources = null;
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression;
        // secondDataset takes precedence over targetValue. firstDataset stays first in the list,
        // so it is the left side of >=.
        if (secondDataset == null) {
            sourceDatasources = new Datasource[]{firstDataset.getDatasource()};
            scripts.add(targetValue);
            expression = joinOperands(">=", scripts);
        } else {
            sourceDatasources = new Datasource[]{firstDataset.getDatasource(), secondDataset.getDatasource()};
            scripts.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            expression = joinOperands(">=", scripts);
        }
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * Tests whether firstDataset is greater than a second grid or the constant targetValue. It
     * follows the same operand rules as the division process, joined with >.
     */
    @ProcessDef(
            name = "GtOperation",
            caption = "Caption_Gt",
            description = "Description_GtOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid gtOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false)
            DatasetGrid secondDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false)
            String targetValue,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        Datasource[] sourceDatasources = null;
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression;
        // secondDataset takes precedence over targetValue. firstDataset stays first in the list,
        // so it is the left side of >.
        if (secondDataset == null) {
            sourceDatasources = new Datasource[]{firstDataset.getDatasource()};
            scripts.add(targetValue);
            expression = joinOperands(">", scripts);
        } else {
            // When both grids come from the same datasource, it appears twice in the array.
            sourceDatasources = new Datasource[]{firstDataset.getDatasource(), secondDataset.getDatasource()};
            scripts.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            expression = joinOperands(">", scripts);
        }
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }
    //endregion
//endregion

    /**
     * The output description is taken from the sourceDatasetVector input, with no further changes.
     */
    static class InheritSourceVectorHandlerJ implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDatasetVector");
        }
    }

    /**
     * This is a one-operand raster algebra process. The output definition binds targetDatasource
     * and targetDatasetName through DatasourceAndDatasetNameBinder. The pixelFormat input declares
     * UNKONOWN as an unsupported value.
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "IsNullOperation", caption = "Caption_IsNull", description = "Description_IsNullOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid isNullOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        // Operands are written as "alias.name", qualifying the grid by its datasource alias. The
        // grid's datasource is passed to MathAnalyst.execute in the datasources array.
        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());

        // "parameter" is the placeholder in the template that buildExpression fills from
        // parameterList.
        suffix = "IsNull(parameter)";

        suffix = buildExpression(suffix, parameterList);

        // This is the single datasource that the one-operand expression refers to.
        datasources = new Datasource[]{grid.getDatasource()};

        // The output is created in targetDatasource under targetDatasetName. Progress steps are
        // reported through an ObjectsEventSender built on this process context.
        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a one-operand raster algebra process with the same inputs and output binding as
     * isNullOperation, using "ln" in the expression.
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "LnOperation", caption = "Caption_Ln", description = "Description_LnOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid lnOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());

        suffix = "ln(parameter)";

        suffix = buildExpression(suffix, parameterList);

        datasources = new Datasource[]{grid.getDatasource()};

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a one-operand raster algebra process with the same inputs and output binding as
     * isNullOperation, using "log" in the expression.
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "LogOperation", caption = "Caption_Log", description = "Description_LogOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid logOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());

        suffix = "log(parameter)";

        suffix = buildExpression(suffix, parameterList);

        datasources = new Datasource[]{grid.getDatasource()};

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a two-operand comparison process. The second operand is either secondDataset or the
     * literal targetValue, and the operator is "<=".
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "LtAndEqOperation", caption = "Caption_LtAndEq", description = "Description_LtAndEqOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid ltAndEqOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset",
                    description = "Caption_secondDataset", isRequired = false) DatasetGrid secondDataset,
            @InputDef(name = "targetValue", caption = "Caption_TargetValue",
                    description = "Description_TargetValue", isRequired = false) String targetValue,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());
        // The comparison is against secondDataset when one is bound and against targetValue only
        // when it is not. Both inputs are optional, and if both are given, targetValue is ignored.
        if (secondDataset == null) {
            datasources = new Datasource[]{grid.getDatasource()};
            parameterList.add(targetValue);
            suffix = joinOperands("<=", parameterList);
        } else {
            // Every datasource the expression references goes in this array, in operand order.
            // Both grids may share one datasource, in which case it appears twice.
            datasources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};
            parameterList.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            suffix = joinOperands("<=", parameterList);
        }

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a two-operand comparison process like ltAndEqOperation, with the operator "<".
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "LtOperation", caption = "Caption_Lt", description = "Description_LtOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid ltOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset",
                    description = "Caption_secondDataset", isRequired = false) DatasetGrid secondDataset,
            @InputDef(name = "targetValue", caption = "Caption_TargetValue",
                    description = "Description_TargetValue", isRequired = false) String targetValue,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());
        // The same rule applies as in ltAndEqOperation: secondDataset wins over targetValue, and
        // only the operator differs.
        if (secondDataset == null) {
            datasources = new Datasource[]{grid.getDatasource()};
            parameterList.add(targetValue);
            suffix = joinOperands("<", parameterList);
        } else {
            datasources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};
            parameterList.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            suffix = joinOperands("<", parameterList);
        }

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a two-operand process built on "mod". Unlike the others, it fills a function-style
     * template through fillExpressionParameters instead of joining the operands with an operator.
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "ModOperation", caption = "Caption_Mod", description = "Description_ModOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid modOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset",
                    description = "Caption_secondDataset", isRequired = false) DatasetGrid secondDataset,
            @InputDef(name = "targetValue", caption = "Caption_TargetValue",
                    description = "Description_TargetValue", isRequired = false) String targetValue,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());
        // When secondDataset is given, it takes precedence and targetValue is ignored. Otherwise
        // targetValue becomes the second operand, so the expression refers to one datasource only.
        if (secondDataset == null) {
            datasources = new Datasource[]{grid.getDatasource()};
            parameterList.add(targetValue);
        } else {
            datasources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};
            parameterList.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
        }

        // The placeholders must match the names that fillExpressionParameters replaces,
        // "parameter1" and "parameter2".
        suffix = "mod(parameter1,parameter2)";
        suffix = fillExpressionParameters(suffix, parameterList);

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * Substitutes operands into an expression holding the placeholders "parameter1" and
     * "parameter2". A null list gives an empty string, and any size other than 2 returns the
     * expression with its placeholders unchanged. The first operand is always wrapped in brackets
     * as a dataset reference. The second is left bare when StringUtils.isNumber accepts it and
     * bracketed otherwise. For example, ["DS.Grid1", "3"] turns "mod(parameter1,parameter2)" into
     * "mod([DS.Grid1],3)", and ["DS.Grid1", "DS.Grid2"] turns it into
     * "mod([DS.Grid1],[DS.Grid2])".
     */
    private static String fillExpressionParameters(String string, ArrayList<String> parameters) {
        if (parameters == null) {
            return "";
        }
        String result = string;

        // Both placeholders are replaced only when exactly two operands are present, so a
        // one-operand list leaves "parameter1" in the text.
        if (parameters.size() == 2) {
            result = result.replace("parameter1", "[" + parameters.get(0) + "]");
            result = result.replace("parameter2", StringUtils.isNumber(parameters.get(1)) ? parameters.get(1) : "[" + parameters.get(1) + "]");
        }
        return result;
    }

    /**
     * This is a two-operand process that joins the first grid and either secondDataset or
     * targetValue with "*".
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "MulOperation", caption = "Caption_Mul", description = "Description_MulOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid mulOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset",
                    description = "Caption_secondDataset", isRequired = false) DatasetGrid secondDataset,
            @InputDef(name = "targetValue", caption = "Caption_TargetValue",
                    description = "Description_TargetValue", isRequired = false) String targetValue,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());
        // The same operand rule applies as in the comparison processes: secondDataset wins, and
        // targetValue is used only when no second grid is bound.
        if (secondDataset == null) {
            datasources = new Datasource[]{grid.getDatasource()};
            parameterList.add(targetValue);
        } else {
            datasources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};
            parameterList.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
        }

        suffix = joinOperands("*", parameterList);

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

	/**
	 * Copies the sourceDataset description onto resultResampleDataset.
	 */
	static class ResampleCloneHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultResampleDataset",out->{
				IVariable iVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
				// Both checks must hold. A non-DatasetVariable input or a non-patcher output
				// leaves the output untouched.
				if(out instanceof DatasetPatcher&&iVariable instanceof DatasetVariable){
					((DatasetPatcher) out).cloneFromVariable((DatasetVariable)iVariable);
				}
			});
		}
	}

	/**
	 * Same cloning as ResampleCloneHandler, applied to the dataSetResult output.
	 */
	static class DataSetResultHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("dataSetResult", out->{
				IVariable iVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
				if(out instanceof DatasetPatcher&&iVariable instanceof DatasetVariable){
					((DatasetPatcher) out).cloneFromVariable((DatasetVariable)iVariable);
				}
			});
		}

	}

	/**
	 * Describes splitLineDataset as sourceDatasetVector plus an INT32 field.
	 */
	static class SplitLineHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {

			editor.inheritFromInput("splitLineDataset", "sourceDatasetVector");

			editor.editOutputVariable("splitLineDataset", out -> {
				if(out instanceof DatasetPatcher){
					FieldInfoVariable fv = ((DatasetPatcher) out).getVectorPatcher().newFieldInfo("newField_VariableName");
					// The field name and caption come from a fixed resource string, not from an
					// input, so every run declares the same field.
					fv.setFieldName(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
					fv.setCaption(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
					fv.setFieldType(FieldType.INT32);
				}
			});
		}
	}
	/**
	 * 不等于操作(<>)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "NotEqOperation", caption = "Caption_NotEq", description = "Description_NotEqOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid notEqualOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false) DatasetGrid datasetgrid_two,
			@InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false) String value,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		// Builds "first <> second", where the second operand is either another grid or the
		// targetValue constant.
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// A grid operand is written as datasource alias, dot, dataset name. For example, grid
		// "dem" in a datasource aliased "DS" gives "DS.dem".
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		// secondDataset and targetValue are both optional. A null second grid switches to the
		// constant, so the constant is only used when no second grid is given.
		if (datasetgrid_two == null) {
			datasources = new Datasource[] { datasetgrid_one.getDatasource() };
			// The targetValue string is added as-is, without a null check, as the second operand.
			listDataset.add(value);
		} else {
			// Every datasource named in the expression must be in this array. The second grid's
			// datasource is added even when it is the same as the first's.
			datasources = new Datasource[] { datasetgrid_one.getDatasource(), datasetgrid_two.getDatasource() };
			listDataset.add(datasetgrid_two.getDatasource().getAlias() + "." + datasetgrid_two.getName());
		}
		expression = joinOperands("<>", listDataset);
		// A null output type is passed. Progress is reported through a single listener wrapping
		// the process context.
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		return dst;
	}

	/**
	 * 非操作
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "NotOperation", caption = "Caption_Not", description = "Description_NotOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid notOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// One-operand template: the grid reference is put into "Not(parameter)".
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		expression = buildExpression("Not(parameter)", listDataset);
		// Only the first grid's datasource is needed, because the expression references nothing
		// else.
		datasources = new Datasource[] { datasetgrid_one.getDatasource() };
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		// The result takes the first input's no-value marker. A null result is returned unchanged.
		if (dst != null) {
			dst.setNoValue(datasetgrid_one.getNoValue());
		}
		return dst;

	}

	/**
	 * 或操作(|)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "OrOperation", caption = "Caption_Or", description = "Description_OrOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid orOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false) DatasetGrid datasetgrid_two,
			@InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false) String value,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// Same operand rules as the not-equal step: a second grid takes precedence over
		// targetValue.
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		if (datasetgrid_two == null) {
			datasources = new Datasource[] { datasetgrid_one.getDatasource() };
			listDataset.add(value);
		} else {
			datasources = new Datasource[] { datasetgrid_one.getDatasource(), datasetgrid_two.getDatasource() };
			listDataset.add(datasetgrid_two.getDatasource().getAlias() + "." + datasetgrid_two.getName());
		}
		// Same construction as the not-equal step, joined with "|" instead of "<>".
		expression = joinOperands("|", listDataset);
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		// As in the Not step, the result takes the first input's no-value marker.
		if (dst != null) {
			dst.setNoValue(datasetgrid_one.getNoValue());
		}
		return dst;
	}

	/**
	 * 求A的B次方(pow^(A,B))
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "PowOperation", caption = "Caption_Pow", description = "Description_PowOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid powOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false) DatasetGrid datasetgrid_two,
			@InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false) String value,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// The first grid is the base. The exponent is the second grid or, if that is null, the
		// targetValue string.
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		if (datasetgrid_two == null) {
			datasources = new Datasource[] { datasetgrid_one.getDatasource() };
			listDataset.add(value);
		} else {
			datasources = new Datasource[] { datasetgrid_one.getDatasource(), datasetgrid_two.getDatasource() };
			listDataset.add(datasetgrid_two.getDatasource().getAlias() + "." + datasetgrid_two.getName());
		}
		// Two-slot template. parameter1 and parameter2 take the first and second list entries in
		// order, so swapping the list order swaps base and exponent.
		expression = "pow(parameter1,parameter2)";
		expression = fillExpressionParameters(expression, listDataset);
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		// Unlike Not and Or, no no-value marker is copied here, so the result keeps whatever
		// execute produced.
		return dst;
	}

	/**
	 * 正弦双曲线操作(sinh)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SinHOperation", caption = "Caption_SinH", description = "Description_SinHOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid sinhOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// Single-operand template, like the Not step, but with no no-value copy afterwards.
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		expression = buildExpression("sinh(parameter)", listDataset);
		datasources = new Datasource[] { datasetgrid_one.getDatasource() };
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		return dst;
	}

	/**
	 * 正弦操作(sin)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SinOperation", caption = "Caption_Sin", description = "Description_SinOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid sinOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// Same pattern as sinh, with the "sin(parameter)" template.
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		expression = buildExpression("sin(parameter)", listDataset);
		datasources = new Datasource[] { datasetgrid_one.getDatasource() };
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		return dst;
	}

	/**
	 * 开根操作(sqrt)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SqrtOperation", caption = "Caption_Sqrt", description = "Description_SqrtOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid sqrtOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		// Same single-operand pattern, with the "sqrt(parameter)" template. Negative cells go to
		// MathAnalyst unchanged, since nothing here filters or clamps them.
		expression = buildExpression("sqrt(parameter)", listDataset);
		datasources = new Datasource[] { datasetgrid_one.getDatasource() };
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		return dst;
	}

	/**
	 * Same behavior as InheritSourceHandler: the result copies "sourceDataset".
	 */
	static class InheritSourceDatasetHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor processVariableContextEditor) {
			processVariableContextEditor.inheritFromInput("resultDataset", "sourceDataset");

		}
	}

	/**
	 * <p>
	 * 计算双曲正切
	 * </p>
	 *
	 * @param grid              输入网格数据
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param targetDatasetName
	 * @param context
	 * @return 输出结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "TanHOperation",
			caption = "Caption_TanH",
			description = "Description_TanHOperation")
	@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid tanhOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		// 声明一个数组存放参与运算的栅格数据集
		ArrayList<String> list = new ArrayList<>();
		String expression, expressionFinal;
		// The operand is written as alias.name, and only this grid's datasource is passed as a
		// source, so the alias must match that datasource.
		list.add(grid.getDatasource().getAlias() + "." + grid.getName());

		expression = "tanh(parameter)";

		// 表达式由所选的栅格数据集拼接而来
		expressionFinal = buildExpression(expression, list);

		// The second argument is null and the listener is built from context, so steps run under
		// this process context.
		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				new Datasource[]{grid.getDatasource()}, datasource, targetDatasetName,
				new SteppedListener[]{new ObjectsEventSender(context)});
		return resultDatasetGrid;
	}

	/**
	 * <p>
	 * 计算正切
	 * </p>
	 *
	 * @param grid              输入网格数据
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param targetDatasetName
	 * @param context
	 * @return 输出结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "TanOperation",
			caption = "Caption_Tan",
			description = "Description_TanOperation")
	@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid tanOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		// 声明一个数组存放参与运算的栅格数据集
		ArrayList<String> list = new ArrayList<>();
		String expression, expressionFinal;
		// The operand is alias.name of the one input grid; only its datasource is passed as a
		// source.
		list.add(grid.getDatasource().getAlias() + "." + grid.getName());

		expression = "tan(parameter)";

		// 表达式由所选的栅格数据集拼接而来
		expressionFinal = buildExpression(expression, list);

		// Same call shape as the other single-grid operations, with "tan" as the only difference.
		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				new Datasource[]{grid.getDatasource()}, datasource, targetDatasetName,
				new SteppedListener[]{new ObjectsEventSender(context)});
		return resultDatasetGrid;
	}

	/**
	 * <p>
	 * 计算按位异或操作
	 * </p>
	 *
	 * @param grid              输入网格数据
	 * @param secondDataset
	 * @param targetValue
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param targetDatasetName
	 * @param context
	 * @return 输出结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "XorOperation",
			caption = "Caption_Xor",
			description = "Description_XorOperation")
	@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid xorOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "secondDataset",
					caption = "Caption_secondDataset",
					description = "Caption_secondDataset",
					isRequired = false) DatasetGrid secondDataset,
			@InputDef(name = "targetValue",
					caption = "Caption_TargetValue",
					description = "Description_TargetValue",
					isRequired = false) String targetValue,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		// 声明一个数组存放参与运算的栅格数据集
		ArrayList<String> list = new ArrayList<String>();
		String expression, expressionFinal;

		list.add(grid.getDatasource().getAlias() + "." + grid.getName());
		Datasource[] dataSources;
		// With no second grid, targetValue becomes the second operand; if it is also absent, null
		// is added to the list.
		if (secondDataset == null) {
			dataSources = new Datasource[]{grid.getDatasource()};

			// 没有第二个栅格数据集时，以目标值作为第二个操作数
			list.add(targetValue);
		} else {
			// 存放参与运算的栅格数据集
			dataSources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};

			list.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
		}

		// 以异或运算符连接各操作数生成表达式
		expression = joinOperands("^", list);

		expressionFinal = expression;

		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue, dataSources,
				datasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		// The result takes the first grid's no-value, not the second's.
		if (resultDatasetGrid != null) {
			resultDatasetGrid.setNoValue(grid.getNoValue());
		}

		return resultDatasetGrid;
	}

	/**
	 * <p>
	 * 输出小于等于当前值的最大整数
	 * </p>
	 *
	 * @param grid              输入网格数据
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param targetDatasetName
	 * @param context
	 * @return 输出结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "FloorOperation",
			caption = "Caption_Floor",
			description = "Description_FloorOperation")
	@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid floorOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		// 声明一个数组存放参与运算的栅格数据集
		ArrayList<String> list = new ArrayList<>();
		String expression, expressionFinal;
		// The operand is alias.name of the one input grid; only its datasource is passed as a
		// source.
		list.add(grid.getDatasource().getAlias() + "." + grid.getName());

		expression = "floor(parameter)";

		// 表达式由所选的栅格数据集拼接而来
		expressionFinal = buildExpression(expression, list);

		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				new Datasource[]{grid.getDatasource()}, datasource, targetDatasetName,
				new SteppedListener[]{new ObjectsEventSender(context)});
		return resultDatasetGrid;
	}

	/**
	 * <p>
	 * 输出等于输入列表中值的输入要素
	 * </p>
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "PickOperation",
			caption = "Caption_Pick",
			description = "Description_PickOperation")
	@OutputDefs({@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class),
			@OutputDef(name = "firstDataset",
					outputSourceType = OutputSourceType.PARAMETER,
					outputSource = 0,
					caption = "Caption_FirstDataset",
					description = "Caption_FirstDataset")})
	static DatasetGrid pickOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "inputExpressions",
					dataType = String.class,
					caption = "Caption_InputExpressions",
					description = "Caption_InputExpressions") List<String> inputExpressions,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource",
					caption = "Caption_SourceDatasource",
					description = "Description_SourceDatasource") Datasource sourceDatasource[],
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		String expression = "", expressionFinal;
		List<String> expressionList = new ArrayList<>();
		expressionList.add(grid.getDatasource().getAlias() + "." + grid.getName());
		// A null inputExpressions throws NullPointerException here; an empty list leaves only the
		// first grid as the Pick argument.
		expressionList.addAll(inputExpressions);

		// expressionList always holds the first grid's operand before this check, so its size is
		// at least 1 here.
		if (expressionList.size() == 0) {
			expressionFinal = "";
		} else {
			for (String item : expressionList) {
				// Numeric items go in bare and all others are bracketed as dataset references, so
				// a dataset named like a number would be treated as a constant.
				if (StringUtils.isNumber(item)) {
					expression += item + ",";
				} else {
					expression += "[" + item + "],";
				}

			}
			// The substring drops the trailing comma. For a first grid named g in datasource alias
			// ds and inputs "3" and "5", expression is "[ds.g],3,5," and expressionFinal is
			// "Pick([ds.g],3,5)".
			expressionFinal = "Pick(parameter)".replace("parameter", expression.substring(0, expression.length() - 1));
		}

		// The sources come from the sourceDatasource input, not from grid, so the datasource of
		// every bracketed item must be among them.
		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				sourceDatasource, datasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return resultDatasetGrid;
	}

	/**
	 * 将新值分配到输入要素中与测试条件匹配的要素或输入栅格中与测试条件匹配的单元格
	 *
	 * @param leftOperand
	 * @param rightOperand1
	 * @param rightOperand2
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param sourceDatasource
	 * @param targetDatasource
	 * @param datasetName
	 * @param context
	 * @return
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ConOperation", caption = "Caption_Con", description = "Description_ConOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {
			"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid conOperation(
			@InputDef(name = "inputExpression", caption = "Caption_InputExpression", description = "Caption_InputExpression") String leftOperand,
			@InputDef(name = "matchValue", caption = "Caption_MatchValue", description = "Caption_MatchValue") String rightOperand1,
			@InputDef(name = "noMatchValue", caption = "Caption_NoMatchValue", description = "Caption_NoMatchValue") String rightOperand2,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource[],
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String datasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;

		// A leftOperand that is already a whole Con(...) call is checked for at least three
		// comma-separated parts between the first "(" and the last ")". For "Con([ds.g]>1,2)" the
		// split gives 2 parts and the method returns the result of running an empty expression,
		// without the progress listener.
		if (leftOperand.startsWith("Con(")) {
			String rightParameter = leftOperand.substring(leftOperand.indexOf("(") + 1,
					leftOperand.lastIndexOf(")"));
			// The split counts every comma, including ones inside nested calls, so nested
			// arguments can lift the count to 3 or more.
			if (rightParameter.split(",").length < 3) {
				return MathAnalyst.execute("", null, pixelFormat, isZip, isIgnoreNoValue, targetDatasource, datasetName);
			}
		}
		String expressionFinal;

		leftOperand = StringUtils.isNullOrEmpty(leftOperand) ? "" : leftOperand;
		// Match and no-match values stay bare when numeric and are otherwise bracketed as dataset
		// references. With leftOperand "[ds.g]>5", match "1" and no-match "ds.h", the result is
		// "Con([ds.g]>5,1,[ds.h])".
		rightOperand1 = StringUtils.isNumber(rightOperand1) ? rightOperand1 : ("[" + rightOperand1 + "]");
		rightOperand2 = StringUtils.isNumber(rightOperand2) ? rightOperand2 : ("[" + rightOperand2 + "]");
		// Placeholders are replaced in order, so an operand whose text contains "parameter2" or
		// "parameter3" is rewritten by the later replace calls. Newlines are stripped from the
		// whole expression, including the operands.
		expressionFinal = "Con(parameter1,parameter2,parameter3)".replace("parameter1", leftOperand)
				.replace("parameter2", rightOperand1).replace("parameter3", rightOperand2)
				.replace("\n", "");

		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				sourceDatasource, targetDatasource, datasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return resultDatasetGrid;
	}

	/**
	 * 对源数据进行依权重值的加权求和
	 *
	 * @param grids
	 * @param weights
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param datasetName
	 * @param pixelFormat
	 * @param context
	 * @return
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "RasterWeightSum", caption = "Caption_RasterWeightSum", description = "Caption_RasterWeightSum")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {
			"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid rasterWeightSum(
			@InputDef(name = "sourceDatasets", caption = "Caption_SourceDatasets", description = "Description_SourceDatasets") DatasetGrid grids[],
			@InputDef(name = "weights", caption = "Caption_Weights", description = "Description_Weights") double weights[],
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String datasetName,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			AnnotatedStaticMethodProcessContext context) {

		String expression = "";

		// Each grid needs exactly one weight; a length mismatch returns null with nothing
		// executed.
		if (grids.length != weights.length) {
			return null;
		}
		int length = grids.length;
		Datasource datasources[] = new Datasource[length];

		// With grids A and B in alias ds and weights 0.3 and 0.7, the expression is
		// "[ds.A]*0.3+[ds.B]*0.7". Empty arrays leave the expression empty. Weights use Java
		// double formatting, so 1 becomes "1.0" and 0.0001 becomes "1.0E-4".
		for (int i = 0; i < length; i++) {
			datasources[i] = grids[i].getDatasource();
			if (i == length - 1) {
				expression += "[" + grids[i].getDatasource().getAlias() + "." + grids[i].getName() + "]*"
						+ weights[i];
			} else {
				expression += "[" + grids[i].getDatasource().getAlias() + "." + grids[i].getName() + "]*" + weights[i]
						+ "+";
			}

		}

		// The name handed to the analyst is the one getAvailableDatasetName returns for
		// datasetName, not datasetName itself.
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, datasources, datasource,
				datasource.getDatasets().getAvailableDatasetName(datasetName),
				new SteppedListener[]{new ObjectsEventSender(context)});
	}
	
	/**
	 * Gives clipDatasetVectorResult the description of the srcDataset input.
	 */
	static class DatasetVectorResultHandler implements IProcessVariableContextHandler{

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("clipDatasetVectorResult", node -> {
				if (node instanceof DatasetPatcher) {
					IVariable clipDatasetVar = editor.getProcessVariableContext().getInputVariable("srcDataset");
					// Any other variable type leaves the output as it is.
					if (clipDatasetVar instanceof AbstractDatasetVariable) {
						((DatasetPatcher)node).cloneFromVariable((AbstractDatasetVariable)clipDatasetVar);
					}
				}
			});
		}
		
	}
	/**
	 * Runs a free-form raster algebra expression over the given datasources and writes the grid to
	 * targetDatasource. The binder ties the output to the targetDatasource and targetDatasetName
	 * inputs. pixelFormat defaults to UBIT32, and the UNKONOWN value is declared unsupported.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "RasterMathAnalyst", caption = "Caption_MathAnalyst", description = "Caption_MathAnalyst")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid executeRasterMathAnalyst(
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource[] datasources,
			@InputDef(name = "expression", caption = "Caption_Expression", description = "Description_Expression") String expression,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat", defaultValue = "UBIT32", meta = "unsupportedValue={UNKONOWN}") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		// The name handed to execute is the one getAvailableDatasetName returns for
		// targetDatasetName, so it can differ from the requested name. A null targetDatasource
		// throws here before execute is called. No region is passed. Progress is reported through
		// ObjectsEventSender on processContext.
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName), 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
	}
	
	/**
	 * Writes the expression and its settings to an XML file instead of computing a grid, and
	 * returns the boolean from toXMLFile. isZip defaults to false and isIgnoreNoValue to true,
	 * whereas the grid process declares no defaults for either.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "operationToXMLFile", caption = "Caption_OperationToXMLFile", description = "Caption_OperationToXMLFile")
	@OutputDef(name = "path", caption = "Caption_Path", description = "Description_xmlFileName")
	static boolean operationToXmlFile(
			@InputDef(name = "xmlFileName", caption = "Caption_Path", description = "Description_xmlFileName") String xmlFileName,
			@InputDef(name = "expression", caption = "Caption_Expression", description = "Description_Expression") String expression,
			@InputDef(name = "userRegion", caption = "Caption_Region", description = "Description_MathAnalyst_Region", isRequired = false) GeoRegion userRegion,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat", defaultValue = "UBIT32", meta = "unsupportedValue={UNKONOWN}") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip", isRequired = false, defaultValue = "false") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue", isRequired = false, defaultValue = "true") boolean isIgnoreNoValue,
			AnnotatedStaticMethodProcessContext processContext
			) {
		// userRegion is optional, so it can reach toXMLFile as null.
		return MathAnalyst.toXMLFile(xmlFileName, expression, userRegion, pixelFormat, isZip, isIgnoreNoValue);
	}
	
	/**
	 * Deprecated single-operand process that applies abs to firstDataset.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AbsOperation", caption = "Caption_Abs", description = "Description_AbsOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid absOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		// Operands are written as alias.name. For a datasource aliased src holding a dataset dem,
		// this gives src.dem.
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// The template names its operand parameter and is passed to buildExpression together with
		// the one-entry list. The acos, acot and asin processes follow the same pattern.
		String operationString = "abs(parameter)";
		String expression = buildExpression(operationString, paramList);
		// Only sourceDatasource is supplied to execute, while the expression names firstDataset by
		// its own datasource alias. targetDatasetName is passed unchanged, without the
		// getAvailableDatasetName step used by RasterMathAnalyst.
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

	/**
	 * Deprecated single-operand process that applies acos to firstDataset. It is built the same
	 * way as abs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ACosOperation", caption = "Caption_ACos", description = "Description_ACosOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid acosOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String operationString = "acos(parameter)";
		String expression = buildExpression(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

	/**
	 * Deprecated single-operand process that applies acot to firstDataset. It is built the same
	 * way as abs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ACotOperation", caption = "Caption_ACot", description = "Description_ACotOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid acotOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String operationString = "acot(parameter)";
		String expression = buildExpression(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

	/**
	 * Deprecated binary process that adds secondOperation to firstDataset.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AddOperation", caption = "Caption_Add", description = "Description_AddOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid addOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// secondOperation is added exactly as given, with no alias prefix, so any datasource
		// qualification it needs must already be in the string.
		paramList.add(secondOperation);
		String operationString = "+";
		// Binary operators go through joinOperands rather than buildExpression. The operator is
		// passed first, and the list order is the operand order: firstDataset, then
		// secondOperation.
		String expression = joinOperands(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

	/**
	 * Deprecated binary process that subtracts, built like add with "-" as the operator.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SubOperation", caption = "Caption_Sub", description = "Description_SubOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid subOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// secondOperation is added exactly as given, with no alias prefix. Its position after
		// firstDataset fixes the operand order.
		paramList.add(secondOperation);
		String operationString = "-";
		String expression = joinOperands(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}
	
	/**
	 * Deprecated binary process that uses "&" as the operator. It is the only process here that
	 * adjusts the result after execute.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AndOperation", caption = "Caption_And", description = "Description_AndOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid andOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// secondOperation is added exactly as given, with no alias prefix.
		paramList.add(secondOperation);
		String operationString = "&";
		String expression = joinOperands(operationString, paramList);
		DatasetGrid result = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		// When execute yields null, null is returned and noValue is not touched.
		if (null != result) {
			// The result takes firstDataset's no-value marker. The other operations return
			// whatever execute produced.
			result.setNoValue(firstDataset.getNoValue());
		}
		return result;
		
	}
	
	/**
	 * Deprecated single-operand process that applies asin to firstDataset. It is built the same
	 * way as abs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ASinOperation", caption = "Caption_ASin", description = "Description_ASinOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid asinOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String operationString = "asin(parameter)";
		String expression = buildExpression(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

    /**
     * Builds an atan expression over firstDataset and runs it with MathAnalyst. targetDatasource
     * and targetDatasetName are passed on as the output location.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "ATanOperation", caption = "Caption_ATan", description = "Description_ATanOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid atan3(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        // The operand is the datasource alias, a dot and the dataset name. For example, alias "DS"
        // with dataset "dem" gives "DS.dem".
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        // Only sourceDatasource is handed to the analyst. The alias in the operand comes from the
        // first dataset's own datasource instead.
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        // The template holds a "parameter" placeholder and goes to buildExpression together with
        // the operand list.
        String inputExpression = "atan(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        // Progress of the analysis is reported to the process context through ObjectsEventSender.
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Builds a cosh expression over firstDataset and runs it with MathAnalyst, as atan3 does.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "CosHOperation", caption = "Caption_CosH", description = "Description_CosHOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid cosh3(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        String inputExpression = "cosh(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});
    }

    /**
     * Builds a cos expression over firstDataset and runs it with MathAnalyst, as atan3 does.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "CosOperation", caption = "Caption_Cos", description = "Description_CosOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid cos2(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        String inputExpression = "cos(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Builds a cot expression over firstDataset and runs it with MathAnalyst, as atan3 does.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "CotOperation", caption = "Caption_Cot", description = "Description_CotOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid cot2(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        String inputExpression = "cot(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Divides using firstDataset and secondOperation as operands and runs the result with
     * MathAnalyst.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "DivOperation", caption = "Caption_Div", description = "Description_DivOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid divide(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation", isRequired = false) String secondOperation,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        // The first dataset is added before secondOperation, so it is always the first operand.
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        // secondOperation is optional here (isRequired = false), so it may be null. It is still
        // added, so the list always has two entries.
        s.add(secondOperation);
        // Only the operator is given here. joinOperands receives it together with the operand
        // list.
        String inputExpression = "/";
        inputExpression = joinOperands(inputExpression, s);
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Compares firstDataset with secondOperation using == and runs the expression with
     * MathAnalyst.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "EqOperation", caption = "Caption_Eq", description = "Description_EqOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid equal(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        s.add(secondOperation);
        // Only the operator is given here. joinOperands receives it together with the operand
        // list, first dataset first.
        String inputExpression = "==";
        inputExpression = joinOperands(inputExpression, s);
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Builds an exp expression over firstDataset and runs it with MathAnalyst, as atan3 does.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "ExpOperation", caption = "Caption_Exp", description = "Description_ExpOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid exp2(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        String inputExpression = "exp(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Compares firstDataset with secondOperation using >= and runs the expression with
     * MathAnalyst.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "GtAndEqOperation", caption = "Caption_GtAndEq", description = "Description_GtAndEqOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid greaterThanOrEqual(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        // The first dataset is added before secondOperation, so it stays on the left of >=.
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        s.add(secondOperation);
        String inputExpression = ">=";
        inputExpression = joinOperands(inputExpression, s);
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

	/**
	 * Raster algebra process that compares firstDataset with secondOperation using ">". The
	 * annotation names are the keys the workflow uses for the inputs and the output, so changing
	 * one changes the process interface.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "GtOperation", description = "Description_GtOperation", caption = "Caption_Gt")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid gtOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		// The operand is written as the datasource alias, a dot, then the dataset name; a grid
		// named dem in a datasource aliased DS gives DS.dem. firstDataset must be non-null,
		// because it is dereferenced here.
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// secondOperation is inserted as given, with no quoting or checks.
		params.add(secondOperation);
		// List order is the operand order handed to joinOperands: the dataset first, then
		// secondOperation.
		expression = joinOperands(">", params);
		// The result grid is created as targetDatasetName in targetDatasource. The listener built
		// from pCtx receives the engine's stepped progress.
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Single-operand process: the expression is built from the template IsNull(parameter) and the
	 * one dataset operand.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "IsNullOperation", description = "Description_IsNullOperation", caption = "Caption_IsNull")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid isNullOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// The template text is used verbatim, so its placeholder name has to match what
		// buildExpression expects.
		expression = buildExpression("IsNull(parameter)", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Single-operand process built from the template ln(parameter).
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "LnOperation", description = "Description_LnOperation", caption = "Caption_Ln")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid lnOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		expression = buildExpression("ln(parameter)", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Single-operand process built from the template log(parameter).
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "LogOperation", description = "Description_LogOperation", caption = "Caption_Log")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid logOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		expression = buildExpression("log(parameter)", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Compares firstDataset with secondOperation using "<=". The operands are listed in the same
	 * order as in gtOperation.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "LtAndEqOperation", description = "Description_LtAndEqOperation", caption = "Caption_LtAndEq")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid ltAndEqOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		params.add(secondOperation);
		expression = joinOperands("<=", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Compares firstDataset with secondOperation using "<".
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "LtOperation", description = "Description_LtOperation", caption = "Caption_Lt")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid ltOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		params.add(secondOperation);
		expression = joinOperands("<", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Two-operand process built from the template mod(parameter1,parameter2).
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ModOperation", description = "Description_ModOperation", caption = "Caption_Mod")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid modOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// The dataset is added before secondOperation, so it is the first list entry handed with
		// parameter1 and parameter2 to fillExpressionParameters. Swapping the two adds changes
		// which value is divided.
		params.add(secondOperation);
		expression = fillExpressionParameters("mod(parameter1,parameter2)", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Multiplies firstDataset by secondOperation using "*".
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "MulOperation", description = "Description_MulOperation", caption = "Caption_Mul")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid mulOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		params.add(secondOperation);
		expression = joinOperands("*", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}


    /**
     * Deprecated process for a cell-by-cell not-equal between firstDataset and secondOperation.
     * firstDataset must not be null, since its datasource and name are read first.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_NotEq", name = "NotEqOperation", description = "Description_NotEqOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid notEqual(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                                @InputDef(caption = "Caption_SecondOperation", name = "secondOperation", description = "Description_SecondOperation") String secondOperation,
                                @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                                @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                                @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                                @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultGrid = null;
        // The first operand names the grid as datasource alias plus dataset name. For a grid named
        // DEM in a datasource aliased src, it is src.DEM. secondOperation goes in as given,
        // without quoting, so it can be a constant or another alias.name reference.
        ArrayList notEqualExpression = new ArrayList();
        // 开头是数据集名
        notEqualExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        // 第二个操作数
        notEqualExpression.add(secondOperation);

        // The two operands are handed to joinOperands with "<>" as the operator text. Order
        // matters: firstDataset is always the left operand.
        String equalExpressionText = joinOperands("<>", notEqualExpression);
        // Only sourceDatasource is passed as an input datasource, while the first operand's prefix
        // is the alias of firstDataset's own datasource.
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        // ObjectsEventSender wraps the process context so that step events from MathAnalyst reach
        // the running process.
        resultGrid = MathAnalyst.execute(equalExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // The result may be null. Unlike not and or, its no-value is left as MathAnalyst set it.
        return resultGrid;
    }

    /**
     * Deprecated process for a logical not of one grid. The single operand fills the parameter
     * placeholder in "Not(parameter)".
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Not", name = "NotOperation", description = "Description_NotOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid not(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                           @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                           @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                           @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                           @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                           @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                           @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                           AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultGrid = null;
        ArrayList notExpression = new ArrayList();
        // 将表达式的参数作为操作数存入到notExpression中
        notExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将notExpression中的操作数填充到表达式中
        String notExpressionText = buildExpression("Not(parameter)", notExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(notExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // The null check keeps a failed execute from throwing here. On success the result gets the
        // same no-value as firstDataset.
        if (null != resultGrid) {
            resultGrid.setNoValue(firstDataset.getNoValue());
        }
        return resultGrid;
    }

    /**
     * Deprecated process for a logical or of firstDataset with secondOperation, built with
     * joinOperands like notEqual but with "|" as the operator.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Or", name = "OrOperation", description = "Description_OrOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid or(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                          @InputDef(caption = "Caption_SecondOperation", name = "secondOperation", description = "Description_SecondOperation") String secondOperation,
                          @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                          @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                          @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                          @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                          @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                          @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                          AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultGrid = null;
        ArrayList orExpression = new ArrayList();
        // 将表达式的参数作为操作数存入到orExpression中
        orExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        // secondOperation is added as raw expression text, as in notEqual.
        orExpression.add(secondOperation);

        // 用 | 连接orExpression中的操作数
        String orExpressionText = joinOperands("|", orExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(orExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // Like not, this copies firstDataset's no-value onto a non-null result. Otherwise the
        // result is returned untouched.
        if (null != resultGrid) {
            resultGrid.setNoValue(firstDataset.getNoValue());
        }
        return resultGrid;
    }

    /**
     * Deprecated process for a power operation. Operand order matters: firstDataset fills
     * parameter1 and secondOperation fills parameter2.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Pow", name = "PowOperation", description = "Description_PowOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid pow2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                            @InputDef(caption = "Caption_SecondOperation", name = "secondOperation", description = "Description_SecondOperation") String secondOperation,
                            @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                            @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                            @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                            @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                            @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                            @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                            AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到powExpression中
        ArrayList powExpression = new ArrayList();
        powExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        powExpression.add(secondOperation);

        // fillExpressionParameters is used here because the template has two numbered
        // placeholders, while the one-operand processes use buildExpression with a single
        // "parameter".
        String powExpressionText = fillExpressionParameters("pow(parameter1,parameter2)", powExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(powExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // The result is returned without a null check or a no-value copy.
        return resultGrid;
    }

    /**
     * Deprecated one-operand process, sinh over firstDataset. It has the same shape as sin2, sqrt2
     * and tanh2, which differ only in the template text.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_SinH", name = "SinHOperation", description = "Description_SinHOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid sinh2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                             @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                             @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                             @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                             @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                             @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                             @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                             AnnotatedStaticMethodProcessContext context) {
        // The result is returned as produced, whether null or not, and no no-value is copied.
        DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到sinhExpression中
        ArrayList sinhExpression = new ArrayList();
        sinhExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将sinhExpression中的操作数填充到表达式中
        String sinhExpressionText = buildExpression("sinh(parameter)", sinhExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(sinhExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        return resultGrid;
    }

    /**
     * Deprecated one-operand process, sin over firstDataset. Only the template differs from sinh2.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Sin", name = "SinOperation", description = "Description_SinOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid sin2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                            @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                            @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                            @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                            @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                            @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                            @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                            AnnotatedStaticMethodProcessContext context) {
        DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到sinExpression中
        ArrayList sinExpression = new ArrayList();
        sinExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将sinExpression中的操作数填充到表达式中
        String sinExpressionText = buildExpression("sin(parameter)", sinExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(sinExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        return resultGrid;
    }

    /**
     * Deprecated one-operand process, sqrt over firstDataset. Only the template differs from
     * sinh2.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Sqrt", name = "SqrtOperation", description = "Description_SqrtOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid sqrt2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                             @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                             @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                             @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                             @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                             @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                             @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                             AnnotatedStaticMethodProcessContext context) {
        DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到sqrtExpression中
        ArrayList sqrtExpression = new ArrayList();
        sqrtExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将sqrtExpression中的操作数填充到表达式中
        String sqrtExpressionText = buildExpression("sqrt(parameter)", sqrtExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(sqrtExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        return resultGrid;
    }

    /**
     * Deprecated one-operand process, tanh over firstDataset. Only the template differs from
     * sinh2.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_TanH", name = "TanHOperation", description = "Description_TanHOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid tanh2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                             @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                             @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                             @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                             @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                             @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                             @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                             AnnotatedStaticMethodProcessContext context) {
        DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到tanhExpression中
        ArrayList tanhExpression = new ArrayList();
        tanhExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将tanhExpression中的操作数填充到表达式中
        String tanhExpressionText = buildExpression("tanh(parameter)", tanhExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(tanhExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        return resultGrid;
    }
  
    /**
     * @Param [data1, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 栅格正切运算，求 firstDataset 栅格数据集中每个像素值的正切函数值并输出到新的栅格数据集上。
     * @Return com.torrerio.data.DatasetGrid
     */
    @ProcessDef(name = "TanOperation", caption = "Caption_Tan", description = "Description_TanOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid tanOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid data1,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ) {
        DatasetGrid datasetGrid = null;
        ArrayList<String> inputExpressions = new ArrayList<>();
        // Datasets are referenced in the expression as "datasourceAlias.datasetName".
        inputExpressions.add(data1.getDatasource().getAlias() + "." + data1.getName());

        String strExpression = buildExpression("tan(parameter)", inputExpressions);
        // Progress from the analysis is passed to the process context through the
        // ObjectsEventSender.
        datasetGrid = MathAnalyst.execute(strExpression,null ,pixelFormat, isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults}, datasourceResults,
                targetDatasetName,new SteppedListener[]{new ObjectsEventSender(context)});
        return datasetGrid;
    }


    /**
     * @Param [first, secondOperation, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 栅格对象逐位异或运算，求 firstDataset 与 secondOperation 的异或（即以二进制方式按位异或）运算，输出到新的数据集中。
     * @Return com.torrerio.data.DatasetGrid
     */
    @ProcessDef(name = "XorOperation", caption = "Caption_Xor", description = "Description_XorOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid  xorOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid first,
                                    @InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String  secondOperation,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ) {
        DatasetGrid datasetGrid = null;
        ArrayList<String> inputExpressions = new ArrayList<>();
        inputExpressions.add(first.getDatasource().getAlias()+"."+ first.getName());
        // The second operand is added exactly as given, with no datasource alias prefix. It may
        // therefore be a literal or an already qualified name.
        inputExpressions.add(secondOperation);

        String strExpression = joinOperands("^", inputExpressions);

        datasetGrid = MathAnalyst.execute(strExpression,null ,pixelFormat,isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults},datasourceResults,targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // Only the XOR result takes its NoValue from the first operand, and only when execution
        // produced a dataset. The tan and floor results keep whatever NoValue the analysis
        // assigns.
        if (datasetGrid != null) {
            datasetGrid.setNoValue(first.getNoValue());
        }
        return datasetGrid;
    }
    /**
     * @Param [data1, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 对输入 firstDataset 数据集中的每个 cell 值向下取整，并将结果输出到新的栅格数据集中
     * @Return com.torrerio.data.DatasetGrid datasetGrid
     */
    @ProcessDef(name = "FloorOperation", caption = "Caption_Floor", description = "Description_FloorOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid floorOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid data1,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")  boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ) {
        DatasetGrid datasetGrid = null;
        ArrayList<String> inputExpressions = new ArrayList<>();
        inputExpressions.add(data1.getDatasource().getAlias()+"."+data1.getName());

        String strExpression = buildExpression("floor(parameter)", inputExpressions);

        datasetGrid = MathAnalyst.execute(strExpression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults}, datasourceResults,
                targetDatasetName,new SteppedListener[]{new ObjectsEventSender(context)});
        return datasetGrid;
    }


    /**
     * @Param [data1, inputExpressions, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 执行拾取表达式运算，对多个栅格数据集中的每个 cell 值按表达式进行拾取，并将结果输出到新的栅格数据集中。
     * @Return com.torrerio.data.DatasetGrid
     */
    @ProcessDef(name = "PickOperation", caption = "Caption_Pick", description = "Description_PickOperation")
    @OutputDefs({
            // The second output is fed from parameter 0, so the input grid data1 is passed through
            // unchanged next to the computed result.
            @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid"),
            @OutputDef(name = "firstDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
    })
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid pickOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid data1,
                                    @InputDef(name = "inputExpressions",dataType = String.class, caption = "Caption_InputExpressions", description = "Caption_InputExpressions") List<String> inputExpressions,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")  boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ){
        DatasetGrid datasetGrid = null;
        List<String> allinputExpressions = new ArrayList<>();
        // The first operand is always data1 in the "alias.name" form, and the caller's expressions
        // follow in their given order.
        allinputExpressions.add(data1.getDatasource().getAlias()+"."+data1.getName());
        allinputExpressions.addAll(inputExpressions);
        String strExpression = "";
        StringBuilder sb = new StringBuilder();
        if (allinputExpressions.size() == 0) {
            strExpression = "";
        } else {
            // 将参数转化成字符串形式，数字原样返回，表达式以[expression]形式写入
            for (String inputExpression : allinputExpressions) {
                // Numeric operands are passed as literals and every other operand is bracketed as
                // a dataset reference. For example, data1 "g" in datasource "DS" with inputs
                // ["3","DS.h"] gives "Pick([DS.g],3,[DS.h])".
                boolean b = StringUtils.isNumber(inputExpression);
                String parameter = b ? inputExpression : "[" + inputExpression + "]";
                sb.append(parameter).append(",");
            }
            // The substring drops the comma appended after the last operand. The list always holds
            // data1, so the builder is never empty at this point.
            strExpression = "Pick(parameter)".replace("parameter",
                    sb.substring(0, sb.toString().length() - 1));
        }
        datasetGrid = MathAnalyst.execute(strExpression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults}, datasourceResults,
                targetDatasetName,new SteppedListener[]{new ObjectsEventSender(context)});
        return datasetGrid;
    }


    /**
     * @Param [inputExpression, matchValue, noMatchValue, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 执行条件依赖运算，根据 inputExpression 的计算结果决定将 matchValue 还是 noMatchValue 作为计算结果。
     * @Return com.torrerio.data.DatasetGrid
     */
    @ProcessDef(name = "ConOperation", caption = "Caption_Con", description = "Description_ConOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid conOperation(@InputDef(name = "inputExpression", caption = "Caption_InputExpression", description = "Caption_InputExpression") String inputExpression,
                                    @InputDef(name = "matchValue", caption = "Caption_MatchValue", description = "Caption_MatchValue") String matchValue,
                                    @InputDef(name = "noMatchValue", caption = "Caption_NoMatchValue", description = "Caption_NoMatchValue") String noMatchValue,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")  boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ) {
        DatasetGrid datasetGrid = null;
        // Takes the empty-expression branch when a string starting with "Con(" has fewer than
        // three comma-separated parts between the first "(" and the last ")". For example,
        // "Con(a,b)" gives "a,b", which is two parts. Commas inside nested calls count as
        // separators. String.split drops trailing empty parts, so "Con(a,b,)" also counts as two.
        if (inputExpression.startsWith("Con(")
                && inputExpression.substring(inputExpression.indexOf("(") + 1,
                inputExpression.lastIndexOf(")")).split(",").length < 3) {
            // This overload gets no temporary datasources and no stepped listener, so this branch
            // reports no progress to the context.
            datasetGrid = MathAnalyst.execute("", null, pixelFormat, isZip, isIgnoreNoValue, datasourceResults, targetDatasetName);
        } else {
            if (StringUtils.isNullOrEmpty(inputExpression)) {
                inputExpression = "";
            }

            // The placeholders are replaced one after another across the whole string, so an
            // inputExpression or matchValue containing the text "parameter2" or "parameter3" is
            // rewritten by the later replace calls. Numbers stay bare and other values are
            // bracketed. For example, "[DS.a]>5", "1" and "DS.b" give "Con([DS.a]>5,1,[DS.b])". An
            // empty inputExpression leaves the first slot blank, as in "Con(,1,0)".
            String  strExpression = "Con(parameter1,parameter2,parameter3)"
                    .replace("parameter1", inputExpression)
                    .replace("parameter2",
                            StringUtils.isNumber(matchValue) ? matchValue : "[" + matchValue + "]")
                    .replace("parameter3", StringUtils.isNumber(noMatchValue) ? noMatchValue : "[" + noMatchValue + "]");
            // Newlines are stripped after assembly, so line breaks inside any of the three
            // supplied parts are removed too.
            strExpression = strExpression.replace("\n", "");
            datasetGrid = MathAnalyst.execute(strExpression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults}, datasourceResults,
                    targetDatasetName,new SteppedListener[]{new ObjectsEventSender(context)});
        }
        return datasetGrid;
    }

    /**
     * @Param [strExpression, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, pixelFormat, context]
     * @Description 对输入的栅格数据集执行表达式计算。
     * @Return com.torrerio.data.DatasetGrid
     */

    @ProcessDef(name = "RasterWeightSum",  caption = "Caption_RasterWeightSum", description = "Caption_RasterWeightSum")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid rasterWeightSum(@InputDef(name = "expression", caption = "Caption_Expression", description = "Description_Expression") String strExpression,
                                       @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
                                       @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                       @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource[] datasourceTmpResults,
                                       @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                       @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                       @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                       AnnotatedStaticMethodProcessContext context
                                       ) {
        // The name goes through getAvailableDatasetName, so a name already taken is replaced by an
        // available one. The other raster operations here pass targetDatasetName unchanged.
        return MathAnalyst.execute(strExpression,null ,pixelFormat, isZip,isIgnoreNoValue,datasourceTmpResults,datasourceResults,
                datasourceResults.getDatasets().getAvailableDatasetName(targetDatasetName),new SteppedListener[]{new ObjectsEventSender(context)});
    }

    /**
     * 将红、绿、蓝三个影像数据集合成为一个影像数据集
     */
    @OutputDef(name="resultDataset",caption = "public_p_resultDataset_cap",description = "public_p_resultDataset_cap",bindInputs = {"datasource","strName"},binder = DatasourceAndDatasetNameBinder.class)
    @ProcessDef(name = "combineBand", caption = "Caption_CombineBand", description = "Description_CombineBand")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.raster", title = "Title_Raster", description = "Description_Raster")
    static DatasetImage combineBands(@InputDef(name = "strName", caption = "Caption_RGBDatasetName", description = "Description_Combined_RGBDatasetName") String strName,
                                     @InputDef(name = "datasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                                     @InputDef(name = "RedDR", caption = "Caption_RedDR", description = "Caption_RedDR") DatasetImage dsRed,
                                     @InputDef(name = "GreenDR", caption = "Caption_GreenDR", description = "Caption_GreenDR") DatasetImage dsGreen,
                                     @InputDef(name = "BlueDR", caption = "Caption_BlueDR", description = "Caption_BlueDR") DatasetImage dsBlue,
                                     @InputDef(name = "isMultiBand", caption = "string_isMultiBand_cap", description = "string_isMultiBand_des") boolean isMultiBand
                                     ) {
        DatasetImage datasetImage = null;
        if (isMultiBand) {
            // The copy is named strName and keeps the red dataset's encode type. Green and blue
            // are then appended to it as bands.
            datasetImage = (DatasetImage) targetDatasource.copyDataset(dsRed,strName,dsRed.getEncodeType());
            ArrayList list = new ArrayList();
            list.add(dsGreen);
            list.add(dsBlue);
            // Success means addBand returned 2, the number of datasets passed in. Any other result
            // deletes the copy, so no partial multi-band dataset stays in the target datasource,
            // and null is returned.
            if (datasetImage.addBand((DatasetImage[]) list.toArray(new DatasetImage[list.size()])) == 2) {

            } else {
                targetDatasource.getDatasets().delete(datasetImage.getName());
                datasetImage = null;
            }
            // The refresh runs whether the bands were added or not.
            targetDatasource.refresh();
        } else {
            boolean isSuccess=Toolkit.CombineBand(strName,targetDatasource,dsRed, dsGreen, dsBlue);
            if (isSuccess) {
                targetDatasource.refresh();
                // After a successful combine, the result is looked up by strName once the
                // datasource has been refreshed.
                datasetImage= (DatasetImage) targetDatasource.getDatasets().get(strName);
            } else {
                // A name that is not available is already in use. Whatever dataset holds strName
                // after the failed CombineBand is deleted, and null is returned.
                if (!targetDatasource.getDatasets().isAvailableDatasetName(strName)) {
                    targetDatasource.getDatasets().delete(strName);
                }
                targetDatasource.refresh();
            }
        }
        return datasetImage;
    }
    /**
     * 更新栅格数据集
     */
    @ProcessDef(name = "updateDatasetGrid", caption = "Caption_UpdateDataset", description = "Caption_UpdateDataset",variableHandler = InheritSourceDatasetHandler.class)
    @OutputDef(name = "resultDataset",caption = "public_p_resultDataset_cap",description ="public_p_resultDataset_cap")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.raster", title = "Title_Raster", description = "Description_Raster")
    static Dataset updateDatasetGrid(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") Dataset sourceDataset,
                                           @InputDef(name = "datasetList", dataType = Dataset.class, caption = "Caption_DatasetList", description = "Caption_DatasetList") ArrayList<Dataset> datasets,
                                           AnnotatedStaticMethodProcessContext context
                                           ) {
        Dataset result = null;
        // A null source returns null without touching the list.
        if (sourceDataset == null) {
            return result;
        } else {
            boolean bRet = false;
            boolean bSourceBandFullName=false;
            ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);
            try {
                // Only a GRID source takes the grid path. Any other source type is handled on the
                // image path below.
                if (sourceDataset.getType() == DatasetType.GRID) {
                    bSourceBandFullName = true;
                }
                // The sender is attached to the source so that update progress reaches the
                // context. The finally block detaches it even if an update throws.
                sourceDataset.addSteppedListener(objectsEventSender);
                String res = "processes_data_resources";
                for (Dataset dataset : datasets) {
                    // Datasets whose bounds do not intersect the source are skipped with a
                    // warning. The remaining datasets are still processed.
                    if (!sourceDataset.getBounds().hasIntersection(dataset.getBounds())) {
                        // The mismatch text is formatted with the skipped dataset's name. It is
                        // then placed inside the failure text, which is formatted with the source
                        // dataset's name.
                        String bndNotMatchMsg = com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_UpdateDatasetGridBoundNotMatch", res);
                        String errMsg = com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_UpdateDatasetGridFailed", res);
                        bndNotMatchMsg = MessageFormat.format(bndNotMatchMsg, dataset.getName());
                        errMsg = MessageFormat.format(errMsg, sourceDataset.getName(), bndNotMatchMsg);
                        LoggerUtils.warn(DatasetProcessFunctions.class,errMsg);
                        continue;
                    }
                    if (bSourceBandFullName) {
                        // For a grid source, each listed dataset is cast to DatasetGrid, so the
                        // list must hold grids. Datasets whose pixel format differs from the
                        // source are skipped with a warning and are not treated as a failure.
                        if (!((DatasetGrid) sourceDataset).getPixelFormat().equals(((DatasetGrid) dataset).getPixelFormat())) {
                            String pixelFormatNotMatchMsg = com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_UpdateDatasetGridPixelNotMatch", res);
                            String errMsg = com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_UpdateDatasetGridFailed", res);
                            pixelFormatNotMatchMsg = MessageFormat.format(pixelFormatNotMatchMsg, dataset.getName());
                            errMsg = MessageFormat.format(errMsg, sourceDataset.getName(), pixelFormatNotMatchMsg);
                            LoggerUtils.warn(DatasetProcessFunctions.class,errMsg);
                            continue;
                        }
                    }
                    if (bSourceBandFullName) {
                        if (!((DatasetGrid) sourceDataset).update((DatasetGrid) dataset)) {
                            continue;
                        }
                    } else if (dataset instanceof DatasetImage) {
                        if (!((DatasetImage) sourceDataset).update((DatasetImage) dataset)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    // Reached only after an update returned true. One success is enough to return
                    // the source dataset.
                    bRet = true;
                }
                // When the list is empty or no update succeeded, the result is null, the same as
                // for a null source.
                if (bRet) {
                    result = sourceDataset;
                }
            } finally {
                if (sourceDataset != null) {
                    sourceDataset.removeSteppedListener(objectsEventSender);
                }
                // The sender is also removed through SteppedHelper, in addition to being detached
                // from the source above.
                SteppedHelper.removeListeners(new SteppedListener[]{objectsEventSender});
            }
        }
        return result;
    }

    /**
     * Mosaics several rasters into a new dataset in the target datasource. Progress is reported
     * through the process context.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "rasterMosaic",
            caption = "Caption_RasterMosaic",
            description = "Caption_RasterMosaic"
    )
    @OutputDef(
            name = "resultMosaicDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static Dataset mosaicRasters(
            @InputDef(name = "sourceDatasets", caption = "Caption_SourceDatasets", description = "Description_MosaicSourceDatasets") Dataset[] sourceDatasets,
            @InputDef(name = "backOrNoValue", caption = "Caption_BackOrNoValue", description = "Caption_BackOrNoValue", defaultValue = "-9999", isRequired = false) double backOrNoValue,
            @InputDef(name = "backTolerance", caption = "Caption_BackTolerance", description = "Caption_BackTolerance", defaultValue = "0", isRequired = false) double backTolerance,
            @InputDef(name = "newCellSize", caption = "Caption_NewCellSize", description = "Description_MosaicNewCellSize") double newCellSize,
            @InputDef(name = "rasterJoinType", caption = "Caption_RasterJoinType", description = "Caption_RasterJoinType", defaultValue = "RJMFIRST", isRequired = false) RasterJoinType rasterJoinType,
            @InputDef(name = "rasterJoinPixelFormat", caption = "Caption_RasterJoinPixelFormat", description = "Caption_RasterJoinPixelFormat", defaultValue = "RJPMAX", isRequired = false) RasterJoinPixelFormat rasterJoinPixelFormat,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // 执行栅格数据合并
        return RasterMosaic.mosaic(
                sourceDatasets,
                backOrNoValue,
                backTolerance,
                rasterJoinType,
                rasterJoinPixelFormat,
                newCellSize,
                EncodeType.NONE,
                Rectangle2D.getEMPTY(),
                targetDatasource,
                targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    // ----------------- DatasetGrid -----------------

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "resample",
            variableHandler = ResampleCloneHandler.class,
            caption = "Caption_Resample",
            description = "Caption_Resample"
    )
    @OutputDef(
            name = "resultResampleDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static Dataset resample(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") Dataset sourceDataset,
            @InputDef(name = "newCellSize", caption = "Caption_NewCellSize", description = "Caption_NewCellSize") double newCellSize,
            @InputDef(name = "resampleMode", caption = "Caption_ResampleMode", description = "Caption_ResampleMode") ResampleMode resampleMode,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // Arguments are passed through unchanged, and progress is forwarded to the process
        // context.
        return GeneralizeAnalyst.resample(
                sourceDataset, newCellSize, resampleMode,
                targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "equantResample",
            variableHandler = ResampleCloneHandler.class,
            caption = "Caption_EquantResample",
            description = "Description_EquantResample"
    )
    @OutputDef(
            name = "resultResampleDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static Dataset equantResample(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") Dataset sourceDataset,
            @InputDef(name = "equantNumber", caption = "Caption_EquantNumber", defaultValue = "2", meta = {"minValue=2", "left=close"}, description = "Description_EquantNumber") int equantNumber,
            @InputDef(name = "resampleMode", caption = "Caption_ResampleMode", description = "Caption_ResampleMode") ResampleMode resampleMode,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // The lower bound of 2 on equantNumber is enforced only by the input meta. This method
        // passes the value on without checking it.
        return GeneralizeAnalyst.equantResample(
                sourceDataset, equantNumber, resampleMode,
                targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "buildReclassSegments",
            caption = "Caption_BuildReclassSegments",
            description = "Description_BuildReclassSegments"
    )
    @OutputDef(
            name = "reclassSegments",
            caption = "Caption_BuildReclassSegments_Output",
            description = "Caption_BuildReclassSegments_Output",
            nullable = true
    )
    static ReclassSegment[] buildReclassSegments(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") DatasetGrid sourceDataset,
            @InputDef(name = "segmentCount", caption = "Caption_SegmentCount", description = "Description_SegmentCount", defaultValue = "10", meta = {"minValue=1", "left=close"}, isRequired = false) int segmentCount,
            @InputDef(name = "method", caption = "Caption_ReclassRangeMode", description = "Description_ReclassRangeMode", defaultValue = "EQUALINTERVAL", isRequired = false) ReclassRangeMode mode,
            @InputDef(name = "reclassSegmentType", caption = "Caption_ReclassSegmentType", description = "Description_ReclassSegmentType", defaultValue = "CLOSEOPEN", isRequired = false) ReclassSegmentType segmentType,
            @InputDef(name = "newValues", caption = "Caption_NewValues", description = "Description_NewValues", isRequired = false) double[] newValues
    ) {
        // A missing grid yields an empty array, never null, even though the output is declared
        // nullable.
        if (null == sourceDataset) {
            return new ReclassSegment[0];
        }
        // Any Throwable from the computation is logged and swallowed. The caller then gets an
        // empty array instead of an exception.
        try {
            double[] segments;
            if (ReclassRangeMode.EQUALINTERVAL == mode) {
                double minValue = sourceDataset.getMinValue();
                double maxValue = sourceDataset.getMaxValue();
                // This is the equal width of each interval. For example, min 0, max 100 and
                // segmentCount 4 give a width of 25 and boundaries 0, 25, 50, 75, 100.
                // segmentCount must be at least 1, as the input meta requires. A zero count
                // divides to Infinity, and a negative count fails on the array size.
                double segment = (maxValue - minValue) / segmentCount;
                // N segments need N + 1 boundaries, so the array has one more slot than
                // segmentCount.
                segments = new double[segmentCount + 1];
                for (int i = 0; i <= segmentCount; i++) {
                    BigDecimal temp;
                    // The last boundary is set to the dataset maximum itself, not to min + count *
                    // width. This way rounding cannot leave the top cell value outside the final
                    // segment.
                    if (i == segmentCount) {
                        segments[i] = maxValue;
                    } else {
                        // The index times the width is multiplied in decimal, not in double. For
                        // example, with width 0.1 and i = 3 this gives 0.3 rather than
                        // 0.30000000000000004. The addition of minValue is still done in double.
                        temp = new BigDecimal(Double.toString(i)).multiply(new BigDecimal(Double.toString(segment)));
                        segments[i] = minValue + temp.doubleValue();
                    }
                }
            } else if (ReclassRangeMode.NATURALBREAKS == mode) {
                // Natural breaks are requested as segmentCount + 1 break values, so that adjacent
                // pairs give segmentCount segments.
                segments = new Classification().computeNaturalBreaks(sourceDataset, segmentCount + 1);
            } else {
                segments = new double[0];
            }
            ReclassSegment[] reclassSegments = new ReclassSegment[segmentCount];

            // Each segment runs from one boundary to the next. With the default CLOSEOPEN type,
            // the boundaries 0, 25, 50 give [0, 25) and [25, 50).
            for (int i = 0; i < segments.length - 1; i++) {
                ReclassSegment reclassSegment = new ReclassSegment();
                reclassSegment.setStartValue(segments[i]);
                reclassSegment.setEndValue(segments[i + 1]);
                // New values are taken by position. Segments beyond the end of newValues, or all
                // segments when it is null, get their 1-based index instead. For example,
                // newValues {5, 7} with four segments gives 5, 7, 3, 4.
                if (null != newValues && newValues.length > i) {
                    reclassSegment.setNewValue(newValues[i]);
                } else {
                    reclassSegment.setNewValue(i + 1);
                }
                reclassSegment.setSegmentType(segmentType);
                reclassSegments[i] = reclassSegment;
            }
            return reclassSegments;
        } catch (Throwable throwable) {
            LoggerUtils.error(DatasetProcessFunctions.class, throwable);
        }
        return new ReclassSegment[0];

    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "reclass",
            caption = "Caption_Reclass",
            description = "Caption_Reclass"
    )
    @OutputDef(
            name = "resultResclassDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid reclass(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") DatasetGrid sourceDataset,
            @InputDef(name = "segments", caption = "Caption_ReclassSegment", description = "Description_ReclassSegment") ReclassSegment[] reclassSegments,
            @InputDef(name = "reclassType", caption = "Caption_ReclassType", description = "Caption_ReclassType", defaultValue = "RANGE") ReclassType reclassType,
            @InputDef(name = "retainMissingValue", caption = "Caption_RetainMissingValue", description = "Caption_RetainMissingValue") boolean retainMissingValue,
            @InputDef(name = "changeMissingValueTo", caption = "Caption_ChangeMissingValueTo", description = "Caption_ChangeMissingValueTo") double changeMissingValueTo,
            @InputDef(name = "retainNoValue", caption = "Caption_RetainNoValue", description = "Caption_RetainNoValue") boolean retainNoValue,
            @InputDef(name = "changeNoValueTo", caption = "Caption_ChangeNoValueTo", description = "Caption_ChangeNoValueTo") double changeNoValueTo,
            @InputDef(name = "reclassPixelFormat", caption = "Caption_ReclassPixelFormat", description = "Caption_ReclassPixelFormat", defaultValue = "UBIT16") ReclassPixelFormat reclassPixelFormat,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // The mapping table is built from the separate inputs. The segments may be those built by
        // buildReclassSegments or ones supplied directly.
        ReclassMappingTable mappingTable = new ReclassMappingTable();
        mappingTable.setSegments(reclassSegments);
        mappingTable.setReclassType(reclassType);
        mappingTable.setRetainMissingValue(retainMissingValue);
        mappingTable.setChangeMissingValueTo(changeMissingValueTo);
        mappingTable.setRetainNoValue(retainNoValue);
        mappingTable.setChangeNoValueTo(changeNoValueTo);
        // The output pixel format defaults to UBIT16 when no other format is given.
        return GeneralizeAnalyst.reclass(
                sourceDataset, mappingTable, reclassPixelFormat,
                targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "slice",
            caption = "Caption_Slice",
            description = "Caption_Slice"
    )
    @OutputDef(
            name = "resultSliceDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid slice(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") DatasetGrid sourceDataset,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            @InputDef(name = "numberZones", caption = "Caption_NumberZones", description = "Description_NumberZones") int numberZones,
            @InputDef(name = "baseOutputZones", caption = "Caption_BaseOutputZones", description = "Description_BaseOutputZones", defaultValue = "1") int baseOutputZones,
            AnnotatedStaticMethodProcessContext context
    ) {
        // Here the target datasource and name come before the zone settings, unlike the other
        // GeneralizeAnalyst calls in this class.
        return GeneralizeAnalyst.slice(
                sourceDataset, targetDatasource, targetDatasetName,
                numberZones, baseOutputZones,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "NDVI",
            caption = "Caption_NDVI",
            description = "Description_NDVI"
    )
    @OutputDef(
            name = "resultDataset",
            caption = "ResultDatasetGrid",
            description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid computeNdvi(
            @InputDef(name = "nirDataset", caption = "Caption_NirDataset", description = "Caption_NirDataset") DatasetImage nirDataset,
            @InputDef(name = "redDataset", caption = "Caption_RedDataset", description = "Caption_RedDataset") DatasetImage redDataset,
            @InputDef(name = "nirIndex", caption = "Caption_NirIndex", description = "Caption_NirIndex") int nirIndex,
            @InputDef(name = "redIndex", caption = "Caption_RedIndex", description = "Caption_RedIndex") int redIndex,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // The requested name is replaced by one the datasource reports as available. The dataset
        // created may therefore have a different name from the input.
        targetDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
        // ImageAnalyst takes the dataset name before the datasource, the reverse of the
        // GeneralizeAnalyst calls.
        return ImageAnalyst.NDVI(nirDataset, nirIndex, redDataset, redIndex, targetDatasetName, targetDatasource, new SteppedListener[]{new ObjectsEventSender(context)});
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "NDWI",
            caption = "Caption_NDWI",
            description = "Description_NDWI"
    )
    @OutputDef(
            name = "resultDataset",
            caption = "ResultDatasetGrid",
            description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid computeNdwi(
            @InputDef(name = "nirDataset", caption = "Caption_NirDataset", description = "Caption_NirDataset") DatasetImage nirDataset,
            @InputDef(name = "redDataset", caption = "Caption_RedDataset", description = "Caption_RedDataset") DatasetImage redDataset,
            @InputDef(name = "nirIndex", caption = "Caption_NirIndex", description = "Caption_NirIndex") int nirIndex,
            @InputDef(name = "redIndex", caption = "Caption_RedIndex", description = "Caption_RedIndex") int redIndex,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // As with NDVI, the name is first made available in the target datasource, so the result
        // name may differ from the request.
        targetDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
        // The inputs reuse the nir and red names, and they are passed in the same positions as for
        // NDVI.
        return ImageAnalyst.NDWI(nirDataset, nirIndex, redDataset, redIndex, targetDatasetName, targetDatasource, new SteppedListener[]{new ObjectsEventSender(context)});
    }

    //栅格裁剪
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "RasterClip",
            caption = "Caption_RasterClip",
            description = "Description_RasterClip"
    )
    @OutputDef(
            name = "dataSetResult",
            caption = "public_p_resultDataset_cap",
            description = "Description_RasterClipResult",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static Dataset clipRaster(
            @InputDef(name = "sourceDataset", caption = "Caption_RasterClip_SourceDataset", meta = "supportType={GRID,IMAGE}", description = "Description_RasterClip_SourceDataset") Dataset sourceDataset,
            @InputDef(name = "clipDataset", caption = "Caption_ClipByDataset", description = "Description_ClipByDataset", isRequired = false) Dataset clipDataset,
            @InputDef(name = "userRegion", caption = "Caption_ClipRegion", description = "Description_ClipRegion", isRequired = false) GeoRegion clipGeometry,
            @InputDef(name = "isClipByObject", caption = "Caption_IsClipByObject", description = "Description_IsClipByObject", isRequired = false) boolean clipByObject,
            @InputDef(name = "isClipInRegion", caption = "Caption_IsClipInRegion", description = "Description_IsClipInRegion", defaultValue = "false", isRequired = false) boolean clipInRegion,
            @InputDef(name = "isExactClip", caption = "Caption_IsExactClip", description = "Description_IsExactClip", isRequired = false) boolean isExactClip,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // Clipping is delegated to DatasetClip. Its argument order puts clipByObject before the
        // clip geometry, which differs from the order in which the inputs are declared.
        DatasetClip datasetClip = new DatasetClip();
        return datasetClip.clipDatasetGrid(sourceDataset, clipDataset, clipByObject, clipGeometry, clipInRegion, isExactClip, targetDatasource, targetDatasetName, new ObjectsEventSender(context));
    }

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.raster", title = "Title_Raster", description = "Description_Raster")
	@ProcessDef(name = "pickImageBoundary", caption = "Caption_pickImageBoundary", description = "Description_pickImageBoundary")
	@OutputDef(name = "dataSetResult", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", binder = DatasourceAndDatasetNameBinder.class, bindInputs = {
			"targetDatasource", "targetDatasetName", })
	static DatasetVector pickImageBoundary(
			@InputDef(name = "sourceDataset", caption = "Caption_SourceDataset", description = "", meta = "supportType={GRID,IMAGE,MOSAIC}") Dataset dataset,
			@InputDef(name = "boundaryType", caption = "Caption_boundaryType", defaultValue = "REGION", meta = "supportType={REGION,LINE}") DatasetType datasetType,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext) {
		ObjectsEventSender sender = new ObjectsEventSender(processContext);
		try {
			// Listeners are added only for this run and removed in finally even if boundary
			// picking throws.
			SteppedHelper.addListeners(sender);
			return PickImageBoundaryUtils.pickBoundary(dataset, datasetType, targetDatasource, targetDatasetName,
					sender);
		} finally {
			SteppedHelper.removeListeners(sender);
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "geometryProperty", variableHandler = AddDoubleFieldHandler.class, caption = "Caption_CalculateGeometryProperty", description = "Description_CalculateGeometryProperty")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", outputMode = OutputMode.CHANGE)
	@Deprecated
	static DatasetVector computeGeometryProperty(
			@InputDef(name = "sourceDataset", meta = "unsupportedValue={MULTIPOINT}", caption = "SourceDataset", description = "SourceDataset") DatasetVector datasetVector,
			@InputDef(name = "geometryPropertyMode", caption = "Caption_GeometryPropertyMode", description = "Description_GeometryPropertyMode") GeometryPropertyMode geomPropertyMode,
			@InputDef(name = "fieldName", isRequired = false, caption = "Caption_FieldInfo", description = "Description_FieldInfo", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String fieldInfo,
			@InputDef(name = "addFieldNames", isRequired = false, caption = "Caption_AddFieldNames", description = "Description_AddFieldNames", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:create}") String addfieldInfos,
			@InputDef(name = "geometryProperty", meta = "unsupportedValue={PRECISE_AREA}", caption = "Caption_GeometryProperty", description = "Description_GeometryProperty") GeometryPropertyType geometryPropertyType,
			@InputDef(name = "lengthUnit", isRequired = false, defaultValue = "METER", caption = "Caption_LengthUnit", description = "Description_LengthUnit") Unit lengthUnit,
			@InputDef(name = "areaUnit", isRequired = false, defaultValue = "SQUAREMETER", caption = "Caption_Area_Unit", description = "Description_Area_Unit") AreaUnit areaUnit,
			@InputDef(name = "prjCoordSys", isRequired = false, caption = "Caption_PrjCoordSys", description = "Description_PrjCoordSys") PrjCoordSys prjCoordSys,
			AnnotatedStaticMethodProcessContext processContext) {
		return new GeometryPropertyUpdateAndAdd(datasetVector, geomPropertyMode, fieldInfo, addfieldInfos,
				geometryPropertyType, lengthUnit, areaUnit, prjCoordSys, processContext).execute();

	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "geometryProperty", variableHandler = AddDoubleFieldHandler.class, caption = "Caption_CalculateGeometryProperty", description = "Description_CalculateGeometryProperty")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", outputMode = OutputMode.CHANGE)
	static DatasetVector computeGeometryProperties(
			@InputDef(name = "sourceDataset", meta = "unsupportedValue={MULTIPOINT}", caption = "SourceDataset", description = "SourceDataset") DatasetVector datasetVector,
			@InputDef(name = "geometryProperties", meta = "unsupportedValue={PRECISE_AREA,BOUNDS_PRJCOORDSYS,CENTER_POINT_PRJCOORDSYS,INNER_POINT_PRJCOORDSYS,POINT_PRJCOORDSYS,START_POINT,MIDDLE_POINT,END_POINT}", caption = "Caption_GeometryProperty", description = "Description_GeometryProperty") GeometryPropertyType[] geometryPropertyProperties,
			@InputDef(name = "fieldNames", caption = "Caption_FieldNames", description = "Description_FieldNames", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String[] fieldInfos,
			@InputDef(name = "lengthUnit", isRequired = false, defaultValue = "METER", caption = "Caption_LengthUnit", description = "Description_LengthUnit") Unit lengthUnit,
			@InputDef(name = "areaUnit", isRequired = false, defaultValue = "SQUAREMETER", caption = "Caption_Area_Unit", description = "Description_Area_Unit") AreaUnit areaUnit,
			@InputDef(name = "prjCoordSys", isRequired = false, caption = "Caption_PrjCoordSys", description = "Description_PrjCoordSys") PrjCoordSys prjCoordSys,
			AnnotatedStaticMethodProcessContext processContext) {

		// Each field name pairs with the property at the same index; when the counts differ
		// nothing is computed and null is returned.
		int geometryPropertyPropertiesLength = geometryPropertyProperties.length;
		int fieldInfosLength = fieldInfos.length;
		if (fieldInfosLength != geometryPropertyPropertiesLength) {
			return null;
		}
		return new GeometryPropertyUpdateAndAddV2(datasetVector, fieldInfos, geometryPropertyProperties, lengthUnit,
				areaUnit, prjCoordSys, processContext).execute();

	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.dataset", title = "Caption_SourceDataset", description = "Caption_SourceDataset")
	@ProcessDef(name = "removeSwath", caption = "Caption_SwathConverter", description = "Caption_SwathConverter")
	@Deprecated
	@OutputDef(name = "resultDatasets", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	static Dataset convertProjection(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") Dataset sourceDataset,
			@InputDef(name = "targetDatasource", caption = "targetDatasource") Datasource datasoure,
			@InputDef(name = "targetDatasetName", caption = "targetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		Dataset resultDataset = null;
		DefaultEventSender sender = new DefaultEventSender(context);
		PrjCoordSys sourcePrjCoordSys = sourceDataset.getPrjCoordSys();
		// Only projected systems are converted; geographic and non-earth sources give null.
		if (sourcePrjCoordSys.getType() == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE
				|| sourcePrjCoordSys.getType() == PrjCoordSysType.PCS_NON_EARTH) {
			return null;
		}
		String sourcePrjCoordSysName = sourcePrjCoordSys.getName();
		// The projection is edited on the clone; the name is set again on it.
		PrjCoordSys prjCoordSys = sourcePrjCoordSys.clone();
		PrjParameter prjParameter = prjCoordSys.getPrjParameter();
		prjCoordSys.setName(sourcePrjCoordSysName);
		double falseEasting = prjParameter.getFalseEasting();
		// 判斷帶號
		if (Double.compare(falseEasting, 9999999) > 0) {
			NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
			// Grouping is off so the digit string has no separators before the first two
			// characters are cut.
			nf.setGroupingUsed(false);
			String string = nf.format(falseEasting);
			String falseEastingStr = string.substring(2);
			double resultFalseEasting = Double.parseDouble(falseEastingStr);// 带号
			prjParameter.setFalseEasting(resultFalseEasting);
			// Forwards conversion progress and passes a cancel request back to the conversion.
			SteppedListener steppedListener = event -> {
				if (sender.isCancel()) {
					event.setCancel(true);
				}
				sender.fire(event.getPercent(), event.getMessage());
			};
			try {
				sourceDataset.addSteppedListener(steppedListener);
				resultDataset = CoordSysTranslator.convert(sourceDataset, prjCoordSys,
						datasoure, targetDatasetName, new CoordSysTransParameter(),
						CoordSysTransMethod.MTH_MOLODENSKY);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sourceDataset.removeSteppedListener(steppedListener);
			}
		}
		// Null when the false easting has no zone prefix or the conversion threw.
		return resultDataset;
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "segmentUpdate", variableHandler = AddDoubleFieldHandler.class, caption = "Caption_Segmented", description = "Description_Segmented")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", outputMode = OutputMode.CHANGE, description = "public_p_resultDataset_cap")
	static DatasetVector segmentFieldValues(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector desDataset,
			@InputDef(name = "fieldName", caption = "Caption_FieldName", description = "Description_FieldName", isRequired = false) String desFieldName,
			@InputDef(name = "addFieldNames", caption = "Caption_AddFieldNames", description = "Description_AddFieldNames", isRequired = false) String desAddFieldInfos,
			@InputDef(name = "rangeMode", caption = "Caption_RangeMode", description = "Description_RangeMode", isRequired = false) RangeMode desRangeMode,
			@InputDef(name = "rangeCount", caption = "Caption_Segmented_RangeCount", description = "Description_Segmented_RangeCount", isRequired = false) int desRangeCount,
			@InputDef(name = "rangeAcc", caption = "Caption_RangeAcc", description = "Description_RangeAcc", isRequired = false) String desRangeAcc,
			@InputDef(name = "fieldType", caption = "Caption_FieldType", isRequired = false) FieldType desFieldType,
			@InputDef(name = "minValue", caption = "Caption_MinValue", description = "Description_Segmented_MinValue", isRequired = false) double desMinValue,
			@InputDef(name = "maxValue", caption = "Caption_MaxValue", description = "Description_Segmented_MaxValue", isRequired = false) double desMaxValue,
			AnnotatedStaticMethodProcessContext context) {
		// A null context means no progress reporting; a listener that is added is removed in the
		// finally block.
		ObjectsEventSender sender = null == context ? null
				: new ObjectsEventSender(context.getAnnotatedRunningListener());
		Optional.ofNullable(sender).ifPresent(RasterClip::addSteppedListener);
		try {
			// With no name given, picks one based on "newField" that no existing field uses.
			if (desAddFieldInfos == null) {
				desAddFieldInfos = com.torrerio.iobjects.common.utils.StringUtils.getAvailableName("newField",
						input -> desDataset.getFieldInfos().indexOf(input) >= 0);
			}
			FieldInfo fieldInfo = new FieldInfo();
			fieldInfo.setName(desAddFieldInfos);
			fieldInfo.setType(desFieldType);
			desDataset.getFieldInfos().add(fieldInfo);
			try {
				// The accuracy text becomes a DecimalFormat pattern by turning each 1 into 0, so
				// "0.01" becomes "0.00" and results keep two decimals.
				DecimalFormat df = new DecimalFormat(desRangeAcc.replace("1", "0"), DecimalFormatSymbols.getInstance(Locale.ROOT));// 创建指定格式的一个DecimalFormat
				Recordset recordset = desDataset.getRecordset(false, CursorType.DYNAMIC);
				List<Double> list = new ArrayList<>();
				recordset.moveFirst();
				while (!recordset.isEOF()) {
					Object object = recordset.getFieldValue(desFieldName);
					if (null == object || "".equals(object.toString())) {
						recordset.moveNext();
						continue;
					}
					// Non-numeric text throws here and ends in the catch below with a null result.
					Double value = Double.valueOf(object.toString());
					if (Double.isNaN(value) || Double.isInfinite(value)) {
						recordset.moveNext();
						continue;
					}
					// Values are transformed before classing; the classes and the output range are
					// built on the transformed values.
					if (desRangeMode.equals(RangeMode.SQUAREROOT)) {
						value = Math.sqrt(value);
					} else if (desRangeMode.equals(RangeMode.LOGARITHM)) {
						value = Math.log(value);
					} else if (desRangeMode.equals(RangeMode.CUSTOMINTERVAL)) {
						value = value * value;// 模拟平方
					}
					list.add(value);
					recordset.moveNext();
				}
				// With no usable values the list is empty, so Collections.min throws; the catch
				// below then makes the method return null.
				double min = Collections.min(list);
				double max = Collections.max(list);
				double a = 0;
				double b = 0;
				double c = (max - min) / desRangeCount;
				// When every value is equal, a is 0 and every record gets desMinValue.
				if (min == max) {
					a = 0;
					b = desMinValue;
				} else {
					// Linear map from [min, max] of the transformed values onto [desMinValue,
					// desMaxValue]. With min 0, max 10, desMinValue 100 and desMaxValue 200, a is
					// 10 and b is 100.
					a = (desMinValue - desMaxValue) / (min - max);
					b = desMinValue - a * min;
				}
				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						Double mid = list.get(i);
						int cur = -1;
						Double mid1 = mid - min;
						int rangeCount = desRangeCount - 1;
						// Counts how many class widths fit above min, capped at desRangeCount - 1
						// so the maximum lands in the last class. With min 0, c 2 and 5 classes,
						// value 3 gives cur 1 and value 10 gives cur 4.
						while ((mid1 >= 0) && (cur != rangeCount)) {
							mid1 = mid1 - c;
							cur = cur + 1;
						}
						// Offset inside the class, shaped by the range mode; class 0 gets none.
						// Linear example: cur 2, rangeCount 4, c 2 gives 1, so line 288 stores 2*2
						// + 1 + min.
						double mid2 = 0;
						if (cur == 0) {
							mid2 = 0;
						} else if (desRangeMode.equals(RangeMode.SQUAREROOT)) {
							mid2 = (Math.sqrt(cur) / Math.sqrt(rangeCount)) * c;
						} else if (desRangeMode.equals(RangeMode.LOGARITHM)) {
							mid2 = (Math.log(cur) / Math.log(rangeCount)) * c;
						} else if (desRangeMode.equals(RangeMode.CUSTOMINTERVAL)) {
							mid2 = (cur * cur * 1.0 / (rangeCount * rangeCount)) * c;
						} else {
							mid2 = ((cur * 1.0) / rangeCount) * c;
						}
						list.set(i, (cur * c + mid2 + min));
					}
					recordset.getBatch().begin();
					recordset.moveFirst();
					int index = 0;
					// This pass must skip exactly the records the first pass skipped (null, empty,
					// NaN, infinite), or index would drift out of line with list.
					while (!recordset.isEOF()) {
						Object object = recordset.getFieldValue(desFieldName);
						if (null == object || "".equals(object.toString())) {
							recordset.moveNext();
							continue;
						}
						double mid = Double.parseDouble(object.toString());
						if (Double.isNaN(mid) || Double.isInfinite(mid)) { // 如果该值是NaN或者无穷大
																			// 不写入矢量数据集中
							recordset.moveNext();
							continue;
						}
						Double doubleValue = list.get(index);
						index = index + 1;
						Double a1 = a * doubleValue + b;
						// 当值类型是整数时，不进行精度设置
						if (desFieldType != FieldType.INT16 && desFieldType != FieldType.INT32
								&& desFieldType != FieldType.INT64) {
							recordset.setFieldValue(desAddFieldInfos, Double.valueOf(df.format(a1)));
						} else {
							recordset.setFieldValue(desAddFieldInfos, Math.round(a1));
						}
						recordset.moveNext();
					}
				}
				recordset.getBatch().update();
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return null;
			}
		} finally {
			Optional.ofNullable(sender).ifPresent(RasterClip::removeSteppedListener);

		}
		return desDataset;
	}

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "updateEmptyFieldByFields", caption = "Caption_CreateRandomPoints", description = "Description_CreateRandomPoints", isDeprecated = true)
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	static DatasetVector fillEmptyFields(
			@InputDef(name = "sourceDatasetVector", isRequired = false, caption = "SourceDataset", description = "SourceDataset") DatasetVector desDataset,
			@InputDef(name = "fieldName") String desFieldName,
			@InputDef(name = "updateFieldName1") String desupdateFieldName1,
			@InputDef(name = "updateFieldName2") String desupdateFieldName2,
			AnnotatedStaticMethodProcessContext context) {
		try {
			Recordset recordset = desDataset.getRecordset(false, CursorType.DYNAMIC);
			recordset.getBatch().begin();
			recordset.moveFirst();
			while (!recordset.isEOF()) {
				// A field counts as empty when null or an empty string. updateFieldName1 takes
				// priority over updateFieldName2; a record with all three empty is left unchanged.
				if (recordset.getFieldValue(desFieldName) == null || "".equals(recordset.getFieldValue(desFieldName))) {
					if (recordset.getFieldValue(desupdateFieldName1) == null
							|| "".equals(recordset.getFieldValue(desupdateFieldName1))) {
						// updateFieldName1为空时，判断updateFieldName2是否为空
						if (recordset.getFieldValue(desupdateFieldName2) == null
								|| "".equals(recordset.getFieldValue(desupdateFieldName2))) {
							// fieldName updateFieldName1 updateFieldName2都为空，跳过当前记录
						} else {
							// updateFieldName2 不为空，用它的值填充fieldName
							recordset.setFieldValue(desFieldName, recordset.getFieldValue(desupdateFieldName2));
						}
					} else {
						// updateFieldName1不为空时，直接用它的值填充fieldName
						recordset.setFieldValue(desFieldName, recordset.getFieldValue(desupdateFieldName1));
					}
				}
				recordset.moveNext();
			}
			// Edits are collected in one batch and written here.
			recordset.getBatch().update();
			recordset.dispose();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
		return desDataset;
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_Raster", description = "Description_Raster")
	@ProcessDef(name = "EditNoValue", caption = "Caption_EditNoValue", description = "Description_EditNoValue")
	@OutputDef(name = "dataSetResult", caption = "public_p_resultDataset_cap", description = "Description_EditNoValueResult")
	static DatasetGrid replaceNoValue(
			@InputDef(name = "sourceDataset", caption = "String_SourceData", description = "Description_EditNoValue_SourceDataset") DatasetGrid dataset,
			@InputDef(name = "noValue", caption = "Caption_EditNoValue_NoValue", description = "Description_EditNoValue_NoValue") double value,

			AnnotatedStaticMethodProcessContext context) {
		try {

			DefaultEventSender sender = new DefaultEventSender(context);
			String progressMessage = com.torrerio.iobjects.processes.utils.InternalResource.loadString("Caption_EditNoValue",
					"processes_data_resources");
			// The old marker is read before the new one is set, so cells still holding the old
			// marker can be found and rewritten.
			double noValue = dataset.getNoValue();
			dataset.setNoValue(value);

			int totalGridValues = (int) dataset.getHeight() * dataset.getWidth();
			int processCount = 0;
			int progress = 1;
			for (int y = 0; y < dataset.getHeight(); y++) {
				for (int x = 0; x < dataset.getWidth(); x++) {
					// On cancel the no-value setting and the cells visited so far have already
					// been changed in place; the method returns null.
					if (sender.isCancel()) {
						logger.warn(ProcessesProperties.getString("Warn_SourceData_Modified_When_Cancel"));
						return null;
					}
					processCount++;
					// Exact comparison; only cells equal to the old marker are replaced.
					if (dataset.getValue(x, y) == noValue) {
						dataset.setValue2(x, y, value);
					}
					double curProgress = 1.0 * progress / 100 * 100;
					// Fires once per percent of cells. With 1000 cells it fires at 10, 20 and so
					// on; with fewer than 100 cells the step is 0 and only the final 100 is sent.
					if (processCount == totalGridValues / 100 * progress) {
						String curMessage = progressMessage + "[" + curProgress + "/" + 100 + "]";
						sender.fire(Double.valueOf(curProgress).intValue(), curMessage);
						progress++;
					}
				}
			}

			// Extremes are recomputed because cell values were changed in place.
			dataset.calculateExtremum();
			sender.fire(100, com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_EditNoValueComplete", "processes_resources"));
			return dataset;

		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Builds a map grid dataset in targetDatasource under targetDatasetName. The output binder
     * ties the result to those two inputs.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Caption_MapMaking",
            description = "Caption_MapMaking")
    @ProcessDef(
            name = "mapGrid",
            caption = "Caption_MapGrid",
            description = "")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetVector createMapGrid2(
            @InputDef(
                    name = "mapGridType",
                    caption = "Caption_MapGridType",
                    description = "Caption_MapGridType"
            ) MapGridType mapGridType,
            @InputDef(
                    name = "mapGridShape",
                    caption = "Caption_MapGridShape",
                    description = "Caption_MapGridShape"
            ) MapGridShape mapGridShape,
            @InputDef(
                    name = "rangeDataset",
                    caption = "Caption_RangeDataset",
                    description = "Caption_RangeDataset",
                    isRequired = false
            ) Dataset rangeDataset,
            @InputDef(
                    name = "userRange",
                    caption = "Caption_MapGridRange",
                    description = "Caption_MapGridRange",
                    isRequired = false
            ) Rectangle2D userRange,
            @InputDef(
                    name = "cellWidth",
                    caption = "Caption_ColumnWidth",
                    description = "Caption_ColumnWidth"
            ) double cellWidth,
            @InputDef(
                    name = "cellHeight",
                    caption = "Caption_RowHeight",
                    description = "Caption_RowHeight"
            ) double cellHeight,
            @InputDef(
                    name = "cellLonLatWidth",
                    caption = "Caption_ColumnWidth",
                    description = "Caption_ColumnWidth"
            ) double cellLonLatWidth,
            @InputDef(
                    name = "cellLonLatHeight",
                    caption = "Caption_RowHeight",
                    description = "Caption_RowHeight"
            ) double cellLonLatHeight,
            @InputDef(
                    name = "columnCount",
                    caption = "Caption_ColumnCount",
                    description = "Caption_ColumnCount"
            ) int columnCount,
            @InputDef(
                    name = "rowCount",
                    caption = "Caption_RowCount",
                    description = "Caption_RowCount"
            ) int rowCount,
            @InputDef(
                    name = "smooth",
                    caption = "Caption_Smooth",
                    description = "Caption_Smooth"
            ) int smooth,
            @InputDef(
                    name = "datasetType",
                    caption = "Caption_DatasetType",
                    description = "Caption_DatasetType",
                    isRequired = false
            ) DatasetType datasetType,
            @InputDef(
                    name = "targetDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Caption_TargetDatasource"
            ) Datasource targetDatasource,
            @InputDef(
                    name = "targetDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Caption_TargetDatasetName"
            ) String targetDatasetName,
            @InputDef(
                    name = "showLabel",
                    caption = "Caption_ShowLabel",
                    description = "Caption_ShowLabel",
                    isRequired = false
            ) boolean showLabel,

            @InputDef(
                    name = "labelStyle",
                    caption = "",
                    description = "Description_LabelStyle",
                    isRequired = false
            ) TextStyle labelStyle,
            @InputDef(
                    name = "showMajorDivision",
                    caption = "Caption_MajorDivision",
                    description = "Caption_MajorDivision",
                    isRequired = false
            ) boolean showMajorDivision,
            AnnotatedStaticMethodProcessContext processContext) {
        DatasetVector datasetVector = null;
        try {
            // All settings go into a MapGridParam, and MapGrid does the actual work. This method
            // only picks which inputs feed each setting.
            MapGridParam param = new MapGridParam();
            param.setGridType(mapGridType);
            param.setGridShape(mapGridShape);
            param.setShowGrid(showLabel);
            param.setShowMajorDivision(showMajorDivision);
            param.setLabelStyle(labelStyle);
            // userRange, when given, wins over rangeDataset. rangeDataset is read only when
            // userRange is null, so at least one of the two optional inputs has to be supplied.
            if (userRange != null) {
                param.setBounds(userRange);
            } else {
                param.setBounds(rangeDataset.getBounds());
            }

            // Line counts and cell sizes are both always set; MapGrid decides which of them shapes
            // the grid.
            param.setColumnLineCount(columnCount);
            param.setRowLineCount(rowCount);

            // Only KM_GRID uses the plain cell width and height. Every other grid type takes the
            // longitude/latitude pair instead, even though all four values are always passed as
            // inputs.
            param.setCellWidth(mapGridType == MapGridType.KM_GRID ? cellWidth : cellLonLatWidth);
            param.setCellHeight(mapGridType == MapGridType.KM_GRID ? cellHeight : cellLonLatHeight);
            param.setSmoothness(smooth);

            MapGrid mapGrid = new MapGrid(param);
            // datasetType is optional and is passed on unchanged, possibly as null.
            datasetVector = mapGrid.createMapGrid(datasetType, targetDatasource, targetDatasetName);

        } catch (Exception e) {
            throw e;
        }

        return datasetVector;
    }

    /**
     * Resamples a raster by the integer scale factor, combining cells with the chosen aggregation
     * type. The result is created in resultDatasource under resultDatasetName.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster")
    @ProcessDef(
            name = "aggregate",
            caption = "Caption_Aggregate",
            description = "Caption_Aggregate")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"resultDatasource", "resultDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid aggregateRaster(
            @InputDef(
                    name = "sourceDataset",
                    caption = "SourceDatasetGrid",
                    description = "SourceDatasetGrid"
            ) DatasetGrid atasetGrid,
            @InputDef(
                    name = "scale",
                    caption = "Caption_Scale",
                    description = "Description_Scale"
            ) int scale,
            @InputDef(
                    name = "aggregationType",
                    caption = "Caption_AggregationType",
                    description = "Caption_AggregationType"
            ) AggregationType aggregationType,
            @InputDef(
                    name = "isExpanded",
                    caption = "Caption_Expanded",
                    description = "Caption_Expanded"
            ) boolean isExpanded,
            @InputDef(
                    name = "isIgnoreNoValue",
                    caption = "Caption_IgnoreNoValue",
                    description = "Caption_IgnoreNoValue"
            ) boolean isIgnoreNoValue,
            @InputDef(
                    name = "resultDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource"
            ) Datasource resultDatasource,
            @InputDef(
                    name = "resultDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName"
            ) String resultDatasetName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // A fresh ObjectsEventSender per call forwards the analyst's step events to this process
        // context as progress.
        return GeneralizeAnalyst.aggregate(atasetGrid, scale, aggregationType, isExpanded, isIgnoreNoValue, resultDatasource, resultDatasetName, new SteppedListener[]{ new ObjectsEventSender(processContext)});
    }

    /**
     * Regularizes building outlines from sourceDatasetVector into a new dataset in
     * targetDatasource. When isAttributeRetained is true, the source attributes are carried over.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "regularizeBuildingFootprint",
            caption = "Caption_Regularize_Building_Footprint",
            description = "Description_Regularize_Building_Footprint")
    @OutputDef(
            name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector regularizeBuildingFootprints(
            @InputDef(
                    name = "sourceDatasetVector",
                    caption = "SourceDataset",
                    description = "SourceDataset"
            ) DatasetVector sourceDatasetVector,
            @InputDef(
                    name = "targetDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource"
            ) Datasource targetDatasource,
            @InputDef(
                    name = "targetDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName"
            ) String targetDatasetName,
            @InputDef(
                    name = "regularizeMethod",
                    caption = "Caption_regularizeMethod",
                    isRequired = false,
                    defaultValue = "ANYANGLE",
                    description = "Description_regularizeMethod"
            ) RegularizeMethod regularizeMethod,
            @InputDef(
                    name = "offsetDistance",
                    caption = "Caption_offsetDistance",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_offsetDistance"
            ) double offsetDistance,
            @InputDef(
                    name = "unit",
                    caption = "Caption_Unit",
                    defaultValue = "METER",
                    isRequired = false,
                    description = "Caption_Unit"
            ) Unit unit,
            @InputDef(
                    name = "minArea",
                    caption = "Caption_minArea",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_minArea"
            ) double minArea,
            @InputDef(
                    name = "minHoleArea",
                    caption = "Caption_minHoleArea",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_minHoleArea"
            ) double minHoleArea,
            @InputDef(
                    name = "isAttributeRetained",
                    caption = "Caption_isAttributeRetained",
                    defaultValue = "false",
                    isRequired = false,
                    description = "Description_isAttributeRetained"
            ) boolean isAttributeRetained,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // The annotation defaults give an ANYANGLE method, a zero offset in meters, and zero
        // minimum areas.
        RegularizeParameter regularizeParameter = new RegularizeParameter();
        regularizeParameter.setRegularizeMethod(regularizeMethod);
        regularizeParameter.setOffsetDistance(offsetDistance);
        // The unit applies to offsetDistance only; minArea and minHoleArea are set without a unit
        // here.
        regularizeParameter.setOffsetDistanceUnit(unit);
        regularizeParameter.setMinArea(minArea);
        regularizeParameter.setMinHoleArea(minHoleArea);
        return Generalization.regularizeBuildingFootprint(sourceDatasetVector, targetDatasource, targetDatasetName, regularizeParameter, isAttributeRetained, new SteppedListener[]{ new ObjectsEventSender(processContext)});
    }

    /**
     * Merges nearby polygons of sourceDatasetVector into a new dataset in targetDatasource under
     * targetDatasetName.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "aggregatePolygon",
            caption = "Caption_Aggregate_Polygon",
            description = "Description_Aggregate_Polygon")
    @OutputDef(
            name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector aggregatePolygons(
            @InputDef(
                    name = "sourceDatasetVector",
                    caption = "SourceDataset",
                    description = "SourceDataset"
            ) DatasetVector sourceDatasetVector,
            @InputDef(
                    name = "targetDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource"
            ) Datasource targetDatasource,
            @InputDef(
                    name = "targetDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName"
            ) String targetDatasetName,
            @InputDef(
                    name = "distance",
                    caption = "Caption_distance",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_distance"
            ) double distance,
            @InputDef(
                    name = "unit",
                    caption = "Caption_Unit",
                    defaultValue = "METER",
                    isRequired = false,
                    description = "Caption_Unit"
            ) Unit unit,
            @InputDef(
                    name = "minArea",
                    caption = "Caption_minArea",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_minArea"
            ) double minArea,
            @InputDef(
                    name = "minHoleArea",
                    caption = "Caption_minHoleArea",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_minHoleArea"
            ) double minHoleArea,
            @InputDef(
                    name = "aggregateField",
                    isRequired = false,
                    caption = "Caption_aggregateField",
                    description = "Description_aggregateField"
            ) String aggregateField,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        AggregatePolygonParameter aggregatePolygonParameter = new AggregatePolygonParameter();
        aggregatePolygonParameter.setDistance(distance);
        // The unit qualifies the distance only; both minimum areas are passed as plain numbers.
        aggregatePolygonParameter.setDistanceUnit(unit);
        aggregatePolygonParameter.setMinArea(minArea);
        aggregatePolygonParameter.setMinHoleArea(minHoleArea);
        // aggregateField is optional, so null can be passed through here.
        aggregatePolygonParameter.setAggregateFeild(aggregateField);
        return Generalization.aggregatePolygons(sourceDatasetVector, targetDatasource, targetDatasetName, aggregatePolygonParameter, new SteppedListener[]{ new ObjectsEventSender(processContext)});
    }

    /**
     * Marked deprecated in its ProcessDef but still runs. It splits the source regions by
     * splitDataset into resultDatasource under resultDatasetName.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "regionSplit",
            caption = "Caption_regionSplit",
            description = "Caption_regionSplit",
            isDeprecated = true)
    @OutputDef(
            name = "regionSplitResult",
            caption = "Caption_regionSplitDatasource",
            description = "Caption_regionSplitDatasource",
            bindInputs = {"resultDatasource", "resultDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector splitRegions(
            @InputDef(
                    name = "sourceDataset",
                    caption = "SourceDataset",
                    description = "SourceDataset"
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "splitDataset",
                    caption = "Caption_SplitDataset",
                    description = "Description_SplitDataset"
            ) DatasetVector splitDataset,
            @InputDef(
                    name = "resultDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource"
            ) Datasource resultDatasource,
            @InputDef(
                    name = "resultDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName"
            ) String resultDatasetName,
            @InputDef(
                    name = "updateFields",
                    caption = "Caption_SettingFields",
                    isRequired = false,
                    description = "Caption_SettingFields"
            ) String[] updateFields,
            @InputDef(
                    name = "isMerge",
                    defaultValue = "true",
                    caption = "Caption_isMerge",
                    description = "Caption_isMerge"
            ) boolean isMerge,
            @InputDef(
                    name = "minArea",
                    caption = "Caption_minAreaSetting",
                    description = "Caption_minAreaSetting"
            ) double minArea,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // SplitCalculation keeps its stepped listeners statically, so the progress sender is
        // registered only for this call and only when a process context exists. It wraps the
        // context's running listener, while the other processes here build ObjectsEventSender from
        // the context itself.
        ObjectsEventSender objectsEventSender = processContext == null ? null : new ObjectsEventSender(processContext.getAnnotatedRunningListener());
        try {
            Optional.ofNullable(objectsEventSender).ifPresent(SplitCalculation::addSteppedListener);
            // start takes the split dataset before the source dataset, the reverse of this
            // method's parameter order. Keep the argument order as written when editing.
            // updateFields is optional and may arrive as null.
            return new SplitCalculation().start(resultDatasource, resultDatasetName, splitDataset, sourceDataset, minArea, updateFields, isMerge);
        } finally {
            // Removal sits in finally so the static listener is dropped even when start throws.
            // Otherwise a later split would keep reporting progress into this finished process.
            Optional.ofNullable(objectsEventSender).ifPresent(SplitCalculation::removeSteppedListener);
        }
    }

    /**
     * Both the 2D and 3D vector types are accepted here. asynchronizable = false on the input
     * keeps the dataset from being fed asynchronously, since the encoder writes into it in place.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "geoSOTEncode",
            caption = "Caption_GeoSOTEncode",
            description = "Description_GeoSOTEncode")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            outputMode = OutputMode.CHANGE)
    static DatasetVector encodeGeoSOT(
            @InputDef(
                    name = "sourceDataset",
                    meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D,MODEL}",
                    caption = "SourceDataset",
                    description = "SourceDataset",
                    asynchronizable = false
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "codeFieldName",
                    defaultValue = "GeoSOT_2D_Code",
                    caption = "Caption_2DCodeFieldName",
                    description = "Caption_2DCodeFieldName")
                    String codeFieldName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // The codes are written into sourceDataset itself, which is why the output is declared
        // OutputMode.CHANGE and the same dataset is returned. A false result from the encoder
        // gives a null output rather than an exception.
        if (SpatialGridCoding.geoSOTEncode(sourceDataset, codeFieldName, new SteppedListener[]{ new ObjectsEventSender(processContext)})) {
            return sourceDataset;
        } else {
            return null;
        }
    }

    /**
     * Only 3D vector types and models are accepted, unlike the 2D encoder, which also takes plain
     * points, lines and regions.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "geoSOTEncode3D",
            caption = "Caption_GeoSOTEncode3D",
            description = "Description_GeoSOTEncode3D")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            outputMode = OutputMode.CHANGE)
    static DatasetVector encodeGeoSOT3D(
            @InputDef(
                    name = "sourceDataset",
                    meta = "supportType={POINT3D,LINE3D,REGION3D,MODEL}",
                    caption = "SourceDataset",
                    description = "SourceDataset",
                    asynchronizable = false
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "codeFieldName",
                    defaultValue = "GeoSOT_2D_Code",
                    caption = "Caption_2DCodeFieldName",
                    description = "Caption_2DCodeFieldName")
                    String codeFieldName,
            @InputDef(
                    name = "hCodeFieldName",
                    defaultValue = "GeoSOT_H_Code",
                    caption = "Caption_HCodeFieldName",
                    description = "Caption_HCodeFieldName")
                    String hcodeFieldName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // The 3D encoder writes two fields into the source dataset, the plane code under
        // codeFieldName and the height code under hcodeFieldName. Both defaults differ, so the two
        // fields stay distinct unless a caller passes the same name twice.
        if (SpatialGridCoding3D.geoSOTEncode(sourceDataset, codeFieldName, hcodeFieldName, new SteppedListener[]{ new ObjectsEventSender(processContext)})) {
            return sourceDataset;
        } else {
            return null;
        }
    }

    /**
     * Writes entity codes into sourceDataset's codeFieldName field in place. It shares the CHANGE
     * output mode and null-on-failure rule of the GeoSOT encoders.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "geoEntityEncode",
            caption = "Caption_GeoEntityEncode",
            description = "Description_GeoEntityEncode")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            outputMode = OutputMode.CHANGE)
    static DatasetVector encodeGeoEntity(
            @InputDef(
                    name = "sourceDataset",
                    meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D,MODEL}",
                    caption = "SourceDataset",
                    description = "SourceDataset",
                    asynchronizable = false
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "codeFieldName",
                    defaultValue = "GeoEntity_2D_Code",
                    caption = "Caption_2DCodeFieldName",
                    description = "Caption_2DCodeFieldName")
                    String codeFieldName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // On success the modified input dataset itself is the output; on failure the output is
        // null.
        if (SpatialGridCoding.geoEntityEncode(sourceDataset, codeFieldName, new SteppedListener[]{ new ObjectsEventSender(processContext)})) {
            return sourceDataset;
        } else {
            return null;
        }
    }

    /**
     * 3D entity encoding writes a single code field; its default name is GeoEntity_3D_Code.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "geoEntityEncode3D",
            caption = "Caption_GeoEntityEncode3D",
            description = "Description_GeoEntityEncode3D")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            outputMode = OutputMode.CHANGE)
    static DatasetVector encodeGeoEntity3D(
            @InputDef(
                    name = "sourceDataset",
                    meta = "supportType={POINT3D,LINE3D,REGION3D,MODEL}",
                    caption = "SourceDataset",
                    description = "SourceDataset",
                    asynchronizable = false
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "codeFieldName",
                    defaultValue = "GeoEntity_3D_Code",
                    caption = "Caption_3DCodeFieldName",
                    description = "Caption_3DCodeFieldName")
                    String codeFieldName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // On success the same dataset comes back with its new field; on failure the output is
        // null.
        if (SpatialGridCoding3D.geoEntityEncode(sourceDataset, codeFieldName, new SteppedListener[]{ new ObjectsEventSender(processContext)})) {
            return sourceDataset;
        } else {
            return null;
        }
    }



	/**
	 北斗格网二维编码
	 @param sourceDatasetVector 源数据集，类型为点、线、面、三维点、三维线、三维面或模型数据集
	 @param codeFieldName 用于存储北斗二维格网编码的字段名称
	 @param context 处理上下文，用于接收算法执行过程中发出的事件信息
	 @return 成功返回源数据集，否则返回null
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(
			name = "beidouGridEncode",
			caption = "Caption_BeiDouGridEncode",
			description="Description_BeiDouGridEncode"
	)
	@OutputDef(
			name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			outputMode = OutputMode.CHANGE
	)
	static DatasetVector beidouGridEncode(
			@InputDef(
					name = "sourceDataset",
					caption = "SourceDataset",
					description = "SourceDataset",
					asynchronizable = false,
					meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D,MODEL}"
			)
			DatasetVector sourceDatasetVector,
			@InputDef(
					name = "codeFieldName",
					caption = "Caption_2DCodeFieldName",
					description = "Caption_2DCodeFieldName",
					defaultValue = "BeiDou_2D_Code"
			)
			String codeFieldName,
			AnnotatedStaticMethodProcessContext context)
	{
		// The code is written into a field of the source dataset itself (OutputMode.CHANGE). The
		// same dataset is returned on success and null on failure. The listener forwards progress
		// to the process context.
		if (!SpatialGridCoding.beidouGridEncode(sourceDatasetVector, codeFieldName, new SteppedListener[]{new ObjectsEventSender(context)}))
		{
			return null;
		}
		return sourceDatasetVector;
	}

	/**
	 北斗格网三维编码
	 @param sourceDatasetVector 源数据集，类型为三维点、三维线、三维面或模型数据集
	 @param codeFieldName 用于存储北斗三维格网编码的字段名称
	 @param context 处理上下文，用于接收算法执行过程中发出的事件信息
	 @return 成功返回源数据集，否则返回null
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(
			name = "beidouGridEncode3D",
			caption = "Caption_BeiDouGridEncode3D",
			description="Description_BeiDouGridEncode3D"
	)
	@OutputDef(
			name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			outputMode = OutputMode.CHANGE
	)
	static DatasetVector beidouGridEncode3D(
			@InputDef(
					name = "sourceDataset",
					caption = "SourceDataset",
					description = "SourceDataset",
					asynchronizable = false,
					meta = "supportType={POINT3D,LINE3D,REGION3D,MODEL}"
			)
			DatasetVector sourceDatasetVector,
			@InputDef(
					name = "codeFieldName",
					caption = "Caption_3DCodeFieldName",
					description = "Caption_3DCodeFieldName",
					defaultValue = "BeiDouGrid_3D_Code"
			)
			String codeFieldName,
			AnnotatedStaticMethodProcessContext context)
	{
		// The 3D code is written into the source dataset like the 2D one. The same dataset is
		// returned on success and null on failure.
		if (!SpatialGridCoding3D.beidouGridEncode(sourceDatasetVector, codeFieldName, new SteppedListener[]{new ObjectsEventSender(context)}))
		{
			return null;
		}
		return sourceDatasetVector;
	}

	/**
	 * 矢量数据集保护性分解处理流程
	 *
	 * @param sourceDatasetVector 源矢量数据集 (线、面)
	 * @param targetDatasource    目标数据源
	 * @param targetDatasetName   目标数据集
	 * @param context             处理上下文，用于接收算法执行过程中发出的事件信息
	 * @return 结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(
			name = "protectedDecompose",
			caption = "Caption_ProtectedDecompose",
			description = "Description_ProtectedDecompose"
	)
	@OutputDef(
			name = "resultDatasetVector",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class
	)
	static DatasetVector protectedDecompose(
			@InputDef(
					name = "sourceDatasetVector",
					caption = "SourceDataset",
					description = "SourceDataset",
					meta = "supportType={LINE,REGION}"
			)
			DatasetVector sourceDatasetVector,
			@InputDef(
					name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource"
			)
			Datasource targetDatasource,
			@InputDef(
					name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName"
			)
			String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		DefaultEventSender eventSender = new DefaultEventSender(context);
		return DatasetDecompose.decomposeDataset(sourceDatasetVector, targetDatasource, targetDatasetName,
				eventSender);
	}

	/**
	 * 点数据区域化
	 *
	 * @param datasetVector    源点数据集
	 * @param targetDatasource 目标数据源
	 * @param targetName     目标数据集
	 * @param minDistance      距离值
	 * @param minDistanceUnit  距离单位
	 * @param context          处理上下文，用于接收算法执行过程中发出的事件信息
	 * @return 结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(
			name = "pointsRegionalization",
			caption = "Caption_Points_Regionalization",
			description = "Description_Points_Regionalization"
	)
	@OutputDef(
			name = "resultDatasetVector",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class
	)
	static DatasetVector pointsRegionalization(
			@InputDef(
					name = "sourceDatasetVector",
					caption = "SourceDataset",
					description = "SourceDataset",
					meta = "supportType=POINT"
			)
			DatasetVector datasetVector,
			@InputDef(
					name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource"
			)
			Datasource targetDatasource,
			@InputDef(
					name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName"
			)
			String targetName,

			@InputDef(
					name = "distance",
					caption = "Caption_distance",
					description = "Description_distance",
					defaultValue = "10",
					meta = {"minValue=0", "left=open"}
			)
			double minDistance,

			@InputDef(
					name = "unit",
					caption = "Caption_Unit",
					meta = "supportValue={MILIMETER,CENTIMETER,DECIMETER,METER,KILOMETER,INCH,FOOT,YARD,MILE,RADIAN,SECOND,MINUTE,DEGREE}",
					defaultValue = "METER",
					description = "Caption_Unit"
			)
			Unit minDistanceUnit,
			AnnotatedStaticMethodProcessContext context
	) {

		// The output name is taken from getAvailableDatasetName, so an existing dataset is not
		// overwritten. The resulting name can differ from targetName.
		return Generalization.pointsRegionalization(datasetVector, targetDatasource,
				targetDatasource.getDatasets().getAvailableDatasetName(targetName), minDistance, minDistanceUnit,
				new SteppedListener[]{new ObjectsEventSender(context)});
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(
			name = "OrderBy",
			caption = "Caption_OrderBy",
			description = "Description_OrderBy"
	)
	@OutputDef(
			name = "sourceDataset",
			caption = "Caption_OrderByResultDataset",
			description = "Description_OrderByResultDataset"
	)
	static DatasetVector orderBy(
			@InputDef(
					name = "sourceDatasetVector",
					caption = "SourceDataset",
					description = "SourceDataset"
			)
			DatasetVector sourceDatasetVector,
			@InputDef(
					name = "orderByField",
					caption = "Caption_OrderByFileds",
					description = "Description_OrderByFileds"
			)
			OrderByField[] orderByFileds,
			@InputDef(
					name = "geoFieldSortMethod",
					caption = "Caption_GeoSortMethod",
					description = "Description_GeoSortMethod",
					isRequired = false
			)
			GeoFieldSortMethodEnum geoFieldSortMethodEnum,
			@InputDef(
					name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource"
			)
			Datasource targetDatasource,
			@InputDef(
					name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName"
			)
			String datasetName,

			@InputDef(
					name = "isCover",
					caption = "Caption_IsCoverDataset",
					description = "Caption_IsCoverDataset"
			)
			boolean isCover
	) {
		// With isCover an existing dataset of that name is deleted first. Without it, an existing
		// name stops the process. The name validity check follows in either case.
		Datasets datasets = targetDatasource.getDatasets();
		DatasetVector resultDatasetVector = (DatasetVector) datasets.get(datasetName);
		if (isCover && resultDatasetVector != null) {
			datasets.delete(datasetName);
		} else if (!isCover && resultDatasetVector != null) {
			logger.error(ProcessesProperties.getString(
					"DatasetNameNameNotAvailable"
			));
			return null;
		}
		if (!datasets.isAvailableDatasetName(datasetName)) {
			logger.error(ProcessesProperties.getString(
					"DatasetNameNameNotAvailable"
			));
			return null;
		}

		String[] orderBy = buildOrderByClauses(sourceDatasetVector, orderByFileds, geoFieldSortMethodEnum);
		if (orderBy == null) {
			return null;
		}

		QueryParameter queryParameter = new QueryParameter();
		// A static cursor is used for the ordered query that is copied into the target datasource.
		queryParameter.setCursorType(CursorType.STATIC);
		queryParameter.setOrderBy(orderBy);

		Recordset recordset = sourceDatasetVector.query(queryParameter);
		DatasetVector dv = targetDatasource.recordsetToDataset(recordset, datasetName);
		// The recordset is disposed only after its records have been copied into the new dataset.
		recordset.dispose();
		return dv;
	}

	private static String[] buildOrderByClauses(DatasetVector datasetVector, OrderByField[] orderByFields, GeoFieldSortMethodEnum geoFieldSortMethodEnum) {
		List<String> orderClauses = new ArrayList<>();
		for (int i = 0; i < orderByFields.length; i++) {
			OrderBySeqEnum seq = orderByFields[i].getSeq();
			FieldInfo fieldInfo = datasetVector.getFieldInfos().get(orderByFields[i].getField());
			if (fieldInfo == null) {
				logger.error(
						ProcessesProperties.getString("FieldNotExists") + String.format("[%s]", orderByFields[i].getField()));
				// A single unknown field name stops the whole sort and returns null.
				return null;
			}
			// A geometry field expands into two clauses, Y first and then X. Every other field
			// becomes "NAME ASC" or "NAME DESC".
			if (isGeoField(fieldInfo, datasetVector)) {
				GeoFieldSortMethodEnum adjustedSortMethod = adjustSortMethod(geoFieldSortMethodEnum, seq);
				String[] tmp = geoOrderClauses(datasetVector.getDatasource().getEngineType(), adjustedSortMethod, fieldInfo.getName());
				// With an unsupported engine the geometry field is left out of the ordering and
				// the other fields still apply.
				if (tmp != null) {
					logger.debug("geo fields: " + tmp[0] + " " + tmp[1]);
					orderClauses.addAll(Arrays.asList(tmp));
				}
			} else {
				orderClauses.add(String.format("%s %s", orderByFields[i].getField(), seq == OrderBySeqEnum.ASC ? "ASC" : "DESC"));
			}
		}
		// Empty orderByFields gives an empty array, so the query has no ordering.
		return orderClauses.toArray(new String[0]);
	}

	/**
	 * 当字段为几何字段时，排序是以数据集的排序方式的方向为基准，比如数据集的排序方式是左上
	 * 当字段排序方式为降序时，几何字段在排序的时候也是以降序排序，那么几何字段的排序将会是右下
	 *
	 * @param geoFieldSortMethodEnum 数据集的空间字段排序方式
	 * @param seq                    字段的排序方向
	 * @return 几何字段的实际排序方式
	 */
	private static GeoFieldSortMethodEnum adjustSortMethod(GeoFieldSortMethodEnum geoFieldSortMethodEnum, OrderBySeqEnum seq) {
		// DESC flips both axes. UpperRight pairs with DownLeft, and UpperLeft pairs with
		// DownRight. ASC keeps the chosen method.
		if (geoFieldSortMethodEnum == GeoFieldSortMethodEnum.UpperRight) {
			return seq == OrderBySeqEnum.ASC ? GeoFieldSortMethodEnum.UpperRight : GeoFieldSortMethodEnum.DownLeft;
		} else if (geoFieldSortMethodEnum == GeoFieldSortMethodEnum.UpperLeft) {
			return seq == OrderBySeqEnum.ASC ? GeoFieldSortMethodEnum.UpperLeft : GeoFieldSortMethodEnum.DownRight;
		} else if (geoFieldSortMethodEnum == GeoFieldSortMethodEnum.DownRight) {
			return seq == OrderBySeqEnum.ASC ? GeoFieldSortMethodEnum.DownRight : GeoFieldSortMethodEnum.UpperLeft;
		} else if (geoFieldSortMethodEnum == GeoFieldSortMethodEnum.DownLeft) {
			return seq == OrderBySeqEnum.ASC ? GeoFieldSortMethodEnum.DownLeft : GeoFieldSortMethodEnum.UpperRight;
		}
		// This is reached when no sort method was given.
		return null;
	}

	private static boolean isGeoField(FieldInfo filedInfo, DatasetVector datasetVector) {
		String[] gemFieldNames = datasetVector.getGeoFieldNames();
		// A field counts as geometry only if it is LONGBINARY and also listed among the dataset's
		// geometry field names.
		return filedInfo.getType() == FieldType.LONGBINARY && Arrays.asList(gemFieldNames)
				.contains(filedInfo.getName());
	}

	private static String[] geoOrderClauses(EngineType engineType, GeoFieldSortMethodEnum geoSortMethodEnum,
											String geoField) {
		String[] maxOrder;
		String[] maxLeftOrder;
		String[] minOrder;
		String[] minLeftOrder;
		// "Upper" sorts by the maximum Y descending and "Down" by the minimum Y ascending. "Right"
		// sorts by the maximum X descending and "Left" by the minimum X ascending. For UpperLeft
		// on field G under UDBX this gives "ST_MaxY(G) DESC" and then "ST_MinX(G)  ASC".
		if (engineType.equals(EngineType.UDBX)) {
			maxOrder = new String[]{String.format("ST_MaxY(%s) DESC", geoField), String.format("ST_MaxX(%s) DESC", geoField)};
			maxLeftOrder = new String[]{String.format("ST_MaxY(%s) DESC", geoField), String.format("ST_MinX(%s)  ASC", geoField)};
			minOrder = new String[]{String.format("ST_MinY(%s)  ASC", geoField), String.format("ST_MaxX(%s) DESC", geoField)};
			minLeftOrder = new String[]{String.format("ST_MinY(%s)  ASC", geoField), String.format("ST_MinX(%s)  ASC", geoField)};
		} else if (engineType.equals(EngineType.PGGIS)) {
			maxOrder = new String[]{String.format("ST_YMax(%s) DESC", geoField), String.format("ST_XMax(%s) DESC", geoField)};
			maxLeftOrder = new String[]{String.format("ST_YMax(%s) DESC", geoField), String.format("ST_XMin(%s)  ASC", geoField)};
			minOrder = new String[]{String.format("ST_YMin(%s)  ASC", geoField), String.format("ST_XMax(%s) DESC", geoField)};
			minLeftOrder = new String[]{String.format("ST_YMin(%s)  ASC", geoField), String.format("ST_XMin(%s)  ASC", geoField)};
		} else {
			logger.warn(ProcessesProperties.getString("UnsupportedEngineType"));
			return null;
		}
		if (geoSortMethodEnum.equals(GeoFieldSortMethodEnum.UpperRight)) {
			return maxOrder;
		} else if (geoSortMethodEnum.equals(GeoFieldSortMethodEnum.UpperLeft)) {
			return maxLeftOrder;
		} else if (geoSortMethodEnum.equals(GeoFieldSortMethodEnum.DownRight)) {
			return minOrder;
		} else if (geoSortMethodEnum.equals(GeoFieldSortMethodEnum.DownLeft)) {
			return minLeftOrder;
		}
		return null;
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(
			name = "PivotTable",
			caption = "Caption_PivotTable",
			description = "Description_PivotTable"
	)
	@OutputDef(
			name = "pivotTableDataset",
			caption = "Caption_PivotTableDataset",
			description = "Caption_PivotTableDataset"
	)
	static DatasetVector pivotTable(
			@InputDef(
					name = "sourceDatasetVector",
					caption = "SourceDataset",
					description = "SourceDataset"
			)
			DatasetVector datasetVector,
			@InputDef(
					name = "inputFields",
					caption = "Caption_PivotInputFileds",
					description = "Description_PivotInputFileds"
			)
			String[] groupBy,
			@InputDef(
					name = "pivotField",
					caption = "Caption_PivotTableField",
					description = "Description_PivotTableField"
			)
			String pivotField,

			@InputDef(
					name = "valueField",
					caption = "Caption_PivotValueField",
					description = "Description_PivotValueField"
			)
			String valueField,
			@InputDef(
					name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource"
			)
			Datasource targetDatasource,
			@InputDef(
					name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName"
			)
			String datasetName,
			@InputDef(
					name = "isCover",
					caption = "Caption_IsCoverDataset",
					description = "Caption_IsCoverDataset"
			)
			boolean isCover
	) {
		if (groupBy.length == 0 || pivotField.isEmpty() || valueField.isEmpty()) {
			// A pivot value that is null or empty aborts the whole pivot. Each pivot column is
			// numbered by its position in the distinct-value list.
			logger.error(ProcessesProperties.getString("InvalidInputParameters"));
			return null;
		}
		if (datasetVector.getFieldInfos().get(pivotField) == null) {
			logger.error(ProcessesProperties.getString("FieldNotExists") + String.format("[%s]", pivotField));
			return null;
		}
		if (datasetVector.getFieldInfos().get(valueField) == null) {
			logger.error(ProcessesProperties.getString("FieldNotExists") + String.format("[%s]", valueField));
			return null;
		}
		Datasets datasets = targetDatasource.getDatasets();
		DatasetVector resultDatasetVector = (DatasetVector) datasets.get(datasetName);
		// With isCover an existing dataset of that name is deleted first. Without it, an existing
		// name stops the process.
		if (isCover && resultDatasetVector != null) {
			datasets.delete(datasetName);
		} else if (!isCover && resultDatasetVector != null) {
			logger.error(ProcessesProperties.getString(
					"DatasetNameNameNotAvailable"
			));
			return null;
		}
		// A name that is free can still be rejected here as invalid.
		if (!datasets.isAvailableDatasetName(datasetName)) {
			logger.error(ProcessesProperties.getString(
					"DatasetNameNameNotAvailable"
			));
			return null;
		}
		// A null result from the distinct-value lookup aborts the pivot before any dataset is
		// created.
		String[] groupByPivotValues = getDistinctValues(datasetVector, pivotField);
		if (groupByPivotValues == null) {
			return null;
		}
		String[] resultFields = new String[groupByPivotValues.length];
		String[] pivotValuesFields = buildPivotExpressions(valueField, pivotField, groupByPivotValues, resultFields, true);
		if (pivotValuesFields == null) {
			return null;
		}
		QueryParameter queryParameter = buildPivotQuery(groupBy, pivotValuesFields);
		Recordset recordset = datasetVector.query(queryParameter);
		DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
		datasetVectorInfo.setType(DatasetType.TABULAR);
		datasetVectorInfo.setName(datasetName);
		// The pivot result is created as a tabular dataset, so it has no geometry.
		DatasetVector pivotTableDataset = targetDatasource.getDatasets().create(datasetVectorInfo);
		if (pivotTableDataset == null) {
			logger.error(ProcessesProperties.getString("String_DatasetCreateFailed"));
			return null;
		}
		List<FieldInfo> fieldInfoList = new ArrayList<>();
		for (int i = 0; i < groupBy.length; i++) {
			FieldInfo fieldInfo = datasetVector.getFieldInfos().get(groupBy[i]);
			// System fields among the group-by fields are not added as output columns.
			if (fieldInfo.isSystemField()) {
				continue;
			}
			fieldInfoList.add(fieldInfo);
		}
		FieldInfo fieldInfo = datasetVector.getFieldInfos().get(valueField);
		if (fieldInfo == null) {
			logger.error(ProcessesProperties.getString("FieldNotExists"));
			return null;
		}
		// Every pivot column is WTEXT whatever the value field's type. Text value fields keep
		// their length. All other types get 50 characters.
		for (int i = 0; i < resultFields.length; i++) {
			FieldInfo newFieldInfo = new FieldInfo();
			newFieldInfo.setName(resultFields[i]);
			newFieldInfo.setType(FieldType.WTEXT);
			if (fieldInfo.getType() == FieldType.WTEXT || fieldInfo.getType() == FieldType.TEXT) {
				newFieldInfo.setMaxLength(fieldInfo.getMaxLength());
			} else {
				newFieldInfo.setMaxLength(50);
			}
			fieldInfoList.add(newFieldInfo);
		}
		pivotTableDataset.getFieldInfos().addRange(fieldInfoList.toArray(new FieldInfo[0]));
		pivotTableDataset.append(recordset);
		recordset.dispose();
		return pivotTableDataset;
	}

	/**
	 * The result fields are the group-by columns followed by the pivot expressions. This is the
	 * same order pivotTable uses when it adds the output fields.
	 */
	private static QueryParameter buildPivotQuery(String[] groupBy, String[] pivotValuesFields) {
		List<String> queryFields = new ArrayList<>();
		queryFields.addAll(Arrays.asList(groupBy));
		queryFields.addAll(Arrays.asList(pivotValuesFields));
		QueryParameter queryParameter = new QueryParameter();
		queryParameter.setCursorType(CursorType.STATIC);
		queryParameter.setResultFields(queryFields.toArray(new String[0]));
		// Grouping and ordering by the same columns gives one row per distinct group-by
		// combination, sorted by those columns.
		queryParameter.setGroupBy(groupBy);
		queryParameter.setOrderBy(groupBy);
		return queryParameter;
	}

	// 将字母、数字、下划线和汉字以外的字符替换为下划线
	private static String sanitizeName(String str) {
		// \p{IsHan} keeps Han characters. For example "a-b c" becomes "a_b_c".
		return str.replaceAll("[^A-Za-z0-9_\\p{IsHan}]", "_");
	}

	private static boolean isNumericText(String text) {
		if (text == null) {
			return false;
		}
		// This is an optional minus, digits and an optional fraction, then anything at all. Any
		// text that starts with a digit therefore matches, for example "3rd" or "12.5kg".
		return text.matches("-?\\d+(\\.\\d+)?(.*)?");
	}

	private static String[] buildPivotExpressions(String valueField, String pivotField, String[] pivotValues,
												  String[] pivotValuesFields, boolean isCheckReplace) {
		String[] result = new String[pivotValues.length];
		for (int i = 0; i < pivotValues.length; i++) {
			if (pivotValues[i] == null || pivotValues[i].isEmpty()) {
				logger.error(
						ProcessesProperties.getString("PivotFieldValueIsEmpty")
				);
				return null;
			}
			String replacePivotValue = pivotValues[i];
			if (isCheckReplace) {
				replacePivotValue = sanitizeName(pivotValues[i]);
			}
			// 以数字或下划线开头的名称不能直接作为字段名
			if (isNumericText(replacePivotValue) || replacePivotValue.startsWith("_")) {
				replacePivotValue = makeUniqueName(pivotValuesFields, "f" + replacePivotValue);
			}
			// Each pivot value becomes one column, MAX(case when pivotField='v' then valueField
			// else null end). Grouping by the input fields leaves MAX to pick the group's non-null
			// value. The literal keeps the raw value with single quotes doubled, so O'Brien
			// becomes 'O''Brien'. The alias uses the sanitized name.
			result[i] = String.format("MAX(case when %s='%s' then %s else null end) as %s", pivotField,
					pivotValues[i].replace("'", "''"),
					valueField, replacePivotValue);
			// This fills the caller's array in place. pivotTable later uses it as the output
			// column names, so index i here must match expression i. When makeUniqueName runs,
			// only entries before i are filled.
			pivotValuesFields[i] = replacePivotValue;
		}
		return result;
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

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.dataset", title = "Caption_SourceDataset", description = "Caption_SourceDataset")
	@ProcessDef(name = "transformation", caption = "Caption_Transformation", description = "Description_Transformation")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {
			"targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static Dataset transformDataset(@InputDef(name = "sourceDataset", caption = "SourceDataset", meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D,TEXT,CAD,NETWORK,GRID,IMAGE,MODEL}", description = "SourceDataset") Dataset sourceDataset,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			@InputDef(name = "transformationFilePath", caption = "Caption_TransformationFilePath", description = "Description_TransformationFilePath", meta = { "supportFileSystem=local", "supportDataType=drfu" }) String transformationFilePath,
			@InputDef(name = "resample", caption = "Caption_isResample", description = "Description_isResample", defaultValue = "false") boolean resample,
			@InputDef(name = "transformationResampleMode", isRequired = false, caption = "Caption_TransformationResampleMode", description = "Description_TransformationResampleMode") TransformationResampleMode transformationResampleMode,
			@InputDef(name = "cellSize", isRequired = false, caption = "Caption_CellSize", description = "Description_CellSize") double cellSize,
			AnnotatedStaticMethodProcessContext context) {
		ObjectsEventSender listener = new ObjectsEventSender(context.getAnnotatedRunningListener());
		Transformation trans = null;
		Dataset dataset = null;
		try {
			trans = TransformationUtils.getTransformation(transformationFilePath);
			// A path that yields no transformation gives null, and nothing is created.
			if (trans == null) {
				return null;
			}
			// The listener is removed in finally, so it is detached on every exit, including early
			// returns and exceptions.
			trans.addSteppedListener(listener);
			// Grids and images are rectified and vectors are transformed. Other dataset types give
			// null. The target name is made unique in the target datasource first.
			if (sourceDataset instanceof DatasetGrid || sourceDataset instanceof DatasetImage) {
				// Resample mode and cell size are used only when resampling is requested;
				// otherwise both inputs are ignored.
				if (resample) {
					// 使用自定义分辨率
					dataset = trans.rectify(sourceDataset, targetDatasource,
							targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName),
							transformationResampleMode, cellSize);
				} else {
					dataset = trans.rectify(sourceDataset, targetDatasource,
							targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName));
				}
			} else if (sourceDataset instanceof DatasetVector) {
				dataset = trans.transform((DatasetVector) sourceDataset, targetDatasource,
						targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName));
			} else {
				return null;
			}
			return dataset;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			if (trans != null) {
				trans.removeSteppedListener(listener);
			}
		}

	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "createVectorPyramid", caption = "Caption_createVectorPyramid", description = "Description_createVectorPyramid", variableHandler = CloneDatasetHandler.class)
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	static DatasetVector createVectorPyramid(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D}") DatasetVector sourceDatasetVector,
			@InputDef(name = "minLevel", isRequired = false, caption = "Caption_MinLevel", description = "Description_MinLevel", defaultValue = "0", meta = {
					"minValue=0", "left=close" }) int minLevel,
			@InputDef(name = "maxLevel", isRequired = false, caption = "Caption_MaxLevel", description = "Description_MaxLevel", defaultValue = "11", meta = {
					"minValue=1", "maxValue=16", "left=close", "right=close" }) int maxLevel,
			@InputDef(name = "step", isRequired = false, caption = "Caption_Step", description = "Description_Step", defaultValue = "1") int step,
			@InputDef(name = "weight", isRequired = false, caption = "Caption_Weight", description = "Description_Weight", defaultValue = "1", meta = {
					"minValue=0.001", "maxValue=20", "left=close", "right=close" }) double weight,
			@InputDef(name = "method", isRequired = false, caption = "Caption_VectorPyramidMethod", description = "Description_VectorPyramidMethod", defaultValue = "TOPOLOGY") VectorPyramidMethod method,
			@InputDef(name = "separateStorage", isRequired = false, caption = "Caption_SeparateStorage", description = "Description_SeparateStorage", defaultValue = "false") boolean separateStorage,
			@InputDef(name = "rebuildPyramid", isRequired = false, caption = "Caption_RebuildPyramid", description = "Description_RebuildPyramid", defaultValue = "false") boolean rebuildPyramid,
			AnnotatedStaticMethodProcessContext context) {
		// 已有金字塔且不要求重建时直接返回源数据集
		if (!rebuildPyramid && sourceDatasetVector.hasPyramid()) {
			return sourceDatasetVector;
		}
		return Generalization.createVectorPyramid(sourceDatasetVector, minLevel, maxLevel, step, weight, method,
				separateStorage, new SteppedListener[] { new ObjectsEventSender(context) });
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "deleteVectorPyramid", caption = "Caption_deleteVectorPyramid", description = "Description_deleteVectorPyramid")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	static boolean deleteVectorPyramid(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D}") DatasetVector sourceDatasetVector) {
		return sourceDatasetVector.dropVectorPyramid();
	}

	// copyFieldsToPyramid
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "copyFieldsToPyramid", caption = "Caption_copyFieldsToPyramid", description = "Description_copyFieldsToPyramid")
	@OutputDef(name = "resultCopyFieldsToPyramid", caption = "public_p_CopyFieldsToPyramid_cap", description = "public_p_CopyFieldsToPyramid_cap")
	static boolean copyFieldsToPyramid(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDatasetVector,
			@InputDef(name = "fields", caption = "Caption_SourceFieldsCopy", description = "Caption_SourceFieldsCopy", defaultValue = "0") String[] fields) {
		// Works on the source dataset itself and returns the library's success flag.
		return sourceDatasetVector.copyFieldsToPyramid(fields);
	}

	// 修改数据信息
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "computeBounds", caption = "Caption_computeBounds", description = "Description_computeBounds")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	static DatasetVector computeBounds(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDatasetVector) {
		// A null input is passed through as null. Otherwise the bounds are recomputed in place and
		// the same dataset is returned.
		if (srcDatasetVector != null) {
			srcDatasetVector.computeBounds();
		}
		return srcDatasetVector;
	}

	// 线面数据集打散
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "SplitLine", variableHandler = SplitLineHandler.class, caption = "Caption_SplitLine", description = "Description_SplitLine")
	@OutputDef(name = "splitLineDataset", caption = "Caption_SplitLineDataset", description = "Caption_SplitLineDataset")
	static DatasetVector splitLine(
			@InputDef(name = "sourceDatasetVector", caption = "SourceDataset", description = "SourceDataset", meta = "supportType={LINE,REGION}") DatasetVector sourceDatasetVector,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", defaultValue = "result_SplitLine") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		String sourceResourceString = "processes_data_resources";
		// Only LINE and REGION sources can be cut into segments; any other type is logged and
		// gives null before a result dataset is created.
		if (sourceDatasetVector.getType() != DatasetType.LINE && sourceDatasetVector.getType() != DatasetType.REGION) {
			logger.error(com.torrerio.iobjects.processes.utils.InternalResource
					.loadString("String_InvalidSplitLineDatasetType", sourceResourceString));
			return null;
		}
		Tuple2<DatasetVector, String> tuple2 = createSplitResultDataset(sourceDatasetVector, targetDatasource,
				targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName));
		DatasetVector resultDatasetVector = tuple2.o1();
		// The source cursor is only read; the result cursor is DYNAMIC because records are added
		// to it inside one batch.
		Recordset sourceRs = sourceDatasetVector.getRecordset(false, CursorType.STATIC);
		Recordset resultRs = resultDatasetVector.getRecordset(false, CursorType.DYNAMIC);
		resultRs.getBatch().begin();
		DefaultEventSender listener = new DefaultEventSender(context);
		try {
			// Cancelling only ends the loop. The batch is still committed, and the partly filled
			// dataset is returned.
			while (!sourceRs.isEOF() && !listener.isCancel()) {
				Map<String, Object> fieldValues = getFeatureValues(sourceRs.getFeature(),
						sourceDatasetVector.getFieldInfos());
				// Numbering starts again at 1 for every source feature, so sequence values are
				// only unique within one feature.
				addGeometryParts(resultRs, sourceRs.getGeometry(), tuple2.o2(), fieldValues, 1);
				sourceRs.moveNext();
			}
			// Skipped if an exception is thrown, but both recordsets are still disposed in
			// finally.
			resultRs.getBatch().update();
		} finally {
			sourceRs.dispose();
			resultRs.dispose();
		}
		Subtypes subtypes = sourceDatasetVector.getSubtypes();
		// Subtypes are copied only when the source defines some.
		if (subtypes.getCount() != 0) {
			resultDatasetVector.setSubtypes(subtypes);
		}
		return resultDatasetVector;

	}

	/**
	 * Each line part and each region ring is cut into two-point segments; the returned value is
	 * the next sequence number, threaded through every call, so one source feature's records are
	 * numbered without gaps or repeats.
	 */
	private static int addGeometryParts(Recordset rs, Geometry geometry, String seqFieldName,
			Map<String, Object> fieldValues, int index) {
		if (geometry.getType() == GeometryType.GEOLINE || geometry.getType() == GeometryType.GEOREGION) {
			int partCount = geometry instanceof GeoLine ? ((GeoLine) geometry).getPartCount()
					: ((GeoRegion) geometry).getPartCount();
			for (int i = 0; i < partCount; i++) {
				Point2Ds points = geometry instanceof GeoLine ? ((GeoLine) geometry).getPart(i)
						: ((GeoRegion) geometry).getPart(i);
				index = addSegments(points, rs, seqFieldName, fieldValues, index);
			}
			return index;
		} else {
			return addGeometry(rs, geometry, seqFieldName, fieldValues, index);
		}
	}

	/**
	 * Simple geometries are written whole with the current number. Compound curves, curve polygons
	 * and multi-curves are opened up, and each sub-geometry goes back through addGeometryParts, so
	 * nested lines and regions are still cut into segments.
	 */
	private static int addGeometry(Recordset rs, Geometry geometry, String seqFieldName,
			Map<String, Object> fieldValues, int index) {
		if (!isCompositeGeometry(geometry)) {
			if (!seqFieldName.isEmpty())
				fieldValues.put(seqFieldName, index);
			rs.addNew(geometry, fieldValues);
			index++;
		} else {
			int count = getSubGeometryCount(geometry);
			for (int i = 0; i < count; i++) {
				Geometry subGeometry = getSubGeometry(geometry, i);
				index = addGeometryParts(rs, subGeometry, seqFieldName, fieldValues, index);
			}
		}
		return index;
	}

	/**
	 * Must cover the same types as isCompositeGeometry and getSubGeometry; any other type gives 0,
	 * so no sub-geometry is ever asked for.
	 */
	private static int getSubGeometryCount(Geometry geometry) {
		if (geometry.getType() == GeometryType.GEOCOMPOUNDCURVE) {
			return ((GeoCompoundCurve) geometry).getCurveCount();
		} else if (geometry.getType() == GeometryType.GEOCURVEPOLYGON) {
			return ((GeoCurvePolygon) geometry).getRingCount();
		} else if (geometry.getType() == GeometryType.GEOMULTICURVE) {
			return ((GeoMultiCurve) geometry).getNumGeometries();
		}
		return 0;
	}

	private static Geometry getSubGeometry(Geometry geometry, int index) {
		if (geometry.getType() == GeometryType.GEOCOMPOUNDCURVE) {
			return ((GeoCompoundCurve) geometry).getCurve(index);
		} else if (geometry.getType() == GeometryType.GEOCURVEPOLYGON) {
			return ((GeoCurvePolygon) geometry).getRing(index);
		} else if (geometry.getType() == GeometryType.GEOMULTICURVE) {
			return ((GeoMultiCurve) geometry).getGeometry(index);
		}
		return null;
	}

	private static boolean isCompositeGeometry(Geometry geometry) {
		return geometry.getType() == GeometryType.GEOCOMPOUNDCURVE
				|| geometry.getType() == GeometryType.GEOCURVEPOLYGON
				|| geometry.getType() == GeometryType.GEOMULTICURVE;
	}

	// 每两个相邻且不重合的点生成一条线段记录
	private static int addSegments(Point2Ds points, Recordset rs, String seqFieldName,
			Map<String, Object> fieldValues, int index) {
		for (int i = 0; i < points.getCount() - 1; i++) {
			Point2D p1 = points.getItem(i);
			Point2D p2 = points.getItem(i + 1);
			if (!p1.equals(p2)) {
				// The same map is reused for every record of a feature, so only the sequence value
				// changes between segments. With an empty field name no sequence value is written.
				if (!seqFieldName.isEmpty())
					fieldValues.put(seqFieldName, index);
				Point2Ds tempPoints = new Point2Ds();
				tempPoints.add(p1);
				tempPoints.add(p2);
				GeoLine geoLine = new GeoLine();
				geoLine.addPart(tempPoints);
				rs.addNew(geoLine, fieldValues);
				geoLine.dispose();
				index++;
			}
		}
		return index;
	}

	/**
	 * System fields are left out, so the map only holds values for user fields.
	 */
	private static Map<String, Object> getFeatureValues(com.torrerio.data.Feature feature, FieldInfos fieldInfos) {
		Map<String, Object> fieldValues = new HashMap<>();
		for (int i = 0; i < fieldInfos.getCount(); i++) {
			String name = fieldInfos.get(i).getName();
			FieldInfo fieldInfo = fieldInfos.get(name);
			if (!fieldInfo.isSystemField()) {
				Object value = feature.getValue(name);
				fieldValues.put(name, value);
			}
		}
		return fieldValues;
	}

	/**
	 * The result is always a LINE dataset, even for a region source, and takes the source's
	 * coordinate system. It gets the non-system fields other than smuserid, plus an INT32 sequence
	 * field.
	 */
	private static Tuple2<DatasetVector, String> createSplitResultDataset(DatasetVector vector, Datasource datasource,
			String datasetName) {
		DatasetVectorInfo vectorInfo = new DatasetVectorInfo();
		vectorInfo.setType(DatasetType.LINE);
		vectorInfo.setName(datasetName);
		DatasetVector resultDataset = datasource.getDatasets().create(vectorInfo);
		resultDataset.setPrjCoordSys(vector.getPrjCoordSys());
		for (int i = 0; i < vector.getFieldInfos().getCount(); i++) {
			FieldInfo fieldInfo = vector.getFieldInfos().get(i);
			if (!fieldInfo.isSystemField() && !fieldInfo.getName().equalsIgnoreCase("smuserid")) {
				resultDataset.getFieldInfos().add(fieldInfo);
			}
		}
		FieldInfo seqFieldInfo = new FieldInfo();
		seqFieldInfo.setType(FieldType.INT32);
		// The sequence field name may be changed to avoid a copied field of the same name. That is
		// why the final name is returned with the dataset and used when writing records, not the
		// resource string.
		String availableFieldName = resultDataset
				.getAvailableFieldName(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
		seqFieldInfo.setName(availableFieldName);
		resultDataset.getFieldInfos().add(seqFieldInfo);
		return new Tuple2<DatasetVector, String>(resultDataset, availableFieldName);
	}

	private static boolean isTextFieldType(FieldType fieldType) {
		return fieldType == FieldType.WTEXT || fieldType == FieldType.TEXT;
	}

	private static boolean isFixedSizeFieldType(FieldType fieldType) {
		return fieldType == FieldType.BYTE || fieldType == FieldType.DOUBLE || fieldType == FieldType.INT16
				|| fieldType == FieldType.INT32 || fieldType == FieldType.INT64 || fieldType == FieldType.SINGLE;
	}

	/**
	 * Byte width for each fixed-size type. LONGBINARY gives 0, and any type not listed, text
	 * included, gives 255.
	 */
	private static int getFieldSize(FieldType fieldType) {
		if (fieldType == FieldType.BYTE)
			return 1;
		else if (fieldType == FieldType.INT32)
			return 4;
		else if (fieldType == FieldType.INT16)
			return 2;
		else if (fieldType == FieldType.DOUBLE)
			return 8;
		else if (fieldType == FieldType.SINGLE)
			return 4;
		else if (fieldType == FieldType.INT64)
			return 8;
		else if (fieldType == FieldType.BOOLEAN)
			return 1;
		else if (fieldType == FieldType.DATETIME)
			return 8;
		else if (fieldType == FieldType.LONGBINARY)
			return 0;
		else if (fieldType == FieldType.CHAR)
			return 1;
		else
			return 255;
	}

}
