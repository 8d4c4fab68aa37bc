package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.EliminateMode;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.AbstractDatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetProcessFunctions {

	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);
	
	static class NewFieldHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor context) {
			// The result variable starts as a copy of the source dataset variable. The new field
			// is then added to it, so later steps see the source fields plus one more.
			context.inheritFromInput("resultDataset", "sourceDataset");
			context.editOutputVariable("resultDataset", variable -> {
				if (variable instanceof DatasetPatcher) {
					FieldInfoVariable fieldInfoVariable = ((DatasetPatcher)variable).getVectorPatcher().newFieldInfo("newField_VariableName");
					// Name, type, length and caption are linked to the inputs by reference, so the
					// field info follows the values given when the process runs.
					fieldInfoVariable.setFieldName(context.newInputReference("fieldName"));
					fieldInfoVariable.setFieldType(context.newInputReference("fieldType"));
					fieldInfoVariable.setMaxLength(context.newInputReference("fieldLength"));
					fieldInfoVariable.setCaption(context.newInputReference("fieldCaption"));
				}
			});
		}
	}

	static class EliminateVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor context) {
			// Elimination changes the source in place, so the result variable is the source
			// dataset variable itself.
			context.inheritFromInput("resultDataset", "sourceDatasetVector");
		}
	}
	
	/**
	 * Deprecated form of "eliminate" that edits the source dataset in place. It shares its process
	 * name with eliminateRegionsToDataset, which writes to a new dataset instead.
	 */
	@ProcessDef(name = "eliminate", caption = "Caption_Eliminate", description = "Description_Eliminate",
			variableHandler = EliminateVariableHandler.class, isDeprecated = true)
	@OutputDef(name = "resultDataset", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector eliminateRegions(
			@InputDef(name = "sourceDatasetVector", asynchronizable = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
			@InputDef(name = "regionTolerance", caption = "Caption_RegionTolerance", description = "Description_RegionTolerance") double regionTolerance,
			@InputDef(name = "vertexTolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance") double vertexTolerance,
			@InputDef(name = "eliminateMode", caption = "Caption_EliminateMode", description = "Description_EliminateMode",
					isRequired = false, defaultValue = "ELIMINATE_BY_AREA") EliminateMode mode,
			@InputDef(name = "isDeleteSingleRegion", caption = "Caption_IsDeleteSingleRegion",
					description = "Description_IsDeleteSingleRegion", isRequired = false, defaultValue = "false") boolean isDeleteSingleRegion,
			@InputDef(name = "groupFields", caption = "Caption_Eliminate_groupFields", description = "Description_Eliminate_groupFields", isRequired = false) String[] groupFields,
			@InputDef(name = "priorityFields", caption = "Caption_Eliminate_priorityFields", description = "Description_Eliminate_priorityFields", isRequired = false) String[] priorityFields,
			AnnotatedStaticMethodProcessContext context) {

		// Forwards progress from the elimination to the process context.
		ObjectsEventSender sender = new ObjectsEventSender(context);
		boolean success;
		success = Generalization.eliminate(srcDataset, groupFields, priorityFields, regionTolerance, vertexTolerance, mode, isDeleteSingleRegion, sender);

		// On failure null is returned instead of the partly processed source, so a failed run has
		// no result dataset.
		if (!success) {
			return null;
		} else {
			return srcDataset;
		}
	}

	/**
	 * Writes the eliminated regions to targetDatasetName in targetDatasource and leaves the source
	 * unchanged. The result is whatever Generalization returns.
	 */
	@ProcessDef(name = "eliminate", caption = "Caption_Eliminate", description = "Description_Eliminate", variableHandler = EliminateVariableHandler.class)
	@OutputDef(name = "resultDataset", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector eliminateRegionsToDataset(
			@InputDef(name = "sourceDatasetVector", asynchronizable = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
			String targetDatasetName,
			@InputDef(name = "regionTolerance", caption = "Caption_RegionTolerance", description = "Description_RegionTolerance") double regionTolerance,
			@InputDef(name = "vertexTolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance") double vertexTolerance,
			@InputDef(name = "eliminateMode", caption = "Caption_EliminateMode", description = "Description_EliminateMode",
					isRequired = false, defaultValue = "ELIMINATE_BY_AREA") EliminateMode mode,
			@InputDef(name = "isDeleteSingleRegion", caption = "Caption_IsDeleteSingleRegion",
					description = "Description_IsDeleteSingleRegion", isRequired = false, defaultValue = "false") boolean isDeleteSingleRegion,
			@InputDef(name = "groupFields", caption = "Caption_Eliminate_groupFields", description = "Description_Eliminate_groupFields", isRequired = false) String[] groupFields,
			@InputDef(name = "priorityFields", caption = "Caption_Eliminate_priorityFields", description = "Description_Eliminate_priorityFields", isRequired = false) String[] priorityFields,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender sender = new ObjectsEventSender(context);
		DatasetVector targetDataset;
		targetDataset = Generalization.eliminate(srcDataset, targetDatasource, targetDatasetName, groupFields, priorityFields, regionTolerance, vertexTolerance, mode,
				isDeleteSingleRegion, sender);
		return targetDataset;
	}

	/**
	 * The specified-region elimination edits its source, so the result variable mirrors the source
	 * dataset variable.
	 */
	static class EliminateRegionsVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor context) {
			context.inheritFromInput("resultDataset", "sourceDatasetVector");
		}
	}

	/**
	 * Deprecated in-place form of "eliminateSpecifiedRegions". The regions listed in
	 * smallRegionIDs are merged into neighbours, except those in excludeRegionIDs.
	 */
	@ProcessDef(name = "eliminateSpecifiedRegions", caption = "Caption_EliminateSpecifiedRegions", description = "Description_EliminateSpecifiedRegions",
			variableHandler = EliminateRegionsVariableHandler.class, isDeprecated = true)
	@OutputDef(name = "resultDataset", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector eliminateSpecifiedRegions(
			@InputDef(name = "sourceDatasetVector", asynchronizable = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
			@InputDef(name = "smallRegionIDs", caption = "Caption_Eliminate_smallRegionIDs", description = "Description_Eliminate_smallRegionIDs") int[] smallRegionIDs,
			@InputDef(name = "excludeRegionIDs", isRequired = false, caption = "Caption_Eliminate_excludeRegionIDs", description = "Description_Eliminate_excludeRegionIDs") int[] excludeRegionIDs,
			@InputDef(name = "groupFields", isRequired = false, caption = "Caption_Eliminate_groupFields", description = "Description_Eliminate_groupFields") String[] groupFields,
			@InputDef(name = "priorityFields", isRequired = false, caption = "Caption_Eliminate_priorityFields", description = "Description_Eliminate_priorityFields") String[] priorityFields,
			@InputDef(name = "isMaxBorder", caption = "Caption_Eliminate_isMaxBorder", description = "Description_Eliminate_isMaxBorder", defaultValue = "false", isRequired = false) boolean isMaxBorder,
			@InputDef(name = "vertexTolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance") double vertexTolerance,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender sender = new ObjectsEventSender(context);
		boolean success;
		success = Generalization.eliminateSpecifiedRegions(srcDataset, smallRegionIDs, excludeRegionIDs, groupFields, priorityFields, isMaxBorder, vertexTolerance, sender);

		// On failure null is returned instead of the modified source.
		if (!success) {
			return null;
		} else {
			return srcDataset;
		}
	}


	/**
	 * Writes the result to a new dataset in targetDatasource and leaves the source unchanged. It
	 * shares its process name with the deprecated in-place form.
	 */
	@ProcessDef(name = "eliminateSpecifiedRegions", caption = "Caption_EliminateSpecifiedRegions", description = "Description_EliminateSpecifiedRegions",
			variableHandler = EliminateRegionsVariableHandler.class)
	@OutputDef(name = "resultDataset", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector eliminateSpecifiedRegionsToDataset(
			@InputDef(name = "sourceDatasetVector", asynchronizable = false, meta = "supportType={REGION}", caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			@InputDef(name = "smallRegionIDs", caption = "Caption_Eliminate_smallRegionIDs", description = "Description_Eliminate_smallRegionIDs") int[] smallRegionIDs,
			@InputDef(name = "excludeRegionIDs", isRequired = false, caption = "Caption_Eliminate_excludeRegionIDs", description = "Description_Eliminate_excludeRegionIDs") int[] excludeRegionIDs,
			@InputDef(name = "groupFields", isRequired = false, caption = "Caption_Eliminate_groupFields", description = "Description_Eliminate_groupFields") String[] groupFields,
			@InputDef(name = "priorityFields", isRequired = false, caption = "Caption_Eliminate_priorityFields", description = "Description_Eliminate_priorityFields") String[] priorityFields,
			@InputDef(name = "isMaxBorder", caption = "Caption_Eliminate_isMaxBorder", description = "Description_Eliminate_isMaxBorder", defaultValue = "false", isRequired = false) boolean isMaxBorder,
			@InputDef(name = "vertexTolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance") double vertexTolerance,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender sender = new ObjectsEventSender(context);
		DatasetVector targetDataset;
		targetDataset = Generalization.eliminateSpecifiedRegions(srcDataset, targetDatasource, targetDatasetName, smallRegionIDs, excludeRegionIDs, groupFields, priorityFields,
				isMaxBorder, vertexTolerance, sender);
		return targetDataset;
	}
	
	/**
	 * Returns the IDs of all records in the dataset, or only those matching the optional attribute
	 * query.
	 */
	@ProcessDef(name = "ExtractObjectIDs", caption = "Caption_ExtractRecordIDs", description = "Description_ExtractRecordIDs")
	@OutputDef(name = "ObjectIDs", caption = "public_ObjectIDs_caption", description = "public_ObjectIDs_caption")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static int[] extractObjectIDs(@InputDef(name = "sourceDatasetVector", asynchronizable = false, caption = "SourceDataset", description = "SourceDataset") DatasetVector srcDataset,
	                              @InputDef(name = "query", isRequired = false, caption = "Caption_Query", description = "Description_Query") String query){
		// A null dataset or a null recordset yields an empty array rather than null, so callers
		// can always iterate the result.
		if(srcDataset != null){
			// The dataset is opened before any recordset is requested from it.
			srcDataset.open();
			Recordset recordset;
			// A null or empty query selects every record; any other text is applied as an
			// attribute filter.
			if(StringUtils.isNullOrEmpty(query)){
				recordset = srcDataset.getRecordset(false, CursorType.STATIC);
			}else {
				QueryParameter queryParameter = new QueryParameter();
				queryParameter.setAttributeFilter(query);
				// Only IDs are read, so geometry is not loaded for filtered queries.
				queryParameter.setHasGeometry(false);
				queryParameter.setCursorType(CursorType.STATIC);
				recordset = srcDataset.query(queryParameter);
			}
			if(recordset != null){
				// The array is sized from the record count before the cursor is walked, so the
				// count and the number of rows visited must agree; a STATIC cursor is requested on
				// both branches for that reason. With three matching records whose IDs are 5, 8
				// and 9, the result is [5, 8, 9].
				int[] result = new int[recordset.getRecordCount()];
				int index = 0;
				while (!recordset.isEOF()){
					result[index++] = recordset.getID();
					recordset.moveNext();
				}
				// The recordset is released once all IDs are copied; the returned array does not
				// depend on it.
				recordset.dispose();
				return result;
			}else {
				return new int[0];
			}
		}else {
			return new int[0];
		}
	}

	static class ClipResultHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor context) {

			// The clip result reuses the description of the srcDataset input variable, so later
			// steps see the same dataset structure. Nothing is copied unless the output is a
			// DatasetPatcher and the input an AbstractDatasetVariable.
			context.editOutputVariable("clipDatasetVectorResult", variable -> {
				if (variable instanceof DatasetPatcher) {
					IVariable inputVariable = context.getProcessVariableContext().getInputVariable("srcDataset");
					if (inputVariable instanceof AbstractDatasetVariable) {
						((DatasetPatcher)variable).cloneFromVariable((AbstractDatasetVariable) (inputVariable));
					}
				}
			});
		}
	}

	/**
	 * Clips srcDataset by clipDataset or by userRegion into a new dataset. The output is bound to
	 * the target datasource and dataset name inputs.
	 */
	@ProcessDef(name = "ClipDatasetVector", caption = "Caption_ClipDataset", description = "Description_ClipDataset", variableHandler = ClipResultHandler.class)
	@OutputDef(name = "clipDatasetVectorResult", caption = "Caption_ClipDatasetResult", description = "Description_ClipDatasetResult",
			bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static DatasetVector clipDatasetVector(
			@InputDef(name = "srcDataset", meta = "supportType={POINT,LINE,REGION,TEXT,CAD}", caption = "Caption_SourceDatasetVector",
					description = "Description_ClipDataset_SrcDataset") DatasetVector srcDataset,
			@InputDef(name = "clipDataset", isRequired = false, caption = "Caption_ClipByDataset", description = "Description_ClipByDataset") Dataset clipDataset,
			@InputDef(name = "userRegion", isRequired = false, caption = "Caption_ClipRegion",
					description = "Description_ClipRegion") GeoRegion userRegion,
			@InputDef(name = "isClipByObject", caption = "Caption_IsClipByObject",
					description = "Description_IsClipByObject",defaultValue = "false") boolean isClipByObject,
			@InputDef(name = "isClipInRegion", caption = "Caption_IsClipInRegion",
					description = "Description_IsClipInRegion") boolean isClipInRegion,
			@InputDef(name = "isEraseSource", caption = "Caption_IsEraseSource", description = "Caption_IsEraseSource") boolean isEraseSource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);
		DatasetVector dstDataset = null;
		try {
			// The requested name is replaced by a free name in the target datasource when it is
			// already taken, so the returned dataset may carry a different name than the input
			// asked for. targetDatasource must be non-null, because it is read before any clipping
			// starts.
			targetDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
			DatasetClip datasetClip = new DatasetClip();
			dstDataset = datasetClip.clipDatasetVector(srcDataset, clipDataset, isClipByObject, userRegion, isClipInRegion, isEraseSource, targetDatasource, targetDatasetName, objectsEventSender);
		} finally {
			// Runs on both success and exception, so the sender is detached from stepped progress
			// events and stays attached to no later operation.
			SteppedHelper.removeListeners(objectsEventSender);
		}

		return dstDataset;
	}

	@ProcessDef(name = "ConvertPointPrjCoordSys", caption = "Caption_ConvertPointPrjCoordSys", description = "Description_ConvertPointPrjCoordSys")
	@OutputDef(name = "pointResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "Caption_ResultPoint2Ds", description = "Caption_ResultPoint2Ds")
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
	static boolean convertPointPrjCoordSys(@InputDef(name = "points", asynchronizable = false, caption = "Caption_Points", description = "Description_Points") Point2Ds points,
	                                       @InputDef(name = "srcPrjCoordSys", caption = "Caption_SrcPrjCoordSys", description = "Description_SrcPrjCoordSys") PrjCoordSys srcPrjCoordSys,
	                                       @InputDef(name = "desPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys desPrjCoordSys,
	                                       @InputDef(name = "scaleDifference", caption = "Caption_ScaleDifference", description = "Description_ScaleDifference") double scaleDifference,
	                                       @InputDef(name = "rotateX", caption = "Caption_RotateX", description = "Description_RotateX") double rotateX,
	                                       @InputDef(name = "rotateY", caption = "Caption_RotateY", description = "Description_RotateY") double rotateY,
	                                       @InputDef(name = "rotateZ", caption = "Caption_RotateZ", description = "Description_RotateZ") double rotateZ,
	                                       @InputDef(name = "translateX", caption = "Caption_TranslateX", description = "Description_TranslateX") double translateX,
	                                       @InputDef(name = "translateY", caption = "Caption_TranslateY", description = "Description_TranslateY") double translateY,
	                                       @InputDef(name = "translateZ", caption = "Caption_TranslateZ", description = "Description_TranslateZ") double translateZ,
	                                       @InputDef(name = "rotateOriginX", caption = "Caption_RotateOriginX", description = "Description_rotateOriginX") double rotateOriginX,
	                                       @InputDef(name = "rotateOriginY", caption = "Caption_RotateOriginY", description = "Description_rotateOriginY") double rotateOriginY,
	                                       @InputDef(name = "rotateOriginZ", caption = "Caption_RotateOriginZ", description = "Description_rotateOriginZ") double rotateOriginZ,
	                                       @InputDef(name = "coordSysTransMethod", caption = "Caption_CoordSysTransMethod", description = "Description_CoordSysTransMethod") CoordSysTransMethod coordSysTransMethod) {
		// Carries the scale, three rotations, three translations and the rotation origin into one
		// parameter object for the translator.
		CoordSysTransParameter parameter = new CoordSysTransParameter();
		parameter.setScaleDifference(scaleDifference);
		parameter.setRotateX(rotateX);
		parameter.setRotateY(rotateY);
		parameter.setRotateZ(rotateZ);
		parameter.setTranslateX(translateX);
		parameter.setTranslateY(translateY);
		parameter.setTranslateZ(translateZ);

		parameter.setRotationOriginX(rotateOriginX);
		parameter.setRotationOriginY(rotateOriginY);
		parameter.setRotationOriginZ(rotateOriginZ);
		return CoordSysTranslator.convert(points, srcPrjCoordSys, desPrjCoordSys, parameter, coordSysTransMethod);
	}
}
