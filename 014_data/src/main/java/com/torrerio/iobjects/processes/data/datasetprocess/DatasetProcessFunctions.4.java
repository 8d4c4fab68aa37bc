package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.ComputeDistanceResult;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.analyst.spatialanalyst.ProximityAnalyst;
import com.torrerio.analyst.spatialanalyst.SmoothMethod;
import com.torrerio.analyst.spatialanalyst.TerrainInterpolateType;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Unit;
import com.torrerio.data.topology.TopologyProcessing;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.impls.ConstantValueReference;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetProcessFunctions {

    private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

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

    /**
     * The output resultDataset is described as the input sourceDataset plus one field. The field's
     * name, type, length and caption come from the inputs fieldName, fieldType, fieldLength and
     * fieldCaption.
     */
    static class NewFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor processVariableContextEditor) {
            processVariableContextEditor.inheritFromInput("resultDataset", "sourceDataset");
            processVariableContextEditor.editOutputVariable("resultDataset", (outputVariable) -> {
                if (outputVariable instanceof DatasetPatcher) {
                    FieldInfoVariable newField_VariableName = ((DatasetPatcher) outputVariable).getVectorPatcher().newFieldInfo("newField_VariableName");
                    newField_VariableName.setFieldName(processVariableContextEditor.newInputReference("fieldName"));
                    newField_VariableName.setFieldType(processVariableContextEditor.newInputReference("fieldType"));
                    newField_VariableName.setMaxLength(processVariableContextEditor.newInputReference("fieldLength"));
                    newField_VariableName.setCaption(processVariableContextEditor.<String>newInputReference("fieldCaption"));
                }
            });
        }
    }

}
