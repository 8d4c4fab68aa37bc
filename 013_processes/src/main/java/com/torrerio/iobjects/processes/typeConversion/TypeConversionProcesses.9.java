package com.torrerio.iobjects.processes.typeConversion;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TypeConversionProcesses {
    private static final Logger LOGGER = LoggerFactory.getLogger(TypeConversionProcesses.class);

    private static final int BATCH_SIZE = 2000;

    static class EpsToSimpleHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("resultDataset", variable -> {
                if (variable instanceof DatasetPatcher) {
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) variable).getVectorPatcher();
                    IVariable srcDataset = editor.getProcessVariableContext().getInputVariable("srcDataset");
                    if (srcDataset instanceof DatasetVariable) {
                        DatasetFeatureVariable srcFeatureVariable = ((DatasetVariable) srcDataset).getFeatureVariable();
                        if (srcFeatureVariable instanceof DatasetVectorVariable) {
                            vectorPatcher.cloneFieldInfos((DatasetVectorVariable) srcFeatureVariable);
                        }
                    }
                }
            });
        }
    }

    /**
     * 网络数据集转点数据集
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.networktosimple", title = "Title_NetworkToLineData", description = "Description_NetworkToLineData")
    @ProcessDef(name = "networkToPoint", variableHandler = EpsToSimpleHandler.class, caption = "Caption_networkToPoint", description = "Caption_networkToPoint")
    static @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", meta = "supportType={POINT}") DatasetVector convertNetworkToPoint(
            @InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType={NETWORK}") DatasetVector srcDataset,
            @InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource resultDatasource,
            @InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
            AnnotatedStaticMethodProcessContext processContext) {

        DatasetVector resultDataset = null;
        Recordset targetRecordset = null;
        Recordset srcRecordset = null;
        DatasetVectorInfo datasetVectorInfo = null;
        boolean result = true;
        try {
            // Records and field definitions come from the network's child dataset, and the output
            // takes that child's type, declared as POINT in the output definition.
            DatasetVector sourceDataset = srcDataset.getChildDataset();
            // create output dataset
            datasetVectorInfo = new DatasetVectorInfo();
            // resultDatasetName is optional and passed on unchanged here. The datasource adjusts
            // it so it does not clash with an existing dataset.
            datasetVectorInfo.setName(resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName));
            datasetVectorInfo.setType(sourceDataset.getType());
            resultDataset = resultDatasource.getDatasets().create(datasetVectorInfo);
            resultDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());

            for (int i = 0; i < sourceDataset.getFieldInfos().getCount(); i++) {
                FieldInfo fi = sourceDataset.getFieldInfos().get(i);
                // System fields are created by the new dataset itself, so they are skipped.
                // SmUserID is skipped in any letter case.
                if (!fi.isSystemField() && !fi.getName().equalsIgnoreCase("smuserid")) {
                    resultDataset.getFieldInfos().add(fi);
                }
            }

            // The output is written, so it needs a DYNAMIC cursor; the source is only read, so
            // STATIC is enough.
            targetRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
            // In batch mode addNew buffers up to BATCH_SIZE records per commit. begin must come
            // before the loop, and the update after it commits the rest.
            targetRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
            targetRecordset.getBatch().begin();
            srcRecordset = sourceDataset.getRecordset(false, CursorType.STATIC);
            srcRecordset.moveFirst();
            FieldInfos fieldInfos = srcRecordset.getFieldInfos();
            DefaultEventSender eventSender = new DefaultEventSender(processContext);
            int maxCount = srcRecordset.getRecordCount();
            int i = 0;
            while (!srcRecordset.isEOF()) {
                // Cancel is checked before each record. It stops the copy, and result set to false
                // later deletes the new dataset.
                if (eventSender.isCancel()) {
                    result = false;
                    break;
                }
                HashMap<String, Object> attributes = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(srcRecordset));
                targetRecordset.addNew(srcRecordset.getGeometry(), attributes);

                i++;
                // Progress is the count handled so far against the total, e.g. 500 of 2000.
                eventSender.fire(maxCount, i);
                srcRecordset.moveNext();
            }
            targetRecordset.getBatch().update();
            String[] sourceFieldNames = {"SmNodeID"};
            String[] copyFieldNames = {"SmNodeID"};
            // Rows are matched by SmID on both sides, so each output record gets the SmNodeID of
            // the source child record with the same SmID. The batch must already be flushed at
            // this point, or unflushed records get no value.
            resultDataset.appendFields(srcDataset.getChildDataset(), "SmID", "SmID", sourceFieldNames, copyFieldNames);
            if (null != srcRecordset) {
                srcRecordset.close();
                srcRecordset.dispose();
                srcRecordset = null;
            }
            // A cancelled run removes the new dataset from the datasource.
            if (!result) {
                resultDatasource.getDatasets().delete(resultDataset.getName());
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown; the caller gets whatever resultDataset held
            // at that point.
            LOGGER.error(e.getMessage(), e);
        } finally {
            if (null != targetRecordset) {
                targetRecordset.close();
                targetRecordset.dispose();
                targetRecordset = null;
            }

        }

        return resultDataset;
    }

    /**
     * Same as EpsToSimpleHandler, but it reads the input named "sourceDataset", matching
     * networkToLine and lineMToLine.
     */
    static class CadToModelHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("resultDataset", variable -> {
                if (variable instanceof DatasetPatcher) {
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) variable).getVectorPatcher();
                    IVariable srcDataset = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                    if (srcDataset instanceof DatasetVariable) {
                        DatasetFeatureVariable srcFeatureVariable = ((DatasetVariable) srcDataset).getFeatureVariable();
                        if (srcFeatureVariable instanceof DatasetVectorVariable) {
                            vectorPatcher.cloneFieldInfos((DatasetVectorVariable) srcFeatureVariable);
                        }
                    }
                }
            });
        }
    }

    /**
     * 网络数据集转矢量线数据集
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.networktosimple", title = "Title_NetworkToLineData", description = "Description_NetworkToLineData")
    @ProcessDef(name = "networkToLine", variableHandler = CadToModelHandler.class, caption = "Caption_networkToLine", description = "Caption_networkToLine")
    static @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", meta = "supportType={LINE}") DatasetVector convertNetworkToLine(
            @InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType={NETWORK}") DatasetVector sourceDataset,
            @InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource resultDatasource,
            @InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
            AnnotatedStaticMethodProcessContext processContext) {

        DatasetVector resultDataset = null;
        Recordset recordset = null;
        Recordset ResultRecordset = null;
        boolean result = false;
        // This returns null for null inputs or a failed create. The first call on resultDataset
        // inside the try then throws, which is logged, and null is returned.
        resultDataset = createOutputDataset(sourceDataset, DatasetType.LINE, resultDatasource, resultDatasetName);
        try {
            recordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
            // ResultRecordset reads the source dataset, while recordset writes the output dataset.
            ResultRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
            recordset.getBatch().setMaxRecordCount(BATCH_SIZE);
            recordset.getBatch().begin();
            FieldInfos fieldInfos = ResultRecordset.getFieldInfos();
            DefaultEventSender eventSender = new DefaultEventSender(processContext);
            int maxCount = ResultRecordset.getRecordCount();
            int i = 0;
            // Cancel only ends the loop; result keeps the outcome of the last record handled, so a
            // partial output is kept when that outcome was true.
            while (!ResultRecordset.isEOF() && !eventSender.isCancel()) {
                Geometry geometry = null;
                try {
                    geometry = ResultRecordset.getGeometry();
                    Map<String, Object> fieldValues = RecordsetUtilities.getFieldValuesIgnoreCase(ResultRecordset, true);
                    HashMap<String, Object> attributes = buildFieldValues(resultDataset, fieldInfos, fieldValues);

                    // the outcome of the last record decides whether the result is kept
                    result = addLineParts(recordset, geometry, attributes);
                } finally {
                    // The geometry is disposed every iteration, even when building attributes
                    // throws.
                    if (null != geometry) {
                        geometry.dispose();
                        geometry = null;
                    }
                }
                i++;
                eventSender.fire(maxCount, i);
                ResultRecordset.moveNext();
            }
            // The batch is flushed and the extra fields appended only when result is true;
            // otherwise the output dataset is deleted. An empty source leaves result false, so its
            // output is deleted too.
            if (result) {
                recordset.getBatch().update();
                String[] sourceFieldNames = new String[]{"SmFNode", "SmTNode", "SmEdgeID"};
                // 复制源字段信息,包括相应的字段值。
                String[] copyFieldNames = new String[]{"SmFNode", "SmTNode", "SmEdgeID"};
                // The SmID join copies SmFNode, SmTNode and SmEdgeID into the committed output
                // records, so it runs only after the batch update above.
                resultDataset.appendFields(sourceDataset, "SmID", "SmID", sourceFieldNames, copyFieldNames);
            } else {
                resultDatasource.getDatasets().delete(resultDataset.getName());
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            if (null != ResultRecordset) {
                ResultRecordset.close();
                ResultRecordset.dispose();
                ResultRecordset = null;
            }
            if (null != recordset) {
                recordset.close();
                recordset.dispose();
                recordset = null;
            }

        }

        return resultDataset;
    }

    /**
     * Returns true only when the geometry is a GeoLine and every addNew succeeds. Other geometry
     * types and UnsupportedOperationException give false, which the caller stores as the record's
     * outcome.
     */
    private static boolean addLineParts(Recordset recordset, Geometry geometry, Map<String, Object> temp) {
        if (geometry instanceof GeoLine) {
            GeoLine geoline = null;
            try {
                geoline = (GeoLine) geometry;
                for (int j = 0; j < geoline.getPartCount(); j++) {
                    // Stops at the first failed insert; records already added stay in the batch.
                    if (!recordset.addNew(geoline, temp)) {
                        return false;
                    }
                }
                return true;
            } catch (UnsupportedOperationException e) {
                return false;
            } finally {
                if (null != geoline) {
                    geoline.dispose();
                    geoline = null;
                }
            }
        }
        return false;
    }

    /**
     * LineM 数据集转线数据集
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.networktosimple", title = "Title_NetworkToLineData", description = "Description_NetworkToLineData")
    @ProcessDef(name = "lineMToLine", variableHandler = CadToModelHandler.class, caption = "Caption_lineMToLine", description = "Caption_lineMToLine")
    static @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", meta = "supportType={LINE}") DatasetVector convertLineMToLine(
            @InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
            @InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource resultDatasource,
            @InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
            AnnotatedStaticMethodProcessContext processContext) {

        DatasetVector resultDataset = null;
        Recordset recordset = null;
        Recordset ResultRecordset = null;
        boolean result = false;
        resultDataset = createOutputDataset(sourceDataset, DatasetType.LINE, resultDatasource, resultDatasetName);
        try {
            recordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
            ResultRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
            recordset.getBatch().setMaxRecordCount(BATCH_SIZE);
            recordset.getBatch().begin();
            FieldInfos fieldInfos = ResultRecordset.getFieldInfos();
            DefaultEventSender eventSender = new DefaultEventSender(processContext);
            int maxCount = ResultRecordset.getRecordCount();
            int i = 0;
            while (!ResultRecordset.isEOF() && !eventSender.isCancel()) {
                Geometry geometry = null;
                try {
                    geometry = ResultRecordset.getGeometry();
                    Map<String, Object> fieldValues = RecordsetUtilities.getFieldValuesIgnoreCase(ResultRecordset, true);
                    HashMap<String, Object> attributes = buildFieldValues(resultDataset, fieldInfos, fieldValues);

                    // the outcome of the last record decides whether the result is kept
                    result = addLineMParts(recordset, geometry, attributes);
                } finally {
                    if (null != geometry) {
                        geometry.dispose();
                        geometry = null;
                    }
                }
                i++;
                eventSender.fire(maxCount, i);
                ResultRecordset.moveNext();
            }
            if (result) {
                recordset.getBatch().update();
            } else {
                resultDatasource.getDatasets().delete(resultDataset.getName());
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            if (null != ResultRecordset) {
                ResultRecordset.close();
                ResultRecordset.dispose();
                ResultRecordset = null;
            }
            if (null != recordset) {
                recordset.close();
                recordset.dispose();
                recordset = null;
            }

        }

        return resultDataset;
    }

    /**
     * The GeoLineM is converted to a new GeoLine, which is what gets stored and is disposed here.
     * The original geometry is disposed by the caller. Non-GeoLineM geometry returns false.
     */
    private static boolean addLineMParts(Recordset recordset, Geometry geometry, Map<String, Object> temp) {
        if ((Object) geometry instanceof GeoLineM) {
            GeoLine geoline = null;
            try {
                geoline = ((GeoLineM) (Object) geometry).convertToLine();
                for (int j = 0; j < geoline.getPartCount(); j++) {
                    if (!recordset.addNew(geoline, temp)) {
                        return false;
                    }
                }
                return true;
            } catch (UnsupportedOperationException e) {
                return false;
            } finally {
                if (null != geoline) {
                    geoline.dispose();
                    geoline = null;
                }
            }
        }
        return false;
    }

    /**
     * 创建输出数据集
     */

    private static DatasetVector createOutputDataset(DatasetVector source, DatasetType type, Datasource datasource, String datasetName) {
        // Null inputs return null without creating anything.
        if (null == source || null == type || null == datasource) {
            return null;
        }
        DatasetVector target = null;
        DatasetVectorInfo info = new DatasetVectorInfo();
        info.setType(type);
        // With no name given, the source name is joined to the type's string form with "_". The
        // datasource then makes that name unique.
        if (StringUtils.isNullOrEmpty(datasetName)) {
            datasetName = source.getName() + "_" + type;
        }
        info.setName(datasource.getDatasets().getAvailableDatasetName(datasetName));
        try {
            target = datasource.getDatasets().create(info);
            if (null == target) {
                return null;
            }
            // 拷贝投影坐标系。
            target.setPrjCoordSys(source.getPrjCoordSys());
            // 拷贝字段类型。
            for (int i = 0; i < source.getFieldInfos().getCount(); i++) {
                FieldInfo fi = source.getFieldInfos().get(i);
                if (!fi.isSystemField() && !fi.getName().equalsIgnoreCase("smuserid")) {
                    target.getFieldInfos().add(fi);
                }
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the attribute map for one record, keyed by output field names. Source values are
     * looked up by the lowercased output name, so fieldValues must use lowercase keys. Equal field
     * types copy the value as is. If the types differ and the output field is TEXT or WTEXT, the
     * value becomes its string form, e.g. integer 42 becomes "42", and null stays null. Any other
     * type mismatch leaves the field out.
     */
    private static HashMap<String, Object> buildFieldValues(DatasetVector outputDataset, FieldInfos srcInfos, Map<String, Object> fieldValues) {
        HashMap<String, Object> attributes = new HashMap<>();
        FieldInfos fieldInfos = outputDataset.getFieldInfos();
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            if (!fieldInfo.isSystemField()) {
                //过滤掉系统字段
                if (fieldValues.containsKey(fieldInfo.getName().toLowerCase())) {
                    // The source field info is looked up by the output field's name. Both sets of
                    // field definitions come from the same source, so the names line up.
                    FieldInfo srcFieldInfo = srcInfos.get(fieldInfo.getName());
                    if (fieldInfo.getType() == srcFieldInfo.getType()) {
                        attributes.put(fieldInfo.getName(), fieldValues.get(fieldInfo.getName().toLowerCase()));
                    } else if (fieldInfo.getType() == FieldType.WTEXT || fieldInfo.getType() == FieldType.TEXT) {
                        Object value = fieldValues.get(fieldInfo.getName().toLowerCase());
                        value = value == null ? null : String.valueOf(value);
                        attributes.put(fieldInfo.getName(), value);
                    }
                }
            }
        }
        return attributes;
    }
}
