/*
 * Registers a family of workflow processes that convert vector datasets between kinds of geometry:
 * 2D and 3D points, lines and regions, text and attribute fields, tabular coordinates, CAD
 * compounds, parametric EPS geometry, 3D models and network datasets. Most processes take one
 * path. createOutputDataset builds the target with the source projection and its non-system
 * fields, and a DYNAMIC recordset on the target begins a batch capped at BATCH_SIZE. The source is
 * then walked record by record while a DefaultEventSender reports progress and polls for
 * cancellation; each geometry is converted and written with attributes mapped by buildFieldValues,
 * and getBatch().update() commits after the loop. Geometries read from a recordset are disposed in
 * finally blocks, and recordsets are closed and then disposed. The nested handler classes describe
 * the expected output fields to the workflow editor before a process runs, and they look up inputs
 * by the same names the @InputDef annotations use.
 */
package com.torrerio.iobjects.processes.typeConversion;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.utils.StringUtils;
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
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cn.hutool.core.util.NumberUtil;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.topology.ArcAndVertexFilterMode;
import com.torrerio.data.topology.TopologyProcessing;
import com.torrerio.data.topology.TopologyProcessingOptions;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import java.util.Map;
import com.torrerio.data.GeoCircle;
import com.torrerio.data.GeoCurvePolygon;
import com.torrerio.data.GeoEllipse;
import com.torrerio.data.GeoPie;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.GeoRoundRectangle;
import com.torrerio.data.GeoText;
import com.torrerio.data.TextPart;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import com.torrerio.data.AttributeStatisticsType;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.SpatialRelationType;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.impls.CollectionPatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoArc;
import com.torrerio.data.GeoBSpline;
import com.torrerio.data.GeoCardinal;
import com.torrerio.data.GeoChord;
import com.torrerio.data.GeoCurve;
import com.torrerio.data.GeoEllipticArc;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeometryType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Toolkit;
import java.util.HashSet;
import com.torrerio.data.GeoLineParametric;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.GeoPointParametric;
import com.torrerio.data.GeoRegionParametric;
import com.torrerio.data.GeoTextParametric;
import com.torrerio.data.PointParametric;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.realspace.threeddesigner.ModelBuilder3D;

/**
 * 类型互转的Process集合
 */
class TypeConversionProcesses {

