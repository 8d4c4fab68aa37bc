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

/**
 * 类型互转的Process集合
 */
class TypeConversionProcesses {

	/**
	 * Maximum number of records held in the result batch before it is written.
	 */
	private static final int BATCH_SIZE = 2000;
	private static final Logger LOGGER = LoggerFactory.getLogger(TypeConversionProcesses.class);
	/**
	 * 结果数据集继承源数据集的变量信息
	 */
	static class Point2DTo3DHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");
		}

	}
	/**
	 * 结果数据集复制源数据集的字段
	 */
	static class CadToModelHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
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
					// The declared name is fixed as zValue.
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
		// Returns null on a missing input or target, or when the source is not a 2D point dataset.
		if (null == vector || null == datasource) {
			return null;
		}
		if (!vector.getType().equals(DatasetType.POINT)) {
			return null;
		}
		// The Z argument must parse as a number or name an existing source field. Otherwise the
		// method returns null before any output dataset is created.
		if (!StringUtils.isNumber(zPosition) && vector.getFieldInfos().indexOf(zPosition) < 0) {
			return null;
		}
		
		DatasetVector result = createOutputDataset(vector, DatasetType.POINT3D, datasource, resultDatasetName);
		if (null == result) {
			return null;
		}
		Recordset recordset = null;
		Recordset resultRecordset = null;
		try {
			resultRecordset = result.getRecordset(false, CursorType.DYNAMIC);
			// The batch size must be set before begin(). Adding records goes through the batch, so
			// the result recordset uses a dynamic cursor and the source a static one.
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);

			resultRecordset.getBatch().begin();
			recordset = vector.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = recordset.getFieldInfos();
			recordset.moveFirst();
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalRecordCount = recordset.getRecordCount();
			int currentRecordCount = 0;
			double position = 0;
			if (StringUtils.isNumber(zPosition)) {
				position = DoubleUtils.stringToValue(zPosition);
			}
			// Cancelling only ends the loop. The batch update after it still runs, so the records
			// added so far are committed and the partial dataset is returned.
			while (!recordset.isEOF() && !eventSender.isCancel()) {
				Geometry geometry = recordset.getGeometry();
				try {
					if (geometry instanceof GeoPoint) {
						GeoPoint point = (GeoPoint) geometry;
						
						try {
							// A numeric Z was already parsed once before the loop, so only a field
							// name is read per record. A null field value or text that does not
							// parse sets Z to 0 for this record only, and the loop continues.
							if (!StringUtils.isNumber(zPosition)) {
								position = Double.parseDouble(recordset.getFieldValue(zPosition).toString());
							}
						} catch (Exception ex) {
							position = 0;
						}
						
						GeoPoint3D geoPoint3D = new GeoPoint3D(point.getX(), point.getY(), position);
						// Attribute values are read case-insensitively from the source record and
						// mapped through buildFieldValues onto the result's fields.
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
				// Records whose geometry is not of the expected type are skipped, but they are
				// still counted here so progress reaches totalRecordCount.
				currentRecordCount++;
				eventSender.fire(totalRecordCount, currentRecordCount);
				recordset.moveNext();
			}
			// This commits the last batch, which holds fewer than BATCH_SIZE records. Records in
			// earlier full batches may already be written before this call.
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
		if (null == vector || null == datasource) {
			return null;
		}
		if (!vector.getType().equals(DatasetType.LINE)) {
			return null;
		}
		// Each Z argument must be a number or an existing field name.
		if (!StringUtils.isNumber(fromZcoordinateValue) && vector.getFieldInfos().indexOf(fromZcoordinateValue) < 0) {
			return null;
		}
		if (!StringUtils.isNumber(toZcoordinateValue) && vector.getFieldInfos().indexOf(toZcoordinateValue) < 0) {
			return null;
		}
		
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
						// Both Z values are read for every record before the geometry type check.
						// A null or non-numeric field value gives 0 for that end of this record
						// only.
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
						HashMap<String, Object> fieldValues = buildFieldValues(result, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(recordset));
						GeoLine3D geoLine3D = new GeoLine3D();
						for (int i = 0; i < line.getPartCount(); i++) {
							// Each part's Z runs linearly from fromZ at the first vertex to toZ at
							// the last. For example, fromZ 10, toZ 40 and 4 vertices give step 10
							// and Z values 10, 20, 30, 40. With a one-vertex part the divisor is
							// zero, but the loop below then runs no times and the only vertex gets
							// toZ, so step is never used.
							Point2Ds points2Ds = line.getPart(i);
							// Z值从起点到终点线性插值
							double step = (toZ - fromZ) / (points2Ds.getCount() - 1);
							Point3Ds point3Ds = new Point3Ds();
							int j = 0;
							for (j = 0; j < points2Ds.getCount() - 1; j++) {
								point3Ds.add(new Point3D(points2Ds.getItem(j).getX(), points2Ds.getItem(j).getY(), fromZ + step * j));
							}
							point3Ds.add(new Point3D(points2Ds.getItem(points2Ds.getCount() - 1).getX(), points2Ds.getItem(points2Ds.getCount() - 1).getY(),
									toZ));
							geoLine3D.addPart(point3Ds);
						}
						resultRecordset.addNew(geoLine3D, fieldValues);
						geoLine3D.dispose();
						line.dispose();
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
		if (null == vector || null == datasource) {
			return null;
		}
		if (!vector.getType().equals(DatasetType.POINT3D)) {
			return null;
		}
		
		DatasetVector result = createOutputDataset(vector, DatasetType.POINT, datasource, resultDatasetName);
		if (null == result) {
			return null;
		}
		Recordset recordset = null;
		Recordset resultRecordset = null;
		try {

			String baseName = "zValue";
			String zValueName = baseName;
			int index = 0;
			// The name tried is zValue, then zValue_1, zValue_2 and so on, while indexOf finds the
			// current name above index 0. The chosen name is used later as the key in fieldValues,
			// so both must stay the same.
			while (result.getFieldInfos().indexOf(zValueName) > 0) {
				zValueName = baseName + "_" + ++index;
			}
			// The zValue field is added to the result dataset before its recordset is opened, so
			// the recordset includes the new column. It is a required double with default 0.
			FieldInfo zValueFieldInfo = new FieldInfo();
			zValueFieldInfo.setName(zValueName);
			zValueFieldInfo.setCaption(zValueName);
			zValueFieldInfo.setDefaultValue("0");
			zValueFieldInfo.setType(FieldType.DOUBLE);
			zValueFieldInfo.setRequired(true);
			// add takes the field definition, and the local FieldInfo is disposed right after.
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
					if (geometry instanceof GeoPoint3D) {
						GeoPoint3D pionnt3d = (GeoPoint3D) geometry;
						GeoPoint geoPoint = new GeoPoint(pionnt3d.getX(), pionnt3d.getY());
						HashMap<String, Object> fieldValues = buildFieldValues(result, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(recordset));
						// The point's Z goes into the added field, so dropping the third dimension
						// keeps the height as an attribute.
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

			String baseName = "zValue";
			String zValueName = baseName;
			int index = 0;
			while (result.getFieldInfos().indexOf(zValueName) > 0) {
				zValueName = baseName + "_" + ++index;
			}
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
						// The output Z is the mean of every vertex Z over all parts, not per part.
						// For example, vertex Z values 1, 2, 3 and 6 sum to 12 over 4 points,
						// giving 3. The sum and count are doubles so the division is not integer
						// division.
						double zValue = 0.0;
						double pointCount = 0.0;
						for (int i = 0; i < line3d.getPartCount(); i++) {
							Point3Ds point3Ds = line3d.getPart(i);
							Point2Ds point2Ds = new Point2Ds();
							for (int j = 0; j < point3Ds.getCount(); j++) {
								point2Ds.add(new Point2D(point3Ds.getItem(j).getX(), point3Ds.getItem(j).getY()));
								zValue += point3Ds.getItem(j).getZ();
							}
							pointCount += point3Ds.getCount();
							geoLine.addPart(point2Ds);
						}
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
}
