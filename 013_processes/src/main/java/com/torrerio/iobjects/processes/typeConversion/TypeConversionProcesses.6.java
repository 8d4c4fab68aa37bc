package com.torrerio.iobjects.processes.typeConversion;

import com.torrerio.data.AttributeStatisticsType;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.SpatialRelationType;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.utils.DoubleUtils;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.impls.CollectionPatcher;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workflow processes that build line or region data from tabular point records and split compound
 * features into simple ones. Each annotated static method is one process step.
 */
class TypeConversionProcesses {
    /**
     * Number of records buffered by a recordset batch before they are written out. Any remainder
     * is flushed by the final getBatch().update().
     */
    private static final int BATCH_SIZE = 2000;
    private static final Logger LOGGER = LoggerFactory.getLogger(TypeConversionProcesses.class);

    /**
     * Builds one two-vertex line per row of datasetLine, joining the points whose codes appear in
     * its start and end fields. Rows of datasetPoint supply the coordinates for each code. Returns
     * the new dataset, which may be partly filled or null if an error is logged.
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
                  title = "Title_AttributeSpatialDataInterconversion",
                  description = "Description_AttributeSpatialDataInterconversion")
    @ProcessDef(name = "pipeTabularToLine", caption = "Caption_PipeTabularToLine", description = "Caption_PipeTabularToLine")
    @OutputDef(name = "resultDataset", caption = "Caption_DatasetVector_Line", description = "Caption_DatasetVector_Line", meta = "supportType={LINE, LINE3D}")
    static DatasetVector pipeTabularToLine(
            @InputDef(name = "datasetLine", caption = "SourceDataset", description = "SourceDataset") DatasetVector datasetLine,
            @InputDef(name = "fieldLineStart", caption = "Caption_PipeLineStartField", description = "Caption_PipeLineStartField") String fieldLineStart,
            @InputDef(name = "fieldLineEnd", caption = "Caption_PipeLineEndField", description = "Caption_PipeLineEndField") String fieldLineEnd,
            @InputDef(name = "datasetPoint", caption = "SourceDataset", description = "SourceDataset") DatasetVector datasetPoint,
            @InputDef(name = "fieldCode", caption = "Caption_PipePointCodeField", description = "Caption_PipePointCodeField") String fieldCode,
            @InputDef(name = "fieldX", caption = "Caption_FieldX", description = "Caption_FieldX") String fieldX,
            @InputDef(name = "fieldY", caption = "Caption_FieldY", description = "Caption_FieldY") String fieldY,
            @InputDef(name = "fieldZ", caption = "Caption_FieldZ", description = "Caption_FieldZ", isRequired = false) String fieldZ,
            @InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
            @InputDef(name = "resultDatasetName", defaultValue = "result_tabularTo3DLine", caption = "Caption_SourceDataset", description = "Caption_SourceDataset", isRequired = false) String resultDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        DatasetVector dataset = null;
        Recordset recordsetLine = null;
        Recordset recordsetPoint = null;
        Recordset recordset = null;
        // A non-empty Z field switches the whole run to LINE3D with Point3D vertices and the extra
        // S_Z and E_Z fields. Otherwise the run uses LINE with Point2D vertices.
        boolean bZ = StringUtils.isNotEmpty(fieldZ);
        try {
            // Asks the datasource for a free name, so an existing dataset with the requested name
            // is left untouched.
            String datasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
            DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo(datasetName, bZ ? DatasetType.LINE3D : DatasetType.LINE);
            dataset = resultDatasource.getDatasets().create(datasetVectorInfo);

            // The coordinate fields are created before the source fields are copied. Because of
            // this, a source field that is also named S_X, E_Y and so on is skipped below, and the
            // computed coordinates fill it instead.
            for (String name : bZ ? new String[] {"S_X", "S_Y", "S_Z", "E_X", "E_Y", "E_Z"} : new String[] {"S_X", "S_Y", "E_X", "E_Y"}) {
                dataset.getFieldInfos().add(new FieldInfo(name, FieldType.DOUBLE));
            }

            FieldInfos fieldInfos = datasetLine.getFieldInfos();
            ArrayList<String> fieldNames = new ArrayList<>();

            for (int i = 0; i < fieldInfos.getCount(); i++) {
                // System fields and names already present are not copied. fieldNames lists only
                // the copied fields, whose values are carried per row.
                if (!fieldInfos.get(i).isSystemField() && dataset.getFieldInfos().indexOf(fieldInfos.get(i).getName()) < 0) {
                    dataset.getFieldInfos().add(fieldInfos.get(i));
                    fieldNames.add(fieldInfos.get(i).getName());
                }
            }

            recordsetPoint = datasetPoint.getRecordset(false, CursorType.STATIC);
            recordsetPoint.moveFirst();

            // Maps each point code to a Point3D or a Point2D, matching bZ. A duplicate code keeps
            // the last row read.
            HashMap<String, Object> pointMap = new HashMap<>();
            // 先将点图层存在HashMap中
            while (!recordsetPoint.isEOF()) {
                // A failing row is logged and skipped. The moveNext after the catch still
                // advances, so one bad row cannot stall the loop.
                try {
                    String key = recordsetPoint.getString(fieldCode);
                    String sX = recordsetPoint.getString(fieldX);
                    String sY = recordsetPoint.getString(fieldY);

                    // Rows with no code, or with an empty or non-numeric X or Y, are left out of
                    // the map.
                    if (StringUtils.isEmpty(key) || StringUtils.isEmpty(sX) || StringUtils.isEmpty(sY)) {
                        recordsetPoint.moveNext();
                        continue;
                    }

                    if (!DoubleUtils.isDouble(sX) || !DoubleUtils.isDouble(sY)) {
                        recordsetPoint.moveNext();
                        continue;
                    }

                    double x = Double.parseDouble(sX);
                    double y = Double.parseDouble(sY);

                    if (bZ) {
                        String sZ = recordsetPoint.getString(fieldZ);

                        // In 3D mode a point with a missing or non-numeric Z is not stored. Any
                        // line that references it is then skipped.
                        if (StringUtils.isNotEmpty(sZ) && DoubleUtils.isDouble(sZ)) {
                            pointMap.put(key, new Point3D(x, y, Double.parseDouble(sZ)));
                        }
                    } else {
                        pointMap.put(key, new Point2D(x, y));
                    }

                } catch (Exception ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }

                recordsetPoint.moveNext();
            }

            recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
            recordset.getBatch().setMaxRecordCount(BATCH_SIZE);
            recordset.getBatch().begin();

            recordsetLine = datasetLine.getRecordset(false, CursorType.STATIC);
            recordsetLine.moveFirst();

            while (!recordsetLine.isEOF()) {
                try {
                    String key1 = recordsetLine.getString(fieldLineStart);
                    String key2 = recordsetLine.getString(fieldLineEnd);
                    // A code absent from the map, including a null start or end value, yields
                    // null, and that line row produces no output.
                    Object point1 = pointMap.get(key1);
                    Object point2 = pointMap.get(key2);

                    if (point1 == null || point2 == null) {
                        recordsetLine.moveNext();
                        continue;
                    }

                    Geometry geometry;

                    if (bZ) {
                        // These casts hold because the map was filled only with the point type
                        // chosen by bZ.
                        geometry = new GeoLine3D(new Point3Ds(new Point3D[] {(Point3D) point1, (Point3D) point2}));
                    } else {
                        geometry = new GeoLine(new Point2Ds(new Point2D[] {(Point2D) point1, (Point2D) point2}));
                    }

                    Map<String, Object> values = new HashMap<>();

                    if (bZ) {
                        Point3D _point1 = (Point3D) point1;
                        Point3D _point2 = (Point3D) point2;

                        values.put("S_X", _point1.getX());
                        values.put("S_Y", _point1.getY());
                        values.put("S_Z", _point1.getZ());
                        values.put("E_X", _point2.getX());
                        values.put("E_Y", _point2.getY());
                        values.put("E_Z", _point2.getZ());
                    } else {
                        Point2D _point1 = (Point2D) point1;
                        Point2D _point2 = (Point2D) point2;

                        values.put("S_X", _point1.getX());
                        values.put("S_Y", _point1.getY());
                        values.put("E_X", _point2.getX());
                        values.put("E_Y", _point2.getY());
                    }

                    for (String fieldName : fieldNames) {
                        values.put(fieldName, recordsetLine.getFieldValue(fieldName));
                    }

                    // The geometry is released once the record is queued, since each row builds a
                    // fresh one.
                    recordset.addNew(geometry, values);
                    geometry.dispose();
                } catch (Exception ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }

                recordsetLine.moveNext();
            }

            // Writes the records still held in the batch.
            recordset.getBatch().update();
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        } finally {
            // All three recordsets are released here, whether or not an exception was raised
            // above.
            RecordsetUtilities.releaseRecordset(recordsetLine);
            RecordsetUtilities.releaseRecordset(recordsetPoint);
            RecordsetUtilities.releaseRecordset(recordset);
        }

        return dataset;
    }

    /**
     * Declares the output schema for tabularPointToRegion at design time. The output inherits from
     * the target region input, gains the source point fields, and gains an INT16 StasticInfo
     * field, mirroring the fields that the process adds at run time.
     */
    static class PointToRegionVariableHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    DatasetPatcher datasetPatcher = (DatasetPatcher) patcher;
                    DatasetVectorPatcher vectorPatcher = datasetPatcher.getVectorPatcher();
                    IVariable sourceDataset = editor.getProcessVariableContext().getInputVariable("sourceDataset");

