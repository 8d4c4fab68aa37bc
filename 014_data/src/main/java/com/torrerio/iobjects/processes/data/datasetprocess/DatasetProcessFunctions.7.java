package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.analyst.spatialanalyst.RandomPointsParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.AbstractDatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workflow process functions registered through their annotations. Each creates a result dataset
 * and returns it, or returns null when it cannot.
 */
public class DatasetProcessFunctions {
	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

	/**
	 * Makes resultDataset describe the same dataset as the targetDataset input, with its field
	 * info cloned according to the targetFields input.
	 */
	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(final IProcessVariableContextEditor context) {
			// The inheritance happens first, so the edit below works on the description copied
			// from targetDataset.
			context.inheritFromInput("resultDataset", "targetDataset");
			context.editOutputVariable("resultDataset", resultDataset -> {
				if (resultDataset instanceof DatasetPatcher) {
					IVariable inputVariable = context.getProcessVariableContext().getInputVariable("targetFields");
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) resultDataset).getVectorPatcher();
					// Field info is cloned only when the result carries a vector description.
					// Other dataset kinds keep the inherited description unchanged.
					if (vectorPatcher != null) {
						vectorPatcher.cloneFieldInfoByCondition(null, inputVariable);
					}
				}
			});
		}
	}

	/**
	 * Makes resultDataset describe sourceDataset plus one extra field, whose name, type, length
	 * and caption are taken from the matching inputs.
	 */
	static class NewFieldHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(final IProcessVariableContextEditor context) {
			context.inheritFromInput("resultDataset", "sourceDataset");
			context.editOutputVariable("resultDataset", resultDataset -> {
				if (resultDataset instanceof DatasetPatcher) {
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) resultDataset).getVectorPatcher();
					FieldInfoVariable fieldInfoVariable = vectorPatcher.newFieldInfo("newField_VariableName");
					// These are references to inputs, not values, so the new field follows
					// whatever the inputs hold when the workflow resolves them.
					fieldInfoVariable.setFieldName(context.newInputReference("fieldName"));
					fieldInfoVariable.setFieldType(context.newInputReference("fieldType"));
					fieldInfoVariable.setMaxLength(context.newInputReference("fieldLength"));
					fieldInfoVariable.setCaption(context.newInputReference("fieldCaption"));
				}
			});
		}
	}

	/**
	 * Copies the description of the srcDataset input onto the clip result. Nothing is copied when
	 * that input is not an AbstractDatasetVariable.
	 */
	static class ClipResultHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(final IProcessVariableContextEditor context) {
			context.editOutputVariable("clipDatasetVectorResult", resultDataset -> {
				if (resultDataset instanceof DatasetPatcher) {
					IVariable inputVariable = context.getProcessVariableContext().getInputVariable("srcDataset");
					if (inputVariable instanceof AbstractDatasetVariable) {
						((DatasetPatcher) resultDataset).cloneFromVariable((AbstractDatasetVariable) inputVariable);
					}
				}
			});
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description ="Description_Vector")
	@ProcessDef(name = "createRandomPoints", caption = "Caption_CreateRandomPoints", description = "Description_CreateRandomPoints")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector createRandomPoints(@InputDef(name = "sourceDatasetVector", isRequired = false, caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
											@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
											@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
											@InputDef(name = "randomNumber", defaultValue = "10", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64}"}, caption = "Caption_RandomNumber", description = "Caption_RandomNumber") String randomNumber,
											@InputDef(name = "minDistance", isRequired = false, defaultValue = "0.0", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64,SINGLE,DOUBLE}"}, caption = "Caption_Point_MinDistance", description = "Description_Point_MinDistance") String minDistance,
											@InputDef(name = "globalMinDistance", isRequired = false, defaultValue = "0.0", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64,SINGLE,DOUBLE}"}, caption = "Caption_Point_GlobalMinDistance", description = "Description_Point_GlobalMinDistance") String globalMinDistance,
											@InputDef(name = "rectBounds", isRequired = false, caption = "Caption_RectBounds", description = "Description_RectBounds") Rectangle2D rectBounds,
											@InputDef(name = "RetryFactor", isRequired = false, defaultValue = "10", meta = {"minValue=1", "left=close"}, caption = "Caption_RetryFactor", description = "Description_RetryFactor") int retryFactor,
											AnnotatedStaticMethodProcessContext process) {
		RandomPointsParameter parameter = new RandomPointsParameter();
		try {
			// Without a source dataset, the points are generated inside the given rectangle
			if (sourceDataset == null && rectBounds != null) {
				// The rectangle branch needs a datasource, a free dataset name, and numeric
				// randomNumber and minDistance; otherwise it returns null. globalMinDistance and
				// retryFactor are not used on this path.
				if (targetDatasource != null && targetDatasource.getDatasets().isAvailableDatasetName(targetDatasetName) && StringUtils.isNumber(randomNumber) && StringUtils.isNumber(minDistance)) {
					Point2Ds point2Ds = new Point2Ds();
					// The corners are listed top-left, bottom-left, bottom-right, top-right, so
					// the ring follows the rectangle's outline without crossing itself.
					point2Ds.add(new Point2D(rectBounds.getLeft(), rectBounds.getTop()));
					point2Ds.add(new Point2D(rectBounds.getLeft(), rectBounds.getBottom()));
					point2Ds.add(new Point2D(rectBounds.getRight(), rectBounds.getBottom()));
					point2Ds.add(new Point2D(rectBounds.getRight(), rectBounds.getTop()));
					GeoRegion geoRegion = new GeoRegion(point2Ds);
					// randomNumber must parse as an int. If it passes isNumber but parseInt
					// rejects it, the exception reaches the catch below and the method returns
					// null.
					Point2D[] point2DS = Geometrist.createRandomPoints(geoRegion, Integer.parseInt(randomNumber), Double.parseDouble(minDistance));
					// If no points are produced, no dataset is created in the target datasource.
					if (point2DS != null && point2DS.length != 0) {
						DatasetVectorInfo info = new DatasetVectorInfo();
						info.setType(DatasetType.POINT);
						info.setName(targetDatasetName);
						DatasetVector dataset = targetDatasource.getDatasets().create(info);
						if (dataset == null) {
							return null;
						}
						Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
						// All points are added inside one batch and written together by update().
						// The recordset is disposed only after that write.
						recordset.getBatch().begin();
						for (int i = 0; i < point2DS.length; i++) {
							GeoPoint point = new GeoPoint(point2DS[i]);
							recordset.addNew(point);
						}
						recordset.getBatch().update();
						recordset.dispose();
						return dataset;
					}

					return null;
				} else {
					return null;
				}
			} else {
				// This branch runs when a source dataset is given, and also when neither a source
				// nor a rectangle is given. Numeric text goes to the typed setter. Any other text,
				// such as a field name allowed by the FieldType meta, goes to the String overload.
				if (StringUtils.isNumber(randomNumber)) {
					parameter.setRandomNumber(Integer.parseInt(randomNumber));
				} else {
					parameter.setRandomNumber(randomNumber);
				}
				if (StringUtils.isNumber(minDistance)) {
					parameter.setMinDistance(Double.parseDouble(minDistance));
				} else {
					parameter.setMinDistance(minDistance);
				}
				if (StringUtils.isNumber(globalMinDistance)) {
					parameter.setGlobalMinDistance(Double.parseDouble(globalMinDistance));
				} else {
					parameter.setGlobalMinDistance(globalMinDistance);
				}
				// Unlike the rectangle-only branch, the bounds are optional here and are set only
				// when given.
				if (rectBounds != null) {
					parameter.setRectBounds(rectBounds);
				}

				// The input meta declares a closed lower bound of 1, so retryFactor is at least 1
				// when it comes through the declared input.
				parameter.setRetryFactor(retryFactor);
				// Progress from the generalization is forwarded to the workflow through
				// ObjectsEventSender.
				DatasetVector result = Generalization.createRandomPoints(sourceDataset, parameter, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(process)});
				return result;
			}
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			return null;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "createRandomPointsInRect", caption = "Caption_CreateRandomPoints", description = "Description_CreateRandomPoints")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector createRandomPointsInRect(@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
												  @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
												  @InputDef(name = "randomNumber", defaultValue = "10", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64}"}, caption = "Caption_RandomNumber", description = "Caption_RandomNumber") String randomNumber,
												  @InputDef(name = "minDistance", isRequired = false, defaultValue = "0.0", meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64,SINGLE,DOUBLE}"}, caption = "Caption_Point_MinDistance", description = "Description_Point_MinDistance") String minDistance,
												  @InputDef(name = "rectBounds", isRequired = false, caption = "Caption_RectBounds", description = "Description_RectBounds") Rectangle2D rectBounds,
												  AnnotatedStaticMethodProcessContext process) {
		RandomPointsParameter parameter = new RandomPointsParameter();
		try {
			// This variant needs a rectangle, since there is no source dataset to place points in.
			if (rectBounds == null) {
				return null;
			}
			// Invalid input gives null before anything is created in the target datasource.
			if (targetDatasource == null || !targetDatasource.getDatasets().isAvailableDatasetName(targetDatasetName) || !StringUtils.isNumber(randomNumber) || !StringUtils.isNumber(minDistance)) {
				return null;
			}
			Point2Ds point2Ds = new Point2Ds();
			point2Ds.add(new Point2D(rectBounds.getLeft(), rectBounds.getTop()));
			point2Ds.add(new Point2D(rectBounds.getLeft(), rectBounds.getBottom()));
			point2Ds.add(new Point2D(rectBounds.getRight(), rectBounds.getBottom()));
			point2Ds.add(new Point2D(rectBounds.getRight(), rectBounds.getTop()));
			GeoRegion geoRegion = new GeoRegion(point2Ds);
			Point2D[] point2DS = Geometrist.createRandomPoints(geoRegion, Integer.parseInt(randomNumber), Double.parseDouble(minDistance));
			// An empty result creates no dataset.
			if (point2DS == null || point2DS.length == 0) {
				return null;
			}
			DatasetVectorInfo info = new DatasetVectorInfo();
			info.setType(DatasetType.POINT);
			info.setName(targetDatasetName);
			DatasetVector dataset = targetDatasource.getDatasets().create(info);
			// A failed dataset creation, for example from a name taken meanwhile, gives null
			// rather than a partially written dataset.
			if (dataset == null) {
				return null;
			}
			Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
			// All points are written in a single batch, and the recordset is disposed after
			// update().
			recordset.getBatch().begin();
			for (int i = 0; i < point2DS.length; i++) {
				GeoPoint point = new GeoPoint(point2DS[i]);
				recordset.addNew(point);
			}
			recordset.getBatch().update();
			recordset.dispose();
			return dataset;
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			return null;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "lineCreateRegularPoints", caption = "Caption_LineCreateRegularPoints", description = "Description_LineCreateRegularPoints")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector lineCreateRegularPoints(@InputDef(name = "sourceDatasetVector", meta = {"supportType={LINE}"}, caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
												 @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
												 @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
												 @InputDef(name = "count", isRequired = false, meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64}"}, caption = "Caption_Count", description = "Description_Count") String count,
												 @InputDef(name = "distance", isRequired = false, meta = {"stringType=FieldType", "supportType={INT16,INT32,INT64,SINGLE,DOUBLE}"}, caption = "Caption_RegularPoint_Distance", description = "Description_RegularPoint_Distance") String distance,
												 @InputDef(name = "addStartPointAndEndPoint", isRequired = false, caption = "Caption_AddStartPointAndEndPoint", description = "Description_AddStartPointAndEndPoint") boolean addStartPointAndEndPoint,
												 @InputDef(name = "direction", isRequired = false, caption = "Caption_Direction", description = "Description_Direction") boolean direction,
												 AnnotatedStaticMethodProcessContext process) {
		// Exceptions from the helper are logged and turned into a null result.
		try {
			return DatasetCreateRegularPoints.lineCreateRegularPoints(sourceDataset, targetDatasource, targetDatasetName, count, distance, addStartPointAndEndPoint, direction, process);
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			return null;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	@ProcessDef(name = "regionCreateRegularPoints", caption = "Caption_RegionCreateRegularPoints", description = "Description_RegionCreateRegularPoints")
	@OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	public static DatasetVector regionCreateRegularPoints(@InputDef(name = "sourceDatasetVector", isRequired = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
						@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
						 @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
						 @InputDef(name = "row", isRequired = false, caption = "Caption_Row", description = "Description_Row") int row,
						 @InputDef(name = "column", isRequired = false, caption = "Caption_Column", description = "Description_Column") int column,
						 @InputDef(name = "width", isRequired = false, caption = "Caption_Width", description = "Description_Width") double width,
						 @InputDef(name = "height", isRequired = false, caption = "Caption_Height", description = "Description_Height") double height,
						 @InputDef(name = "saveGeoRegionOutsidePoints", caption = "Caption_SaveGeoRegionOutsidePoints", description = "Description_SaveGeoRegionOutsidePoints", defaultValue = "true") boolean saveGeoRegionOutsidePoints,
						 @InputDef(name = "rectBounds", isRequired = false, caption = "Caption_RectBounds", description = "Description_RectBounds") Rectangle2D rectBounds,
						 AnnotatedStaticMethodProcessContext process) {
		// Exceptions from the helper are logged and turned into a null result.
		try {
			return DatasetCreateRegularPoints.regionCreateRegularPoints(sourceDataset, targetDatasource, targetDatasetName, row, column,
					width, height, saveGeoRegionOutsidePoints, rectBounds, process);
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			return null;
		}
	}

	/**
	 * Kept only for older workflows. The input named sourceDatasource is the datasource the result
	 * grid is written to, because it is passed as the target to absOperationToTarget.
	 */
	@Deprecated
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AbsOperation", caption = "Caption_Abs", description = "Description_AbsOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	static DatasetGrid absOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
									@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
									@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
									@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
									@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
									@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
									AnnotatedStaticMethodProcessContext process) {
		return absOperationToTarget(firstDataset, pixelFormat, isZip, isIgnoreNoValue, sourceDatasource, targetDatasetName, process);
	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AbsOperation", caption = "Caption_Abs", description = "Description_AbsOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid absOperationToTarget(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
											@InputDef(name = "pixelFormat", meta = {"unsupportedValue={UNKONOWN}"}, caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
											@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
											@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
											@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
											@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
											AnnotatedStaticMethodProcessContext process) {
		// The result grid is created by MathAnalyst under targetDatasetName in targetDatasource.
		DatasetGrid result = null;
		ArrayList<String> suffixArrayList = new ArrayList<>();
		// The dataset is referenced by datasource alias and dataset name. Alias "DS" and dataset
		// "dem" give "abs([DS.dem])".
		suffixArrayList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String arithmeticExpression = buildExpression("abs(parameter)", suffixArrayList);
		// Only the datasource of firstDataset is supplied, which is the one named in the
		// expression.
		Datasource[] sources = new Datasource[1];
		sources[0] = firstDataset.getDatasource();
		// This method has no catch, so a null firstDataset or a failure in MathAnalyst propagates
		// to the caller.
		result = MathAnalyst.execute(arithmeticExpression, null, pixelFormat, isZip, isIgnoreNoValue, sources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(process)});
		return result;
	}

	// Replaces the "parameter" placeholder in the function with the single bracketed dataset name
	private static String buildExpression(String function, ArrayList<String> datasetNames) {
		// A null list gives an empty expression, and so does any list whose size is not exactly
		// one.
		if (datasetNames == null) {
			return "";
		} else {
			String arithmeticExpression = "";

			if (datasetNames.size() == 1) {
				// Every occurrence of "parameter" is replaced. "acos(parameter)" with ["DS.dem"]
				// becomes "acos([DS.dem])".
				arithmeticExpression = function.replace("parameter", "[" + datasetNames.get(0) + "]").trim();
			}
			return arithmeticExpression;
		}

	}

	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ACosOperation", caption = "Caption_ACos", description = "Description_ACosOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid acosOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
									 @InputDef(name = "pixelFormat", meta = {"unsupportedValue={UNKONOWN}"}, caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
									 @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
									 @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
									 @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
									 @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
									 AnnotatedStaticMethodProcessContext process) {
		DatasetGrid result = null;
		ArrayList<String> suffixArrayList = new ArrayList<>();
		// The expression is built the same way as in absOperationToTarget: "DS.dem" becomes
		// "acos([DS.dem])".
		suffixArrayList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String arithmeticExpression = buildExpression("acos(parameter)", suffixArrayList);
		Datasource[] sources = new Datasource[1];
		sources[0] = firstDataset.getDatasource();
		// Like absOperationToTarget, this method has no catch, so exceptions reach the caller.
		result = MathAnalyst.execute(arithmeticExpression, null, pixelFormat, isZip, isIgnoreNoValue, sources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(process)});
		return result;
	}

}
