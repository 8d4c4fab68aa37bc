package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldType;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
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
 * Workflow process definitions for dataset processing, plus handlers that shape a process's output
 * variable from its inputs. The strings in the handlers name process variables, so they must match
 * the input and output names declared for the process they serve.
 */
public class DatasetProcessFunctions {
	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

	/**
	 * Makes resultDataset take after targetDataset, then copies field info into it from the
	 * targetFields input.
	 */
	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
		@SuppressWarnings("unchecked")
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// Inheritance comes first so that the edit below works on the variable already derived
			// from targetDataset.
			editor.inheritFromInput("resultDataset", "targetDataset");
			editor.<AbstractDatasetVariable>editOutputVariable("resultDataset", (patcher) -> {
				// Only dataset patchers are edited; any other patcher leaves the output exactly as
				// inherited.
				if (patcher instanceof DatasetPatcher) {
					IVariable fromDatasetVariable = editor.getProcessVariableContext()
							.getInputVariable("targetFields");
					DatasetPatcher p = ((DatasetPatcher) patcher);
					DatasetVectorPatcher vectorPatcher = p.getVectorPatcher();
					// A dataset without a vector patcher has no fields to copy, so the clone is
					// skipped and the output keeps what it inherited.
					if (vectorPatcher != null) {
						// The fields come from the targetFields input variable, not from
						// targetDataset. The condition is passed as null.
						vectorPatcher.cloneFieldInfoByCondition(null, fromDatasetVariable);
					}
				}
			});
		}

	}

	/**
	 * Makes resultDataset take after sourceDataset and declares one extra field on it, with every
	 * property taken from a process input.
	 */
	static class NewFieldHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");
			editor.<AbstractDatasetVariable>editOutputVariable("resultDataset", (patcher) -> {
				if (patcher instanceof DatasetPatcher) {
					// The field info is registered under the key newField_VariableName. The
					// field's real name is set separately, from the fieldName input.
					FieldInfoVariable var = ((DatasetPatcher) patcher).getVectorPatcher()
							.newFieldInfo("newField_VariableName");
					// Each property points at an input by name, so the declared field follows
					// whatever fieldName, fieldType, fieldLength and fieldCaption hold.
					var.setFieldName(editor.newInputReference("fieldName"));
					var.setFieldType(editor.newInputReference("fieldType"));
					var.setMaxLength(editor.newInputReference("fieldLength"));
					var.setCaption(editor.newInputReference("fieldCaption"));
				}
			});

		}
	}

	/**
	 * The output only mirrors srcDataset; no fields are added or changed.
	 */
	static class SrcDatasetInheritHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "srcDataset");
		}
	}

	/**
	 * resultDataset mirrors sourceDatasetVector with no further edits.
	 */
	static class InheritSourceVectorHandler implements IProcessVariableContextHandler {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDatasetVector");
		}
	}

	/**
	 * Same inheritance as the handler above, kept as its own type for the eliminate process.
	 */
	static class EliminateVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDatasetVector");
		}
	}

	/**
	 * Same inheritance again, for the eliminate-regions process.
	 */
	static class EliminateRegionsVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDatasetVector");
		}
	}

	/**
	 * Unlike the other handlers, this one targets clipDatasetVectorResult and calls no
	 * inheritFromInput. The output's description is cloned from srcDataset instead.
	 */
	static class ClipResultHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.<AbstractDatasetVariable>editOutputVariable("clipDatasetVectorResult", (patcher) -> {
				if (patcher instanceof DatasetPatcher) {
					IVariable inputVariable = editor.getProcessVariableContext().getInputVariable("srcDataset");
					// If srcDataset is not a dataset variable, for example when it is unset, the
					// output is left as it was.
					if (inputVariable instanceof AbstractDatasetVariable) {
						DatasetPatcher p = (DatasetPatcher) patcher;
						p.cloneFromVariable((AbstractDatasetVariable) inputVariable);

					}
				}
			});
		}
	}

	/**
	 * Adds a DOUBLE field to what resultDataset inherits from sourceDataset.
	 */
	static class AddDoubleFieldHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");
			editor.<AbstractDatasetVariable>editOutputVariable("resultDataset", (patcher) -> {
				if (patcher instanceof DatasetPatcher) {
					FieldInfoVariable var = ((DatasetPatcher) patcher).getVectorPatcher()
							.newFieldInfo("addFieldNames");
					// Name and caption both follow the single addFieldNames input, so they are
					// always equal. Only the type is fixed here.
					var.setFieldName(editor.newInputReference("addFieldNames"));
					var.setCaption(editor.newInputReference("addFieldNames"));
					var.setFieldType(FieldType.DOUBLE);
				}
			});
		}
	}

	/**
	 * Raster algebra process that compares firstDataset with secondOperation using ">". The
	 * annotation names are the keys the workflow uses for the inputs and the output, so changing
	 * one changes the process interface.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "GtOperation", description = "Description_GtOperation", caption = "Caption_Gt")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid gtOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		// The operand is written as the datasource alias, a dot, then the dataset name; a grid
		// named dem in a datasource aliased DS gives DS.dem. firstDataset must be non-null,
		// because it is dereferenced here.
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// secondOperation is inserted as given, with no quoting or checks.
		params.add(secondOperation);
		// List order is the operand order handed to joinOperands: the dataset first, then
		// secondOperation.
		expression = joinOperands(">", params);
		// The result grid is created as targetDatasetName in targetDatasource. The listener built
		// from pCtx receives the engine's stepped progress.
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Single-operand process: the expression is built from the template IsNull(parameter) and the
	 * one dataset operand.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "IsNullOperation", description = "Description_IsNullOperation", caption = "Caption_IsNull")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid isNullOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// The template text is used verbatim, so its placeholder name has to match what
		// buildExpression expects.
		expression = buildExpression("IsNull(parameter)", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Single-operand process built from the template ln(parameter).
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "LnOperation", description = "Description_LnOperation", caption = "Caption_Ln")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid lnOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		expression = buildExpression("ln(parameter)", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Single-operand process built from the template log(parameter).
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "LogOperation", description = "Description_LogOperation", caption = "Caption_Log")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid logOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		expression = buildExpression("log(parameter)", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Compares firstDataset with secondOperation using "<=". The operands are listed in the same
	 * order as in gtOperation.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "LtAndEqOperation", description = "Description_LtAndEqOperation", caption = "Caption_LtAndEq")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid ltAndEqOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		params.add(secondOperation);
		expression = joinOperands("<=", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Compares firstDataset with secondOperation using "<".
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "LtOperation", description = "Description_LtOperation", caption = "Caption_Lt")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid ltOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		params.add(secondOperation);
		expression = joinOperands("<", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Two-operand process built from the template mod(parameter1,parameter2).
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ModOperation", description = "Description_ModOperation", caption = "Caption_Mod")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid modOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// The dataset is added before secondOperation, so it is the first list entry handed with
		// parameter1 and parameter2 to fillExpressionParameters. Swapping the two adds changes
		// which value is divided.
		params.add(secondOperation);
		expression = fillExpressionParameters("mod(parameter1,parameter2)", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

	/**
	 * Multiplies firstDataset by secondOperation using "*".
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "MulOperation", description = "Description_MulOperation", caption = "Caption_Mul")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid mulOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext pCtx) {
		DatasetGrid result = null;
		String expression = "";
		ArrayList<String> params = new ArrayList<String>();
		params.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		params.add(secondOperation);
		expression = joinOperands("*", params);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] { sourceDatasource }, targetDatasource,
				targetDatasetName, new SteppedListener[] { new ObjectsEventSender(pCtx) });
	}

}
