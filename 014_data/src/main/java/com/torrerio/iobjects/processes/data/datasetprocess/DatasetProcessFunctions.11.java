package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldType;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.data.utils.InternalResource;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.variables.AbstractDatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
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
 * Workflow steps for dataset and raster-algebra processing. The nested handlers describe each
 * output dataset's schema before anything runs. The static methods build a raster algebra
 * expression and run it through MathAnalyst.execute.
 */
public class DatasetProcessFunctions {

	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

	/**
	 * Describes the resultDataset output as targetDataset's description plus one INT64 field.
	 */
	static class StatisticsFieldHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// Inherit first, so the field added below goes onto a description that already holds
			// targetDataset's fields.
			editor.inheritFromInput("resultDataset", "targetDataset");
			// The edit is applied only when the output is a DatasetPatcher. Any other variable
			// type is left exactly as inherited.
			editor.editOutputVariable("resultDataset", out->{
				if(out instanceof DatasetPatcher){
					FieldInfoVariable fiv = ((DatasetPatcher) out).getVectorPatcher().newFieldInfo("statisticsInfo");
					// Name and caption are both references to the statisticsInfo input, so they
					// take whatever value that input has when the reference is read.
					fiv.setFieldName(editor.newInputReference("statisticsInfo"));
					fiv.setCaption(editor.newInputReference("statisticsInfo"));
					fiv.setFieldType(FieldType.INT64);
				}
			});
		}
	}

	/**
	 * Describes resultDataset as a copy of targetDataset whose field descriptions are cloned
	 * according to the targetFields input.
	 */
	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "targetDataset");
			editor.editOutputVariable("resultDataset", out->{
				if(out instanceof DatasetPatcher){
					// The targetFields variable is looked up inside the edit callback, so it is
					// read whenever the callback runs.
					IVariable iVariable = editor.getProcessVariableContext().getInputVariable("targetFields");
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) out).getVectorPatcher();
					// A patcher with no vector part is left as inherited.
					if(vectorPatcher!=null){
						// The condition argument is null here, and the selection comes from the
						// targetFields variable.
						vectorPatcher.cloneFieldInfoByCondition(null, iVariable);
					}
				}
			});
		}
	}

	/**
	 * Describes resultDataset as sourceDataset plus one user-defined field.
	 */
	static class NewFieldHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");
			editor.editOutputVariable("resultDataset", out->{
				if(out instanceof DatasetPatcher){
					// The key under which the new field description is stored, not the field's
					// name.
					FieldInfoVariable fieldInfoVariable = ((DatasetPatcher) out).getVectorPatcher().newFieldInfo("newField_VariableName");
					// Name, type, length and caption are input references, not copied values, so
					// the declared field follows later changes to those inputs.
					fieldInfoVariable.setFieldName(editor.newInputReference("fieldName"));
					fieldInfoVariable.setFieldType(editor.newInputReference("fieldType"));
					fieldInfoVariable.setMaxLength(editor.newInputReference("fieldLength"));
					fieldInfoVariable.setCaption(editor.newInputReference("fieldCaption"));
				}
			});
		}
	}
	
	/**
	 * Describes clipDatasetVectorResult by cloning the srcDataset input. Unlike the handlers
	 * above, it does not call inheritFromInput first.
	 */
	static class ClipResultHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("clipDatasetVectorResult", out -> {
				
				if(out instanceof DatasetPatcher){
					IVariable srcVariable = editor.getProcessVariableContext().getInputVariable("srcDataset");
					
					// Only AbstractDatasetVariable inputs can be cloned. For anything else the
					// output description is left unchanged.
					if(srcVariable instanceof AbstractDatasetVariable)
					{
						((DatasetPatcher) out).cloneFromVariable((AbstractDatasetVariable) srcVariable);
					}
				}
			});
		}

	}

	/**
	 * Copies the sourceDataset description onto resultResampleDataset.
	 */
	static class ResampleCloneHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultResampleDataset",out->{
				IVariable iVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
				// Both checks must hold. A non-DatasetVariable input or a non-patcher output
				// leaves the output untouched.
				if(out instanceof DatasetPatcher&&iVariable instanceof DatasetVariable){
					((DatasetPatcher) out).cloneFromVariable((DatasetVariable)iVariable);
				}
			});
		}
	}

	/**
	 * Same cloning as ResampleCloneHandler, applied to the dataSetResult output.
	 */
	static class DataSetResultHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("dataSetResult", out->{
				IVariable iVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
				if(out instanceof DatasetPatcher&&iVariable instanceof DatasetVariable){
					((DatasetPatcher) out).cloneFromVariable((DatasetVariable)iVariable);
				}
			});
		}

	}

	/**
	 * Describes splitLineDataset as sourceDatasetVector plus an INT32 field.
	 */
	static class SplitLineHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {

			editor.inheritFromInput("splitLineDataset", "sourceDatasetVector");

			editor.editOutputVariable("splitLineDataset", out -> {
				if(out instanceof DatasetPatcher){
					FieldInfoVariable fv = ((DatasetPatcher) out).getVectorPatcher().newFieldInfo("newField_VariableName");
					// The field name and caption come from a fixed resource string, not from an
					// input, so every run declares the same field.
					fv.setFieldName(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
					fv.setCaption(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
					fv.setFieldType(FieldType.INT32);
				}
			});
		}
	}
	/**
	 * 不等于操作(<>)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "NotEqOperation", caption = "Caption_NotEq", description = "Description_NotEqOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid notEqualOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false) DatasetGrid datasetgrid_two,
			@InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false) String value,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		// Builds "first <> second", where the second operand is either another grid or the
		// targetValue constant.
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// A grid operand is written as datasource alias, dot, dataset name. For example, grid
		// "dem" in a datasource aliased "DS" gives "DS.dem".
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		// secondDataset and targetValue are both optional. A null second grid switches to the
		// constant, so the constant is only used when no second grid is given.
		if (datasetgrid_two == null) {
			datasources = new Datasource[] { datasetgrid_one.getDatasource() };
			// The targetValue string is added as-is, without a null check, as the second operand.
			listDataset.add(value);
		} else {
			// Every datasource named in the expression must be in this array. The second grid's
			// datasource is added even when it is the same as the first's.
			datasources = new Datasource[] { datasetgrid_one.getDatasource(), datasetgrid_two.getDatasource() };
			listDataset.add(datasetgrid_two.getDatasource().getAlias() + "." + datasetgrid_two.getName());
		}
		expression = joinOperands("<>", listDataset);
		// A null output type is passed. Progress is reported through a single listener wrapping
		// the process context.
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		return dst;
	}

	/**
	 * 非操作
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "NotOperation", caption = "Caption_Not", description = "Description_NotOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid notOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// One-operand template: the grid reference is put into "Not(parameter)".
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		expression = buildExpression("Not(parameter)", listDataset);
		// Only the first grid's datasource is needed, because the expression references nothing
		// else.
		datasources = new Datasource[] { datasetgrid_one.getDatasource() };
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		// The result takes the first input's no-value marker. A null result is returned unchanged.
		if (dst != null) {
			dst.setNoValue(datasetgrid_one.getNoValue());
		}
		return dst;

	}

	/**
	 * 或操作(|)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "OrOperation", caption = "Caption_Or", description = "Description_OrOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid orOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false) DatasetGrid datasetgrid_two,
			@InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false) String value,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// Same operand rules as the not-equal step: a second grid takes precedence over
		// targetValue.
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		if (datasetgrid_two == null) {
			datasources = new Datasource[] { datasetgrid_one.getDatasource() };
			listDataset.add(value);
		} else {
			datasources = new Datasource[] { datasetgrid_one.getDatasource(), datasetgrid_two.getDatasource() };
			listDataset.add(datasetgrid_two.getDatasource().getAlias() + "." + datasetgrid_two.getName());
		}
		// Same construction as the not-equal step, joined with "|" instead of "<>".
		expression = joinOperands("|", listDataset);
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		// As in the Not step, the result takes the first input's no-value marker.
		if (dst != null) {
			dst.setNoValue(datasetgrid_one.getNoValue());
		}
		return dst;
	}

	/**
	 * 求A的B次方(pow^(A,B))
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "PowOperation", caption = "Caption_Pow", description = "Description_PowOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid powOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false) DatasetGrid datasetgrid_two,
			@InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false) String value,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// The first grid is the base. The exponent is the second grid or, if that is null, the
		// targetValue string.
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		if (datasetgrid_two == null) {
			datasources = new Datasource[] { datasetgrid_one.getDatasource() };
			listDataset.add(value);
		} else {
			datasources = new Datasource[] { datasetgrid_one.getDatasource(), datasetgrid_two.getDatasource() };
			listDataset.add(datasetgrid_two.getDatasource().getAlias() + "." + datasetgrid_two.getName());
		}
		// Two-slot template. parameter1 and parameter2 take the first and second list entries in
		// order, so swapping the list order swaps base and exponent.
		expression = "pow(parameter1,parameter2)";
		expression = fillExpressionParameters(expression, listDataset);
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		// Unlike Not and Or, no no-value marker is copied here, so the result keeps whatever
		// execute produced.
		return dst;
	}

	/**
	 * 正弦双曲线操作(sinh)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SinHOperation", caption = "Caption_SinH", description = "Description_SinHOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid sinhOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// Single-operand template, like the Not step, but with no no-value copy afterwards.
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		expression = buildExpression("sinh(parameter)", listDataset);
		datasources = new Datasource[] { datasetgrid_one.getDatasource() };
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		return dst;
	}

	/**
	 * 正弦操作(sin)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SinOperation", caption = "Caption_Sin", description = "Description_SinOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid sinOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		// Same pattern as sinh, with the "sin(parameter)" template.
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		expression = buildExpression("sin(parameter)", listDataset);
		datasources = new Datasource[] { datasetgrid_one.getDatasource() };
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		return dst;
	}

	/**
	 * 开根操作(sqrt)
	 * 
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SqrtOperation", caption = "Caption_Sqrt", description = "Description_SqrtOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = { "targetDatasource", "targetDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid sqrtOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid datasetgrid_one,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormatType,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, AnnotatedStaticMethodProcessContext context) {
		Datasource[] datasources = null;
		DatasetGrid dst = null;
		String expression = null;
		ArrayList<String> listDataset = new ArrayList<String>();
		listDataset.add(datasetgrid_one.getDatasource().getAlias() + "." + datasetgrid_one.getName());
		// Same single-operand pattern, with the "sqrt(parameter)" template. Negative cells go to
		// MathAnalyst unchanged, since nothing here filters or clamps them.
		expression = buildExpression("sqrt(parameter)", listDataset);
		datasources = new Datasource[] { datasetgrid_one.getDatasource() };
		dst = MathAnalyst.execute(expression, null, pixelFormatType, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasetName, new SteppedListener[] { new ObjectsEventSender(context) });
		return dst;
	}

}
