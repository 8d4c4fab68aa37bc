package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.data.AreaUnit;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.PrjParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.mapping.RangeMode;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process steps exposed to the workflow engine; each annotated static method is one process, and
 * the handler classes describe how an output variable's fields follow from its inputs.
 */
public class DatasetProcessFunctions {
	private final static Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

	static class NewFieldHandler implements IProcessVariableContextHandler {

		/**
		 * The output inherits the source dataset's description and gains one field whose name,
		 * type, length and caption come from the matching inputs.
		 */
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// 继承 sourceDataset 变量的信息
			editor.inheritFromInput("resultDataset", "sourceDataset");
			// 修改 resultDataset 中的 fieldInfo 信息
			editor.editOutputVariable("resultDataset", (patcher) -> {
				// Other patcher kinds keep the inherited description unchanged.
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

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.raster", title = "Title_Raster", description = "Description_Raster")
	@ProcessDef(name = "pickImageBoundary", caption = "Caption_pickImageBoundary", description = "Description_pickImageBoundary")
	@OutputDef(name = "dataSetResult", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", binder = DatasourceAndDatasetNameBinder.class, bindInputs = {
			"targetDatasource", "targetDatasetName", })
	static DatasetVector pickImageBoundary(
			@InputDef(name = "sourceDataset", caption = "Caption_SourceDataset", description = "", meta = "supportType={GRID,IMAGE,MOSAIC}") Dataset dataset,
			@InputDef(name = "boundaryType", caption = "Caption_boundaryType", defaultValue = "REGION", meta = "supportType={REGION,LINE}") DatasetType datasetType,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext) {
		ObjectsEventSender sender = new ObjectsEventSender(processContext);
		try {
			// Listeners are added only for this run and removed in finally even if boundary
			// picking throws.
			SteppedHelper.addListeners(sender);
			return PickImageBoundaryUtils.pickBoundary(dataset, datasetType, targetDatasource, targetDatasetName,
					sender);
		} finally {
			SteppedHelper.removeListeners(sender);
		}
	}

	static class AddDoubleFieldHandler implements IProcessVariableContextHandler {

		/**
		 * Adds one DOUBLE field to the output description; addFieldNames supplies both its name
		 * and its caption.
		 */
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// 继承 sourceDataset 变量的信息
			editor.inheritFromInput("resultDataset", "sourceDataset");
			// 修改 output 变量的 fieldInfos
			editor.editOutputVariable("resultDataset", (patcher) -> {
				if (patcher instanceof DatasetPatcher) {
					DatasetPatcher datasetPatcher = (DatasetPatcher) patcher;
					FieldInfoVariable newField = datasetPatcher.getVectorPatcher().newFieldInfo("addFieldNames");
					newField.setFieldName(editor.newInputReference("addFieldNames"));
					newField.setCaption(editor.newInputReference("addFieldNames"));
					newField.setFieldType(FieldType.DOUBLE);
				}
			});
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "geometryProperty", variableHandler = AddDoubleFieldHandler.class, caption = "Caption_CalculateGeometryProperty", description = "Description_CalculateGeometryProperty")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", outputMode = OutputMode.CHANGE)
	@Deprecated
	static DatasetVector computeGeometryProperty(
			@InputDef(name = "sourceDataset", meta = "unsupportedValue={MULTIPOINT}", caption = "SourceDataset", description = "SourceDataset") DatasetVector datasetVector,
			@InputDef(name = "geometryPropertyMode", caption = "Caption_GeometryPropertyMode", description = "Description_GeometryPropertyMode") GeometryPropertyMode geomPropertyMode,
			@InputDef(name = "fieldName", isRequired = false, caption = "Caption_FieldInfo", description = "Description_FieldInfo", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String fieldInfo,
			@InputDef(name = "addFieldNames", isRequired = false, caption = "Caption_AddFieldNames", description = "Description_AddFieldNames", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:create}") String addfieldInfos,
			@InputDef(name = "geometryProperty", meta = "unsupportedValue={PRECISE_AREA}", caption = "Caption_GeometryProperty", description = "Description_GeometryProperty") GeometryPropertyType geometryPropertyType,
			@InputDef(name = "lengthUnit", isRequired = false, defaultValue = "METER", caption = "Caption_LengthUnit", description = "Description_LengthUnit") Unit lengthUnit,
			@InputDef(name = "areaUnit", isRequired = false, defaultValue = "SQUAREMETER", caption = "Caption_Area_Unit", description = "Description_Area_Unit") AreaUnit areaUnit,
			@InputDef(name = "prjCoordSys", isRequired = false, caption = "Caption_PrjCoordSys", description = "Description_PrjCoordSys") PrjCoordSys prjCoordSys,
			AnnotatedStaticMethodProcessContext processContext) {
		return new GeometryPropertyUpdateAndAdd(datasetVector, geomPropertyMode, fieldInfo, addfieldInfos,
				geometryPropertyType, lengthUnit, areaUnit, prjCoordSys, processContext).execute();

	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "geometryProperty", variableHandler = AddDoubleFieldHandler.class, caption = "Caption_CalculateGeometryProperty", description = "Description_CalculateGeometryProperty")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", outputMode = OutputMode.CHANGE)
	static DatasetVector computeGeometryProperties(
			@InputDef(name = "sourceDataset", meta = "unsupportedValue={MULTIPOINT}", caption = "SourceDataset", description = "SourceDataset") DatasetVector datasetVector,
			@InputDef(name = "geometryProperties", meta = "unsupportedValue={PRECISE_AREA,BOUNDS_PRJCOORDSYS,CENTER_POINT_PRJCOORDSYS,INNER_POINT_PRJCOORDSYS,POINT_PRJCOORDSYS,START_POINT,MIDDLE_POINT,END_POINT}", caption = "Caption_GeometryProperty", description = "Description_GeometryProperty") GeometryPropertyType[] geometryPropertyProperties,
			@InputDef(name = "fieldNames", caption = "Caption_FieldNames", description = "Description_FieldNames", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String[] fieldInfos,
			@InputDef(name = "lengthUnit", isRequired = false, defaultValue = "METER", caption = "Caption_LengthUnit", description = "Description_LengthUnit") Unit lengthUnit,
			@InputDef(name = "areaUnit", isRequired = false, defaultValue = "SQUAREMETER", caption = "Caption_Area_Unit", description = "Description_Area_Unit") AreaUnit areaUnit,
			@InputDef(name = "prjCoordSys", isRequired = false, caption = "Caption_PrjCoordSys", description = "Description_PrjCoordSys") PrjCoordSys prjCoordSys,
			AnnotatedStaticMethodProcessContext processContext) {

		// Each field name pairs with the property at the same index; when the counts differ
		// nothing is computed and null is returned.
		int geometryPropertyPropertiesLength = geometryPropertyProperties.length;
		int fieldInfosLength = fieldInfos.length;
		if (fieldInfosLength != geometryPropertyPropertiesLength) {
			return null;
		}
		return new GeometryPropertyUpdateAndAddV2(datasetVector, fieldInfos, geometryPropertyProperties, lengthUnit,
				areaUnit, prjCoordSys, processContext).execute();

	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.dataset", title = "Caption_SourceDataset", description = "Caption_SourceDataset")
	@ProcessDef(name = "removeSwath", caption = "Caption_SwathConverter", description = "Caption_SwathConverter")
	@Deprecated
	@OutputDef(name = "resultDatasets", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	static Dataset convertProjection(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") Dataset sourceDataset,
			@InputDef(name = "targetDatasource", caption = "targetDatasource") Datasource datasoure,
			@InputDef(name = "targetDatasetName", caption = "targetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		Dataset resultDataset = null;
		DefaultEventSender sender = new DefaultEventSender(context);
		PrjCoordSys sourcePrjCoordSys = sourceDataset.getPrjCoordSys();
		// Only projected systems are converted; geographic and non-earth sources give null.
		if (sourcePrjCoordSys.getType() == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE
				|| sourcePrjCoordSys.getType() == PrjCoordSysType.PCS_NON_EARTH) {
			return null;
		}
		String sourcePrjCoordSysName = sourcePrjCoordSys.getName();
		// The projection is edited on the clone; the name is set again on it.
		PrjCoordSys prjCoordSys = sourcePrjCoordSys.clone();
		PrjParameter prjParameter = prjCoordSys.getPrjParameter();
		prjCoordSys.setName(sourcePrjCoordSysName);
		double falseEasting = prjParameter.getFalseEasting();
		// 判斷帶號
		if (Double.compare(falseEasting, 9999999) > 0) {
			NumberFormat nf = NumberFormat.getInstance();
			// Grouping is off so the digit string has no separators before the first two
			// characters are cut.
			nf.setGroupingUsed(false);
			String string = nf.format(falseEasting);
			String falseEastingStr = string.substring(2);
			double resultFalseEasting = Double.parseDouble(falseEastingStr);// 带号
			prjParameter.setFalseEasting(resultFalseEasting);
			// Forwards conversion progress and passes a cancel request back to the conversion.
			SteppedListener steppedListener = event -> {
				if (sender.isCancel()) {
					event.setCancel(true);
				}
				sender.fire(event.getPercent(), event.getMessage());
			};
			try {
				sourceDataset.addSteppedListener(steppedListener);
				resultDataset = CoordSysTranslator.convert(sourceDataset, prjCoordSys,
						datasoure, targetDatasetName, new CoordSysTransParameter(),
						CoordSysTransMethod.MTH_MOLODENSKY);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sourceDataset.removeSteppedListener(steppedListener);
			}
		}
		// Null when the false easting has no zone prefix or the conversion threw.
		return resultDataset;
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "segmentUpdate", variableHandler = AddDoubleFieldHandler.class, caption = "Caption_Segmented", description = "Description_Segmented")
	@OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", outputMode = OutputMode.CHANGE, description = "public_p_resultDataset_cap")
	static DatasetVector segmentFieldValues(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector desDataset,
			@InputDef(name = "fieldName", caption = "Caption_FieldName", description = "Description_FieldName", isRequired = false) String desFieldName,
			@InputDef(name = "addFieldNames", caption = "Caption_AddFieldNames", description = "Description_AddFieldNames", isRequired = false) String desAddFieldInfos,
			@InputDef(name = "rangeMode", caption = "Caption_RangeMode", description = "Description_RangeMode", isRequired = false) RangeMode desRangeMode,
			@InputDef(name = "rangeCount", caption = "Caption_Segmented_RangeCount", description = "Description_Segmented_RangeCount", isRequired = false) int desRangeCount,
			@InputDef(name = "rangeAcc", caption = "Caption_RangeAcc", description = "Description_RangeAcc", isRequired = false) String desRangeAcc,
			@InputDef(name = "fieldType", caption = "Caption_FieldType", isRequired = false) FieldType desFieldType,
			@InputDef(name = "minValue", caption = "Caption_MinValue", description = "Description_Segmented_MinValue", isRequired = false) double desMinValue,
			@InputDef(name = "maxValue", caption = "Caption_MaxValue", description = "Description_Segmented_MaxValue", isRequired = false) double desMaxValue,
			AnnotatedStaticMethodProcessContext context) {
		// A null context means no progress reporting; a listener that is added is removed in the
		// finally block.
		ObjectsEventSender sender = null == context ? null
				: new ObjectsEventSender(context.getAnnotatedRunningListener());
		Optional.ofNullable(sender).ifPresent(RasterClip::addSteppedListener);
		try {
			// With no name given, picks one based on "newField" that no existing field uses.
			if (desAddFieldInfos == null) {
				desAddFieldInfos = StringUtils.getAvailableName("newField",
						input -> desDataset.getFieldInfos().indexOf(input) >= 0);
			}
			FieldInfo fieldInfo = new FieldInfo();
			fieldInfo.setName(desAddFieldInfos);
			fieldInfo.setType(desFieldType);
			desDataset.getFieldInfos().add(fieldInfo);
			try {
				// The accuracy text becomes a DecimalFormat pattern by turning each 1 into 0, so
				// "0.01" becomes "0.00" and results keep two decimals.
				DecimalFormat df = new DecimalFormat(desRangeAcc.replace("1", "0"));// 创建指定格式的一个DecimalFormat
				Recordset recordset = desDataset.getRecordset(false, CursorType.DYNAMIC);
				List<Double> list = new ArrayList<>();
				recordset.moveFirst();
				while (!recordset.isEOF()) {
					Object object = recordset.getFieldValue(desFieldName);
					if (null == object || "".equals(object.toString())) {
						recordset.moveNext();
						continue;
					}
					// Non-numeric text throws here and ends in the catch below with a null result.
					Double value = Double.valueOf(object.toString());
					if (Double.isNaN(value) || Double.isInfinite(value)) {
						recordset.moveNext();
						continue;
					}
					// Values are transformed before classing; the classes and the output range are
					// built on the transformed values.
					if (desRangeMode.equals(RangeMode.SQUAREROOT)) {
						value = Math.sqrt(value);
					} else if (desRangeMode.equals(RangeMode.LOGARITHM)) {
						value = Math.log(value);
					} else if (desRangeMode.equals(RangeMode.CUSTOMINTERVAL)) {
						value = value * value;// 模拟平方
					}
					list.add(value);
					recordset.moveNext();
				}
				// With no usable values the list is empty, so Collections.min throws; the catch
				// below then makes the method return null.
				double min = Collections.min(list);
				double max = Collections.max(list);
				double a = 0;
				double b = 0;
				double c = (max - min) / desRangeCount;
				// When every value is equal, a is 0 and every record gets desMinValue.
				if (min == max) {
					a = 0;
					b = desMinValue;
				} else {
					// Linear map from [min, max] of the transformed values onto [desMinValue,
					// desMaxValue]. With min 0, max 10, desMinValue 100 and desMaxValue 200, a is
					// 10 and b is 100.
					a = (desMinValue - desMaxValue) / (min - max);
					b = desMinValue - a * min;
				}
				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						Double mid = list.get(i);
						int cur = -1;
						Double mid1 = mid - min;
						int rangeCount = desRangeCount - 1;
						// Counts how many class widths fit above min, capped at desRangeCount - 1
						// so the maximum lands in the last class. With min 0, c 2 and 5 classes,
						// value 3 gives cur 1 and value 10 gives cur 4.
						while ((mid1 >= 0) && (cur != rangeCount)) {
							mid1 = mid1 - c;
							cur = cur + 1;
						}
						// Offset inside the class, shaped by the range mode; class 0 gets none.
						// Linear example: cur 2, rangeCount 4, c 2 gives 1, so line 288 stores 2*2
						// + 1 + min.
						double mid2 = 0;
						if (cur == 0) {
							mid2 = 0;
						} else if (desRangeMode.equals(RangeMode.SQUAREROOT)) {
							mid2 = (Math.sqrt(cur) / Math.sqrt(rangeCount)) * c;
						} else if (desRangeMode.equals(RangeMode.LOGARITHM)) {
							mid2 = (Math.log(cur) / Math.log(rangeCount)) * c;
						} else if (desRangeMode.equals(RangeMode.CUSTOMINTERVAL)) {
							mid2 = (cur * cur * 1.0 / (rangeCount * rangeCount)) * c;
						} else {
							mid2 = ((cur * 1.0) / rangeCount) * c;
						}
						list.set(i, (cur * c + mid2 + min));
					}
					recordset.getBatch().begin();
					recordset.moveFirst();
					int index = 0;
					// This pass must skip exactly the records the first pass skipped (null, empty,
					// NaN, infinite), or index would drift out of line with list.
					while (!recordset.isEOF()) {
						Object object = recordset.getFieldValue(desFieldName);
						if (null == object || "".equals(object.toString())) {
							recordset.moveNext();
							continue;
						}
						double mid = Double.parseDouble(object.toString());
						if (Double.isNaN(mid) || Double.isInfinite(mid)) { // 如果该值是NaN或者无穷大
																			// 不写入矢量数据集中
							recordset.moveNext();
							continue;
						}
						Double doubleValue = list.get(index);
						index = index + 1;
						Double a1 = a * doubleValue + b;
						// 当值类型是整数时，不进行精度设置
						if (desFieldType != FieldType.INT16 && desFieldType != FieldType.INT32
								&& desFieldType != FieldType.INT64) {
							recordset.setFieldValue(desAddFieldInfos, Double.valueOf(df.format(a1)));
						} else {
							recordset.setFieldValue(desAddFieldInfos, Math.round(a1));
						}
						recordset.moveNext();
					}
				}
				recordset.getBatch().update();
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return null;
			}
		} finally {
			Optional.ofNullable(sender).ifPresent(RasterClip::removeSteppedListener);

		}
		return desDataset;
	}

	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "updateEmptyFieldByFields", caption = "Caption_CreateRandomPoints", description = "Description_CreateRandomPoints", isDeprecated = true)
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	static DatasetVector fillEmptyFields(
			@InputDef(name = "sourceDatasetVector", isRequired = false, caption = "SourceDataset", description = "SourceDataset") DatasetVector desDataset,
			@InputDef(name = "fieldName") String desFieldName,
			@InputDef(name = "updateFieldName1") String desupdateFieldName1,
			@InputDef(name = "updateFieldName2") String desupdateFieldName2,
			AnnotatedStaticMethodProcessContext context) {
		try {
			Recordset recordset = desDataset.getRecordset(false, CursorType.DYNAMIC);
			recordset.getBatch().begin();
			recordset.moveFirst();
			while (!recordset.isEOF()) {
				// A field counts as empty when null or an empty string. updateFieldName1 takes
				// priority over updateFieldName2; a record with all three empty is left unchanged.
				if (recordset.getFieldValue(desFieldName) == null || "".equals(recordset.getFieldValue(desFieldName))) {
					if (recordset.getFieldValue(desupdateFieldName1) == null
							|| "".equals(recordset.getFieldValue(desupdateFieldName1))) {
						// updateFieldName1为空时，判断updateFieldName2是否为空
						if (recordset.getFieldValue(desupdateFieldName2) == null
								|| "".equals(recordset.getFieldValue(desupdateFieldName2))) {
							// fieldName updateFieldName1 updateFieldName2都为空，跳过当前记录
						} else {
							// updateFieldName2 不为空，用它的值填充fieldName
							recordset.setFieldValue(desFieldName, recordset.getFieldValue(desupdateFieldName2));
						}
					} else {
						// updateFieldName1不为空时，直接用它的值填充fieldName
						recordset.setFieldValue(desFieldName, recordset.getFieldValue(desupdateFieldName1));
					}
				}
				recordset.moveNext();
			}
			// Edits are collected in one batch and written here.
			recordset.getBatch().update();
			recordset.dispose();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
		return desDataset;
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_Raster", description = "Description_Raster")
	@ProcessDef(name = "EditNoValue", caption = "Caption_EditNoValue", description = "Description_EditNoValue")
	@OutputDef(name = "dataSetResult", caption = "public_p_resultDataset_cap", description = "Description_EditNoValueResult")
	static DatasetGrid replaceNoValue(
			@InputDef(name = "sourceDataset", caption = "String_SourceData", description = "Description_EditNoValue_SourceDataset") DatasetGrid dataset,
			@InputDef(name = "noValue", caption = "Caption_EditNoValue_NoValue", description = "Description_EditNoValue_NoValue") double value,

			AnnotatedStaticMethodProcessContext context) {
		try {

			DefaultEventSender sender = new DefaultEventSender(context);
			String progressMessage = InternalResource.loadString("Caption_EditNoValue",
					"processes_data_resources");
			// The old marker is read before the new one is set, so cells still holding the old
			// marker can be found and rewritten.
			double noValue = dataset.getNoValue();
			dataset.setNoValue(value);

			int totalGridValues = (int) dataset.getHeight() * dataset.getWidth();
			int processCount = 0;
			int progress = 1;
			for (int y = 0; y < dataset.getHeight(); y++) {
				for (int x = 0; x < dataset.getWidth(); x++) {
					// On cancel the no-value setting and the cells visited so far have already
					// been changed in place; the method returns null.
					if (sender.isCancel()) {
						logger.warn(ProcessesProperties.getString("Warn_SourceData_Modified_When_Cancel"));
						return null;
					}
					processCount++;
					// Exact comparison; only cells equal to the old marker are replaced.
					if (dataset.getValue(x, y) == noValue) {
						dataset.setValue2(x, y, value);
					}
					double curProgress = 1.0 * progress / 100 * 100;
					// Fires once per percent of cells. With 1000 cells it fires at 10, 20 and so
					// on; with fewer than 100 cells the step is 0 and only the final 100 is sent.
					if (processCount == totalGridValues / 100 * progress) {
						String curMessage = progressMessage + "[" + curProgress + "/" + 100 + "]";
						sender.fire(Double.valueOf(curProgress).intValue(), curMessage);
						progress++;
					}
				}
			}

			// Extremes are recomputed because cell values were changed in place.
			dataset.calculateExtremum();
			sender.fire(100, InternalResource.loadString("String_EditNoValueComplete", "processes_resources"));
			return dataset;

		} catch (Exception e) {
			return null;
		}
	}
	
	
}
