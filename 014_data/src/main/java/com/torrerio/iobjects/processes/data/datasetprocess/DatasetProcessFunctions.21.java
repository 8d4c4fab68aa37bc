package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.analyst.spatialanalyst.SpatialGridCoding;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.realspace.spatialanalyst.SpatialGridCoding3D;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类 名：DatasetProcessFunctions
 * 描 述：数据处理集合类
 */
public class DatasetProcessFunctions {
	private static final Logger logger = LoggerFactory
			.getLogger(DatasetProcessFunctions.class);


	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// The output inherits from the target dataset first, so the field clone below edits
			// the inherited description.
			editor.inheritFromInput("resultDataset", "targetDataset");
			editor.editOutputVariable("resultDataset", dv -> {
				if (dv instanceof DatasetPatcher) {
					IVariable targetVar = editor.getProcessVariableContext().getInputVariable("targetFields");
					DatasetVectorPatcher vdp = ((DatasetPatcher) dv).getVectorPatcher();
					if (vdp != null) {
						// The fields from the targetFields input are cloned with no condition.
						vdp.cloneFieldInfoByCondition(null, targetVar);
					}
				}
			});
		}
	}


	static class NewFieldHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// The output starts from the source dataset's description and gains one new field.
			editor.inheritFromInput("resultDataset", "sourceDataset");
			editor.editOutputVariable("resultDataset", dv -> {
				if (dv instanceof DatasetPatcher) {
					DatasetVectorPatcher vdp = ((DatasetPatcher) dv).getVectorPatcher();
					FieldInfoVariable fiv = vdp.newFieldInfo("newField_VariableName");
					// The field's properties are bound as references to the inputs rather than
					// copied values, so they follow later changes to those inputs.
					fiv.setFieldName(editor.newInputReference("fieldName"));
					fiv.setFieldType(editor.newInputReference("fieldType"));
					fiv.setMaxLength(editor.newInputReference("fieldLength"));
					fiv.setCaption(editor.newInputReference("fieldCaption"));
				}
			});
		}
	}


	static class CloneSourceVectorFieldsHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDatasetVector", dv -> {
				if (dv instanceof DatasetPatcher) {
					DatasetVectorPatcher vdp = ((DatasetPatcher) dv).getVectorPatcher();
					IVariable sourceVar = editor.getProcessVariableContext().getInputVariable("sourceDatasetVector");
					// Fields are cloned only when the source resolves to a vector dataset
					// variable. Otherwise the output keeps what it had.
					if (sourceVar instanceof DatasetVariable) {
						DatasetFeatureVariable dfv = ((DatasetVariable) sourceVar).getFeatureVariable();
						if (dfv instanceof DatasetVectorVariable) {
							vdp.cloneFieldInfos(((DatasetVectorVariable) dfv));
						}
					}
				}
			});
		}
	}


	static class CloneDatasetHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDatasetVector", dv -> {
				if (dv instanceof DatasetPatcher) {
					IVariable sourceVar = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					// The whole output description is cloned from the sourceDataset input, and
					// only when that input is a dataset variable.
					if (sourceVar instanceof DatasetVariable) {
						((DatasetPatcher) dv).cloneFromVariable((DatasetVariable) sourceVar);
					}
				}
			});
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

}
