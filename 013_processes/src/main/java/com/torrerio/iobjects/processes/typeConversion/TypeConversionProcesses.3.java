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
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.QueryParameter;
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
	/**
	 * 每个批处理的事务的大小
	 */
	private static final int BATCH_SIZE = 2000;

	/**
	 * 结果数据集克隆源数据集的字段信息
	 */
	static class CadToModelHandler implements IProcessVariableContextHandler {

		/**
		 * Makes the output variable of each conversion declare the same fields as its source.
		 * Nothing is done unless the output is a DatasetPatcher and the input resolves to a
		 * DatasetVectorVariable.
		 */
		@Override
		public void handle(IProcessVariableContextEditor context) {
			context.editOutputVariable("resultDataset", patcher -> {
				if (patcher instanceof DatasetPatcher) {
					final DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
					IVariable input = context.getProcessVariableContext().getInputVariable("sourceDataset");
					if (input instanceof DatasetVariable) {
						DatasetFeatureVariable sourceFeatureVariable = ((DatasetVariable) input).getFeatureVariable();
						if (sourceFeatureVariable instanceof DatasetVectorVariable) {
							vectorPatcher.cloneFieldInfos((DatasetVectorVariable) sourceFeatureVariable);
						}
					}
				}
			});
		}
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
		// The name comes from getAvailableFieldName, so the sub-object field is not added under a
		// name the result dataset already uses.
		FieldInfo subobjectIdInfo = new FieldInfo(realName, FieldType.INT32);
		subobjectIdInfo.setMaxLength(8);
		subobjectIdInfo.setCaption(realName);
		resultDataset.getFieldInfos().add(subobjectIdInfo);
		boolean bResult = false;

		try {
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			// Edits go through the recordset batch, capped at BATCH_SIZE records, and are written
			// by update().
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();

			// 获取源数据集字段类型
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender eventSender = new DefaultEventSender(context);
			int totalSteps = sourceRecordset.getRecordCount();
			int currentStep = 0;

			// Cancelling only leaves the loop. The bResult value at that moment still decides
			// whether the batch is committed or the dataset is deleted.
			while (!sourceRecordset.isEOF()) {
				if (eventSender.isCancel()) {
					break;
				}
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					int sourceSmid = sourceRecordset.getID();
					// 获取当前记录的字段值
					Map<String, Object> fieldValues = TypeConversionProcesses.buildFieldValues(resultDataset, fieldInfos,
							RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true));

					// 添加子对象
					if (geometry instanceof GeoLine) {
						try {
							GeoLine geoLine = (GeoLine) geometry;
							// Emits one point for every vertex of every part, so a line with 2
							// parts of 4 vertices each gives 8 points.
							for (int i = 0; i < geoLine.getPartCount(); i++) {
								Point2Ds points = geoLine.getPart(i);
								for (int j = 0; j < points.getCount(); j++) {
									GeoPoint geoPoint = new GeoPoint(points.getItem(j));
									// The id is built as a string by joining the source SmID and
									// the part index. For example, SmID 12 and part 3 give "123",
									// and SmID 1 with part 23 also gives "123". All points of one
									// part share the value.
									fieldValues.put(subobjectIdInfo.getName(), sourceSmid + "" + i);
									if (!resultRecordset.addNew(geoPoint, fieldValues)) {
										bResult = false;
									}
									// Each point is disposed right after it is added, and it is
									// not reused.
									geoPoint.dispose();
								}
							}
							bResult = true;
						} catch (UnsupportedOperationException e) {
							bResult = false;
						}
					} else {
						// 不是线记录集
						bResult = false;
					}
				} finally {
					// The source geometry is disposed even when building its points throws.
					if (geometry != null) {
						geometry.dispose();
					}
				}

				currentStep++;
				eventSender.fire(totalSteps, currentStep);
				sourceRecordset.moveNext();
			}

			// The batch is committed only when bResult is true after the loop. The finally block
			// deletes the dataset when it is false.
			if (bResult) {
				resultRecordset.getBatch().update();
			}
		} catch (Exception exception) {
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
				resultDatasource.getDatasets().delete(resultDatasetName);
				resultDataset = null;
			}
		}
		// Returns null when the conversion failed and the dataset was deleted.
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
				resultRecordset.getBatch().update();
			} else {
				resultDatasource.getDatasets().delete(resultDatasetName);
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
				resultRecordset.getBatch().update();
			} else {
				resultDatasource.getDatasets().delete(resultDatasetName);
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
			// These early returns happen before anything is created. The finally block then sees
			// bResult false and a null dataset, so nothing is deleted and null is returned.
			if (connectFieldInfo == null || connectFieldInfo.isSystemField()) {
				return null;
			}
			// 检查排序字段是否存在，排序方式只能为升序或降序
			FieldInfo sortFieldInfo = StringUtils.isNullOrEmpty(sortFieldName) ? null : sourceDataset.getFieldInfos().get(sortFieldName);
			// The sort field is required: an empty or unknown name returns null.
			if (sortFieldInfo == null) {
				return null;
			}
			// An empty sort type defaults to "asc". Only "asc" or "desc" are accepted, in any
			// case, after trimming.
			String sortDirection = StringUtils.isNullOrEmpty(sortType) ? "asc" : sortType.trim();
			if (!"asc".equalsIgnoreCase(sortDirection) && !"desc".equalsIgnoreCase(sortDirection)) {
				return null;
			}

			// 设置3D线数据集信息
			DatasetVectorInfo lineDatasetInfo = new DatasetVectorInfo();
			if (StringUtils.isNullOrEmpty(resultDatasetName)) {
				resultDatasetName = sourceDataset.getName() + "_" + DatasetType.LINE3D;
			}
			// Makes the name unique in the target datasource. The failure cleanup deletes by this
			// adjusted name.
			resultDatasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
			lineDatasetInfo.setName(resultDatasetName);
			lineDatasetInfo.setType(DatasetType.LINE3D);

			// 创建线数据集
			resultDataset = resultDatasource.getDatasets().create(lineDatasetInfo);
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
			// Sorting by the connect field first puts records with the same connect value next to
			// each other, which the grouping loop relies on; the sort field then orders the points
			// inside each group in the chosen direction.
			queryParameter.setOrderBy(new String[]{datasetName + "." + connectFieldInfo.getName() + " asc", datasetName + "." + sortFieldInfo.getName() + " " + sortDirection});
			queryParameter.setHasGeometry(true);
			queryParameter.setSpatialQueryObject(sourceDataset);
			queryParameter.setCursorType(CursorType.DYNAMIC);
			Recordset sourceRecordset = sourceDataset.query(queryParameter);

			// 获取源数据集字段类型
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			//转换三维线所需缓存数据
			Object currentFieldValue = null;
			// These values carry state between iterations: the connect value, the attributes and
			// the points of the group being built.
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
					// The cast requires a POINT3D source. Any other geometry throws, and the outer
					// catch then deletes the result dataset.
					geometry3D = (GeoPoint3D) sourceRecordset.getGeometry();
					Object tempFieldValue = sourceRecordset.getFieldValue(connectFieldName);
					// 节点转为Point3D(Z值十分重要)
					Point3D point3D = geometry3D.getInnerPoint3D();
					//第一个点，初始数据
					if (pointCount == 0) {
						points3D = new Point3Ds();
						points3D.add(point3D);
						currentFieldValue = tempFieldValue;
						// Each line takes its attributes from the first record of its group, which
						// is the first in sort order.
						attributeMap = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						pointCount++;
						currentStep++;
						eventSender.fire(totalSteps, currentStep);
						sourceRecordset.moveNext();
						continue;
					}

					//遇到了另一类型字段值
					if (!equalsNullSafe(tempFieldValue, currentFieldValue)) {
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
				GeoLine3D geoLine3D = new GeoLine3D();
				geoLine3D.addPart(points3D);
				resultRecordset.addNew(geoLine3D, attributeMap);
			}
			// This is also reached after a cancel, so the lines built so far are committed and the
			// dataset is kept.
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
		// True when both are null. It is false when only one is null, and otherwise follows
		// obj1.equals.
		return obj1 == null && obj2 == null || obj1 != null && obj1.equals(obj2);
	}
}
