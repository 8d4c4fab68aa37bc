package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.data.AreaUnit;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.JoinItems;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.text.ParseException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each annotated static method is one workflow process. An output with source PARAMETER and index
 * 0 publishes the first argument, the dataset changed in place, rather than a new dataset.
 */
public class DatasetProcessFunctions {

    private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    //region 追加字段静态方法、var处理器
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The result variable starts as a copy of the target dataset's variable, since
            // appendFields changes the target in place and outputs it.
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    IVariable inputVariable = editor.getProcessVariableContext().getInputVariable("targetFields");

                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                    if (vectorPatcher != null) {
                        // Adds the fields named by the "targetFields" input to the result's field
                        // list, so steps wired after this one can select them before the process
                        // has run.
                        vectorPatcher.cloneFieldInfoByCondition(null, inputVariable);
                    }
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
    //endregion

    //region 增加字段静态方法、var处理器
    static class NewFieldHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Adding a field changes the source dataset in place, so the result variable is based
            // on the source's variable.
            editor.inheritFromInput("resultDataset", "sourceDataset");

            editor.editOutputVariable("resultDataset", e -> {
                // Only dataset patchers carry a field list. Any other variable is left as
                // inherited.
                if (!(e instanceof DatasetPatcher)) {
                    return;
                }

                DatasetPatcher patcher = (DatasetPatcher) e;

                DatasetVectorPatcher vectorPatcher = patcher.getVectorPatcher();

                // The new field's properties are references to this process's inputs, not fixed
                // values. Downstream steps see the name, type, length and caption the user
                // entered.
                FieldInfoVariable var = vectorPatcher.newFieldInfo("newField_VariableName");
                var.setFieldName(editor.newInputReference("fieldName"));
                var.setFieldType(editor.newInputReference("fieldType"));
                var.setMaxLength(editor.newInputReference("fieldLength"));
                var.setCaption(editor.newInputReference("fieldCaption"));
            });
        }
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
}
