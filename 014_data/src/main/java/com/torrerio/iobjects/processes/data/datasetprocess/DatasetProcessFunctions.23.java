package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.analyst.spatialanalyst.VectorPyramidMethod;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoCompoundCurve;
import com.torrerio.data.GeoCurvePolygon;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoMultiCurve;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Subtypes;
import com.torrerio.data.Transformation;
import com.torrerio.data.TransformationResampleMode;
import com.torrerio.iobjects.processes.data.utils.InternalResource;
import com.torrerio.iobjects.processes.data.utils.TransformationUtils;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.variables.AbstractDatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.utils.Tuple2;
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

/**
 * 数据集处理命名空间。
 */
public class DatasetProcessFunctions {

	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

	/**
	 * The output starts as a copy of targetDataset, then gets the field definitions held by the
	 * targetFields input. A missing vector patcher leaves the fields unchanged.
	 */
	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "targetDataset");

			editor.editOutputVariable("resultDataset", patcher -> {
				if (patcher instanceof DatasetPatcher) {
					IVariable srcVariable = editor.getProcessVariableContext().getInputVariable("targetFields");
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
					if (vectorPatcher != null) {
						vectorPatcher.cloneFieldInfoByCondition(null, srcVariable);
					}
				}
			});

		}

	}


	/**
	 * The output copies sourceDataset and declares one extra field. Its name, type, length and
	 * caption are references to inputs, so they are filled in at run time, not fixed here.
	 */
	static class NewFieldHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");
			editor.editOutputVariable("resultDataset", patcher -> {
				if (patcher instanceof DatasetPatcher) {
					DatasetPatcher datasetPatcher = (DatasetPatcher) patcher;
					FieldInfoVariable newField = datasetPatcher.getVectorPatcher()
							.newFieldInfo("newField_VariableName");
					newField.setFieldName(editor.newInputReference("fieldName"));
					newField.setFieldType(editor.newInputReference("fieldType"));
					newField.setMaxLength(editor.newInputReference("fieldLength"));
					newField.setCaption(editor.newInputReference("fieldCaption"));

				}
			});

		}

	}


	/**
	 * The clip output copies the srcDataset metadata only when that input is an
	 * AbstractDatasetVariable; otherwise it is left as it is.
	 */
	static class ClipResultHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {

			editor.editOutputVariable("clipDatasetVectorResult", patcher -> {
				if (patcher instanceof DatasetPatcher) {
					IVariable srcVariable = editor.getProcessVariableContext().getInputVariable("srcDataset");
					if (srcVariable instanceof AbstractDatasetVariable) {
						((DatasetPatcher) patcher).cloneFromVariable((AbstractDatasetVariable) srcVariable);
					}
				}
			});

		}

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

	/**
	 * The pyramid output takes its metadata from the sourceDataset input, but only when that input
	 * is a DatasetVariable.
	 */
	static class CloneDatasetHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDatasetVector", patcher -> {
				if (patcher instanceof DatasetPatcher) {
					IVariable srcDatasetVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					if (srcDatasetVariable instanceof DatasetVariable) {
						((DatasetPatcher) patcher).cloneFromVariable((DatasetVariable) srcDatasetVariable);
					}
				}
			});

		}

	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "deleteVectorPyramid", caption = "Caption_deleteVectorPyramid", description = "Description_deleteVectorPyramid")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	static boolean deleteVectorPyramid(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D}") DatasetVector sourceDatasetVector) {
		boolean result = sourceDatasetVector.dropVectorPyramid();
		return result;
	}

	// copyFieldsToPyramid
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "copyFieldsToPyramid", caption = "Caption_copyFieldsToPyramid", description = "Description_copyFieldsToPyramid")
	@OutputDef(name = "resultCopyFieldsToPyramid", caption = "public_p_CopyFieldsToPyramid_cap", description = "public_p_CopyFieldsToPyramid_cap")
	static boolean copyFieldsToPyramid(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDatasetVector,
			@InputDef(name = "fields", caption = "Caption_SourceFieldsCopy", description = "Caption_SourceFieldsCopy", defaultValue = "0") String[] fields) {
		// Works on the source dataset itself and returns the library's success flag.
		boolean result = sourceDatasetVector.copyFieldsToPyramid(fields);
		return result;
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

	/**
	 * Declares the sequence field on the output at design time, using the resource name. The
	 * run-time name may carry a suffix if that name is already taken.
	 */
	static class SplitLineHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("splitLineDataset", "sourceDatasetVector");
			editor.editOutputVariable("splitLineDataset", patcher -> {
				if (patcher instanceof DatasetPatcher) {
					DatasetPatcher datasetPatcher = (DatasetPatcher) patcher;
					FieldInfoVariable newField = datasetPatcher.getVectorPatcher()
							.newFieldInfo("newField_VariableName");
					newField.setFieldName(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
					newField.setCaption(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
					newField.setFieldType(FieldType.INT32);
				}
			});

		}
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