	/**
	 * Record cap handed to getBatch().setMaxRecordCount on every output recordset that writes
	 * through a batch; each such process calls begin() before its first addNew and update() after
	 * its loop.
	 */
	private static final int BATCH_SIZE = 2000;
	/**
	 * Logger used by most processes; some methods print stack traces instead, so their failures
	 * never reach this logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(TypeConversionProcesses.class);
	/**
	 * 结果数据集继承源数据集的变量信息
	 */
	static class Point2DTo3DHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// Both keys are looked up by name, so they must equal the @OutputDef and @InputDef
			// names of any process that uses this handler.
			editor.inheritFromInput("resultDataset", "sourceDataset");
		}

	}
	/**
	 * 结果数据集复制源数据集的字段
	 */
	static class CadToModelHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// The callback acts only when the output description is a DatasetPatcher and the
			// sourceDataset input resolves to a vector dataset variable. Any other combination
			// leaves the output description untouched, so a process whose source input has another
			// name gets no field preview from this handler.
			editor.editOutputVariable("resultDataset", result -> {
				if (result instanceof DatasetPatcher) {
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) result).getVectorPatcher();
					IVariable input = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					if (input instanceof DatasetVariable) {
						DatasetFeatureVariable source = ((DatasetVariable) input).getFeatureVariable();
						if (source instanceof DatasetVectorVariable) {
							vectorPatcher.cloneFieldInfos((DatasetVectorVariable) source);
						}
					}

				}
			});
		}

	}
	/**
	 * 结果数据集复制源数据集的字段，并增加zValue字段
	 */
	static class Region3Dto2DHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// Same lookup as CadToModelHandler. The zValue field is declared after the cloned
			// fields and outside the source check, so it is described even when the source
			// variable cannot be resolved.
			editor.editOutputVariable("resultDataset", result -> {
				if (result instanceof DatasetPatcher) {
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) result).getVectorPatcher();
					IVariable input = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					if (input instanceof DatasetVariable) {
						DatasetFeatureVariable source = ((DatasetVariable) input).getFeatureVariable();
						if (source instanceof DatasetVectorVariable) {
							vectorPatcher.cloneFieldInfos((DatasetVectorVariable) source);
						}
					}
					// Describes the field under the plain name zValue. At run time, point3DTo2D,
					// line3DTo2D and region3Dto2D choose a suffixed name such as zValue_1 when a
					// copied field already uses zValue, so the preview name and the stored name
					// can differ in that case.
					FieldInfoVariable fieldVariable = vectorPatcher.newFieldInfo("zValue", "zValue");
					fieldVariable.setCaption("zValue");
					fieldVariable.setFieldType(FieldType.DOUBLE);
				}
			});
		}

	}

	/**
	 * 2D点转3D点
	 * @param vector 待转换的二维点数据集
	 * @param zPosition 三维点的Z坐标值或二维点的某个字段值
	 * @param datasource 目标数据源
	 * @param resultDatasetName 目标数据集的名称
	 * @param context 执行过程中所需的上下文，提供了例如进度更新等所需要的信息
	 * @return 转换后的数据集的引用，转换失败则返回null
	 */
	@NamespaceDef(namespace = "com.torrerio.typeConversion.2D3D", title = "Title_2D3DInterconversion", description = "Description_2D3DInterconversion")
	@ProcessDef(name = "Point2DTo3D", variableHandler = CadToModelHandler.class, caption = "Caption_Point2DTo3D", description = "Caption_Point2DTo3D")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetPoint3D", description = "Caption_DatasetPoint3D", meta = "supportType={POINT3D}",
		bindInputs = {"resultDatasource", "resultDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	public static DatasetVector point2DTo3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetPoint2D", description = "Caption_DatasetPoint2D", meta = "supportType={POINT}") DatasetVector vector,
			@InputDef(name = "zCoordinate", caption = "Caption_ZCoordinate", description = "Caption_ZCoordinate") String zPosition,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource datasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// Rejects missing inputs before anything is created, so a null return here leaves the
		// target datasource unchanged.
		if (null == vector || null == datasource) {
			return null;
		}
		// Only plain 2D point datasets are accepted; any other type, POINT3D included, returns
		// null.
		if (!vector.getType().equals(DatasetType.POINT)) {
			return null;
		}
		// zPosition is either a constant or a field name: "12.5" passes as a number, while "Elev"
		// passes only if the source has a field of that name. Text that is neither is rejected
		// here, before the output dataset exists.
		if (!StringUtils.isNumber(zPosition) && vector.getFieldInfos().indexOf(zPosition) < 0) {
			return null;
		}
		
		// Creates the POINT3D target with the source projection and non-system fields; null means
		// creation failed and there is nothing to clean up.
		DatasetVector result = createOutputDataset(vector, DatasetType.POINT3D, datasource, resultDatasetName);
		if (null == result) {
			return null;
		}
		Recordset recordset = null;
		Recordset resultRecordset = null;
		try {
			// The writable DYNAMIC cursor on the target must have its batch begun before the first
			// addNew, so that records are buffered and committed together by update() after the
			// loop.
			resultRecordset = result.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);

			resultRecordset.getBatch().begin();
			// The source is only read, so a STATIC cursor is enough. Its field infos are kept
			// because buildFieldValues compares source and target field types.
			recordset = vector.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = recordset.getFieldInfos();
			recordset.moveFirst();
			// Wraps the process context so that fire() reports progress and isCancel() reflects a
			// user cancel between records.
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalRecordCount = recordset.getRecordCount();
			int currentRecordCount = 0;
			// A constant Z is parsed once here. For a field name, position starts at 0 and is
			// replaced for each point inside the loop.
			double position = 0;
			if (StringUtils.isNumber(zPosition)) {
				position = DoubleUtils.stringToValue(zPosition);
			}
			// Cancelling stops the walk but does not skip the commit below, so points added before
			// the cancel stay in the result.
			while (!recordset.isEOF() && !eventSender.isCancel()) {
				Geometry geometry = recordset.getGeometry();
				try {
					// Records whose geometry is not a GeoPoint add nothing but still count toward
					// progress.
					if (geometry instanceof GeoPoint) {
						GeoPoint point = (GeoPoint) geometry;
						
						try {
							if (!StringUtils.isNumber(zPosition)) {
								// The field value is read for each record. A null value throws on
								// toString, and text such as "abc" throws in parseDouble; the
								// catch handles both by writing Z = 0 for that point only.
								position = Double.parseDouble(recordset.getFieldValue(zPosition).toString());
							}
						} catch (Exception ex) {
							position = 0;
						}
						
						// X and Y are kept unchanged; only Z comes from the constant or the field.
						GeoPoint3D geoPoint3D = new GeoPoint3D(point.getX(), point.getY(), position);
						// Attributes are mapped onto the target's field names; a value whose type
						// differs from the target field and cannot become text is dropped by
						// buildFieldValues.
						HashMap<String, Object> fieldValues = buildFieldValues(result, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(recordset));
						resultRecordset.addNew(geoPoint3D, fieldValues);
						point.dispose();
						geoPoint3D.dispose();
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				currentRecordCount++;
				eventSender.fire(totalRecordCount, currentRecordCount);
				recordset.moveNext();
			}
			// Commits every buffered point; this runs after a cancel too.
			resultRecordset.getBatch().update();
		} catch (Exception e) {
			// On failure null is returned; the dataset created above is not deleted here.
			e.printStackTrace();
			return null;
		} finally {
			// Both recordsets are released in finally, on success and failure alike, with close
			// before dispose.
			if (null != recordset) {
				recordset.close();
				recordset.dispose();
			}
			if (null != resultRecordset) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
		return result;
	}
	/**
	 * 2D线转3D线
	 * @param vector 待转换的二维线数据集
	 * @param fromZcoordinateValue 三维线的起点Z值或二维线的某个字段值
	 * @param toZcoordinateValue 三维线的终点Z值或二维线的某个字段值
	 * @param datasource 目标数据源
	 * @param resultDatasetName 目标数据集的名称
	 * @param context 执行过程中所需的上下文，提供了例如进度更新等所需要的信息
	 * @return 转换后的数据集的引用，转换失败则返回null
	 */
	@NamespaceDef(namespace = "com.torrerio.typeConversion.2D3D", title = "Title_2D3DInterconversion", description = "Description_2D3DInterconversion")
	@ProcessDef(name = "Line2DTo3D", variableHandler = CadToModelHandler.class, caption = "Caption_Line2DTo3D", description = "Caption_Line2DTo3D")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetLine3D", description = "Caption_DatasetLine3D", meta = "supportType={LINE3D}",
		bindInputs = {"resultDatasource", "resultDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	public static DatasetVector line2DTo3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetLine2D", description = "Caption_DatasetLine2D", meta = "supportType={LINE}") DatasetVector vector,
			@InputDef(name = "fromCoordinate", caption = "Caption_FromZcoordinate", description = "Caption_FromZcoordinate") String fromZcoordinateValue,
			@InputDef(name = "toCoordinate", caption = "Caption_ToZcoordinate", description = "Caption_ToZcoordinate") String toZcoordinateValue,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource datasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// Same null guard as point2DTo3D, applied to LINE datasets.
		if (null == vector || null == datasource) {
			return null;
		}
		if (!vector.getType().equals(DatasetType.LINE)) {
			return null;
		}
		// Each of the two Z inputs may separately be a number or a source field name. For example,
		// fromCoordinate "0" with toCoordinate "TopElev" takes a constant start and a per-record
		// end.
		if (!StringUtils.isNumber(fromZcoordinateValue) && vector.getFieldInfos().indexOf(fromZcoordinateValue) < 0) {
			return null;
		}
		if (!StringUtils.isNumber(toZcoordinateValue) && vector.getFieldInfos().indexOf(toZcoordinateValue) < 0) {
			return null;
		}
		
		// Creates the LINE3D target carrying the source projection and non-system fields.
		DatasetVector result = createOutputDataset(vector, DatasetType.LINE3D, datasource, resultDatasetName);
		if (null == result) {
			return null;
		}
		Recordset recordset = null;
		Recordset resultRecordset = null;
		try {
			resultRecordset = result.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);

			resultRecordset.getBatch().begin();
			recordset = vector.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = recordset.getFieldInfos();
			recordset.moveFirst();
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalRecordCount = recordset.getRecordCount();
			int currentRecordCount = 0;
			// Constants are parsed once with Double.parseDouble; field-based values stay 0 here
			// and are read per record in the loop.
			double fromZ = 0;
			if (StringUtils.isNumber(fromZcoordinateValue)) {
				fromZ = Double.parseDouble(fromZcoordinateValue);
			}
			double toZ = 0;
			if (StringUtils.isNumber(toZcoordinateValue)) {
				toZ = Double.parseDouble(toZcoordinateValue);
			}
			
			while (!recordset.isEOF() && !eventSender.isCancel()) {
				Geometry geometry = recordset.getGeometry();

				try {
					try {
						// Both field lookups run before the geometry type check, so they run for
						// every record. A null or non-numeric field value sets that end's Z to 0
						// for this record only.
						if (!StringUtils.isNumber(fromZcoordinateValue)) {
							fromZ = Double.parseDouble(recordset.getFieldValue(fromZcoordinateValue).toString());
						}
					} catch (Exception ex) {
						fromZ = 0;
					}
					
					try {
						if (!StringUtils.isNumber(toZcoordinateValue)) {
							toZ = Double.parseDouble(recordset.getFieldValue(toZcoordinateValue).toString());
						}
					} catch (Exception ex) {
						toZ = 0;
					}
					if (geometry instanceof GeoLine) {
						GeoLine line = (GeoLine) geometry;
						// Attributes are built once per line and shared by all of its parts.
						HashMap<String, Object> fieldValues = buildFieldValues(result, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(recordset));
						GeoLine3D geoLine3D = new GeoLine3D();
						// Each part is interpolated separately from fromZ to toZ by vertex index,
						// not by length. A part of 5 vertices with fromZ 10 and toZ 30 gets step 5
						// and Z values 10, 15, 20, 25, 30. A multi-part line therefore restarts at
						// fromZ in every part.
						for (int i = 0; i < line.getPartCount(); i++) {
							Point2Ds points2Ds = line.getPart(i);
							// Z值从起点到终点线性插值
							double step = (toZ - fromZ) / (points2Ds.getCount() - 1);
							Point3Ds point3Ds = new Point3Ds();
							int j = 0;
							// Every vertex except the last gets fromZ + step * j. A one-vertex
							// part skips this loop, so its step (a division by zero giving
							// Infinity or NaN) is never used, and its only vertex gets toZ.
							for (j = 0; j < points2Ds.getCount() - 1; j++) {
								point3Ds.add(new Point3D(points2Ds.getItem(j).getX(), points2Ds.getItem(j).getY(), fromZ + step * j));
							}
							// The last vertex is set to toZ directly rather than to fromZ + step *
							// (n - 1), so the end value is exact despite floating-point rounding.
							point3Ds.add(new Point3D(points2Ds.getItem(points2Ds.getCount() - 1).getX(), points2Ds.getItem(points2Ds.getCount() - 1).getY(),
									toZ));
							geoLine3D.addPart(point3Ds);
						}
						// The 3D line, with all its parts, is written as one record carrying the
						// source attributes.
						resultRecordset.addNew(geoLine3D, fieldValues);
						geoLine3D.dispose();
						line.dispose();
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}

				// Progress counts every source record, including non-line ones that added nothing.
				currentRecordCount++;
				eventSender.fire(totalRecordCount, currentRecordCount);
				recordset.moveNext();
			}
			// The commit also runs after a cancel, keeping the lines already added.
			resultRecordset.getBatch().update();
		} catch (Exception e) {
			// Returns null on failure without removing the created target.
			e.printStackTrace();
			return null;
		} finally {
			if (null != recordset) {
				recordset.close();
				recordset.dispose();
			}
			if (null != resultRecordset) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
		return result;
	}

	/**
	 * 3D点转2D点
	 * @param vector 待转换的三维点数据集
	 * @param datasource 目标数据源
	 * @param resultDatasetName 目标数据集的名称
	 * @param context 执行过程中所需的上下文，提供了例如进度更新等所需要的信息
	 * @return 转换后的数据集的引用，转换失败则返回null
	 */
	@NamespaceDef(namespace = "com.torrerio.typeConversion.2D3D", title = "Title_2D3DInterconversion", description = "Description_2D3DInterconversion")
	@ProcessDef(name = "Point3DTo2D", variableHandler = Region3Dto2DHandler.class, caption = "Caption_Point3DTo2D", description = "Caption_Point3DTo2D")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetPoint2D", description = "Caption_DatasetPoint2D", meta = "supportType={POINT}",
		bindInputs = {"resultDatasource", "resultDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	public static DatasetVector point3DTo2D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetPoint3D", description = "Caption_DatasetPoint3D", meta = "supportType={POINT3D}") DatasetVector vector,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource datasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// Rejects null inputs before anything is created.
		if (null == vector || null == datasource) {
			return null;
		}
		// Only POINT3D sources are accepted.
		if (!vector.getType().equals(DatasetType.POINT3D)) {
			return null;
		}
		
		// Creates the 2D POINT target, with fields copied from the source.
		DatasetVector result = createOutputDataset(vector, DatasetType.POINT, datasource, resultDatasetName);
		if (null == result) {
			return null;
		}
		Recordset recordset = null;
		Recordset resultRecordset = null;
		try {

			// Picks a free name for the field that will hold the dropped Z. With zValue already
			// present, the loop tries zValue_1, then zValue_2, and so on.
			String baseName = "zValue";
			String zValueName = baseName;
			int index = 0;
			while (result.getFieldInfos().indexOf(zValueName) > 0) {
				zValueName = baseName + "_" + ++index;
			}
			// The Z field is DOUBLE and required, with default "0". It is added before the result
			// recordset is opened below, so that recordset already includes it.
			FieldInfo zValueFieldInfo = new FieldInfo();
			zValueFieldInfo.setName(zValueName);
			zValueFieldInfo.setCaption(zValueName);
			zValueFieldInfo.setDefaultValue("0");
			zValueFieldInfo.setType(FieldType.DOUBLE);
			zValueFieldInfo.setRequired(true);
			result.getFieldInfos().add(zValueFieldInfo);
			// The local FieldInfo is released once it has been added to the dataset's field
			// collection.
			zValueFieldInfo.dispose();

			resultRecordset = result.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);

			resultRecordset.getBatch().begin();
			recordset = vector.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = recordset.getFieldInfos();
			recordset.moveFirst();
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalRecordCount = recordset.getRecordCount();
			int currentRecordCount = 0;
			while (!recordset.isEOF() && !eventSender.isCancel()) {
				Geometry geometry = recordset.getGeometry();

				try {
					// Records that are not 3D points add nothing but still advance progress.
					if (geometry instanceof GeoPoint3D) {
						GeoPoint3D pionnt3d = (GeoPoint3D) geometry;
						// Drops Z from the geometry; X and Y are kept.
						GeoPoint geoPoint = new GeoPoint(pionnt3d.getX(), pionnt3d.getY());
						// buildFieldValues fills only fields that exist in the source map, so the
						// new Z field is set explicitly afterwards. A point at (5, 7, 42.5)
						// becomes a 2D point at (5, 7) with zValue 42.5.
						HashMap<String, Object> fieldValues = buildFieldValues(result, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(recordset));
						fieldValues.put(zValueName, pionnt3d.getZ());
						resultRecordset.addNew(geoPoint, fieldValues);
						geoPoint.dispose();
						pionnt3d.dispose();
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				currentRecordCount++;
				eventSender.fire(totalRecordCount, currentRecordCount);
				recordset.moveNext();
			}
			// Commits after the loop, also after a cancel.
			resultRecordset.getBatch().update();
		} catch (Exception e) {
			// Failure returns null; the created target, which now has the Z field, stays in the
			// datasource.
			e.printStackTrace();
			return null;
		} finally {
			if (null != recordset) {
				recordset.close();
				recordset.dispose();
			}
			if (null != resultRecordset) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
		return result;
	}
	/**
	 * 3D线转2D线
	 * @param vector 待转换的三维线数据集
	 * @param datasource 目标数据源
	 * @param resultDatasetName 目标数据集的名称
	 * @param context 执行过程中所需的上下文，提供了例如进度更新等所需要的信息
	 * @return 转换后的数据集的引用，转换失败则返回null
	 */
	@NamespaceDef(namespace = "com.torrerio.typeConversion.2D3D", title = "Title_2D3DInterconversion", description = "Description_2D3DInterconversion")
	@ProcessDef(name = "Line3DTo2D", variableHandler = Region3Dto2DHandler.class, caption = "Caption_Line3DTo2D", description = "Caption_Line3DTo2D")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetLine2D", description = "Caption_DatasetLine2D", meta = "supportType={LINE}",
		bindInputs = {"resultDatasource", "resultDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	public static DatasetVector line3DTo2D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetLine3D", description = "Caption_DatasetLine3D", meta = "supportType={LINE3D}") DatasetVector vector,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource datasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// Same null and type guards as point3DTo2D, here for LINE3D sources.
		if (null == vector || null == datasource) {
			return null;
		}
		if (!vector.getType().equals(DatasetType.LINE3D)) {
			return null;
		}
		
		DatasetVector result = createOutputDataset(vector, DatasetType.LINE, datasource, resultDatasetName);
		if (null == result) {
			return null;
		}
		Recordset recordset = null;
		Recordset resultRecordset = null;
		try {

			// Chooses the Z field name the same way as point3DTo2D, so the stored name may carry a
			// suffix.
			String baseName = "zValue";
			String zValueName = baseName;
			int index = 0;
			while (result.getFieldInfos().indexOf(zValueName) > 0) {
				zValueName = baseName + "_" + ++index;
			}
			// Adds the required DOUBLE field with default "0" before the result recordset is
			// opened.
			FieldInfo zValueFieldInfo = new FieldInfo();
			zValueFieldInfo.setName(zValueName);
			zValueFieldInfo.setCaption(zValueName);
			zValueFieldInfo.setDefaultValue("0");
			zValueFieldInfo.setType(FieldType.DOUBLE);
			zValueFieldInfo.setRequired(true);
			result.getFieldInfos().add(zValueFieldInfo);
			zValueFieldInfo.dispose();

			resultRecordset = result.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);

			resultRecordset.getBatch().begin();
			recordset = vector.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = recordset.getFieldInfos();
			recordset.moveFirst();
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalRecordCount = recordset.getRecordCount();
			int currentRecordCount = 0;
			while (!recordset.isEOF() && !eventSender.isCancel()) {
				Geometry geometry = recordset.getGeometry();

				try {
					if (geometry instanceof GeoLine3D) {
						GeoLine3D line3d = (GeoLine3D) geometry;
						GeoLine geoLine = new GeoLine();
						// zValue accumulates the Z of every vertex of every part and pointCount
						// counts all vertices, so one value describes the whole line. Parts with Z
						// {1, 3} and {5} give 9 / 3 = 3.0. A line with no vertices gives 0.0 /
						// 0.0, which is NaN in Java.
						double zValue = 0.0;
						double pointCount = 0.0;
						for (int i = 0; i < line3d.getPartCount(); i++) {
							Point3Ds point3Ds = line3d.getPart(i);
							// Each 3D part becomes a 2D part with the same vertex count and order.
							Point2Ds point2Ds = new Point2Ds();
							for (int j = 0; j < point3Ds.getCount(); j++) {
								point2Ds.add(new Point2D(point3Ds.getItem(j).getX(), point3Ds.getItem(j).getY()));
								zValue += point3Ds.getItem(j).getZ();
							}
							pointCount += point3Ds.getCount();
							geoLine.addPart(point2Ds);
						}
						// Source attributes are mapped first; the Z field is set on top afterwards
						// because buildFieldValues leaves it unset.
						HashMap<String, Object> fieldValues = buildFieldValues(result, fieldInfos,
								RecordsetUtilities.getFieldValuesIgnoreCase(recordset));
						// 记录所有点Z值的平均值
						fieldValues.put(zValueName, zValue / pointCount);
						resultRecordset.addNew(geoLine, fieldValues);
						geoLine.dispose();
						line3d.dispose();
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				currentRecordCount++;
				eventSender.fire(totalRecordCount, currentRecordCount);
				recordset.moveNext();
			}
			// Committed after the loop, including after a cancel.
			resultRecordset.getBatch().update();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (null != recordset) {
				recordset.close();
				recordset.dispose();
			}
			if (null != resultRecordset) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
		return result;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.2D3D", title = "Title_2D3DInterconversion", description = "Description_2D3DInterconversion")
	@ProcessDef(name = "region2Dto3D", variableHandler = CadToModelHandler.class, caption = "Caption_Region2Dto3D", description = "Caption_Region2Dto3D")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetRegion3D", description = "Caption_DatasetRegion3D", meta = "supportType={REGION3D}", bindInputs = { "resultDatasource",
			"resultDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector region2Dto3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D", meta = "supportType={REGION}") DatasetVector sourceDataset,
			@InputDef(name = "zCoordinate", caption = "Caption_ZCoordinate", description = "Caption_ZCoordinate") String zCoordinate,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// There is no explicit null or type check. A null source or datasource makes
		// createOutputDataset return null, which returns null here; a non-region source is walked
		// but adds nothing.
		DatasetVector resultDataset = createOutputDataset(sourceDataset, DatasetType.REGION3D, resultDatasource, resultDatasetName);
		if (null == resultDataset)
			return null;
		Recordset sourceRecordset = null;
		Recordset resultRecordset = null;
		try {
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			sourceRecordset.moveFirst();
			DefaultEventSender objectsEventSender = new DefaultEventSender(context);
			int count = sourceRecordset.getRecordCount();
			int current = 0;
			while (!sourceRecordset.isEOF() && !objectsEventSender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					// Attributes are built for every record before the type check, including
					// records that are then skipped.
					Map<String, Object> values = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));

					if (geometry instanceof GeoRegion) {
						GeoRegion geoRegion = (GeoRegion) geometry;
						double zValue = 0.0;
						//区域插值
						if (sourceRecordset.getFieldInfos().indexOf(zCoordinate) > -1){
							Object zCoordinateObj = sourceRecordset.getFieldValue(zCoordinate);
							if (zCoordinateObj != null && NumberUtil.isNumber(zCoordinateObj.toString())){
								zValue = NumberUtil.parseNumber(zCoordinateObj.toString()).doubleValue();
							}
						}else {
							//常值插值
							if (NumberUtil.isNumber(zCoordinate)){
								// Constant branch: "15" gives Z 15.0 for every region. Unlike
								// point2DTo3D, text that is neither a field nor a number is not
								// rejected up front; it yields Z 0 for all records.
								zValue = NumberUtil.parseNumber(zCoordinate).doubleValue();
							}
						}

						// Every vertex of every part gets the same Z, so each 3D region is flat at
						// that height.
						GeoRegion3D geoRegion3D = new GeoRegion3D();
						for (int i = 0; i < geoRegion.getPartCount(); i++){
							Point2Ds point2DS = geoRegion.getPart(i);
							Point3Ds point3Ds = new Point3Ds();
							for (int j = 0; j < point2DS.getCount(); j ++){
								point3Ds.add(new Point3D(point2DS.getItem(j).getX(),point2DS.getItem(j).getY(),zValue));
							}
							geoRegion3D.addPart(point3Ds);
						}
						resultRecordset.addNew(geoRegion3D, values);
						geoRegion3D.dispose();
						geoRegion.dispose();
					}
				} finally {
					if (geometry != null)
						geometry.dispose();
				}
				// Progress is reported for every record, converted or not.
				objectsEventSender.fire(count, ++current);
				sourceRecordset.moveNext();
			}
			// Commits before returning. The return inside try still runs the finally, which
			// releases both recordsets.
			resultRecordset.getBatch().update();
			return resultDataset;
		} catch (Exception e) {
			// Failures are logged and null is returned; the created target is not removed here.
			LOGGER.error(e.getMessage(), e);
			return null;
		} finally {
			if (null != sourceRecordset) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != resultRecordset) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.2D3D", title = "Title_2D3DInterconversion", description = "Description_2D3DInterconversion")
	@ProcessDef(name = "region3Dto2D", variableHandler = Region3Dto2DHandler.class, caption = "Caption_Region3Dto2D", description = "Caption_Region3Dto2D")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D", meta = "supportType={REGION}", bindInputs = { "resultDatasource",
			"resultDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector region3Dto2D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion3D", description = "Caption_DatasetRegion3D", meta = "supportType={REGION3D}") DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// As in region2Dto3D, null inputs show up as a null from createOutputDataset.
		DatasetVector resultDataset = createOutputDataset(sourceDataset, DatasetType.REGION, resultDatasource, resultDatasetName);
		if (null == resultDataset)
			return null;
		Recordset sourceRecordset = null;
		Recordset resultRecordset = null;
		try {
			//新增高程字段
			String zValueFieldName = "zValue";
			String zValueName = zValueFieldName;
			int index = 0;
			// Finds a free name for the mean-Z field: zValue, then zValue_1, zValue_2, and so on.
			while (resultDataset.getFieldInfos().indexOf(zValueName) > 0){
				index ++;
				zValueName = zValueFieldName + "_" + index;
			}
			// The DOUBLE field is required with default "0", and it is added before the result
			// recordset is opened.
			FieldInfo fieldInfo = new FieldInfo();
			fieldInfo.setName(zValueName);
			fieldInfo.setCaption(zValueName);
			fieldInfo.setDefaultValue("0");
			fieldInfo.setType(FieldType.DOUBLE);
			fieldInfo.setRequired(true);
			resultDataset.getFieldInfos().add(fieldInfo);
			fieldInfo.dispose();
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			sourceRecordset.moveFirst();
			DefaultEventSender objectsEventSender = new DefaultEventSender(context);
			int count = sourceRecordset.getRecordCount();
			int current = 0;
			while (!sourceRecordset.isEOF() && !objectsEventSender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();

					if (geometry instanceof GeoRegion3D) {
						GeoRegion3D geoRegion3D = (GeoRegion3D) geometry;
						GeoRegion geoRegion = new GeoRegion();
						// valueZSum and count3D cover every vertex of every part, so the stored
						// value is the mean Z of the whole region. Vertices with Z 2, 4, 6, 8 give
						// 20 / 4 = 5.0. A region with no vertices yields 0.0 / 0, which is NaN.
						double valueZSum = 0;
						int count3D = 0;
						for (int i = 0; i < geoRegion3D.getPartCount(); i++){
							Point3Ds point3Ds = geoRegion3D.getPart(i);
							Point2Ds point2Ds = new Point2Ds();
							for (int j = 0; j < point3Ds.getCount(); j ++){
								point2Ds.add(new Point2D(point3Ds.getItem(j).getX(),point3Ds.getItem(j).getY()));
								valueZSum += point3Ds.getItem(j).getZ();
							}
							count3D += point3Ds.getCount();
							geoRegion.addPart(point2Ds);
						}
						// Here attributes are built only for converted records, unlike
						// region2Dto3D, and the mean Z is added on top.
						Map<String, Object> values = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						double value = valueZSum / count3D;
						values.put(zValueName, value);
						resultRecordset.addNew(geoRegion, values);
						geoRegion.dispose();
						geoRegion3D.dispose();
					}
				} finally {
					if (geometry != null)
						geometry.dispose();
				}
				objectsEventSender.fire(count, ++current);
				sourceRecordset.moveNext();
			}
			// Commits after the loop, including when a cancel ended it early.
			resultRecordset.getBatch().update();
			return resultDataset;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		} finally {
			if (null != sourceRecordset) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != resultRecordset) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion", description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "LineToRegion", caption = "Caption_LineToRegion", description = "Caption_LineToRegion")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D", meta = "supportType={REGION}", bindInputs = { "resultDatasource",
			"resultDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	public static DatasetVector lineToRegion(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetLine2D", description = "Caption_DatasetLine2D", meta = "supportType={LINE}") DatasetVector sourceDataset,
			@InputDef(name = "IsTopo", caption = "Caption_IsTopp", description = "Caption_IsTopp", isRequired = false) boolean isTopo,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// Unlike the region conversions above, null inputs and non-LINE sources are rejected
		// before any dataset is created.
		if (null == sourceDataset || null == resultDatasource)
			return null;
		if (!sourceDataset.getType().equals(DatasetType.LINE))
			return null;
		DatasetVector sourceResult = null;
		// Topology path: buildRegions processes the whole dataset in one call, with every cleaning
		// and merging option enabled and no arc or vertex filtering. It creates the result dataset
		// itself, so the per-record loop below does not run.
		if (isTopo){
			TopologyProcessingOptions topologyOptions = new TopologyProcessingOptions();
			topologyOptions.setAdjacentEndpointsMerged(true);
			topologyOptions.setDuplicatedLinesCleaned(true);
			topologyOptions.setLinesIntersected(true);
			topologyOptions.setOvershootsCleaned(true);
			topologyOptions.setPseudoNodesCleaned(true);
			topologyOptions.setRedundantVerticesCleaned(true);
			topologyOptions.setUndershootsExtended(true);
			topologyOptions.setFilterMode(ArcAndVertexFilterMode.NONE);
			// The default name follows createOutputDataset (source name, underscore, target type)
			// and is then made unique in the datasource.
			if (StringUtils.isNullOrEmpty(resultDatasetName))
				resultDatasetName = sourceDataset.getName() + "_" + DatasetType.REGION;
			// An ObjectsEventSender is passed as the stepped listener so buildRegions reports its
			// own progress; whatever buildRegions returns becomes the process result.
			sourceResult = TopologyProcessing.buildRegions(sourceDataset, resultDatasource, resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName),topologyOptions, new SteppedListener[]{new ObjectsEventSender(context)});
		}else {
			// Per-record path: addGeometryAsRegion closes each geometry into a region on its own.
			DefaultEventSender objectsEventSender = new DefaultEventSender(context);
			Recordset sourceRecordset = null;
			Recordset savedSourceTableRecordset = null;
			int current = 0;
			// If creation fails, resultDataset is null and the getRecordset call below throws. The
			// catch logs it, and null is returned because sourceResult is null too.
			DatasetVector resultDataset = createOutputDataset(sourceDataset, DatasetType.REGION, resultDatasource, resultDatasetName);
			sourceResult = resultDataset;
			boolean childSuccess = false;
			try {
				sourceRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
				// The source is opened DYNAMIC and read from its initial position without
				// moveFirst.
				savedSourceTableRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
				sourceRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
				sourceRecordset.getBatch().begin();
				FieldInfos fieldInfos = savedSourceTableRecordset.getFieldInfos();
				int count = savedSourceTableRecordset.getRecordCount();
				while (!savedSourceTableRecordset.isEOF() && !objectsEventSender.isCancel()){
					Geometry geometry = null;
					try{
						geometry = savedSourceTableRecordset.getGeometry();
						// The attribute map is built before conversion, so it is built even for
						// records that convert to nothing.
						Map<String, Object> values = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(savedSourceTableRecordset, true));
						// A record that cannot become a region is skipped, with progress still
						// reported. childSuccess turns true at the first success and never resets,
						// so 10 lines of which one converts still give a kept dataset holding one
						// region.
						boolean success = addGeometryAsRegion(sourceRecordset, geometry, values);
						if (success){
							childSuccess = true;
						}else {
							objectsEventSender.fire(count, ++current);
							savedSourceTableRecordset.moveNext();
							continue;
						}
					}catch (Exception exception)
					{
						// An exception in one record is logged, and the loop continues to the next
						// record through the progress step below.
						LOGGER.error(exception.getMessage(), exception);
					}finally{
						if (geometry != null)
							geometry.dispose();
					}

					objectsEventSender.fire(count, ++current);
					savedSourceTableRecordset.moveNext();
				}
				// Commits only when at least one region was written; otherwise the empty target is
				// deleted and null is returned.
				if (childSuccess){
					sourceRecordset.getBatch().update();
				}
				else {
					resultDatasource.getDatasets().delete(resultDataset.getName());
					sourceResult = null;
				}
			} catch (Exception e) {
				// An outer failure is only logged; sourceResult still holds the created dataset,
				// and that dataset is returned.
				LOGGER.error(e.getMessage(), e);
			} finally {
				if (null != savedSourceTableRecordset) {
					savedSourceTableRecordset.close();
					savedSourceTableRecordset.dispose();
				}

				if (sourceRecordset != null) {
					sourceRecordset.close();
					sourceRecordset.dispose();
				}
			}
		}
		return sourceResult;
	}
	
	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion", description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "pointToLine", variableHandler = CadToModelHandler.class, caption = "Caption_PointToLine", description = "Description_PointToLine")
	@OutputDef(name = "resultDataset", meta="supportType=LINE", caption="public_p_resultDataset_cap", description="public_p_resultDataset_cap", bindInputs={"targetDatasource","targetDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
	static DatasetVector pointToLine(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType=POINT") DatasetVector sourceDataset,
			@InputDef(name = "connectFieldName", caption = "Caption_ConnectFieldName", description = "Description_ConnectFieldName") String fieldName,
			@InputDef(name = "sortFieldName", caption = "Caption_SortFieldName", description = "Description_SortFieldName") String sortFieldName,
			@InputDef(name = "sortType", defaultValue = "asc", caption = "Caption_SortType", description = "Description_SortType") String sortType,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetVector resultDataset = null;
		boolean success = false;
		Recordset resultRecordset = null;
		try {
			// The connect field must exist and must not be a system field. Otherwise the process
			// returns null from inside the try, and the finally finds resultDataset still null, so
			// nothing is deleted.
			FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(fieldName);
			if (fieldInfo == null || fieldInfo.isSystemField()){
				return null;
			}
			// the sort field goes into the query text, so it must name an existing field
			if (sourceDataset.getFieldInfos().indexOf(sortFieldName) < 0){
				return null;
			}
			// Only the literals asc and desc reach the query text: "DESC" becomes desc, while
			// "down" or null fall back to asc.
			String sortOrder = "desc".equalsIgnoreCase(sortType) ? "desc" : "asc";
			DatasetVectorInfo datasetCreateInfo = new DatasetVectorInfo();
			// Creates the LINE target directly rather than through createOutputDataset. The
			// default name is the source name plus an underscore plus the LINE type, made unique.
			if (StringUtils.isNullOrEmpty(targetDatasetName)){
				targetDatasetName = sourceDataset.getName() + "_" + DatasetType.LINE;
			}
			targetDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
			datasetCreateInfo.setName(targetDatasetName);
			datasetCreateInfo.setType(DatasetType.LINE);
			resultDataset = targetDatasource.getDatasets().create(datasetCreateInfo);
			resultDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());
			
			// Copies every non-system field except SmUserID (compared case-insensitively), so that
			// each line record can carry the attributes of its group's first point.
			for (int i = 0; i < sourceDataset.getFieldInfos().getCount(); i++){
				FieldInfo existsField = sourceDataset.getFieldInfos().get(i);
				if (!existsField.isSystemField() && !existsField.getName().equalsIgnoreCase("smuserid")){
					resultDataset.getFieldInfos().add(existsField);
				}
			}
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();
			
			// Selects every column of the source table, qualified with the dataset name, together
			// with the geometry.
			QueryParameter param = new QueryParameter();
			String table = sourceDataset.getName();
			param.setResultFields(new String[] { table + ".*" });
			//强制排序，利于分组处理
			param.setOrderBy(new String[] { table + "." + fieldName + " asc", table + "." + sortFieldName + " " + sortOrder});
			param.setHasGeometry(true);
			param.setSpatialQueryObject(sourceDataset);
			param.setCursorType(CursorType.DYNAMIC);
			
			// The loop below relies on equal connect values arriving consecutively. It detects a
			// new group only when the value differs from the previous record's.
			Recordset sourceRecordset = sourceDataset.query(param);
			// Group state: lastValue is the current group's connect value, attributeValues the
			// first point's attributes, count the points seen so far in the group, and points the
			// collected vertices.
			Object lastValue = null;
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			Map<String, Object> attributeValues = null;
			int count = 0;
			Point2Ds points = null;
			DefaultEventSender objectsEventSender = new DefaultEventSender(context);
			int originCount = sourceRecordset.getRecordCount();
			int current = 0;
			while (!sourceRecordset.isEOF() && !objectsEventSender.isCancel()){
				GeoPoint point = null;
				try {
					// The cast assumes point geometry. Any other type throws ClassCastException,
					// which reaches the outer catch and deletes the target.
					point = (GeoPoint) sourceRecordset.getGeometry();
					Object fieldValue = sourceRecordset.getFieldValue(fieldName);
					Point2D innerPoint = point.getInnerPoint();
					// The first record only seeds the group state, which is why it reports
					// progress and advances the cursor itself before continue.
					if (count == 0){
						points = new Point2Ds();
						points.add(innerPoint);
						lastValue = fieldValue;
						attributeValues = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						count ++;
						objectsEventSender.fire(originCount, ++current);
						sourceRecordset.moveNext();
						continue;
					}
					// A change of connect value closes the previous group. With values A, A, B, C,
					// C, C, the loop writes a 2-point line for A when B arrives, drops B with a
					// warning when C arrives, and leaves C for the flush after the loop.
					if (!equalsNullSafe(fieldValue, lastValue)){
						if (points.getCount() > 1){
							GeoLine geoLine = new GeoLine();
							geoLine.addPart(points);
							// The line takes the attributes of the group's first point, not its
							// last.
							resultRecordset.addNew(geoLine, attributeValues);
						}else {
							LoggerUtils.warn(TypeConversionProcesses.class, lastValue + " only have one point. convert Failed");
						}
						// The buffer is reused for the new group, starting with the current point.
						points.clear();
						points.add(innerPoint);
						lastValue = fieldValue;
						attributeValues = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						count = 1;
					}else {
						points.add(innerPoint);
						count ++;
					}
				} finally {
					if (point != null)
						point.dispose();
				}
				objectsEventSender.fire(originCount, ++current);
				sourceRecordset.moveNext();
			}
			// Flushes the last group, which no value change inside the loop can close. count is 0
			// only when no record was read, and in that case points is still null.
			if (count != 0 && points.getCount() > 1) {
				GeoLine geoLine = new GeoLine();
				geoLine.addPart(points);
				resultRecordset.addNew(geoLine, attributeValues);
			}
			// Commits all lines. After a cancel, the partly collected group has been flushed just
			// above and is committed too.
			resultRecordset.getBatch().update();
			
			sourceRecordset.close();
			sourceRecordset.dispose();
			success = resultRecordset != null;
		} catch (Exception e) {
			// Any failure clears success, so the finally deletes the created target.
			e.printStackTrace();
			success = false;
		} finally {
			if (resultRecordset != null) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
			if (!success) {
				// only the dataset created here is removed
				if (resultDataset != null) {
					targetDatasource.getDatasets().delete(targetDatasetName);
				}
				resultDataset = null;
			}
		}

		return resultDataset;
	}

	/**
	 * 线转点
	 */
	@NamespaceDef(
			namespace = "com.torrerio.typeConversion.plr",
			title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion"
	)
	@ProcessDef(
			name = "lineToPoint",
			caption = "Caption_LineToPoint",
			description = "Description_LineToPoint",
			variableHandler = CadToModelHandler.class
	)
	@OutputDef(
			name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			meta = "supportType=POINT",
			binder = DatasourceAndDatasetNameBinder.class,
			bindInputs = {"resultDatasource", "resultDatasetName"}
	)
	static DatasetVector lineToPoint(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType=LINE") DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource resultDatasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context
	) {
		DatasetVector resultDataset = null;
		Recordset resultRecordset = null;
		Recordset sourceRecordset = null;

		// 创建结果数据集
		resultDataset = TypeConversionProcesses.createOutputDataset(sourceDataset, DatasetType.POINT, resultDatasource,
				resultDatasetName);
		// 结果数据集字段信息
		String realName = resultDataset.getAvailableFieldName("SubobjectID");
		// The sub-object field is INT32 under the name getAvailableFieldName derived from
		// SubobjectID. It is added before the recordsets are opened.
		FieldInfo subobjectIdInfo = new FieldInfo(realName, FieldType.INT32);
		subobjectIdInfo.setMaxLength(8);
		subobjectIdInfo.setCaption(realName);
		resultDataset.getFieldInfos().add(subobjectIdInfo);
		boolean bResult = false;

		try {
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			// The source is read with a DYNAMIC cursor from its initial position.
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();

			// 获取源数据集字段类型
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalSteps = sourceRecordset.getRecordCount();
			int currentStep = 0;

			while (!sourceRecordset.isEOF()) {
				if (eventSender.isCancel()) {
					break;
				}
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					// The source SmID is read here to build the sub-object value for each vertex
					// below.
					int sourceSmid = sourceRecordset.getID();
					// 获取当前记录的字段值
					Map<String, Object> fieldValues = TypeConversionProcesses.buildFieldValues(resultDataset, fieldInfos,
							RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true));

					// 添加子对象
					if (geometry instanceof GeoLine) {
						try {
							GeoLine geoLine = (GeoLine) geometry;
							// bResult is set true as each line starts, and set false on any failed
							// insert or non-line record. After the loop it therefore reflects only
							// the last record processed: a line whose vertices all went in keeps
							// the dataset even if earlier records failed.
							bResult = true;
							for (int i = 0; i < geoLine.getPartCount(); i++) {
								Point2Ds points = geoLine.getPart(i);
								for (int j = 0; j < points.getCount(); j++) {
									// Each vertex becomes its own point record carrying the line's
									// attributes.
									GeoPoint geoPoint = new GeoPoint(points.getItem(j));
									// The sub-object value is the source ID and the part index
									// joined as text, so ID 12 part 0 gives "120" and ID 12 part 3
									// gives "123". Every vertex of a part shares this value, which
									// is handed to the INT32 field.
									fieldValues.put(subobjectIdInfo.getName(), sourceSmid + "" + i);
									if (!resultRecordset.addNew(geoPoint, fieldValues)) {
										bResult = false;
									}
									geoPoint.dispose();
								}
							}
						} catch (UnsupportedOperationException e) {
							bResult = false;
						}
					} else {
						// 不是线记录集
						bResult = false;
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}

				currentStep++;
				eventSender.fire(totalSteps, currentStep);
				sourceRecordset.moveNext();
			}

			// The batch is committed only when bResult is true; otherwise the finally deletes the
			// target and null is returned.
			if (bResult) {
				resultRecordset.getBatch().update();
			}
		} catch (Exception exception) {
			// A failure clears bResult, which sends the finally into its delete branch.
			exception.printStackTrace();
			bResult = false;
		} finally {
			if (sourceRecordset != null) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}

			if (resultRecordset != null) {
				resultRecordset.close();
				resultRecordset.dispose();
			}

			// 转换结果失败的时候删除数据集
			if (!bResult) {
				resultDatasource.getDatasets().delete(resultDataset.getName());
				resultDataset = null;
			}
		}
		return resultDataset;
	}

	/**
	 * 面转点
	 */
	@NamespaceDef(
			namespace = "com.torrerio.typeConversion.plr",
			title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion"
	)
	@ProcessDef(name = "regionToPoint",
			variableHandler = CadToModelHandler.class,
			caption = "Caption_RegionToPoint",
			description = "Caption_RegionToPoint"
	)
	@OutputDef(name = "resultDataset",
			caption = "Caption_DatasetVector_Point",
			description = "Caption_DatasetVector_Point",
			meta = "supportType={POINT}",
			binder = DatasourceAndDatasetNameBinder.class,
			bindInputs = {
					"resultDatasource", "resultDatasetName"
			}
	)
	static DatasetVector regionToPoint(
			@InputDef(name = "sourceDataset",
					caption = "Caption_DatasetRegion2D",
					description = "Caption_DatasetRegion2D",
					meta = "supportType={REGION}"
			)
					DatasetVector sourceDataset,
			@InputDef(name = "compoundInputPoint",
					caption = "Caption_CompoundInputPoint",
					description = "Caption_CompoundInputPoint"
			)
					boolean compoundInputPoint,
			@InputDef(name = "resultDatasource",
					caption = "Caption_TargetDatasource",
					description = "Caption_TargetDatasource"
			)
					Datasource resultDatasource,
			@InputDef(name = "resultDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName",
					isRequired = false
			)
					String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		boolean bResult = false;
		Recordset resultRecordset = null;
		Recordset sourceRecordset = null;
		// The target is a POINT dataset with the source fields and projection.
		DatasetVector resultDataset = createOutputDataset(sourceDataset, DatasetType.POINT, resultDatasource,
				resultDatasetName);
		try {
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();

			// 获取源数据集字段类型
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalSteps = sourceRecordset.getRecordCount();
			int currentStep = 0;

			while (!sourceRecordset.isEOF()) {
				// 如果用户终止当前线程
				if (eventSender.isCancel()) {
					break;
				}
				Geometry geometry = null;
				try {
					// compoundInputPoint true asks for a single inner point per region, and false
					// for one point per part. Each record's outcome overwrites bResult, so the
					// decision below rests on the last record processed; an empty source leaves it
					// false and the target is deleted.
					geometry = sourceRecordset.getGeometry();

					// 添加子对象内点
					bResult = addGeometryInnerPoints(resultRecordset, geometry,
							buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true)),
							compoundInputPoint);

				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}

				currentStep++;
				eventSender.fire(totalSteps, currentStep);
				sourceRecordset.moveNext();
			}

			// 转换失败。需要撤销
			if (bResult) {
				// Commits on success; otherwise the target is deleted and resultDataset is nulled,
				// so null is returned.
				resultRecordset.getBatch().update();
			} else {
				resultDatasource.getDatasets().delete(resultDataset.getName());
				resultDataset = null;
			}

		} catch (Exception exception) {
			// An exception is logged, and the current resultDataset is returned without being
			// deleted.
			LOGGER.error(exception.getMessage(), exception);
		} finally {
			if (sourceRecordset != null) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (resultRecordset != null) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
		return resultDataset;
	}

	/**
	 * 面转线
	 */
	@NamespaceDef(
			namespace = "com.torrerio.typeConversion.plr",
			title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion"
	)
	@ProcessDef(name = "regionToLine",
			variableHandler = CadToModelHandler.class,
			caption = "Caption_RegionToLine",
			description = "Caption_RegionToLine"
	)
	@OutputDef(name = "resultDataset",
			caption = "Caption_DatasetVector_Line",
			description = "Caption_DatasetVector_Line",
			meta = "supportType={LINE}",
			binder = DatasourceAndDatasetNameBinder.class,
			bindInputs = {
					"resultDatasource", "resultDatasetName"
			}
	)
	static DatasetVector regionToLine(
			@InputDef(name = "sourceDataset",
					caption = "Caption_DatasetRegion2D",
					description = "Caption_DatasetRegion2D",
					meta = "supportType={REGION}"
			)
					DatasetVector sourceDataset,
			@InputDef(name = "resultLineType",
					caption = "Caption_ResultLineType",
					description = "Caption_ResultLineType"
			)
					ResultLineType resultLineType,
			@InputDef(name = "resultDatasource",
					caption = "Caption_TargetDatasource",
					description = "Caption_TargetDatasource"
			)
					Datasource resultDatasource,
			@InputDef(name = "resultDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName",
					isRequired = false
			)
					String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {

		boolean bResult = false;
		Recordset resultRecordset = null;
		Recordset sourceRecordset = null;
		// 创建线类型的结果数据集
		DatasetVector resultDataset = createOutputDataset(sourceDataset, DatasetType.LINE, resultDatasource,
				resultDatasetName);

		try {
			// Same flow as regionToPoint: a LINE target, addGeometryOutline for each record, and a
			// keep-or-delete decision based on the last record.
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();

			// 获取源数据集字段类型
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalSteps = sourceRecordset.getRecordCount();
			int currentStep = 0;

			while (!sourceRecordset.isEOF()) {
				// 如果用户终止当前线程
				if (eventSender.isCancel()) {
					break;
				}
				Geometry geometry = null;
				try {
					// resultLineType selects which ring of a two-part outline is written;
					// addGeometryOutline applies the rule.
					geometry = sourceRecordset.getGeometry();

					// 添加面的边界线
					bResult = addGeometryOutline(resultRecordset, geometry,
							buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true)),
							resultLineType);

				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				currentStep++;
				eventSender.fire(totalSteps, currentStep);
				sourceRecordset.moveNext();
			}

			// 转换失败。需要撤销
			if (bResult) {
				// Commits only when the last record succeeded; otherwise the target is deleted.
				resultRecordset.getBatch().update();
			} else {
				resultDatasource.getDatasets().delete(resultDataset.getName());
				resultDataset = null;
			}

		} catch (Exception exception) {
			LOGGER.error(exception.getMessage(), exception);
		} finally {
			if (sourceRecordset != null) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}

			if (resultRecordset != null) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
		return resultDataset;
	}

	/**
	 * 三维节点转三维线
	 */
	@NamespaceDef(
			namespace = "com.torrerio.typeConversion.plr",
			title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion"
	)
	@ProcessDef(name = "point3DToLine3D",
			variableHandler = CadToModelHandler.class,
			caption = "Caption_Point3DToLine3D",
			description = "Caption_Point3DToLine3D"
	)
	@OutputDef(
			name = "resultDataset",
			caption = "Caption_DatasetLine3D",
			description = "Caption_DatasetLine3D",
			meta = "supportType={LINE3D}",
			binder = DatasourceAndDatasetNameBinder.class,
			bindInputs = {
					"resultDatasource", "resultDatasetName"
			}
	)
	static DatasetVector point3DToLine3D(
			@InputDef(name = "sourceDataset",
					caption = "Caption_DatasetPoint3D",
					description = "Caption_DatasetPoint3D",
					meta = "supportType={POINT3D}"
			)
					DatasetVector sourceDataset,

			@InputDef(name = "connectFieldName",
					caption = "Caption_ConnectFieldName",
					description = "Description_ConnectFieldName"
			)
					String connectFieldName,

			@InputDef(name = "sortFieldName",
					caption = "Caption_SortFieldName",
					description = "Description_SortFieldName"
			)
					String sortFieldName,

			@InputDef(name = "sortType",
					defaultValue = "asc",
					caption = "Caption_SortType",
					description = "Description_SortType"
			)
					String sortType,

			@InputDef(name = "resultDatasource",
					caption = "Caption_TargetDatasource",
					description = "Caption_TargetDatasource"
			)
					Datasource resultDatasource,

			@InputDef(name = "resultDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName",
					isRequired = false
			)
					String resultDatasetName,

			AnnotatedStaticMethodProcessContext context) {

		boolean bResult = false;
		Recordset resultRecordset = null;
		DatasetVector resultDataset = null;

		try {
			//检查用于连接线对象的字段是否存在并且当前字段不是系统字段
			FieldInfo connectFieldInfo = sourceDataset.getFieldInfos().get(connectFieldName);
			if (connectFieldInfo == null || connectFieldInfo.isSystemField()) {
				return null;
			}
			// 检查排序字段是否存在，排序方式只能为升序或降序
			FieldInfo sortFieldInfo = StringUtils.isNullOrEmpty(sortFieldName) ? null : sourceDataset.getFieldInfos().get(sortFieldName);
			// An empty or unknown sort field returns null before any dataset is created.
			if (sortFieldInfo == null) {
				return null;
			}
			// A blank sortType defaults to asc. Otherwise the trimmed value must be asc or desc in
			// any case, so " DESC " passes and "down" returns null.
			String sortDirection = StringUtils.isNullOrEmpty(sortType) ? "asc" : sortType.trim();
			if (!"asc".equalsIgnoreCase(sortDirection) && !"desc".equalsIgnoreCase(sortDirection)) {
				return null;
			}

			// 设置3D线数据集信息
			DatasetVectorInfo lineDatasetInfo = new DatasetVectorInfo();
			if (StringUtils.isNullOrEmpty(resultDatasetName)) {
				// The default name is the source name plus an underscore plus the LINE3D type,
				// made unique before creation.
				resultDatasetName = sourceDataset.getName() + "_" + DatasetType.LINE3D;
			}
			resultDatasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
			lineDatasetInfo.setName(resultDatasetName);
			lineDatasetInfo.setType(DatasetType.LINE3D);

			// 创建线数据集
			resultDataset = resultDatasource.getDatasets().create(lineDatasetInfo);
			// The projection is copied so the 3D lines use the same coordinate system as the
			// points.
			resultDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());

			// 将源数据集的字段信息的属性添加到结果数据集中（除去SmID等系统字段）
			for (int i = 0; i < sourceDataset.getFieldInfos().getCount(); i++) {
				FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(i);
				// 跳过系统字段和SmUserID字段
				if (!fieldInfo.isSystemField() && !fieldInfo.getName().equalsIgnoreCase("smuserid")) {
					resultDataset.getFieldInfos().add(fieldInfo);
				}
			}

			// 获取结果数据集记录集
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();

			//构建记录集的排序对象
			QueryParameter queryParameter = new QueryParameter();
			String datasetName = sourceDataset.getName();
			queryParameter.setResultFields(new String[]{datasetName + ".*"});
			// Sorting uses the names stored in the FieldInfo objects, so the query text carries
			// the dataset's own spelling of the fields. The connect field always sorts ascending,
			// and the sort field sorts in sortDirection.
			queryParameter.setOrderBy(new String[]{datasetName + "." + connectFieldInfo.getName() + " asc", datasetName + "." + sortFieldInfo.getName() + " " + sortDirection});
			queryParameter.setHasGeometry(true);
			queryParameter.setSpatialQueryObject(sourceDataset);
			queryParameter.setCursorType(CursorType.DYNAMIC);
			Recordset sourceRecordset = sourceDataset.query(queryParameter);

			// 获取源数据集字段类型
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			//转换三维线所需缓存数据
			Object currentFieldValue = null;
			// Group state: currentFieldValue is the group's connect value, attributeMap the first
			// point's attributes, pointCount the points in the group, and points3D the collected
			// vertices with their Z.
			HashMap attributeMap = null;
			int pointCount = 0;
			Point3Ds points3D = null;

			// 事件通知用于跟踪进度
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalSteps = sourceRecordset.getRecordCount();
			int currentStep = 0;

			while (!sourceRecordset.isEOF()) {
				// 如果用户终止当前线程
				if (eventSender.isCancel()) {
					break;
				}
				GeoPoint3D geometry3D = null;
				try {
					// A geometry that is not a 3D point makes this cast throw; the outer catch
					// then deletes the target and null is returned.
					geometry3D = (GeoPoint3D) sourceRecordset.getGeometry();
					Object tempFieldValue = sourceRecordset.getFieldValue(connectFieldName);
					// 节点转为Point3D(Z值十分重要)
					Point3D point3D = geometry3D.getInnerPoint3D();
					//第一个点，初始数据
					if (pointCount == 0) {
						// The first record seeds the group, reports progress and advances the
						// cursor itself before continue.
						points3D = new Point3Ds();
						points3D.add(point3D);
						currentFieldValue = tempFieldValue;
						attributeMap = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						pointCount++;
						currentStep++;
						eventSender.fire(totalSteps, currentStep);
						sourceRecordset.moveNext();
						continue;
					}

					//遇到了另一类型字段值
					if (!equalsNullSafe(tempFieldValue, currentFieldValue)) {
						// On a value change, the finished group becomes one 3D line if it has at
						// least two points; a single-point group is only reported on standard
						// output and then dropped. Each vertex keeps its Z.
						if (points3D.getCount() > 1) {
							//获取到的点数据所构建的线传到结果数据集中
							GeoLine3D geoLine3D = new GeoLine3D();
							geoLine3D.addPart(points3D);
							resultRecordset.addNew(geoLine3D, attributeMap);
						} else {
							System.out.println(currentFieldValue + " only have one point3d. convert Failed");
						}
						//重置组节点数据
						points3D.clear();
						// The buffer restarts with the current point, whose attributes become the
						// new group's.
						points3D.add(point3D);
						currentFieldValue = tempFieldValue;
						attributeMap = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						pointCount = 1;
					} else {
						//仍然是同一类型字段值
						points3D.add(point3D);
						pointCount++;
					}

				} finally {
					if (geometry3D != null) {
						geometry3D.dispose();
					}
				}

				currentStep++;
				eventSender.fire(totalSteps, currentStep);
				sourceRecordset.moveNext();
			}
			//构建最后一个三维线对象所填补的数据集
			if (pointCount != 0 && points3D.getCount() > 1) {
				// The final group, which no value change closes, is written here if it has two or
				// more points.
				GeoLine3D geoLine3D = new GeoLine3D();
				geoLine3D.addPart(points3D);
				resultRecordset.addNew(geoLine3D, attributeMap);
			}
			// Commits, then releases the query recordset; bResult turns true only after both
			// steps.
			resultRecordset.getBatch().update();
			sourceRecordset.close();
			sourceRecordset.dispose();

			bResult = true;

		} catch (Exception exception) {
			exception.printStackTrace();
			bResult = false;
		} finally {

			if (resultRecordset != null) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
			// 转换结果失败的时候删除已创建的数据集
			if (!bResult && resultDataset != null) {
				// Deletes by the unique name chosen above, which is the name the dataset was
				// created with.
				resultDatasource.getDatasets().delete(resultDatasetName);
			}
			if (!bResult) {
				resultDataset = null;
			}
		}
		return resultDataset;
	}

	/**
	 * 判断两个对象是否相等，null对象也可以判断
	 *
	 * @param obj1 obj1
	 * @param obj2 obj2
	 * @return 两个对象都为null，或者是值相等的对象，则返回true；否则返回false
	 */
	private static boolean equalsNullSafe(Object obj1, Object obj2) {
		// Both null gives true, one null gives false, and otherwise equals decides. (null, null)
		// is true; (null, 5) and (5, null) are false; Integer 5 against Long 5 is false because
		// Integer.equals also compares the type.
		return obj1 == null && obj2 == null || obj1 != null && obj1.equals(obj2);
	}

	static class InheritInputHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// The output description follows the sourceDataset input as a whole, without cloning
			// or adding individual fields.
			editor.inheritFromInput("resultDataset", "sourceDataset");
		}
	}

    static class EpsToSimpleHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Same field cloning as CadToModelHandler, but the source is looked up under
            // srcDataset, the input name used by convertEpsToSimple, region3DToModel,
            // point3DToModel and convertNetworkToPoint.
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

	// #region 线面点相互转换
	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "line3DToPoint3D", caption = "Caption_Line3DToPoint3D", description = "Caption_Line3DToPoint3D", variableHandler = CadToModelHandler.class)
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetPoint3D",
			description = "Caption_DatasetPoint3D", bindInputs = {"resultDatasource","resultDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class, meta = "supportType=POINT3D")
	static DatasetVector convertLine3DToPoint3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetLine3D",
					description = "Caption_DatasetLine3D", meta = "supportType=LINE3D")
			DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource")Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName", isRequired = false)String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		Recordset targetRecordset = null;
		Recordset sourceRecordset = null;
		boolean success = false;
		int index = 0;
		// The target has the requested type and is built from the source dataset; if the
		// conversion fails, the finally block deletes it by its own name and the method
		// returns null.
		DatasetVector target = createOutputDataset(sourceDataset, DatasetType.POINT3D, result, resultDatasetName);
		try {
			// Opens the writable target and the source; the batch is begun before any addNew.
			targetRecordset = target.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			targetRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			targetRecordset.getBatch().begin();
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int srcRecordCount = sourceRecordset.getRecordCount();
			while (!sourceRecordset.isEOF() && !sender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					// Only 3D lines are split into points. Other records leave success unchanged
					// and still advance.
					if (geometry instanceof GeoLine3D) {
						Map<String, Object> values = RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true);
						HashMap<String, Object> recorsetValues = buildFieldValues(target, fieldInfos, values);
						// Each line record overwrites success, so the commit below and the
						// deletion in finally depend on the last 3D line processed.
						success = addLinePoints(targetRecordset, (GeoLine3D) geometry, recorsetValues);
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				if (!success) {
					index++;
					sender.fire(srcRecordCount, index);
					sourceRecordset.moveNext();
				} else {
					index++;
					sender.fire(srcRecordCount, index);
					sourceRecordset.moveNext();
				}
			}
			// Commits only when the last line converted; otherwise the finally deletes the target.
			if(success){
				targetRecordset.getBatch().update();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure clears success, which sends the finally into its delete branch.
			success = false;
		}finally {
			if (null != sourceRecordset){
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != targetRecordset){
				targetRecordset.close();
				targetRecordset.dispose();
			}
			if (!success && target != null) {
				result.getDatasets().delete(target.getName());
				target = null;
			}
		}
		
		return target;
	}

	private static boolean addLinePoints(Recordset recordset, GeoLine3D geometry, Map<String, Object> fieldValues) {
		// A null recordset or geometry returns false without writing anything.
		if (null == recordset || null == geometry) {
			return false;
		}
		try {
			// Every vertex of every part becomes its own GeoPoint3D sharing the same attribute
			// map, so parts of 3 and 2 vertices give 5 records. The first failed insert returns
			// false at once, and points already added from this line stay in the batch.
			for (int i = 0; i < geometry.getPartCount(); i++) {
				Point3Ds points = geometry.getPart(i);
				for (int j = 0; j < points.getCount(); j++) {
					GeoPoint3D point = new GeoPoint3D(points.getItem(j));
					if (recordset.addNew(point, fieldValues)) {
						point.dispose();
					} else {
						return false;
					}
				}
			}
		} catch (UnsupportedOperationException e){
			return false;
		}
		return true;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "line3DToRegion3D", caption = "Caption_Line3DToRegion3D", description = "Caption_Line3DToRegion3D", variableHandler =  CadToModelHandler.class)
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetRegion3D",
			description = "Caption_DatasetRegion3D", bindInputs = {"resultDatasource","resultDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class, meta = "supportType={REGION3D}")
	static DatasetVector convertLine3DToRegion3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetLine3D",
					description = "Caption_DatasetLine3D", meta = "supportType={LINE3D}")
			DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
				description = "Caption_TargetDatasource")Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName",
				description = "Description_TargetDatasetName", isRequired = false)String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		Recordset targetRecordset = null;
		Recordset sourceRecordset =null;
		boolean success = false;
		int index = 0;

		// The REGION3D target copies the source fields and projection.
		DatasetVector target = createOutputDataset(sourceDataset, DatasetType.REGION3D, result, resultDatasetName);
		try {
			targetRecordset = target.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			targetRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			targetRecordset.getBatch().begin();
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int srcRecordCount = sourceRecordset.getRecordCount();
			while (!sourceRecordset.isEOF() && !sender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					if (geometry instanceof GeoLine3D) {
						Map<String, Object> values = RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true);
						HashMap<String, Object> recorsetValues = buildFieldValues(target, fieldInfos, values);
						// addLineAsRegion sits on the left of || so it runs for every record even
						// after success is true; with the operands swapped, short-circuiting would
						// skip every line after the first success. success therefore means at
						// least one region was written.
						success = addLineAsRegion(targetRecordset, (GeoLine3D) geometry, recorsetValues) || success;
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				index++;
				sender.fire(srcRecordCount, index);
				sourceRecordset.moveNext();
			}
			if(success) {
				targetRecordset.getBatch().update();
			} else {
				// If no region was written, the empty target is deleted and null is returned.
				result.getDatasets().delete(target.getName());
				target = null;
			}
		} catch (Exception e) {
			// Exceptions are logged, and target is returned as it stands.
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (null != sourceRecordset) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != targetRecordset) {
				targetRecordset.close();
				targetRecordset.dispose();
			}
		}

		return target;
	}

	private static boolean addLineAsRegion(Recordset recordset, GeoLine3D line, Map<String, Object> fieldValues) {
		GeoRegion3D region = null;
		boolean success = false;
		try {
			// A null line returns false. The region from convertToRegion belongs to this method
			// and is disposed in finally whether or not the insert succeeded.
			if (null == line) {
				return success;
			}
			region = line.convertToRegion();
			if (null != region) {
				success = recordset.addNew(region, fieldValues);
			}
		} catch (UnsupportedOperationException e){
			success = false;
		} finally {
			if (region != null) {
				region.dispose();
			}
		}
		return success;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "region3DToLine3D", caption = "Caption_Region3DToLine3D", description = "Caption_Region3DToLine3D", variableHandler =  CadToModelHandler.class)
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetLine3D",
			description = "Caption_DatasetLine3D", bindInputs = {"resultDatasource","resultDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class, meta = "supportType={LINE3D}")
	static DatasetVector convertRegion3DToLine3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion3D",
				description = "Caption_DatasetRegion3D", meta = "supportType={REGION3D}")
			DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
				description = "Caption_TargetDatasource")Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName",
				description = "Description_TargetDatasetName", isRequired = false)String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		Recordset targetRecordset =  null;
		Recordset sourceRecordset = null;
		boolean success = false;
		int index = 0;

		DatasetVector target = createOutputDataset(sourceDataset, DatasetType.LINE3D, result, resultDatasetName);
		try {
			targetRecordset = target.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			targetRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			targetRecordset.getBatch().begin();
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int srcRecordCount = sourceRecordset.getRecordCount();
			while (!sourceRecordset.isEOF() && !sender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					// Attributes are built for every record before the type check.
					Map<String, Object> values = RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true);
					HashMap<String, Object> recorsetValues = buildFieldValues(target, fieldInfos, values);
					if (geometry instanceof GeoRegion3D) {
						// Each region record overwrites success, so the last 3D region decides
						// whether the batch is committed or the target is deleted.
						success = addRegion3DAsLine(targetRecordset, (GeoRegion3D) geometry, recorsetValues);
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				if (!success) {
					index++;
					sender.fire(srcRecordCount, index);
					sourceRecordset.moveNext();
				} else {
					index++;
					sender.fire(srcRecordCount, index);
					sourceRecordset.moveNext();
				}
			}
			if(success){
				targetRecordset.getBatch().update();
			} else {
				// The target is deleted when the last region did not convert.
				result.getDatasets().delete(target.getName());
				target = null;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (null != sourceRecordset){
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != targetRecordset){
				targetRecordset.close();
				targetRecordset.dispose();
			}
		}

		return target;
	}

	private static boolean addRegion3DAsLine(Recordset recordset, GeoRegion3D geometry, Map<String, Object> fieldValues) {
		if (null == recordset || null == geometry) {
			return false;
		}
		GeoLine3D line = null;
		boolean success = false;
		try {
			// convertToLine yields a new 3D line held here. It is disposed in finally after the
			// insert, and a null conversion counts as a failure.
			line = geometry.convertToLine();
			if (null != line) {
				success = recordset.addNew(line, fieldValues);
			}
		} catch (UnsupportedOperationException e) {
			success = false;
		} finally {
			if (line != null) {
				line.dispose();
			}
		}

		return success;
	}
	// #endregion
	
	// #region 面分别转换为面内点与边界线
	private static boolean addGeometryInnerPoints(Recordset recordset, Geometry geometry, Map<String, Object> values,
			boolean oneInnerPointFlag){
		GeoRegion region = null;
		boolean success = true;
		try {
			// Regions are used directly. Circles, ellipses, pies and rounded rectangles are first
			// converted to regions with the argument 120, and rectangles with no argument. Any
			// other type returns false before anything is written.
			if (geometry instanceof GeoRegion) {
				region = (GeoRegion) geometry;
			} else if (geometry instanceof GeoCircle) {
				region = ((GeoCircle) geometry).convertToRegion(120);
			} else if (geometry instanceof GeoEllipse) {
				region = ((GeoEllipse) geometry).convertToRegion(120);
			} else if (geometry instanceof GeoPie) {
				region = ((GeoPie) geometry).convertToRegion(120);
			} else if (geometry instanceof GeoRectangle) {
				region = ((GeoRectangle) geometry).convertToRegion();
			} else if (geometry instanceof GeoRoundRectangle) {
				region = ((GeoRoundRectangle) geometry).convertToRegion(120);
			} else {
				return false;
			}

			// With the flag off, each part is wrapped as a region of its own and gets its own
			// inner point, so a three-part region yields three points. With the flag on, one inner
			// point is taken for the whole region.
			if (!oneInnerPointFlag) {
				for (int i = 0; i < region.getPartCount(); i++) {
					GeoRegion partRegion = new GeoRegion(region.getPart(i));
					GeoPoint point = new GeoPoint(partRegion.getInnerPoint());
					if (recordset.addNew(point, values)) {
						point.dispose();
						partRegion.dispose();
					} else {
						// A failed insert stops at that part and reports failure; points already
						// added stay in the batch.
						success = false;
						break;
					}
				}
			} else {
				GeoPoint point = new GeoPoint(region.getInnerPoint());
				if (recordset.addNew(point, values)) {
					point.dispose();
				} else {
					success = false;
				}
			}
		} catch (UnsupportedOperationException e){
			success = false;
		} finally {
			if (region != null) {
				region.dispose();
			}
		}
		return success;
	}

	private static boolean addGeometryOutline(Recordset recordset, Geometry geometry, Map<String, Object> values,
			ResultLineType type){
		GeoLine resultLine = null;
		boolean success = true;
		try {
			// Curve polygons are tested before plain regions. The same shapes as in
			// addGeometryInnerPoints are then converted to lines, and unsupported types return
			// false without writing.
			if (geometry instanceof GeoCurvePolygon) {
				GeoCurvePolygon curvePolygon = (GeoCurvePolygon) geometry;
				resultLine = curvePolygon.convertToLine();
			} else if (geometry instanceof GeoRegion) {
				GeoRegion region = (GeoRegion) geometry;
				resultLine = region.convertToLine();
			} else if (geometry instanceof GeoCircle) {
				GeoCircle circle = (GeoCircle) geometry;
				resultLine = circle.convertToLine(120);
			} else if (geometry instanceof GeoEllipse) {
				GeoEllipse ellipse = (GeoEllipse) geometry;
				resultLine = ellipse.convertToLine(120);
			} else if (geometry instanceof GeoPie) {
				GeoPie pie = (GeoPie) geometry;
				resultLine = pie.convertToLine(120);
			} else if (geometry instanceof GeoRectangle) {
				GeoRectangle rectangle = (GeoRectangle) geometry;
				resultLine = rectangle.convertToLine();
			} else if (geometry instanceof GeoRoundRectangle) {
				GeoRoundRectangle roundRectangle = (GeoRoundRectangle) geometry;
				resultLine = roundRectangle.convertToLine(120);
			} else {
				return false;
			}

			// Only an outline with exactly two parts is filtered: OUTER_LINE keeps part 0,
			// INNER_LINE keeps part 1, and any other type value keeps both. Outlines with one
			// part, or with three or more, are written whole whatever the type.
			if (resultLine.getPartCount() == 2) {
				if (type == ResultLineType.OUTER_LINE) {
					GeoLine lineTemp = new GeoLine(resultLine.getPart(0));
					resultLine = lineTemp;
				} else if (type == ResultLineType.INNER_LINE){
					GeoLine lineTemp = new GeoLine(resultLine.getPart(1));
					resultLine = lineTemp;
				}
			}

			// One record is written per source geometry, with the attributes supplied by the
			// caller.
			success = recordset.addNew(resultLine, values);
		} catch (UnsupportedOperationException e){
			success = false;
		} finally {
			if (resultLine != null) {
				resultLine.dispose();
			}
		}	

		return success;
	}


	private static boolean addGeometryAsRegion(Recordset recordset, Geometry geometry, Map<String, Object> fieldValues){
		GeoRegion region = null;
		boolean success = false;
		try {
			// Lines are closed with convertToRegion. Circles, ellipses, pies and rounded
			// rectangles are converted with the argument 120, and rectangles without one. Anything
			// else, including an existing region, returns false and writes nothing.
			if (geometry instanceof GeoLine) {
				GeoLine line = (GeoLine) geometry;
				region = line.convertToRegion();
			} else if (geometry instanceof GeoCircle) {
				GeoCircle circle = (GeoCircle) geometry;
				region = circle.convertToRegion(120);
			} else if (geometry instanceof GeoEllipse) {
				GeoEllipse ellipse = (GeoEllipse) geometry;
				region = ellipse.convertToRegion(120);
			} else if (geometry instanceof GeoPie) {
				GeoPie pie = (GeoPie) geometry;
				region = pie.convertToRegion(120);
			} else if (geometry instanceof GeoRectangle) {
				GeoRectangle rectangle = (GeoRectangle) geometry;
				region = rectangle.convertToRegion();
			} else if (geometry instanceof GeoRoundRectangle) {
				GeoRoundRectangle roundRectangle = (GeoRoundRectangle) geometry;
				region = roundRectangle.convertToRegion(120);
			} else {
				return success;
			}

			// The converted region is held here and disposed in finally after the insert.
			success = recordset.addNew(region, fieldValues);
		} catch (UnsupportedOperationException e){
			success = false;
		} finally {
			if (region != null) {
				region.dispose();
			}
		}	

		return success;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
			title = "Title_AttributeSpatialDataInterconversion",
			description = "Description_AttributeSpatialDataInterconversion")
	@ProcessDef(variableHandler = CadToModelHandler.class,
			caption = "Caption_FieldToText",
			description = "Caption_FieldToText",
			name = "fieldToText")
	@OutputDef(name = "resultDataset",
			caption = "Caption_DatasetVectorText",
			description = "Caption_DatasetVectorText",
			meta = "supportType=TEXT")
	static DatasetVector fieldToText(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
			@InputDef(name = "fieldName", caption = "Caption_ValueFieldName", description = "Caption_ValueFieldName", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String fieldName,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetVector desVector = null;
		Recordset desRs = null;
		try {
			boolean isfind = false;
			// The value field must match a source field name exactly, case included; otherwise
			// null is returned before anything is created.
			for (int i = 0; i < sourceDataset.getFieldInfos().getCount(); i++) {
				if (sourceDataset.getFieldInfos().get(i).getName().equals(fieldName)) {
					isfind = true;
					break;
				}
			}
			if (!isfind) {
				return null;
			}
			// The dataset name is made unique before the TEXT dataset is created.
			resultName = result.getDatasets().getAvailableDatasetName(resultName);
			DatasetVectorInfo dvi = new DatasetVectorInfo();
			dvi.setName(resultName);
			dvi.setType(DatasetType.TEXT);
			desVector = result.getDatasets().create(dvi);
			desVector.setPrjCoordSys(sourceDataset.getPrjCoordSys());

			for (int j = 0; j < sourceDataset.getFieldInfos().getCount(); j++) {
				FieldInfo src = sourceDataset.getFieldInfos().get(j);
				// Skips system fields and any field whose lower-cased name contains smuserid, a
				// wider test than the exact match used by the other processes.
				if (!src.isSystemField() && !src.getName().toLowerCase().contains("smuserid")) {
					try {
						desVector.getFieldInfos().add(src);
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
						result.getDatasets().delete(desVector.getName());
						return null;
					}
				}
			}

			desRs = desVector.getRecordset(false, CursorType.DYNAMIC);
			desRs.getBatch().setMaxRecordCount(BATCH_SIZE);
			desRs.getBatch().begin();
			Recordset rs = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			FieldInfos fieldInfos = rs.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int count = rs.getRecordCount();
			int index = 0;
			// Each source record becomes one text object. DATETIME values are formatted,
			// LONGBINARY writes the fixed word BinaryData, and other non-null values use toString;
			// a null value gives an empty string.
			while (!rs.isEOF() && !sender.isCancel()) {
				try {
					Map<String, Object> fieldValues = buildFieldValues(desVector, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(rs));
					GeoText gtxt = new GeoText();
					String text = "";
					if (fieldInfos.get(fieldName).getType() == FieldType.DATETIME) {
						// The date is read from the mapped attributes, which are keyed by output
						// field name. If the field was not copied to the output, the value is
						// absent and the text stays empty.
						if (fieldValues.get(fieldName) != null) {
							// The pattern uses HH, the 24-hour clock, so 15:30 prints as
							// 15:30:00 and 03:30 as 03:30:00.
							DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							text = df.format(fieldValues.get(fieldName));
						}
					} else if (fieldInfos.get(fieldName).getType() == FieldType.LONGBINARY) {
						text = "BinaryData";
					} else if (rs.getFieldValue(fieldName) != null) {
						text = rs.getFieldValue(fieldName).toString();
					}
					// The text is anchored at the inner point of the record's geometry. The part
					// is cloned into the GeoText, and the original part is disposed.
					TextPart tp = new TextPart(text, rs.getGeometry().getInnerPoint());
					gtxt.addPart(tp.clone());
					tp.dispose();
					desRs.addNew(gtxt, fieldValues);
					gtxt.dispose();
				} catch (Exception e) {
					// A failing record is logged and skipped, and the loop moves on.
					LOGGER.error(e.getMessage(), e);
				}
				sender.fire(count, ++index);
				rs.moveNext();
			}
			// Commits all text records, also after a cancel.
			desRs.getBatch().update();

			rs.close();
			rs.dispose();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// An outer failure returns null; the target created above is not removed.
			return null;
		} finally {
			if (desRs != null) {
				desRs.close();
				desRs.dispose();
			}
		}
		return desVector;
	}

	static class TextToFieldVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");
			editor.editOutputVariable("resultDataset", outVar -> {
				if (outVar instanceof DatasetPatcher) {
					DatasetVectorPatcher patcher = ((DatasetPatcher) outVar).getVectorPatcher();
					// The new field's name and caption are references to the fieldName input, so
					// the preview shows whatever name the user enters. The type is fixed to TEXT,
					// matching what textToField creates.
					FieldInfoVariable newField = patcher.newFieldInfo("newField_VariableName");
					newField.setFieldName(editor.newInputReference("fieldName"));
					newField.setCaption(editor.newInputReference("fieldName"));
					newField.setFieldType(FieldType.TEXT);
				}
			});
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
			title = "Title_AttributeSpatialDataInterconversion",
			description = "Description_AttributeSpatialDataInterconversion")
	@ProcessDef(variableHandler = TextToFieldVariableHandler.class,
			caption = "Caption_TextToField",
			description = "Caption_TextToField",
			name = "textToField")
	@OutputDef(name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			outputSourceType = OutputSourceType.PARAMETER,
			outputSource = 0)
	static boolean textToField(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false) DatasetVector sourceDataset,
			@InputDef(name = "fieldName", caption = "Caption_ValueFieldName", description = "Caption_ValueFieldName", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String fieldName,
			AnnotatedStaticMethodProcessContext context) {
		boolean result = false;
		Recordset rs = null;
		try {
			// isfind starts true and is cleared when a field with exactly this name exists, so a
			// true value afterwards means the field is missing and must be created.
			boolean isfind = true;
			FieldInfos fis = sourceDataset.getFieldInfos();
			for (int i = 0; i < fis.getCount(); i++) {
				if (fis.get(i).getName().equals(fieldName)) {
					isfind = false;
					break;
				}
			}
			//判断字段是否存在，不存在时创建新字段，存在则直接使用
			if (isfind) {
				// A missing field is added to the source dataset itself as TEXT; this process
				// writes in place and produces no new dataset.
				FieldInfo info = new FieldInfo();
				info.setName(fieldName);
				info.setType(FieldType.TEXT);
				fis.add(info);
			}
			// A writable DYNAMIC cursor with a batch lets field values be set record by record and
			// committed together.
			rs = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			rs.getBatch().setMaxRecordCount(BATCH_SIZE);
			rs.getBatch().begin();
			rs.moveFirst();
			DefaultEventSender sender = new DefaultEventSender(context);
			int count = rs.getRecordCount();
			int index = 0;
			while (!rs.isEOF() && !sender.isCancel()) {
				// Every record is assumed to hold text. Another geometry type makes the cast
				// throw; the exception is logged and the batch is left uncommitted.
				GeoText geoText = (GeoText) rs.getGeometry();
				// The stored value is the text with leading and trailing white space removed, so "
				// Main St " is stored as "Main St".
				result = rs.setFieldValue(fieldName, geoText.getText().trim());
				geoText.dispose();
				// The first failed write stops the loop, and result carries that false value out
				// of the method.
				if (!result) {
					break;
				}
				sender.fire(count, ++index);
				rs.moveNext();
			}
			// Commits the values written so far, including after an early stop or a cancel.
			rs.getBatch().update();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (rs != null) {
				rs.close();
				rs.dispose();
			}
		}
		// Returns the outcome of the last write. An empty dataset never enters the loop and
		// returns false.
		return result;
	}


	@NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
			title = "Title_AttributeSpatialDataInterconversion",
			description = "Description_AttributeSpatialDataInterconversion")
	@ProcessDef(variableHandler = CadToModelHandler.class,
			caption = "Caption_TextToPoint",
			description = "Caption_TextToPoint",
			name = "textToPoint")
	@OutputDef(name = "resultDataset",
			caption = "Caption_DatasetVector_Point",
			description = "Caption_DatasetVector_Point",
			meta = "supportType=POINT")
	static DatasetVector textToPoint(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType=TEXT") DatasetVector sourDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultName,
			AnnotatedStaticMethodProcessContext context) {
		boolean isAdd = false;
		Recordset sRs = null;
		Recordset dRs = null;
		DatasetVector desDataset = createOutputDataset(sourDataset, DatasetType.POINT, result, resultName);
		// Picks a free field name starting from content, using a predicate that is true when the
		// name already exists in the target.
		String fieldName = com.torrerio.iobjects.common.utils.StringUtils.getAvailableName("content",
				name -> desDataset.getFieldInfos().indexOf(name) >= 0);
		// The content field is TEXT with an empty default, and it is added before the recordsets
		// are opened.
		FieldInfo hhmInfo = new FieldInfo();
		hhmInfo.setType(FieldType.TEXT);
		hhmInfo.setCaption("content");
		hhmInfo.setDefaultValue("");
		hhmInfo.setName(fieldName);
		desDataset.getFieldInfos().add(hhmInfo);
		try {
			dRs = desDataset.getRecordset(false, CursorType.DYNAMIC);
			sRs = sourDataset.getRecordset(false, CursorType.DYNAMIC);
			dRs.getBatch().setMaxRecordCount(BATCH_SIZE);
			dRs.getBatch().begin();
			FieldInfos fieldInfos = sRs.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int count = sRs.getRecordCount();
			int index = 0;
			while (!sRs.isEOF() && !sender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sRs.getGeometry();
					// addTextPartsAsPoints sits on the left of || so it runs for every record
					// after isAdd turns true; swapping the operands would stop converting after
					// the first success.
					isAdd = addTextPartsAsPoints(dRs, geometry, buildFieldValues(desDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sRs, true)), fieldName) || isAdd;
					// Progress and moveNext sit inside the try, so an exception the helper does
					// not catch skips them and leaves the loop through the outer catch.
					sender.fire(count, ++index);
					sRs.moveNext();
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
			}
			// isAdd becomes true once any record has been converted, and it decides whether the
			// batch is committed or the output dataset is deleted.
			if (isAdd) {
				dRs.getBatch().update();
			} else {
				result.getDatasets().delete(desDataset.getName());
				return null;
			}
		} catch (Exception e) {
			// On failure the target is kept and returned.
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (sRs != null) {
				sRs.close();
				sRs.dispose();
			}
			if (dRs != null) {
				dRs.close();
				dRs.dispose();
			}
		}
		return desDataset;
	}


	private static boolean addTextPartsAsPoints(Recordset desRs, Geometry tGeo, Map<String, Object> fieldMap, String fieldName) {
		if (tGeo instanceof GeoText) {
			GeoText geoText = null;
			try {
				geoText = (GeoText) tGeo;
				// Each text part becomes a point at the part's own X and Y, with its string stored
				// under fieldName, so a two-part text "A", "B" yields two points with content A
				// and B. The map is shared and overwritten for each part, so afterwards it holds
				// the last part's text.
				for (int i = 0; i < geoText.getPartCount(); i++) {
					TextPart tp = geoText.getPart(i);
					Point2D po = new Point2D(tp.getX(), tp.getY());
					GeoPoint tempGeo = new GeoPoint(po);
					fieldMap.put(fieldName, tp.getText());
					// A failed insert returns false at once; parts already added stay in the
					// batch.
					if (!desRs.addNew(tempGeo, fieldMap)) {
						return false;
					}
					tempGeo.dispose();
				}
				return true;
			} catch (UnsupportedOperationException e) {
				return false;
			} finally {
				if (geoText != null) {
					geoText.dispose();
				}
			}
		}
		// Non-text geometry writes nothing and returns false.
		return false;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
			title = "Title_AttributeSpatialDataInterconversion",
			description = "Description_AttributeSpatialDataInterconversion")
	@ProcessDef(variableHandler = CadToModelHandler.class,
			caption = "Caption_TabularToPoint",
			description = "Caption_TabularToPoint",
			name = "tabularToPoint")
	@OutputDef(name = "resultDataset",
			caption = "Caption_DatasetVector_Point",
			description = "Caption_DatasetVector_Point",
			meta = "supportType={Point}")
	static DatasetVector tabularToPoint(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D") DatasetVector sourDataset,
			@InputDef(name = "filedX", caption = "Caption_FieldX", description = "Caption_FieldX") String strXFiled,
			@InputDef(name = "filedY", caption = "Caption_FieldY", description = "Caption_FieldY") String strYFiled,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultName,
			AnnotatedStaticMethodProcessContext context) {
		Recordset pSrcRecordset = null;
		Recordset tSourcerecortset = null;
		DatasetVector datasetVector = null;
		try {
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			// The requested name is made unique before the POINT dataset is created.
			resultName = result.getDatasets().getAvailableDatasetName(resultName);
			datasetVectorInfo.setName(resultName);
			datasetVectorInfo.setType(DatasetType.POINT);
			datasetVector = result.getDatasets().create(datasetVectorInfo);
			// The projection is copied only when the source has one.
			if (sourDataset.getPrjCoordSys() != null) {
				datasetVector.setPrjCoordSys(sourDataset.getPrjCoordSys());
			}
			//将源数据集中除系统字段和smuserid以外的字段克隆至结果数据集，作为导入坐标后的属性参考
			FieldInfos fieldInfos = sourDataset.getFieldInfos();
			for (int i = 0; i < fieldInfos.getCount(); i++) {
				FieldInfo fieldInfo = fieldInfos.get(i);
				if (!fieldInfo.isSystemField() && !fieldInfo.getName().equalsIgnoreCase("smuserid")) {
					datasetVector.getFieldInfos().add(fieldInfo);
				}
			}
			pSrcRecordset = datasetVector.getRecordset(false, CursorType.DYNAMIC);
			pSrcRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			pSrcRecordset.getBatch().begin();
			//根据数字化的表结构，创建表点结构
			tSourcerecortset = sourDataset.getRecordset(false, CursorType.DYNAMIC);
			FieldInfos tFieldInfos = tSourcerecortset.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int count = tSourcerecortset.getRecordCount();
			int index = 0;
			while (!tSourcerecortset.isEOF() && !sender.isCancel()) {
				// Attributes are mapped for every row, before the coordinates are checked.
				HashMap<String, Object> fieldMap = buildFieldValues(datasetVector, tFieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(tSourcerecortset));
				//找到xy相对应的字段
				Object objx = tSourcerecortset.getFieldValue(strXFiled);
				Object objy = tSourcerecortset.getFieldValue(strYFiled);
				// Rows with a null X or Y are skipped silently. Other rows are parsed, so X
				// "116.4" and Y "39.9" give a point at (116.4, 39.9). Text that does not parse
				// throws out of the loop into the catch, which deletes the whole target and
				// returns null.
				if ((objx != null) && (objy != null)) {
					double x = Double.parseDouble(objx.toString());
					double y = Double.parseDouble(objy.toString());
					Point2D pore = new Point2D(x, y);
					//满足转换条件，添加相应的点数据
					GeoPoint geoPoint = new GeoPoint(pore);
					pSrcRecordset.addNew(geoPoint, fieldMap);
					geoPoint.dispose();
				}

				sender.fire(count, ++index);
				tSourcerecortset.moveNext();
			}
			// Commits all points, then releases the source recordset and nulls it so the finally
			// does not release it again.
			pSrcRecordset.getBatch().update();
			tSourcerecortset.close();
			tSourcerecortset.dispose();
			tSourcerecortset = null;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			//如果结果数据集已经创建而处理中断，则删除已创建的数据集
			if (datasetVector != null) {
				// Deletes by the unique name the dataset was created with.
				result.getDatasets().delete(resultName);
			}
			return null;
		} finally {
			if (pSrcRecordset != null) {
				pSrcRecordset.close();
				pSrcRecordset.dispose();
			}
			if (tSourcerecortset != null) {
				tSourcerecortset.close();
				tSourcerecortset.dispose();
			}
		}
		return datasetVector;
	}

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
        // A non-empty fieldZ switches the whole process to 3D: the target becomes LINE3D, six
        // coordinate fields are added instead of four, and point rows without a usable Z are left
        // out.
        boolean bZ = org.apache.commons.lang3.StringUtils.isNotEmpty(fieldZ);
        try {
            String datasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
            // The dataset is created under the unique form of resultDatasetName; no projection is
            // copied from either input.
            DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo(datasetName, bZ ? DatasetType.LINE3D : DatasetType.LINE);
            dataset = resultDatasource.getDatasets().create(datasetVectorInfo);

            // Coordinate fields are added first, so a line field with the same name, such as S_X,
            // is not copied and the coordinate value takes its place.
            for (String name : bZ ? new String[] {"S_X", "S_Y", "S_Z", "E_X", "E_Y", "E_Z"} : new String[] {"S_X", "S_Y", "E_X", "E_Y"}) {
                dataset.getFieldInfos().add(new FieldInfo(name, FieldType.DOUBLE));
            }

            FieldInfos fieldInfos = datasetLine.getFieldInfos();
            ArrayList<String> fieldNames = new ArrayList<>();

            for (int i = 0; i < fieldInfos.getCount(); i++) {
                // Line fields are copied unless they are system fields or already present. The
                // copied names are remembered so their values can be read for each line later.
                if (!fieldInfos.get(i).isSystemField() && dataset.getFieldInfos().indexOf(fieldInfos.get(i).getName()) < 0) {
                    dataset.getFieldInfos().add(fieldInfos.get(i));
                    fieldNames.add(fieldInfos.get(i).getName());
                }
            }

            recordsetPoint = datasetPoint.getRecordset(false, CursorType.STATIC);
            recordsetPoint.moveFirst();

            HashMap<String, Object> pointMap = new HashMap<>();
            // 先将点图层存在HashMap中
            while (!recordsetPoint.isEOF()) {
                try {
                    // Each point row is keyed by its code as text. Rows with an empty code, X or
                    // Y, or with an X or Y that DoubleUtils rejects, are skipped. A later row with
                    // the same code replaces the earlier one in the map.
                    String key = recordsetPoint.getString(fieldCode);
                    String sX = recordsetPoint.getString(fieldX);
                    String sY = recordsetPoint.getString(fieldY);

                    if (org.apache.commons.lang3.StringUtils.isEmpty(key) || org.apache.commons.lang3.StringUtils.isEmpty(sX) || org.apache.commons.lang3.StringUtils.isEmpty(sY)) {
                        recordsetPoint.moveNext();
                        continue;
                    }

                    if (!DoubleUtils.isDouble(sX) || !DoubleUtils.isDouble(sY)) {
                        recordsetPoint.moveNext();
                        continue;
                    }

                    double x = Double.parseDouble(sX);
                    double y = Double.parseDouble(sY);

                    // In 3D mode only rows with a numeric Z are stored, as Point3D; otherwise a
                    // Point2D is stored. The map therefore holds one kind of point only, and the
                    // casts below match bZ.
                    if (bZ) {
                        String sZ = recordsetPoint.getString(fieldZ);

                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(sZ) && DoubleUtils.isDouble(sZ)) {
                            pointMap.put(key, new Point3D(x, y, Double.parseDouble(sZ)));
                        }
                    } else {
                        pointMap.put(key, new Point2D(x, y));
                    }

                } catch (Exception ex) {
                    // A failing point row is logged, and the walk continues with the next row.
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
                    // Each line row looks up its start and end codes in the map; if either code
                    // has no stored point, the row is skipped.
                    String key1 = recordsetLine.getString(fieldLineStart);
                    String key2 = recordsetLine.getString(fieldLineEnd);
                    Object point1 = pointMap.get(key1);
                    Object point2 = pointMap.get(key2);

                    if (point1 == null || point2 == null) {
                        recordsetLine.moveNext();
                        continue;
                    }

                    Geometry geometry;

                    // Builds a two-vertex line. With P1 at (0, 0, 5) and P2 at (10, 0, 7), a row
                    // from P1 to P2 gives a 3D line between them with S_Z 5 and E_Z 7.
                    if (bZ) {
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

                    // Copied line attributes are passed through as read, without the type matching
                    // done by buildFieldValues.
                    for (String fieldName : fieldNames) {
                        values.put(fieldName, recordsetLine.getFieldValue(fieldName));
                    }

                    recordset.addNew(geometry, values);
                    geometry.dispose();
                } catch (Exception ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }

                recordsetLine.moveNext();
            }

            // Commits all lines. This process has no cancel check and reports no progress.
            recordset.getBatch().update();
        } catch (Exception ex) {
            // Failures are logged, and the dataset created so far is still returned.
            LOGGER.error(ex.getMessage(), ex);
        } finally {
            RecordsetUtilities.releaseRecordset(recordsetLine);
            RecordsetUtilities.releaseRecordset(recordsetPoint);
            RecordsetUtilities.releaseRecordset(recordset);
        }

        return dataset;
    }

    static class PointToRegionVariableHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The result is described as the targetDataset input, since tabularPointToRegion
            // writes into the region dataset and returns it.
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

                    // Declares the INT16 StasticInfo field that the process adds. At run time the
                    // name comes from getAvailableFieldName on the region dataset.
                    FieldInfoVariable fieldInfoVar =
                            vectorPatcher.newFieldInfo("StasticInfo", "StasticInfo");
                    fieldInfoVar.setCaption("StasticInfo");
                    fieldInfoVar.setFieldType(FieldType.INT16);
                }
            });
        }

    }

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
            // Modifies the region dataset in place: new fields are added to it and filled from the
            // points that relate to each region.
            FieldInfos fieldInfos1 = datasetPoint.getFieldInfos();
            FieldInfos fieldInfos2 = datasetRegion.getFieldInfos();
            ArrayList<FieldInfo> fieldInfos = new ArrayList<>();

            // Collects the non-system point fields whose names do not equal, case included, any
            // non-system region field.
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

            // Keeps only candidates the region dataset accepts as new names, copying name,
            // caption, type, required flag and maximum length. Rejected candidates are removed,
            // and i-- revisits the same index: with [a, b, c] and b rejected, b is removed at i =
            // 1, i drops to 0, and the loop continues at 1 with c.
            for (int i = 0; i < fieldInfos.size(); ++i) {
                if (datasetRegion.isAvailableFieldName(fieldInfos.get(i).getName())) {
                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.setName(fieldInfos.get(i).getName());
                    fieldInfo.setCaption(fieldInfos.get(i).getCaption());
                    fieldInfo.setType(fieldInfos.get(i).getType());
                    fieldInfo.setRequired(fieldInfos.get(i).isRequired());
                    fieldInfo.setMaxLength(fieldInfos.get(i).getMaxLength());
                    fieldInfos2.add(fieldInfo);
                    // count ends as the number of fields added, and it sizes the field name array
                    // below.
                    count++;
                } else {
                    fieldInfos.remove(i);
                    i--;
                }
            }

            FieldInfo fieldinfo = new FieldInfo();
            // The statistics field gets a free name on the region dataset and is typed INT16.
            String fieldName = datasetRegion.getAvailableFieldName("StasticInfo");
            fieldinfo.setName(fieldName);
            fieldinfo.setType(FieldType.INT16);
            fieldInfos2.add(fieldinfo);

            int[] result = datasetRegion.getIDsByGeoRelation(datasetPoint, SpatialRelationType.WITHIN, true, true);
            ArrayList<Integer> recodes = new ArrayList<>();

            // The loop starts at index 1 and each step jumps past result[i] entries plus two more,
            // collecting result[i] at each stop. For {4, 2, 9, 10, 5, 1, 9} it collects 2 at index
            // 1 and 1 at index 5, then stops at index 8.
            for (int i = 1; i < result.length; i = i + result[i] + 2) {
                recodes.add(result[i]);
            }

            record2 = datasetRegion.getRecordset(false, CursorType.DYNAMIC);
            record2.getBatch().setMaxRecordCount(BATCH_SIZE);
            record2.getBatch().begin();
            record2.moveFirst();
            int i = 0;

            // Writes the collected values to region records in recordset order, one value per
            // record. The loop expects at least as many values as records; running short throws
            // into the catch.
            while (!record2.isEOF()) {
                record2.setFieldValue(fieldName, recodes.get(i));
                record2.moveNext();
                ++i;
            }

            record2.getBatch().update();
            // The names to copy are the added fields plus SmUserID, passed as both the source and
            // the target names.
            String fieldNames[] = new String[count + 1];

            for (int j = 0; j < count; ++j) {
                fieldNames[j] = fieldInfos.get(j).getName();
            }

            fieldNames[count] = "SmUserID";
            record1 = datasetPoint.getRecordset(false, CursorType.DYNAMIC);
            // The event sender is attached to the point recordset so updateFields reports progress
            // through it; the finally removes it.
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

        // datasetRegion is returned in every case, including after a logged failure.
        return datasetRegion;
    }

    static class CadToSimpleVariableHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {

            // The output is a list, so the description goes on the collection's base item: every
            // dataset in resultDatasetList is described with the source fields.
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
            // Names and types are paired by index, so resultDatasetTypes needs at least as many
            // entries as resultDatasetNames. One output dataset is created per name.
            DatasetVectorInfo[] dataSetInfos = new DatasetVectorInfo[resultDatasetNames.length];
            ArrayList<DatasetVector> results = new ArrayList<>();

            for (int i = 0; i < dataSetInfos.length; ++i) {
                dataSetInfos[i] = new DatasetVectorInfo();
                dataSetInfos[i].setName(resultDatasource.getDatasets()
                        .getAvailableDatasetName(resultDatasetNames[i]));
                dataSetInfos[i].setType(resultDatasetTypes[i]);
                DatasetVector resultDataset = resultDatasource.getDatasets().create(dataSetInfos[i]);
                resultDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());

                // Copies every non-system field except SmUserID into each output.
                for (int j = 0; j < sourceDataset.getFieldInfos().getCount(); ++j) {
                    FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(j);

                    if (!fieldInfo.isSystemField()) {
                        if (!fieldInfo.getName().equalsIgnoreCase("smuserid")) {
                            resultDataset.getFieldInfos().add(fieldInfo);
                        }
                    }
                }

                // 开启dataset的batch
                record = resultDataset.getRecordset(false, CursorType.DYNAMIC);
                record.getBatch().setMaxRecordCount(BATCH_SIZE);
                record.getBatch().begin();

                // The whole source is read again for every output, so a request for three types
                // walks it three times.
                Recordset resultRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
                FieldInfos fieldInfos = resultRecordset.getFieldInfos();
                resultRecordset.moveFirst();
                Geometry gSource;
                DefaultEventSender eventSender = new DefaultEventSender(context);
                int totalCount = resultRecordset.getRecordCount();
                int count = 0;

                while (!resultRecordset.isEOF() && !eventSender.isCancel()) {
                    gSource = null;

                    try {
                        gSource = resultRecordset.getGeometry();
                        Map<String, Object> values = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(resultRecordset));

                        // With outputs [LINE, REGION], a compound of two arcs and a circle has
                        // types {LINE, REGION}. The LINE pass merges all three children into one
                        // line, while the REGION pass adds only the circle, converted to a region.
                        if (gSource instanceof GeoCompound) {
                            // A compound is split into its children, which are then classified.
                            // Line kinds alone, or line and region kinds together, are merged into
                            // one line when this output is LINE. Region kinds alone are merged
                            // into one region when it is REGION. Otherwise each child is added
                            // only if its own type fits this output.
                            Geometry[] dGeometrys = ((GeoCompound) gSource).divide(false);
                            Set<DatasetType> types = getDatasetTypes(dGeometrys);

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
                                    addGeometryIfTypeMatches(record, dGeometry, values, resultDataset.getType());
                                }
                            }
                        } else {
                            // A non-compound record is written only if its type fits this output.
                            addGeometryIfTypeMatches(record, gSource, values, resultDataset.getType());
                        }
                    } finally {
                        if (gSource != null) {
                            gSource.dispose();
                        }
                    }

                    count++;
                    eventSender.fire(totalCount, count);
                    resultRecordset.moveNext();
                }

                record.getBatch().update();
                // An output that received no record is deleted rather than returned, so the list
                // can be shorter than the names given, or empty.
                boolean isFind = !record.isEmpty();
                record.close();
                record.dispose();
                // record is nulled after release so the finally does not release it a second time.
                record = null;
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
            // Any failure returns null; outputs created in earlier passes remain in the
            // datasource.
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
        GeoLine dstLine = new GeoLine();

        // Each child is converted with toGeoLine, and its parts are appended to one line; children
        // of other kinds contribute nothing. Every child is disposed after its parts have been
        // copied.
        for (Geometry geometry : dGeometrys) {
            GeoLine geoline = toGeoLine(geometry);

            if (geoline != null) {
                for (int i = 0; i < geoline.getPartCount(); i++) {
                    dstLine.addPart(geoline.getPart(i));
                }
            }

            geometry.dispose();
        }

        // The line is written, with the compound's attributes, only if it has parts.
        if (dstLine.getPartCount() > 0) {
            record.addNew(dstLine, values);
            dstLine.dispose();
        }
    }

    /**
     * 将对似相同的几何对象进行拼接合并，插入到Dataset
     */
    private static void addMergedRegion(Geometry[] dGeometrys, Recordset record, Map<String, Object> values) {
        GeoRegion dstLine = new GeoRegion();

        // Each child that toGeoRegion can convert contributes all its parts; children it cannot
        // convert, such as lines, add nothing.
        for (Geometry geometry : dGeometrys) {
            GeoRegion geometryRegion = toGeoRegion(geometry);

            if (geometryRegion != null) {
                for (int i = 0; i < geometryRegion.getPartCount(); i++) {
                    dstLine.addPart(geometryRegion.getPart(i));
                }

                geometryRegion.dispose();
            }
        }

        // Written only when at least one part was collected.
        if (dstLine.getPartCount() > 0) {
            record.addNew(dstLine, values);
            dstLine.dispose();
        }
    }

	// Collects the simple dataset types able to hold the given geometries
	private static Set<DatasetType> getDatasetTypes(Geometry[] geometries) {
		// Duplicates collapse in the set, so [arc, line, circle] gives {LINE, REGION} with size 2.
		// Geometry types outside the listed ones add nothing, and a null array gives an empty set.
		Set<DatasetType> types = new HashSet<>();
		if (null != geometries) {
			for (Geometry geometry : geometries) {
				GeometryType type = geometry.getType();
				// The line and region families are checked first, so arcs, curves and the other
				// parametric shapes map to the simple LINE or REGION type.
				if (isLineType(type)) {
					types.add(DatasetType.LINE);
				} else if (isRegionType(type)) {
					types.add(DatasetType.REGION);
				} else if (GeometryType.GEOPOINT.equals(type)) {
					types.add(DatasetType.POINT);
				} else if (GeometryType.GEOTEXT.equals(type)) {
					types.add(DatasetType.TEXT);
				} else if (GeometryType.GEOPOINT3D.equals(type)) {
					types.add(DatasetType.POINT3D);
				} else if (GeometryType.GEOLINE3D.equals(type)) {
					types.add(DatasetType.LINE3D);
				} else if (GeometryType.GEOREGION3D.equals(type)) {
					types.add(DatasetType.REGION3D);
				} else if (GeometryType.GEOMODEL.equals(type)) {
					types.add(DatasetType.MODEL);
				}
			}
		}
		return types;
	}

	private static boolean isLineType(GeometryType type) {
		// The seven geometry types treated as lines when classifying compound children and when
		// matching a geometry to a LINE output.
		return type.equals(GeometryType.GEOLINEM) || type.equals(GeometryType.GEOLINE)
				|| type.equals(GeometryType.GEOARC) || type.equals(GeometryType.GEOBSPLINE)
				|| type.equals(GeometryType.GEOCARDINAL) || type.equals(GeometryType.GEOCURVE)
				|| type.equals(GeometryType.GEOELLIPTICARC);
	}

	private static boolean isRegionType(GeometryType type) {
		// The seven geometry types treated as regions by getDatasetTypes and
		// addGeometryIfTypeMatches.
		return type.equals(GeometryType.GEOCIRCLE) || type.equals(GeometryType.GEORECTANGLE)
				|| type.equals(GeometryType.GEOROUNDRECTANGLE) || type.equals(GeometryType.GEOELLIPSE)
				|| type.equals(GeometryType.GEOPIE) || type.equals(GeometryType.GEOCHORD)
				|| type.equals(GeometryType.GEOREGION);
	}

	// Curved shapes are approximated with 60 segments
	private static GeoLine toGeoLine(Geometry geometry) {
		// A GeoLine input is returned as the same object, not a copy. Every other supported type
		// yields a newly converted line, and unsupported types give null.
		if (geometry instanceof GeoLineM) {
			return ((GeoLineM) geometry).convertToLine();
		}
		if (geometry instanceof GeoLine) {
			return (GeoLine) geometry;
		}
		if (geometry instanceof GeoArc) {
			return ((GeoArc) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoBSpline) {
			return ((GeoBSpline) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoCardinal) {
			return ((GeoCardinal) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoCurve) {
			return ((GeoCurve) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoEllipticArc) {
			return ((GeoEllipticArc) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoCircle) {
			return ((GeoCircle) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoRectangle) {
			return ((GeoRectangle) geometry).convertToLine();
		}
		if (geometry instanceof GeoRoundRectangle) {
			return ((GeoRoundRectangle) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoEllipse) {
			return ((GeoEllipse) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoPie) {
			return ((GeoPie) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoChord) {
			return ((GeoChord) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoRegion) {
			return ((GeoRegion) geometry).convertToLine();
		}
		return null;
	}

	// Curved shapes are approximated with 60 segments
	private static GeoRegion toGeoRegion(Geometry geometry) {
		// Only region-like types are handled. A GeoRegion is returned as the same object, and
		// lines or any other type give null.
		if (geometry instanceof GeoCircle) {
			return ((GeoCircle) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoRectangle) {
			return ((GeoRectangle) geometry).convertToRegion();
		}
		if (geometry instanceof GeoRoundRectangle) {
			return ((GeoRoundRectangle) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoEllipse) {
			return ((GeoEllipse) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoPie) {
			return ((GeoPie) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoChord) {
			return ((GeoChord) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoRegion) {
			return (GeoRegion) geometry;
		}
		return null;
	}

	// Adds the geometry only when its kind fits the target dataset type,
	// turning parametric shapes into plain lines or regions first
	private static void addGeometryIfTypeMatches(Recordset recordset, Geometry geometry,
			Map<String, Object> fieldsValue, DatasetType datasetType) {
		if (geometry == null) {
			return;
		}
		GeometryType geometryType = geometry.getType();
		// Accepted pairs: the line family into LINE, the region family into REGION, and each
		// remaining type only into its own dataset type. An arc offered to a REGION dataset is
		// therefore ignored.
		if ((isLineType(geometryType) && datasetType.equals(DatasetType.LINE))
				|| (isRegionType(geometryType) && datasetType.equals(DatasetType.REGION))
				|| (geometryType.equals(GeometryType.GEOPOINT) && datasetType.equals(DatasetType.POINT))
				|| (geometryType.equals(GeometryType.GEOTEXT) && datasetType.equals(DatasetType.TEXT))
				|| (geometryType.equals(GeometryType.GEOPOINT3D) && datasetType.equals(DatasetType.POINT3D))
				|| (geometryType.equals(GeometryType.GEOLINE3D) && datasetType.equals(DatasetType.LINE3D))
				|| (geometryType.equals(GeometryType.GEOREGION3D) && datasetType.equals(DatasetType.REGION3D))
				|| (geometryType.equals(GeometryType.GEOMODEL) && datasetType.equals(DatasetType.MODEL))) {
			// Matching shapes are converted before the insert, with the argument 50, or with no
			// argument for GeoLineM and rectangles; plain types are written as they are.
			if (geometry instanceof GeoLineM) {
				geometry = ((GeoLineM) geometry).convertToLine();
			} else if (geometry instanceof GeoArc) {
				geometry = ((GeoArc) geometry).convertToLine(50);
			} else if (geometry instanceof GeoPie) {
				geometry = ((GeoPie) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoEllipse) {
				geometry = ((GeoEllipse) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoCircle) {
				geometry = ((GeoCircle) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoChord) {
				geometry = ((GeoChord) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoRectangle) {
				geometry = ((GeoRectangle) geometry).convertToRegion();
			} else if (geometry instanceof GeoRoundRectangle) {
				geometry = ((GeoRoundRectangle) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoBSpline) {
				geometry = ((GeoBSpline) geometry).convertToLine(50);
			} else if (geometry instanceof GeoCardinal) {
				geometry = ((GeoCardinal) geometry).convertToLine(50);
			} else if (geometry instanceof GeoCurve) {
				geometry = ((GeoCurve) geometry).convertToLine(50);
			} else if (geometry instanceof GeoEllipticArc) {
				geometry = ((GeoEllipticArc) geometry).convertToLine(50);
			}
			recordset.addNew(geometry, fieldsValue);
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.cad",
			title = "Title_CADComplexSimpleDataInterconversion",
			description = "Description_CADComplexSimpleDataInterconversion")
	@ProcessDef(name = "CADToModel",
			variableHandler = CadToModelHandler.class,
			caption = "Caption_CADToModel",
			description = "Caption_CADToModel")
	@OutputDef(name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			meta = "supportType=MODEL")
	static DatasetVector convertCadToModel(
			@InputDef(name = "sourceDataset",
					caption = "Caption_DatasetRegion2D",
					description = "Caption_DatasetRegion2D",
					meta = "supportType=CAD") DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
					description = "Caption_TargetDatasource") Datasource datasource,
			@InputDef(name = "resultDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName",
					isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender sender = new ObjectsEventSender(context);
		// The name is made unique before conversion, and the same name is used afterwards to fetch
		// the created dataset.
		resultDatasetName = datasource.getDatasets()
				.getAvailableDatasetName(resultDatasetName);
		try {
			// The sender is attached to the source so that the conversion call reports progress.
			// The finally removes it even when the call throws; such an exception propagates,
			// since there is no catch.
			sourceDataset.addSteppedListener(sender);
			// A false return from the conversion gives null; on success the dataset found under
			// the chosen name is returned.
			if (!Toolkit.convertDatasetCAD2Model(sourceDataset, datasource,
					resultDatasetName)) {
				return null;
			}
			return (DatasetVector) datasource.getDatasets().get(resultDatasetName);
		} finally {
			sourceDataset.removeSteppedListener(sender);
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.cad",
					title = "Title_CADComplexSimpleDataInterconversion",
					description = "Description_CADComplexSimpleDataInterconversion")
	@ProcessDef(name = "simpleToCAD",
					caption = "Caption_SimpleToCAD",
					description = "Caption_SimpleToCAD")
	@OutputDef(name = "resultDataset",
					caption = "public_p_resultDataset_cap",
					description = "public_p_resultDataset_cap",
					meta = "supportType=CAD")
    static DatasetVector convertSimpleToCad(
					@InputDef(name = "sourceDatasets",
									dataType = DatasetVector.class,
									caption = "Caption_Dataset_List",
									description = "Caption_Dataset_List") ArrayList<DatasetVector> sourceDatasets,
                    @InputDef(name = "resultDatasource",
									caption = "Caption_TargetDatasource",
									description = "Description_TargetDatasource") Datasource datasource,
					@InputDef(name = "resultDatasetName",
									caption = "Caption_TargetDatasetName",
									description = "Description_TargetDatasetName",
									isRequired = false) String resultDatasetName,
					AnnotatedStaticMethodProcessContext context) {

		DatasetVector resultDataset = null;
		Recordset resultRecordsetNew = null;

		try {
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			resultDatasetName = datasource.getDatasets()
					.getAvailableDatasetName(resultDatasetName);
			datasetVectorInfo.setName(resultDatasetName);
			datasetVectorInfo.setType(DatasetType.CAD);
			resultDataset = datasource.getDatasets().create(datasetVectorInfo);
			// An empty input list returns the new, empty CAD dataset.
			if (sourceDatasets.size() == 0) {
				return resultDataset;
			}

			// The first dataset's projection becomes the CAD projection; records from datasets in
			// other projections are converted to it below.
			PrjCoordSys prjCoordSys = sourceDatasets.get(0).getPrjCoordSys();
			resultDataset.setPrjCoordSys(prjCoordSys);
			ArrayList list = new ArrayList();

			// Fields are merged walking the list from last to first and compared in lower case, so
			// when two datasets share a field name, the later one in the list supplies its
			// definition: for [A, B] both holding Name, B's Name is kept. System fields and any
			// name starting with sm, in any case, are skipped.
			for (int j = sourceDatasets.size() - 1; j > -1; j--) {
				DatasetVector dataset = sourceDatasets.get(j);
				for (int i = 0; i < dataset.getFieldInfos().getCount(); i++) {
					FieldInfo fieldInfoOld = dataset.getFieldInfos().get(i);
					if (fieldInfoOld.isSystemField()
							|| fieldInfoOld.getName().equalsIgnoreCase("SmUserID")
							|| fieldInfoOld.getName().toLowerCase().startsWith("sm")) {
						continue;
					}
					if (!list.contains(fieldInfoOld.getName().toLowerCase())) {
						list.add(fieldInfoOld.getName().toLowerCase());
						resultDataset.getFieldInfos().add(fieldInfoOld);
					}
				}
			}

			resultRecordsetNew = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordsetNew.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordsetNew.getBatch().begin();

			// The progress total is the sum of all record counts, so progress spans every input
			// dataset.
			int total = 0;
			for (DatasetVector dataset : sourceDatasets) {
				total += dataset.getRecordCount();
			}

			DefaultEventSender sender = new DefaultEventSender(context);
			int count = 0;
			// Records are copied in the same last-to-first order, and a cancel stops both loops.
			for (int j = sourceDatasets.size() - 1; j > -1 && !sender.isCancel(); j--) {
				DatasetVector datasetVector = sourceDatasets.get(j);
				PrjCoordSys current = datasetVector.getPrjCoordSys();
				Recordset recordsetResult = datasetVector.getRecordset(false,
						CursorType.DYNAMIC);
				if (null != recordsetResult && !recordsetResult.isEmpty()) {
					FieldInfos eachFieldInfos = recordsetResult.getFieldInfos();
					recordsetResult.moveFirst();

					while (!recordsetResult.isEOF() && !sender.isCancel()) {
						Geometry geometry = null;
						try {
							geometry = recordsetResult.getGeometry();
							// Null or empty geometries are counted for progress and skipped.
							if (null == geometry || geometry.isEmpty()) {
								count++;
								sender.fire(total, count);

								recordsetResult.moveNext();
								continue;
							}

							// Geometries in a different projection are converted in place to the
							// first dataset's projection, using the coordinate frame method,
							// before they are written.
							if (!prjCoordSys.equals(current)) {
								CoordSysTranslator.convert(geometry, current, prjCoordSys, null,
										CoordSysTransMethod.MTH_COORDINATE_FRAME);
							}
							Map fieldsValue = RecordsetUtilities.getFieldValuesIgnoreCase(recordsetResult);
						    // Each record is mapped to the merged CAD fields using the field infos
						    // of its own dataset.
						    fieldsValue = buildFieldValues(resultDataset, eachFieldInfos, fieldsValue);
							resultRecordsetNew.addNew(geometry, fieldsValue);
						} finally {
							if (null != geometry) {
								geometry.dispose();
							}
						}
						++count;
						sender.fire(total, count);
						recordsetResult.moveNext();
					}

				}
				// Each source recordset is released before the next dataset is read.
				if (null != recordsetResult) {
					recordsetResult.close();
					recordsetResult.dispose();
				}
			}
			resultRecordsetNew.getBatch().update();
		} catch (Exception ex) {
			// Failures are logged, and the CAD dataset is returned as it stands.
			LOGGER.error(ex.getMessage(), ex);
		} finally {
			if (null != resultRecordsetNew) {
				resultRecordsetNew.close();
				resultRecordsetNew.dispose();
			}
		}

		return resultDataset;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.cad",
			title = "Title_CADComplexSimpleDataInterconversion",
			description = "Description_CADComplexSimpleDataInterconversion")
	@ProcessDef(name = "epsToSimple",
			variableHandler = EpsToSimpleHandler.class,
			caption = "Caption_EpsToSimple",
			description = "Caption_EpsToSimple")
	@OutputDef(name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			meta = "supportType={POINT,LINE,REGION}")
	static DatasetVector convertEpsToSimple(
			@InputDef(name = "srcDataset",
					caption = "SourceDataset",
					description = "SourceDataset",
					meta = "supportType={POINTEPS,LINEEPS,REGIONEPS,TEXTEPS}") DatasetVector srcDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "resultDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName",
					isRequired = false) String resultDatasetName,
			@InputDef(name = "isConvert3D",
					caption = "Caption_isConvert3D",
					description = "Description_isConvert3D",
					isRequired = false) Boolean isConvert3D,
			AnnotatedStaticMethodProcessContext context) {

		Recordset resultRecordsetNew = null;
		DatasetVector resultDataset = null;

		try {
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			resultDatasetName = datasource.getDatasets()
					.getAvailableDatasetName(resultDatasetName);
			datasetVectorInfo.setName(resultDatasetName);
			// A null isConvert3D counts as false. 3D output applies to points, lines and regions;
			// text always becomes TEXT.
			isConvert3D = Boolean.TRUE.equals(isConvert3D);
			// The output type follows the source type: POINTEPS to POINT or POINT3D, LINEEPS to
			// LINE or LINE3D, REGIONEPS to REGION or REGION3D, and TEXTEPS to TEXT.
			if (srcDataset.getType().equals(DatasetType.POINTEPS)) {
				datasetVectorInfo.setType(isConvert3D ? DatasetType.POINT3D : DatasetType.POINT);
			} else if (srcDataset.getType().equals(DatasetType.LINEEPS)) {
				datasetVectorInfo.setType(isConvert3D ? DatasetType.LINE3D : DatasetType.LINE);
			} else if (srcDataset.getType().equals(DatasetType.REGIONEPS)) {
				datasetVectorInfo.setType(isConvert3D ? DatasetType.REGION3D : DatasetType.REGION);
			} else if (srcDataset.getType().equals(DatasetType.TEXTEPS)) {
				datasetVectorInfo.setType(DatasetType.TEXT);
			}
			resultDataset = datasource.getDatasets().create(datasetVectorInfo);
			resultDataset.setPrjCoordSys(srcDataset.getPrjCoordSys());


			// Copies every field except system fields and SmUserID.
			for (int i = 0; i < srcDataset.getFieldInfos().getCount(); i++) {
				FieldInfo fieldInfoOld = srcDataset.getFieldInfos().get(i);
				if (fieldInfoOld.isSystemField()
						|| fieldInfoOld.getName().equalsIgnoreCase("SmUserID")) {
					continue;
				}
				resultDataset.getFieldInfos().add(fieldInfoOld);
			}
			// Adds a DOUBLE field, named from Z and made unique, that stores one Z value per
			// source record whether or not the output is 3D.
			String fieldName = resultDataset.getAvailableFieldName("Z");
			FieldInfo fieldInfoNew = new FieldInfo(fieldName, FieldType.DOUBLE);
			resultDataset.getFieldInfos().add(fieldInfoNew);

			resultRecordsetNew = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordsetNew.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordsetNew.getBatch().begin();
			Recordset srcRecordset = srcDataset.getRecordset(false, CursorType.DYNAMIC);
			FieldInfos fieldInfos = srcRecordset.getFieldInfos();

			DefaultEventSender sender = new DefaultEventSender(context);
			int total = srcRecordset.getRecordCount();
			int count = 0;
			while (!srcRecordset.isEOF() && !sender.isCancel()) {
				Geometry geometryResult = null;
				try {
					geometryResult = srcRecordset.getGeometry();
					Map fieldsValue = RecordsetUtilities.getFieldValuesIgnoreCase(srcRecordset);
					fieldsValue = buildFieldValues(resultDataset, fieldInfos, fieldsValue);
					// The Z field is set from getGeometryZ after the copied attributes, so every
					// record has it.
					fieldsValue.put(fieldName, getGeometryZ(geometryResult));
					// Writes one or more records depending on the geometry and the 3D flag.
					// Failures inside the helper are logged there and do not stop the loop.
					addParametricGeometry(resultRecordsetNew, geometryResult, fieldsValue,
							isConvert3D);
				} finally {
					if (null != geometryResult) {
						geometryResult.dispose();
					}
				}
				++count;
				sender.fire(total, count);
				srcRecordset.moveNext();
			}
			// Commits, then releases the source recordset.
			resultRecordsetNew.getBatch().update();
			srcRecordset.close();
			srcRecordset.dispose();
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			// On failure, the created dataset is deleted by its unique name.
			if (null != resultDataset) {
				datasource.getDatasets().delete(resultDatasetName);
			}
		} finally {
			if (null != resultRecordsetNew) {
				resultRecordsetNew.close();
				resultRecordsetNew.dispose();
			}
		}
		return resultDataset;
	}

    private static void addParametricGeometry(Recordset recordset, Geometry inGeometry, Map<String, Object> fields, boolean isSaveZValue) {
        try {
            // With isSaveZValue, each parametric point becomes its own GeoPoint3D record sharing
            // the field map, so three points give three records. Without it, convertToPoint
            // produces a single 2D point record.
            if (inGeometry instanceof GeoPointParametric) {
                GeoPointParametric geoParam = (GeoPointParametric) inGeometry;
                if (isSaveZValue) {
                    for (int j = 0; j < geoParam.getCount(); j++) {
                        GeoPoint3D geo3D = new GeoPoint3D(geoParam.get(j).getX(), geoParam.get(j).getY(),
                                geoParam.get(j).getZ());
                        recordset.addNew(geo3D, fields);
                        geo3D.dispose();
                    }
                } else {
                    recordset.addNew(geoParam.convertToPoint(), fields);
                }
            } else if (inGeometry instanceof GeoLineParametric) {
                GeoLineParametric geoParam = (GeoLineParametric) inGeometry;
                // 3D mode collects all points, with their Z, into one part and writes a single 3D
                // line; otherwise convertToLine supplies the 2D line.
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
                // Regions follow the same pattern: one single-part 3D region built from all
                // points, or convertToRegion for 2D.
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
                // Text is written only when it has at least one point. The first point gives the
                // 2D anchor, and the text and a cloned style form a GeoText; its Z is kept only in
                // the Z field.
                if (geoParam.getCount() > 0) {
                    PointParametric pointParam = geoParam.get(0);
                    Point2D point2D = new Point2D(pointParam.getX(), pointParam.getY());
                    TextPart textPart = new TextPart(geoParam.getText(), point2D);
                    GeoText geoText = new GeoText(textPart, geoParam.getTextStyle().clone());
                    recordset.addNew(geoText, fields);
                    geoText.dispose();
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged and the record is skipped; geometry types not listed above add
            // nothing.
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    private static double getGeometryZ(Geometry inGeometry) {
        // Points and texts use the Z of their first point, or 0.0 when they have none. Lines and
        // regions are rebuilt as 3D geometries and the Z of their inner point is used. Any other
        // type gives 0.0.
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
            // The temporary 3D line exists only to compute the inner point and is disposed right
            // after.
            GeoLine3D geoLine3D = new GeoLine3D(point3Ds);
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
                // Declares Height and BottomAttitude as DOUBLE fields with maximum length 8,
                // matching the two fields modelToRegion adds; at run time their names come from
                // getAvailableFieldName.
                FieldInfoVariable height = datasetVectorPatcher.newFieldInfo("Height", "Height");
                height.setCaption("Height");
                height.setFieldType(FieldType.DOUBLE);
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
            // The REGION target gets a unique name, the source projection and the source's
            // non-system fields except SmUserID.
            datasetVectorInfo.setName(resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName));
            datasetVectorInfo.setType(DatasetType.REGION);
            datasetVector = resultDatasource.getDatasets().create(datasetVectorInfo);
            datasetVector.setPrjCoordSys(srcDataset.getPrjCoordSys());
            for (int i = 0; i < srcDataset.getFieldInfos().getCount(); i++) {
                FieldInfo fieldInfo = srcDataset.getFieldInfos().get(i);
                if (!fieldInfo.isSystemField() && !fieldInfo.getName().equalsIgnoreCase("smuserid")) {
                    datasetVector.getFieldInfos().add(fieldInfo);
                }
            }
            // Height and BottomAttitude receive free names on the target and are added before the
            // recordsets are opened.
            String heightName = datasetVector.getAvailableFieldName("Height");
            FieldInfo fieldInfoHeight = new FieldInfo(heightName, FieldType.DOUBLE);
            fieldInfoHeight.setMaxLength(8);
            fieldInfoHeight.setCaption(heightName);
            datasetVector.getFieldInfos().add(fieldInfoHeight);
            String fieldNameAltitude = datasetVector.getAvailableFieldName("BottomAttitude");
            FieldInfo fieldInfoAltitude = new FieldInfo(fieldNameAltitude, FieldType.DOUBLE);
            fieldInfoAltitude.setMaxLength(8);
            fieldInfoAltitude.setCaption(fieldNameAltitude);
            datasetVector.getFieldInfos().add(fieldInfoAltitude);
            recordsetSrc = srcDataset.getRecordset(false, CursorType.DYNAMIC);
            recordsetResult = datasetVector.getRecordset(false, CursorType.DYNAMIC);
            // An empty source skips the batch setup and the loop.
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
                        // geoModel3D is reset for each record, so a record that is not a model
                        // does not reuse the previous one.
                        geoModel3D = null;
                        inGeometry = recordsetSrc.getGeometry();
                        if (inGeometry != null && inGeometry instanceof GeoModel3D) {
                            geoModel3D = (GeoModel3D) inGeometry;
                            // Only a non-empty footprint region is written. Its attributes get
                            // BottomAttitude = min Z and Height = max Z − min Z, so a model
                            // spanning Z 12 to 45 gives 12 and 33.
                            geoRegion = geoModel3D.convertToRegion();
                            if (geoRegion != null && !geoRegion.isEmpty()) {
                                Map<String, Object> srcFields = RecordsetUtilities.getFieldValuesIgnoreCase(recordsetSrc);
                                fields = buildFieldValues(datasetVector, fieldInfos, srcFields);
                                fields.put(fieldNameAltitude, geoModel3D.getMinZ());
                                fields.put(heightName, geoModel3D.getMaxZ() - geoModel3D.getMinZ());
                                recordsetResult.addNew(geoRegion, fields);
                            }
                        }
                    } finally {
                        // geoRegion is declared outside the loop, so it is disposed and nulled on
                        // every pass; otherwise a stale region could be disposed again on the next
                        // record.
                        if (geoRegion != null) {
                            geoRegion.dispose();
                            geoRegion = null;
                        }
                        if (inGeometry != null) {
                            inGeometry.dispose();
                        }
                    }
                    eventSender.fire(total, ++current);
                    recordsetSrc.moveNext();
                }
            }
            // If the result recordset could not be opened, the target is deleted instead of
            // committed.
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
        GeoModel3D geoModel3D = null;
        DatasetVector datasetVector = null;
        try {
            DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
            // The requested name is resolved to an available name first, as in the other two
            // processes.
            datasetVectorInfo.setName(resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName));
            datasetVectorInfo.setType(DatasetType.MODEL);
            datasetVector = resultDatasource.getDatasets().create(datasetVectorInfo);
            datasetVector.setPrjCoordSys(srcDataset.getPrjCoordSys());
            // isGeographic is true only for a longitude/latitude projection; it is passed to
            // convertToGeoModel3D for each region.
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
                        // Only non-empty 3D regions are converted, and each gives one model record
                        // with the source attributes.
                        if (inGeometry != null && !inGeometry.isEmpty() && inGeometry instanceof GeoRegion3D) {
                            geoRegion3D = (GeoRegion3D) inGeometry;
                            geoModel3D = geoRegion3D.convertToGeoModel3D(isGeographic);
                            Map<String, Object> srcFields = RecordsetUtilities.getFieldValuesIgnoreCase(recordsetSrc);
                            fields = buildFieldValues(datasetVector, fieldInfos, srcFields);
                            recordsetResult.addNew(geoModel3D, fields);
                        }
                    } finally {
                        // geoModel3D lives outside the loop, so it is disposed and nulled on each
                        // pass; without the reset, a later non-region record would dispose the
                        // previous model again.
                        if (geoModel3D != null) {
                            geoModel3D.dispose();
                            geoModel3D = null;
                        }
                        if (inGeometry != null) {
                            inGeometry.dispose();
                        }
                    }
                    eventSender.fire(total, ++current);
                    recordsetSrc.moveNext();
                }
            }
            // If the result recordset could not be opened, the target is deleted; otherwise the
            // batch is committed.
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
        boolean result = false;
        Recordset recordsetSrc = null;
        Recordset recordsetResult = null;
        DatasetVector datasetVector = null;
        try {
            String availableDatasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
            // Only longitude/latitude sources are accepted; any other projection returns null
            // before a dataset is created.
            boolean isGeographic = srcDataset.getPrjCoordSys().getType().equals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
            if (!isGeographic) {
                return null;
            }
            recordsetSrc = srcDataset.getRecordset(false, CursorType.DYNAMIC);
            // An empty source creates no dataset, and the method returns null.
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
                Point3Ds point3Ds = new Point3Ds();
                DefaultEventSender eventSender = new DefaultEventSender(context);
                int total = recordsetSrc.getRecordCount();
                int current = 0;
                // Points from every record are gathered into one collection; attributes are not
                // read.
                while (!recordsetSrc.isEOF() && !eventSender.isCancel()) {
                    Geometry inGeometry = null;
                    try {
                        inGeometry = recordsetSrc.getGeometry();
                        if (inGeometry != null && !inGeometry.isEmpty() && inGeometry instanceof GeoPoint3D) {
                            GeoPoint3D geoPoint3D = (GeoPoint3D) inGeometry;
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
                // All points form one triangulated model, written as a single record without field
                // values, so 500 input points give one model record.
                if (point3Ds.getCount() > 0) {
                    GeoModel3D geoModel3D = ModelBuilder3D.buildTIN(point3Ds, isGeographic, null);
                    if (geoModel3D != null && recordsetResult.addNew(geoModel3D)) {
                        recordsetResult.getBatch().update();
                        result = true;
                    }
                }
            }
            // When no model was written, the unique name reserved above is deleted.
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
            // Records come from the network's child dataset; its own type sets the output type,
            // and its fields and projection are copied.
            DatasetVector sourceDataset = srcDataset.getChildDataset();
            // create output dataset
            datasetVectorInfo = new DatasetVectorInfo();
            datasetVectorInfo.setName(resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName));
            datasetVectorInfo.setType(sourceDataset.getType());
            resultDataset = resultDatasource.getDatasets().create(datasetVectorInfo);
            resultDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());

            for (int i = 0; i < sourceDataset.getFieldInfos().getCount(); i++) {
                FieldInfo fi = sourceDataset.getFieldInfos().get(i);
                if (!fi.isSystemField() && !fi.getName().equalsIgnoreCase("smuserid")) {
                    resultDataset.getFieldInfos().add(fi);
                }
            }

            targetRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
            targetRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
            targetRecordset.getBatch().begin();
            srcRecordset = sourceDataset.getRecordset(false, CursorType.STATIC);
            srcRecordset.moveFirst();
            FieldInfos fieldInfos = srcRecordset.getFieldInfos();
            DefaultEventSender eventSender = new DefaultEventSender(processContext);
            int maxCount = srcRecordset.getRecordCount();
            int i = 0;
            // Each child record is copied as it is, geometry plus mapped attributes. A cancel sets
            // result false, so the target is deleted after the commit.
            while (!srcRecordset.isEOF()) {
                if (eventSender.isCancel()) {
                    result = false;
                    break;
                }
                HashMap<String, Object> attributes = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(srcRecordset));
                Geometry geometry = srcRecordset.getGeometry();
                try {
                    targetRecordset.addNew(geometry, attributes);
                } finally {
                    if (null != geometry) {
                        geometry.dispose();
                    }
                }

                i++;
                eventSender.fire(maxCount, i);
                srcRecordset.moveNext();
            }
            targetRecordset.getBatch().update();
            // After the commit, appendFields brings the SmNodeID field over from the child
            // dataset, with SmID named for both link arguments.
            String[] sourceFieldNames = {"SmNodeID"};
            String[] copyFieldNames = {"SmNodeID"};
            resultDataset.appendFields(srcDataset.getChildDataset(), "SmID", "SmID", sourceFieldNames, copyFieldNames);
            if (null != srcRecordset) {
                srcRecordset.close();
                srcRecordset.dispose();
                srcRecordset = null;
            }
            if (!result) {
                resultDatasource.getDatasets().delete(resultDataset.getName());
            }
        } catch (Exception e) {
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
        // The LINE target is built from the network dataset itself through createOutputDataset.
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
                    result = addLineParts(recordset, geometry, attributes);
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
            // After the commit, the node and edge identifier fields are appended from the network
            // dataset, with SmID named for both link arguments.
            if (result) {
                recordset.getBatch().update();
                String[] sourceFieldNames = new String[]{"SmFNode", "SmTNode", "SmEdgeID"};
                // 复制源字段信息,包括相应的字段值。
                String[] copyFieldNames = new String[]{"SmFNode", "SmTNode", "SmEdgeID"};
                resultDataset.appendFields(sourceDataset, "SmID", "SmID", sourceFieldNames, copyFieldNames);
            } else {
                // When the last record did not convert, the target is deleted.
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
     * Returns true only when the geometry is a GeoLine and its addNew succeeds. Other geometry
     * types and UnsupportedOperationException give false, which the caller stores as the record's
     * outcome.
     */
    private static boolean addLineParts(Recordset recordset, Geometry geometry, Map<String, Object> temp) {
        if (geometry instanceof GeoLine) {
            GeoLine geoline = null;
            try {
                geoline = (GeoLine) geometry;
                // Returns false when the insert fails.
                if (!recordset.addNew(geoline, temp)) {
                    return false;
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
        // The source type is not checked; records that are not GeoLineM convert to nothing.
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
                // The target is deleted when the last record did not convert.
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

    private static boolean addLineMParts(Recordset recordset, Geometry geometry, Map<String, Object> temp) {
        // The Object casts only widen and narrow the reference. The line from convertToLine is new
        // and is disposed in finally, while the source geometry stays with the caller.
        if ((Object) geometry instanceof GeoLineM) {
            GeoLine geoline = null;
            try {
                geoline = ((GeoLineM) (Object) geometry).convertToLine();
                // A failed insert, or an UnsupportedOperationException, returns false.
                if (!recordset.addNew(geoline, temp)) {
                    return false;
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
        // Any null argument returns null without touching the datasource.
        if (null == source || null == type || null == datasource) {
            return null;
        }
        DatasetVector target = null;
        DatasetVectorInfo info = new DatasetVectorInfo();
        info.setType(type);
        // A missing name defaults to the source name, an underscore and the type's string form,
        // and is then made unique in the datasource.
        if (StringUtils.isNullOrEmpty(datasetName)) {
            datasetName = source.getName() + "_" + type;
        }
        info.setName(datasource.getDatasets().getAvailableDatasetName(datasetName));
        try {
            // A null from create returns null; an exception is printed and also returns null.
            target = datasource.getDatasets().create(info);
            if (null == target) {
                return null;
            }
            // 拷贝投影坐标系。
            target.setPrjCoordSys(source.getPrjCoordSys());
            // 拷贝字段类型。
            for (int i = 0; i < source.getFieldInfos().getCount(); i++) {
                FieldInfo fi = source.getFieldInfos().get(i);
                // System fields and SmUserID, compared case-insensitively, are not copied to the
                // target.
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

    private static HashMap<String, Object> buildFieldValues(DatasetVector outputDataset, FieldInfos srcInfos, Map<String, Object> fieldValues) {
        HashMap<String, Object> attributes = new HashMap<>();
        FieldInfos fieldInfos = outputDataset.getFieldInfos();
        // Walks the output fields rather than the source ones, so only columns that exist in the
        // output can appear in the result map, keyed by the output field's own spelling.
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            // Values are looked up in fieldValues by the lower-cased output name, so the map must
            // use lower-case keys. An output field missing from the source map is left out, which
            // is why callers add new fields such as the Z field themselves.
            if (!fieldInfo.isSystemField()) {
                //过滤掉系统字段
                if (fieldValues.containsKey(fieldInfo.getName().toLowerCase())) {
                    FieldInfo srcFieldInfo = srcInfos.get(fieldInfo.getName());
                    // Matching types copy the value as it is. A TEXT or WTEXT output takes
                    // String.valueOf of any other type, so INT32 42 becomes "42". Any other
                    // mismatch, such as INT64 into INT32, leaves the field out.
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
