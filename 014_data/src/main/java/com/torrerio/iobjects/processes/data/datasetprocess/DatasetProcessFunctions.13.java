package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedListener;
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
 * Workflow process functions. The nested handlers shape how output variables are described, and
 * the annotated static methods run raster algebra through MathAnalyst.
 */
public class DatasetProcessFunctions {
	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);
	/**
	 * Makes resultDataset describe targetDataset, then narrows its fields using the targetFields
	 * input.
	 */
	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// This runs before the edit below, so the field cloning works on the description
			// already taken from targetDataset.
			editor.inheritFromInput("resultDataset", "targetDataset");
			editor.editOutputVariable("resultDataset", node -> {
				if (node instanceof DatasetPatcher) {
					IVariable fieldsVar = editor.getProcessVariableContext().getInputVariable("targetFields");
					DatasetVectorPatcher patcher = ((DatasetPatcher)node).getVectorPatcher();
					// Without a vector patcher there is no field list to narrow, and the output
					// keeps the inherited description.
					if (patcher != null) {
						// The first argument is null and the targetFields variable is the
						// condition. Which fields remain depends on how cloneFieldInfoByCondition
						// reads that variable.
						patcher.cloneFieldInfoByCondition(null, fieldsVar);
					}
				}
			});
		}
	}
	
	/**
	 * Makes resultDataset look like sourceDataset plus one new field whose properties come from
	 * this process's inputs.
	 */
	static class NewFieldHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");

			editor.editOutputVariable("resultDataset", node -> {
				if (node instanceof DatasetPatcher) {
					FieldInfoVariable fiv = ((DatasetPatcher)node).getVectorPatcher().newFieldInfo("newField_VariableName");
					// These are input references, not values. Name, type, length and caption
					// follow whatever the fieldName, fieldType, fieldLength and fieldCaption
					// inputs hold when the references are resolved.
					fiv.setFieldName(editor.newInputReference("fieldName"));
					fiv.setFieldType(editor.newInputReference("fieldType"));
					fiv.setMaxLength(editor.newInputReference("fieldLength"));
					fiv.setCaption(editor.newInputReference("fieldCaption"));
				}
			});
		}

	}
	
	/**
	 * Gives clipDatasetVectorResult the description of the srcDataset input.
	 */
	static class DatasetVectorResultHandler implements IProcessVariableContextHandler{

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("clipDatasetVectorResult", node -> {
				if (node instanceof DatasetPatcher) {
					IVariable clipDatasetVar = editor.getProcessVariableContext().getInputVariable("srcDataset");
					// Any other variable type leaves the output as it is.
					if (clipDatasetVar instanceof AbstractDatasetVariable) {
						((DatasetPatcher)node).cloneFromVariable((AbstractDatasetVariable)clipDatasetVar);
					}
				}
			});
		}
		
	}
	
	/**
	 * Copies the sourceDataset description onto resultDatasetVector. The check here is for
	 * DatasetVariable, not AbstractDatasetVariable as in the clip handler.
	 */
	static class CloneDatasetHandler implements IProcessVariableContextHandler{
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDatasetVector", node -> {
				if (node instanceof DatasetPatcher) {
					IVariable sourceVar = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					if (sourceVar instanceof DatasetVariable) {
						((DatasetPatcher) node).cloneFromVariable((DatasetVariable) sourceVar);
					}
				}
			});
			
		}
		
	}
	/**
	 * Runs a free-form raster algebra expression over the given datasources and writes the grid to
	 * targetDatasource. The binder ties the output to the targetDatasource and targetDatasetName
	 * inputs. pixelFormat defaults to UBIT32, and the UNKONOWN value is declared unsupported.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "RasterMathAnalyst", caption = "Caption_MathAnalyst", description = "Caption_MathAnalyst")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid executeRasterMathAnalyst(
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource[] datasources,
			@InputDef(name = "expression", caption = "Caption_Expression", description = "Description_Expression") String expression,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat", defaultValue = "UBIT32", meta = "unsupportedValue={UNKONOWN}") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		// The name handed to execute is the one getAvailableDatasetName returns for
		// targetDatasetName, so it can differ from the requested name. A null targetDatasource
		// throws here before execute is called. No region is passed. Progress is reported through
		// ObjectsEventSender on processContext.
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, datasources, targetDatasource, targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName), 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
	}
	
	/**
	 * Writes the expression and its settings to an XML file instead of computing a grid, and
	 * returns the boolean from toXMLFile. isZip defaults to false and isIgnoreNoValue to true,
	 * whereas the grid process declares no defaults for either.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "operationToXMLFile", caption = "Caption_OperationToXMLFile", description = "Caption_OperationToXMLFile")
	@OutputDef(name = "path", caption = "Caption_Path", description = "Description_xmlFileName")
	static boolean operationToXmlFile(
			@InputDef(name = "xmlFileName", caption = "Caption_Path", description = "Description_xmlFileName") String xmlFileName,
			@InputDef(name = "expression", caption = "Caption_Expression", description = "Description_Expression") String expression,
			@InputDef(name = "userRegion", caption = "Caption_Region", description = "Description_MathAnalyst_Region", isRequired = false) GeoRegion userRegion,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat", defaultValue = "UBIT32", meta = "unsupportedValue={UNKONOWN}") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip", isRequired = false, defaultValue = "false") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue", isRequired = false, defaultValue = "true") boolean isIgnoreNoValue,
			AnnotatedStaticMethodProcessContext processContext
			) {
		// userRegion is optional, so it can reach toXMLFile as null.
		return MathAnalyst.toXMLFile(xmlFileName, expression, userRegion, pixelFormat, isZip, isIgnoreNoValue);
	}
	
	/**
	 * Deprecated single-operand process that applies abs to firstDataset.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AbsOperation", caption = "Caption_Abs", description = "Description_AbsOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid absOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		// Operands are written as alias.name. For a datasource aliased src holding a dataset dem,
		// this gives src.dem.
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// The template names its operand parameter and is passed to buildExpression together with
		// the one-entry list. The acos, acot and asin processes follow the same pattern.
		String operationString = "abs(parameter)";
		String expression = buildExpression(operationString, paramList);
		// Only sourceDatasource is supplied to execute, while the expression names firstDataset by
		// its own datasource alias. targetDatasetName is passed unchanged, without the
		// getAvailableDatasetName step used by RasterMathAnalyst.
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

	/**
	 * Deprecated single-operand process that applies acos to firstDataset. It is built the same
	 * way as abs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ACosOperation", caption = "Caption_ACos", description = "Description_ACosOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid acosOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String operationString = "acos(parameter)";
		String expression = buildExpression(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

	/**
	 * Deprecated single-operand process that applies acot to firstDataset. It is built the same
	 * way as abs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ACotOperation", caption = "Caption_ACot", description = "Description_ACotOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid acotOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String operationString = "acot(parameter)";
		String expression = buildExpression(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

	/**
	 * Deprecated binary process that adds secondOperation to firstDataset.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AddOperation", caption = "Caption_Add", description = "Description_AddOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid addOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// secondOperation is added exactly as given, with no alias prefix, so any datasource
		// qualification it needs must already be in the string.
		paramList.add(secondOperation);
		String operationString = "+";
		// Binary operators go through joinOperands rather than buildExpression. The operator is
		// passed first, and the list order is the operand order: firstDataset, then
		// secondOperation.
		String expression = joinOperands(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}

	/**
	 * Deprecated binary process that subtracts, built like add with "-" as the operator.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SubOperation", caption = "Caption_Sub", description = "Description_SubOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid subOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// secondOperation is added exactly as given, with no alias prefix. Its position after
		// firstDataset fixes the operand order.
		paramList.add(secondOperation);
		String operationString = "-";
		String expression = joinOperands(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}
	
	/**
	 * Deprecated binary process that uses "&" as the operator. It is the only process here that
	 * adjusts the result after execute.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AndOperation", caption = "Caption_And", description = "Description_AndOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid andOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		// secondOperation is added exactly as given, with no alias prefix.
		paramList.add(secondOperation);
		String operationString = "&";
		String expression = joinOperands(operationString, paramList);
		DatasetGrid result = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		// When execute yields null, null is returned and noValue is not touched.
		if (null != result) {
			// The result takes firstDataset's no-value marker. The other operations return
			// whatever execute produced.
			result.setNoValue(firstDataset.getNoValue());
		}
		return result;
		
	}
	
	/**
	 * Deprecated single-operand process that applies asin to firstDataset. It is built the same
	 * way as abs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ASinOperation", caption = "Caption_ASin", description = "Description_ASinOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
	@Deprecated
	static DatasetGrid asinOperation(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext processContext
			) {
		
		Object ifParameter = null;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
		String operationString = "asin(parameter)";
		String expression = buildExpression(operationString, paramList);
		return MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[] {sourceDatasource}, targetDatasource, targetDatasetName, 
				new SteppedListener[] {new ObjectsEventSender(processContext)});
		
	}
	
}
