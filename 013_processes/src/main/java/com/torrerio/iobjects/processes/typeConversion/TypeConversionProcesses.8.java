package com.torrerio.iobjects.processes.typeConversion;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoLineParametric;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoPointParametric;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoRegionParametric;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeoTextParametric;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.PointParametric;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.data.TextPart;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.realspace.threeddesigner.ModelBuilder3D;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes that convert 3D models to regions, 3D regions to models and 3D points to a TIN model.
 * Each writes into a new dataset in the given datasource and logs failures instead of throwing
 * them.
 */
class TypeConversionProcesses {
    /**
     * Passed to setMaxRecordCount for every result batch.
     */
    private static final int BATCH_SIZE = 2000;
    private static final Logger LOGGER = LoggerFactory.getLogger(TypeConversionProcesses.class);

    /**
     * Appends records for a parametric geometry. With isSaveZValue, a point geometry gives one 3D
     * point record per sub-point. A line or region gives a single 3D line or region built from all
     * its control points. Text keeps only its first point, in 2D. Other types add nothing.
     * Exceptions are logged, and records added before the failure remain.
     */
    private static void addGeometryInnerPoints(Recordset recordset, Geometry inGeometry, Map<String, Object> fields, boolean isSaveZValue) {
        try {
            if (inGeometry instanceof GeoPointParametric) {
                GeoPointParametric geoParam = (GeoPointParametric) inGeometry;
                if (isSaveZValue) {
                    // A geometry with N points produces N records, all with the same field values.
                    for (int j = 0; j < geoParam.getCount(); j++) {
                        GeoPoint3D geo3D = new GeoPoint3D(geoParam.get(j).getX(), geoParam.get(j).getY(),
                                geoParam.get(j).getZ());
                        recordset.addNew(geo3D, fields);
                        // The temporary 3D geometry is needed only for addNew and is disposed
                        // right after.
                        geo3D.dispose();
                    }
                } else {
                    recordset.addNew(geoParam.convertToPoint(), fields);
                }
            } else if (inGeometry instanceof GeoLineParametric) {
                GeoLineParametric geoParam = (GeoLineParametric) inGeometry;
                if (isSaveZValue) {
                    Point3Ds points = new Point3Ds();
                    for (int j = 0; j < geoParam.getCount(); j++) {
                        PointParametric pointParam = geoParam.get(j);
                        points.add(new Point3D(pointParam.getX(), pointParam.getY(), pointParam.getZ()));
                    }
                    GeoLine3D geo3D = new GeoLine3D(points);
                    recordset.addNew(geo3D, fields);
                    geo3D.dispose();
                } else {
                    recordset.addNew(geoParam.convertToLine(), fields);
                }
            } else if (inGeometry instanceof GeoRegionParametric) {
                GeoRegionParametric geoParam = (GeoRegionParametric) inGeometry;
                if (isSaveZValue) {
                    Point3Ds points = new Point3Ds();
                    for (int j = 0; j < geoParam.getCount(); j++) {
                        PointParametric pointParam = geoParam.get(j);
                        points.add(new Point3D(pointParam.getX(), pointParam.getY(), pointParam.getZ()));
                    }
                    GeoRegion3D geo3D = new GeoRegion3D(points);
                    recordset.addNew(geo3D, fields);
                    geo3D.dispose();
                } else {
                    recordset.addNew(geoParam.convertToRegion(), fields);
                }
            } else if (inGeometry instanceof GeoTextParametric) {
                GeoTextParametric geoParam = (GeoTextParametric) inGeometry;
                // Text without points is skipped. Only the first point anchors the text, and its Z
                // is dropped because GeoText is planar.
                if (geoParam.getCount() > 0) {
                    PointParametric pointParam = geoParam.get(0);
                    Point2D point2D = new Point2D(pointParam.getX(), pointParam.getY());
                    TextPart textPart = new TextPart(geoParam.getText(), point2D);
                    // The style is passed as a clone rather than the source's own object.
                    GeoText geoText = new GeoText(textPart, geoParam.getTextStyle().clone());
                    recordset.addNew(geoText, fields);
                    geoText.dispose();
                }
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Returns one representative Z. For point and text it is the first point's Z. For line and
     * region it is the Z of the inner point of a 3D geometry built from all control points. It is
     * 0.0 for empty point or text and for any other type.
     */
    private static double getGeometryZ(Geometry inGeometry) {
        double result = 0.0;
        if (inGeometry instanceof GeoPointParametric) {
            GeoPointParametric geoPoint = (GeoPointParametric) inGeometry;
            if (geoPoint.getCount() > 0) {
                result = geoPoint.get(0).getZ();
            }
        } else if (inGeometry instanceof GeoTextParametric) {
            GeoTextParametric geoText = (GeoTextParametric) inGeometry;
            if (geoText.getCount() > 0) {
                result = geoText.get(0).getZ();
            }
        } else if (inGeometry instanceof GeoLineParametric) {
            Point3Ds point3Ds = new Point3Ds();
            GeoLineParametric line = (GeoLineParametric) inGeometry;
            for (int i = 0; i < line.getCount(); i++) {
                PointParametric pointParam = line.get(i);
                point3Ds.add(new Point3D(pointParam.getX(), pointParam.getY(), pointParam.getZ()));
            }
            GeoLine3D geoLine3D = new GeoLine3D(point3Ds);
            // The temporary 3D line exists only to compute the inner point and is disposed once
            // its Z is read.
            result = geoLine3D.getInnerPoint3D().getZ();
            geoLine3D.dispose();
        } else if (inGeometry instanceof GeoRegionParametric) {
            Point3Ds point3Ds = new Point3Ds();
            GeoRegionParametric geoRegion = (GeoRegionParametric) inGeometry;
            for (int i = 0; i < geoRegion.getCount(); i++) {
                PointParametric pointParam = geoRegion.get(i);
                point3Ds.add(new Point3D(pointParam.getX(), pointParam.getY(), pointParam.getZ()));
            }
            GeoRegion3D geoRegion3D = new GeoRegion3D(point3Ds);
            result = geoRegion3D.getInnerPoint3D().getZ();
            geoRegion3D.dispose();
        }
        return result;
    }

    static class ModelToRegionHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("resultDataset", v -> {
                // Output variables of other kinds are left as they are.
                if (!(v instanceof DatasetPatcher)) {
                    return;
                }
                DatasetPatcher datasetPatcher = (DatasetPatcher) v;
                DatasetVectorPatcher datasetVectorPatcher = datasetPatcher.getVectorPatcher();
                IVariable variable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                if (variable instanceof DatasetVariable) {
                    DatasetVariable datasetVariable = (DatasetVariable) variable;
                    DatasetFeatureVariable featureVariable = datasetVariable.getFeatureVariable();
                    if (featureVariable instanceof DatasetVectorVariable) {
                        datasetVectorPatcher.cloneFieldInfos((DatasetVectorVariable) featureVariable);
                    }
                }
                FieldInfoVariable height = datasetVectorPatcher.newFieldInfo("Height", "Height");
                height.setCaption("Height");
                height.setFieldType(FieldType.DOUBLE);
                // Same length as the run-time fields at 211 and 216, so both schemas agree.
                height.setMaxLength(8);
                FieldInfoVariable bottomAttitude = datasetVectorPatcher.newFieldInfo("BottomAttitude", "BottomAttitude");
                bottomAttitude.setCaption("BottomAttitude");
                bottomAttitude.setFieldType(FieldType.DOUBLE);
                bottomAttitude.setMaxLength(8);
            });
        }
    }

    /**
     * 功能：三维模型数据转二维
     * 参数：
     * 011：sourceDataset：源数据集
     * 012：resultDatasource：结果数据源
     * 013：resultDatasetName：结果数据集名称
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.modelandregion", title = "Title_PlaneModelDataInterconversion", description = "Description_PlaneModelDataInterconversion")
    @ProcessDef(name = "modelToRegion", variableHandler = ModelToRegionHandler.class, caption = "Caption_modelToRegion", description = "Caption_modelToRegion")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", meta = "supportType=REGION")
    static DatasetVector modelToRegion(@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D", meta = "supportType=MODEL") DatasetVector srcDataset,
                                       @InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
                                       @InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
                                       AnnotatedStaticMethodProcessContext context) {
        Recordset recordsetSrc = null;
        Recordset recordsetResult = null;
        GeoModel3D geoModel3D = null;
        GeoRegion geoRegion = null;
        DatasetVector datasetVector = null;
        try {
            DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
            // Resolved to a name not yet used in the datasource, so the returned dataset's name
            // can differ from the requested one.
            datasetVectorInfo.setName(resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName));
            datasetVectorInfo.setType(DatasetType.REGION);
            datasetVector = resultDatasource.getDatasets().create(datasetVectorInfo);
            datasetVector.setPrjCoordSys(srcDataset.getPrjCoordSys());
            for (int i = 0; i < srcDataset.getFieldInfos().getCount(); i++) {
                FieldInfo fieldInfo = srcDataset.getFieldInfos().get(i);
                // Only user fields are carried over. System fields and SmUserID, matched
                // case-insensitively, are skipped.
                if (!fieldInfo.isSystemField() && !fieldInfo.getName().equalsIgnoreCase("smuserid")) {
                    datasetVector.getFieldInfos().add(fieldInfo);
                }
            }
            // The source fields are copied before this lookup, so an existing Height field makes
            // this return a different name. Values must be written under heightName, not the
            // literal.
            String heightName = datasetVector.getAvailableFieldName("Height");
            FieldInfo fieldInfoHeight = new FieldInfo(heightName, FieldType.DOUBLE);
            fieldInfoHeight.setMaxLength(8);
            fieldInfoHeight.setCaption(heightName);
            datasetVector.getFieldInfos().add(fieldInfoHeight);
            // Same rule as Height. The spelling BottomAttitude is kept identical to the
            // design-time handler's field.
            String fieldNameAltitude = datasetVector.getAvailableFieldName("BottomAttitude");
            FieldInfo fieldInfoAltitude = new FieldInfo(fieldNameAltitude, FieldType.DOUBLE);
            fieldInfoAltitude.setMaxLength(8);
            fieldInfoAltitude.setCaption(fieldNameAltitude);
            datasetVector.getFieldInfos().add(fieldInfoAltitude);
            recordsetSrc = srcDataset.getRecordset(false, CursorType.DYNAMIC);
            recordsetResult = datasetVector.getRecordset(false, CursorType.DYNAMIC);
            // An empty source adds no records, and the empty dataset is still returned.
            if (recordsetSrc != null && recordsetResult != null && !recordsetSrc.isEmpty()) {
                recordsetResult.getBatch().setMaxRecordCount(BATCH_SIZE);
                recordsetResult.getBatch().begin();

                recordsetSrc.moveFirst();
                Map<String, Object> fields;
                FieldInfos fieldInfos = recordsetSrc.getFieldInfos();
                DefaultEventSender eventSender = new DefaultEventSender(context);
                int total = recordsetSrc.getRecordCount();
                int current = 0;
                while (!recordsetSrc.isEOF() && !eventSender.isCancel()) {
                    Geometry inGeometry = null;
                    try {
                        // Reset per record so a previous record's model is never carried over.
                        geoModel3D = null;
                        inGeometry = recordsetSrc.getGeometry();
                        // Non-model geometries and models whose region is null or empty add no
                        // record, but they still count toward progress.
                        if (inGeometry != null && inGeometry instanceof GeoModel3D) {
                            geoModel3D = (GeoModel3D) inGeometry;
                            geoRegion = geoModel3D.convertToRegion();
                            if (geoRegion != null && !geoRegion.isEmpty()) {
                                Map<String, Object> srcFields = RecordsetUtilities.getFieldValuesIgnoreCase(recordsetSrc);
                                fields = buildFieldValues(datasetVector, fieldInfos, srcFields);
                                // Example: a model with min Z 10 and max Z 35 gives BottomAttitude
                                // 10 and Height 25.
                                fields.put(fieldNameAltitude, geoModel3D.getMinZ());
                                fields.put(heightName, geoModel3D.getMaxZ() - geoModel3D.getMinZ());
                                recordsetResult.addNew(geoRegion, fields);
                            }
                        }
                    } finally {
                        if (inGeometry != null) {
                            // Disposed in finally so a failed conversion still releases the source
                            // geometry. geoModel3D is this same object, so it is not disposed
                            // separately.
                            inGeometry.dispose();
                        }
                    }
                    // Progress counts every source record read, skipped or not, so current reaches
                    // total on a full pass. After a cancel, records already added are still
                    // committed below.
                    eventSender.fire(total, ++current);
                    recordsetSrc.moveNext();
                }
            }
            // Commits whatever the batch still holds. Without a result recordset, the freshly
            // created dataset is removed instead.
            if (recordsetResult != null) {
                recordsetResult.getBatch().update();
            } else {
                resultDatasource.getDatasets().delete(datasetVector.getName());
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        } finally {
            // Both recordsets are closed and disposed on every path, including the exception path.
            if (recordsetSrc != null) {
                recordsetSrc.close();
                recordsetSrc.dispose();
            }
            if (recordsetResult != null) {
                recordsetResult.close();
                recordsetResult.dispose();
            }
        }
        return datasetVector;
    }

    /**
     * Declares the resultDataset schema as a clone of the srcDataset fields. It serves both
     * region3DToModel and point3DToModel, so their input must stay named srcDataset.
     */
    static class EpsToSimpleHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("resultDataset", v -> {
                if (!(v instanceof DatasetPatcher)) {
                    return;
                }
                DatasetPatcher datasetPatcher = (DatasetPatcher) v;
                DatasetVectorPatcher datasetVectorPatcher = datasetPatcher.getVectorPatcher();
                IVariable variable = editor.getProcessVariableContext().getInputVariable("srcDataset");
                if (variable instanceof DatasetVariable) {
                    DatasetVariable datasetVariable = (DatasetVariable) variable;
                    DatasetFeatureVariable featureVariable = datasetVariable.getFeatureVariable();
                    if (featureVariable instanceof DatasetVectorVariable) {
                        datasetVectorPatcher.cloneFieldInfos((DatasetVectorVariable) featureVariable);
                    }
                }
            });
        }
    }

    /**
     * 功能：空间三维区域数据转三维模型
     * 参数：
     * 011：srcDataset：源数据集
     * 012：resultDatasource：结果数据源
     * 013：resultDatasetName：结果数据集名称
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.modelandregion", title = "Title_PlaneModelDataInterconversion", description = "Description_PlaneModelDataInterconversion")
    @ProcessDef(name = "region3DToModel", variableHandler = EpsToSimpleHandler.class, caption = "Caption_Region3DToModel", description = "Caption_Region3DToModel")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", meta = "supportType=MODEL")
    static DatasetVector region3DToModel(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType=REGION3D") DatasetVector srcDataset,
                                         @InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource resultDatasource,
                                         @InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
                                         AnnotatedStaticMethodProcessContext context) {
        Recordset recordsetSrc = null;
        Recordset recordsetResult = null;
        GeoRegion3D geoRegion3D;
        GeoModel3D geoModel3D;
        DatasetVector datasetVector = null;
        try {
            DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
            // The requested name is passed unchanged, unlike the other two processes, which
            // resolve an available name first.
            datasetVectorInfo.setName(resultDatasetName);
            datasetVectorInfo.setType(DatasetType.MODEL);
            datasetVector = resultDatasource.getDatasets().create(datasetVectorInfo);
            datasetVector.setPrjCoordSys(srcDataset.getPrjCoordSys());
            // Read after the projection is copied, so it reflects the source's coordinate system.
            // It decides how convertToGeoModel3D treats coordinates.
            boolean isGeographic = datasetVector.getPrjCoordSys().getType().equals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
            for (int i = 0; i < srcDataset.getFieldInfos().getCount(); i++) {
                FieldInfo fieldInfo = srcDataset.getFieldInfos().get(i);
                if (!fieldInfo.isSystemField() && !fieldInfo.getName().equalsIgnoreCase("smuserid")) {
                    datasetVector.getFieldInfos().add(fieldInfo);
                }
            }
            recordsetSrc = srcDataset.getRecordset(false, CursorType.DYNAMIC);
            recordsetResult = datasetVector.getRecordset(false, CursorType.DYNAMIC);
            if (recordsetSrc != null && recordsetResult != null && !recordsetSrc.isEmpty()) {
                recordsetResult.getBatch().setMaxRecordCount(BATCH_SIZE);
                recordsetResult.getBatch().begin();
                recordsetSrc.moveFirst();
                Map<String, Object> fields;
                FieldInfos fieldInfos = recordsetSrc.getFieldInfos();
                DefaultEventSender eventSender = new DefaultEventSender(context);
                int total = recordsetSrc.getRecordCount();
                int current = 0;
                while (!recordsetSrc.isEOF() && !eventSender.isCancel()) {
                    Geometry inGeometry = null;
                    try {
                        inGeometry = recordsetSrc.getGeometry();
                        // Null, empty or non-GeoRegion3D geometries add nothing but still count
                        // toward progress.
                        if (inGeometry != null && !inGeometry.isEmpty() && inGeometry instanceof GeoRegion3D) {
                            geoRegion3D = (GeoRegion3D) inGeometry;
                            geoModel3D = geoRegion3D.convertToGeoModel3D(isGeographic);
                            Map<String, Object> srcFields = RecordsetUtilities.getFieldValuesIgnoreCase(recordsetSrc);
                            fields = buildFieldValues(datasetVector, fieldInfos, srcFields);
                            recordsetResult.addNew(geoModel3D, fields);
                        }
                    } finally {
                        if (inGeometry != null) {
                            inGeometry.dispose();
                        }
                    }
                    eventSender.fire(total, ++current);
                    recordsetSrc.moveNext();
                }
            }
            if (recordsetResult != null) {
                recordsetResult.getBatch().update();
            } else {
                resultDatasource.getDatasets().delete(datasetVector.getName());
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        } finally {
            if (recordsetSrc != null) {
                recordsetSrc.close();
                recordsetSrc.dispose();
            }
            if (recordsetResult != null) {
                recordsetResult.close();
                recordsetResult.dispose();
            }
        }
        return datasetVector;
    }

    /**
     * 功能：空间三维点数据转三角网
     * 参数：
     * 001：srcDataset：源数据集
     * 002：resultDatasource：结果数据源
     * 003：resultDatasetName：结果数据集名称
     */
    @NamespaceDef(namespace = "com.torrerio.typeConversion.modelandregion", title = "Title_PlaneModelDataInterconversion", description = "Description_PlaneModelDataInterconversion")
    @ProcessDef(name = "point3DToModel", variableHandler = EpsToSimpleHandler.class, caption = "Caption_point3DToModel", description = "Caption_point3DToModel")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", meta = "supportType=MODEL")
    static DatasetVector point3DToModel(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType=POINT3D") DatasetVector srcDataset,
                                        @InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource resultDatasource,
                                        @InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
                                        AnnotatedStaticMethodProcessContext context) {
        // Becomes true only after a TIN model was added and the batch committed. It decides the
        // deletion at 449.
        boolean result = false;
        Recordset recordsetSrc = null;
        Recordset recordsetResult = null;
        DatasetVector datasetVector = null;
        try {
            String availableDatasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
            boolean isGeographic = srcDataset.getPrjCoordSys().getType().equals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
            // Only longitude/latitude sources are processed. Any other coordinate system returns
            // null before a dataset is created, so isGeographic is always true when it reaches
            // buildTIN.
            if (!isGeographic) {
                return null;
            }
            recordsetSrc = srcDataset.getRecordset(false, CursorType.DYNAMIC);
            if (recordsetSrc != null && !recordsetSrc.isEmpty()) {
                DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
                datasetVectorInfo.setName(availableDatasetName);
                datasetVectorInfo.setType(DatasetType.MODEL);
                datasetVector = resultDatasource.getDatasets().create(datasetVectorInfo);
                datasetVector.setPrjCoordSys(srcDataset.getPrjCoordSys());
                for (int i = 0; i < srcDataset.getFieldInfos().getCount(); i++) {
                    FieldInfo fieldInfo = srcDataset.getFieldInfos().get(i);
                    if (!fieldInfo.isSystemField() && !fieldInfo.getName().equalsIgnoreCase("smuserid")) {
                        datasetVector.getFieldInfos().add(fieldInfo);
                    }
                }
                recordsetResult = datasetVector.getRecordset(false, CursorType.DYNAMIC);
                recordsetResult.getBatch().setMaxRecordCount(BATCH_SIZE);
                recordsetResult.getBatch().begin();
                recordsetSrc.moveFirst();
                // Points from every record go into one list, so the whole source dataset yields a
                // single TIN model record. The source fields are copied into the schema, but
                // addNew at 443 writes no attribute values.
                Point3Ds point3Ds = new Point3Ds();
                DefaultEventSender eventSender = new DefaultEventSender(context);
                int total = recordsetSrc.getRecordCount();
                int current = 0;
                while (!recordsetSrc.isEOF() && !eventSender.isCancel()) {
                    Geometry inGeometry = null;
                    try {
                        inGeometry = recordsetSrc.getGeometry();
                        if (inGeometry != null && !inGeometry.isEmpty() && inGeometry instanceof GeoPoint3D) {
                            GeoPoint3D geoPoint3D = (GeoPoint3D) inGeometry;
                            // Only the position is kept; the geometry itself is disposed in
                            // finally.
                            point3Ds.add(geoPoint3D.getPosition());
                        }
                    } finally {
                        if (inGeometry != null) {
                            inGeometry.dispose();
                        }
                    }
                    eventSender.fire(total, ++current);
                    recordsetSrc.moveNext();
                }
                // A cancel ends the loop early, and the TIN is still built from the points read so
                // far.
                if (point3Ds.getCount() > 0) {
                    GeoModel3D geoModel3D = ModelBuilder3D.buildTIN(point3Ds, isGeographic, null);
                    if (geoModel3D != null && recordsetResult.addNew(geoModel3D)) {
                        recordsetResult.getBatch().update();
                        result = true;
                    }
                }
            }
            // The dataset is deleted whenever no model was written: no valid points, a null build
            // result or a failed addNew. The name used is the one resolved at 399.
            if (!result) {
                resultDatasource.getDatasets().delete(availableDatasetName);
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        } finally {
            if (recordsetSrc != null) {
                recordsetSrc.close();
                recordsetSrc.dispose();
            }
            if (recordsetResult != null) {
                recordsetResult.close();
                recordsetResult.dispose();
            }
        }
        return datasetVector;
    }

}