                    if (sourceDataset instanceof DatasetVariable) {
                        DatasetVariable datasetVariable = (DatasetVariable) sourceDataset;
                        DatasetFeatureVariable featureVariable = datasetVariable.getFeatureVariable();

                        if (featureVariable instanceof DatasetVectorVariable) {
                            DatasetVectorVariable vectorVariable = (DatasetVectorVariable) featureVariable;
                            vectorPatcher.cloneFieldInfos(vectorVariable);
                        }
                    }

                    FieldInfoVariable fieldInfoVar =
                            vectorPatcher.newFieldInfo("StasticInfo", "StasticInfo");
                    fieldInfoVar.setCaption("StasticInfo");
                    fieldInfoVar.setFieldType(FieldType.INT16);
                }
            });
        }

    }

    /**
     * Adds point attributes and a per-region point count to the region dataset in place, then
     * returns that same dataset. Errors are only logged, so the return value is always
     * datasetRegion.
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
                  title = "Title_AttributeSpatialDataInterconversion",
                  description = "Description_AttributeSpatialDataInterconversion")
    @ProcessDef(name = "tabularPointToRegion", variableHandler = PointToRegionVariableHandler.class,
                caption = "Caption_TabularPointToRegion", description = "Caption_TabularPointToRegion")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", meta = "supportType={REGION}")
    static DatasetVector tabularPointToRegion(
            @InputDef(name = "sourceDataset", caption = "Caption_DatasetPoint", description = "Caption_DatasetPoint", meta = "supportType={POINT}") DatasetVector datasetPoint,
            @InputDef(name = "targetDataset", caption = "Caption_DatasetRegion", description = "Caption_DatasetRegion", meta = "supportType={REGION}") DatasetVector datasetRegion,
            AnnotatedStaticMethodProcessContext context) {
        Recordset record2 = null;
        Recordset record1 = null;
        ObjectsEventSender sender = new ObjectsEventSender(context);

        try {
            FieldInfos fieldInfos1 = datasetPoint.getFieldInfos();
            FieldInfos fieldInfos2 = datasetRegion.getFieldInfos();
            ArrayList<FieldInfo> fieldInfos = new ArrayList<>();

            // Keeps the non-system point fields whose names do not already exist among the
            // region's non-system fields.
            for (int i = 0; i < fieldInfos1.getCount(); ++i) {
                if (!fieldInfos1.get(i).isSystemField()) {
                    String fieldName1 = fieldInfos1.get(i).getName();
                    boolean bAccept = true;

                    for (int j = 0; j < fieldInfos2.getCount(); ++j) {
                        if (!fieldInfos2.get(j).isSystemField()) {
                            String fieldName2 = fieldInfos2.get(j).getName();

                            if (fieldName1.equals(fieldName2)) {
                                bAccept = false;
                                break;
                            }
                        }
                    }

                    if (bAccept) {
                        fieldInfos.add(fieldInfos1.get(i));
                    }
                }
            }

            int count = 0;

            for (int i = 0; i < fieldInfos.size(); ++i) {
                // A name that the region dataset will not accept is dropped from the list. The i--
                // re-examines the element that shifted into slot i. Afterwards count equals
                // fieldInfos.size().
                if (datasetRegion.isAvailableFieldName(fieldInfos.get(i).getName())) {
                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.setName(fieldInfos.get(i).getName());
                    fieldInfo.setCaption(fieldInfos.get(i).getCaption());
                    fieldInfo.setType(fieldInfos.get(i).getType());
                    fieldInfo.setRequired(fieldInfos.get(i).isRequired());
                    fieldInfo.setMaxLength(fieldInfos.get(i).getMaxLength());
                    fieldInfos2.add(fieldInfo);
                    count++;
                } else {
                    fieldInfos.remove(i);
                    i--;
                }
            }

            FieldInfo fieldinfo = new FieldInfo();
            // May return a changed name if StasticInfo is taken. The returned name is the one
            // passed to updateFields.
            String fieldName = datasetRegion.getAvailableFieldName("StasticInfo");
            fieldinfo.setName(fieldName);
            fieldinfo.setType(FieldType.INT16);
            fieldInfos2.add(fieldinfo);

            int[] result = datasetRegion.getIDsByGeoRelation(datasetPoint, SpatialRelationType.WITHIN, true, true);
            ArrayList<Integer> recodes = new ArrayList<>();

            // The loop reads the result as repeating groups: an id, a count, then that many ids.
            // It keeps only the counts. For {5, 2, 10, 11, 6, 0}, i takes the values 1 and then 5,
            // and recodes becomes [2, 0].
            for (int i = 1; i < result.length; i = i + result[i] + 2) {
                recodes.add(result[i]);
            }

            record2 = datasetRegion.getRecordset(false, CursorType.DYNAMIC);
            record2.getBatch().setMaxRecordCount(BATCH_SIZE);
            record2.getBatch().begin();
            record2.moveFirst();
            int i = 0;

            // The counts are assigned to region records by position. This relies on one group per
            // region, in the same order as this recordset.
            while (!record2.isEOF()) {
                record2.setFieldValue("StasticInfo", recodes.get(i));
                record2.moveNext();
                ++i;
            }

            record2.getBatch().update();
            // The copied point fields are listed first and SmUserID is added last, giving count +
            // 1 names used both as source and target fields.
            String fieldNames[] = new String[count + 1];

            for (int j = 0; j < count; ++j) {
                fieldNames[j] = fieldInfos.get(j).getName();
            }

            fieldNames[count] = "SmUserID";
            record1 = datasetPoint.getRecordset(false, CursorType.DYNAMIC);
            // Reports progress of updateFields through the process context. The listener is
            // removed in the finally block before the recordset is disposed.
            record1.addSteppedListener(sender);
            datasetRegion.updateFields(record1, SpatialRelationType.WITHIN, fieldNames, fieldNames,
                    AttributeStatisticsType.VALUE, true, fieldName, true);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            if (record2 != null) {
                record2.close();
                record2.dispose();
            }

            if (record1 != null) {
                record1.removeSteppedListener(sender);
                record1.close();
                record1.dispose();
            }
        }

        return datasetRegion;
    }

    /**
     * Declares that every item of resultDatasetList carries the field definitions of the source
     * dataset.
     */
    static class CadToSimpleVariableHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {

            editor.editOutputVariable("resultDatasetList", patcher -> {
                if (patcher instanceof CollectionPatcher) {

                    CollectionPatcher collectionPatcher = (CollectionPatcher) patcher;

                    IVariablePatcher itemPatcher = collectionPatcher.newBaseItemPatcher();
                    if (itemPatcher instanceof DatasetPatcher) {
                        DatasetPatcher datasetPatcher = (DatasetPatcher) itemPatcher;
                        DatasetVectorPatcher vectorPatcher = datasetPatcher.getVectorPatcher();
                        IVariable sourceDataset = editor.getProcessVariableContext().getInputVariable("sourceDataset");

                        if (sourceDataset instanceof DatasetVariable) {
                            DatasetVariable datasetVariable = (DatasetVariable) sourceDataset;
                            DatasetFeatureVariable featureVariable = datasetVariable.getFeatureVariable();

                            if (featureVariable instanceof DatasetVectorVariable) {
                                DatasetVectorVariable vectorVariable = (DatasetVectorVariable) featureVariable;
                                vectorPatcher.cloneFieldInfos(vectorVariable);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Creates one dataset per entry of resultDatasetNames, typed by the entry at the same index of
     * resultDatasetTypes, so that array must be at least as long. Each source record is converted
     * into each output. Outputs that end up empty are deleted. Returns null if an error is logged.
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.cad",
                  title = "Title_CADComplexSimpleDataInterconversion",
                  description = "Description_CADComplexSimpleDataInterconversion")
    @ProcessDef(name = "CADToSimple", variableHandler = CadToSimpleVariableHandler.class,
                caption = "Caption_CADToSimple", description = "Caption_CADToSimple")
    @OutputDef(name = "resultDatasetList", dataType = DatasetVector.class, caption = "Caption_Dataset_List", description = "Caption_Dataset_List")
    static ArrayList<DatasetVector> cadToSimple(
            @InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D") DatasetVector sourceDataset,
            @InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
            @InputDef(name = "resultDatasetTypes", caption = "Caption_ResultDatasetTypes", description = "Caption_ResultDatasetTypes") DatasetType[] resultDatasetTypes,
            @InputDef(name = "resultDatasetNames", caption = "Caption_ResultDatasetNames", description = "Caption_ResultDatasetNames") String[] resultDatasetNames,
            AnnotatedStaticMethodProcessContext context) {
        Recordset record = null;

        try {
            DatasetVectorInfo[] dataSetInfos = new DatasetVectorInfo[resultDatasetNames.length];
            ArrayList<DatasetVector> results = new ArrayList<>();

            for (int i = 0; i < dataSetInfos.length; ++i) {
                dataSetInfos[i] = new DatasetVectorInfo();
                dataSetInfos[i].setName(resultDatasource.getDatasets()
                        .getAvailableDatasetName(resultDatasetNames[i]));
                dataSetInfos[i].setType(resultDatasetTypes[i]);
                DatasetVector resultDataset = resultDatasource.getDatasets().create(dataSetInfos[i]);
                // Outputs share the source coordinate system, so copied geometry keeps its
                // meaning.
                resultDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());

                for (int j = 0; j < sourceDataset.getFieldInfos().getCount(); ++j) {
                    FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(j);

                    if (!fieldInfo.isSystemField()) {
                        // SmUserID is skipped in any letter case.
                        if (!fieldInfo.getName().equalsIgnoreCase("smuserid")) {
                            resultDataset.getFieldInfos().add(fieldInfo);
                        }
                    }
                }

                // 开启dataset的batch
                record = resultDataset.getRecordset(false, CursorType.DYNAMIC);
                record.getBatch().setMaxRecordCount(BATCH_SIZE);
                record.getBatch().begin();

                Recordset resultRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
                FieldInfos fieldInfos = resultRecordset.getFieldInfos();
                resultRecordset.moveFirst();
                Geometry gSource;
                DefaultEventSender eventSender = new DefaultEventSender(context);
                int totalCount = resultRecordset.getRecordCount();
                int count = 0;

                // On cancel, reading stops early, but records already queued are still committed
                // and the dataset is kept if any were added.
                while (!resultRecordset.isEOF() && !eventSender.isCancel()) {
                    gSource = null;

                    try {
                        gSource = resultRecordset.getGeometry();
                        Map<String, Object> values = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(resultRecordset));

                        if (gSource instanceof GeoCompound) {
                            Geometry[] dGeometrys = ((GeoCompound) gSource).divide(false);
                            Set<DatasetType> types = toDatasetTypes(dGeometrys);

                            // A compound made only of lines, or of lines and regions, becomes one
                            // merged line when the output is LINE. A compound made only of regions
                            // becomes one merged region when the output is REGION. Any other mix
                            // is converted piece by piece.
                            if (((types.size() == 1 && types.contains(DatasetType.LINE)) ||
                                    (types.size() == 2 && types.containsAll(Arrays.asList(DatasetType.LINE, DatasetType.REGION)))) &&
                                    DatasetType.LINE.equals(resultDataset.getType())) {
                                // 综合体分组类型对应线时
                                addMergedLine(dGeometrys, record, values);
                            } else if (types.size() == 1 && types.contains(DatasetType.REGION) &&
                                    resultDataset.getType().equals(DatasetType.REGION)) {
                                // 综合体分组类型对应面时
                                addMergedRegion(dGeometrys, record, values);
                            } else if (null != dGeometrys) {
                                // 无法转换的情形
                                for (Geometry dGeometry : dGeometrys) {
                                    addConvertedGeometry(record, dGeometry, values, resultDataset.getType());
                                }
                            }
                        } else {
                            addConvertedGeometry(record, gSource, values, resultDataset.getType());
                        }
                    } finally {
                        if (gSource != null) {
                            gSource.dispose();
                        }
                    }

                    count++;
                    // Progress counts source records, not output records.
                    eventSender.fire(totalCount, count);
                    resultRecordset.moveNext();
                }

                record.getBatch().update();
                // The emptiness check comes after update, so it sees the records just written.
                boolean isFind = !record.isEmpty();
                resultRecordset.close();
                resultRecordset.dispose();

                if (isFind) {
                    results.add(resultDataset);
                } else {
                    resultDatasource.getDatasets().delete(resultDataset.getName());
                }
            }

            return results;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            return null;
        } finally {
            if (record != null) {
                record.close();
                record.dispose();
            }
        }
    }

    /**
     * 将对似相同的几何对象进行拼接合并，插入到Dataset
     */
    private static void addMergedLine(Geometry[] dGeometrys, Recordset record, Map<String, Object> values) {
        // Appends every part of each convertible piece into one line, and writes it as a single
        // record with the shared values. Pieces that toLine returns as null add nothing. If no
        // parts are collected, no record is written.
        GeoLine dstLine = new GeoLine();

        for (Geometry geometry : dGeometrys) {
            GeoLine geoline = toLine(geometry);

            if (geoline != null) {
                for (int i = 0; i < geoline.getPartCount(); i++) {
                    dstLine.addPart(geoline.getPart(i));
                }
            }

            // Every source piece is released after its parts are copied, even when it could not be
            // converted.
            geometry.dispose();
        }

        if (dstLine.getPartCount() > 0) {
            record.addNew(dstLine, values);
            dstLine.dispose();
        }
    }

    /**
     * 将对似相同的几何对象进行拼接合并，插入到Dataset
     */
    private static void addMergedRegion(Geometry[] dGeometrys, Recordset record, Map<String, Object> values) {
        // Same as addMergedLine but for regions: all parts go into one region record, and nothing
        // is written when no part is collected.
        GeoRegion dstLine = new GeoRegion();

        for (Geometry geometry : dGeometrys) {
            GeoRegion geometryRegion = toRegion(geometry);

            if (geometryRegion != null) {
                for (int i = 0; i < geometryRegion.getPartCount(); i++) {
                    dstLine.addPart(geometryRegion.getPart(i));
                }

                geometryRegion.dispose();
            }
        }

        if (dstLine.getPartCount() > 0) {
            record.addNew(dstLine, values);
            dstLine.dispose();
        }
    }

}
