package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.workflow.ICollectionVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetProcessFunctions {
	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

	/**
	 * Output metadata for appending rows: the result copies the "datasetVector" input and then
	 * takes field infos from the "inputData" collection.
	 */
	static class AppendRowsHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor arg0) {

			arg0.inheritFromInput("resultDataset", "datasetVector");

			arg0.editOutputVariable("resultDataset", outPut -> {
				IVariable inputVariable = arg0.getProcessVariableContext().getInputVariable("inputData");
				// Field infos are cloned only when inputData is a collection whose item type is
				// exactly Dataset.class and the output is a DatasetPatcher; any other case keeps
				// the inherited metadata.
				if (inputVariable instanceof ICollectionVariable
						&& ((ICollectionVariable) inputVariable).getValueProvider().getDataDefinition()
								.getItemDefinition().getType() == Dataset.class && outPut instanceof DatasetPatcher) {
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) outPut).getVectorPatcher();
					// A patcher without a vector part keeps the inherited fields.
					if (vectorPatcher != null) {
						vectorPatcher.cloneFieldInfos((ICollectionVariable) inputVariable);
					}
				}
			});

		}
	}

	/**
	 * The result copies "targetDataset" and then clones field infos using the "targetFields"
	 * input.
	 */
	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor arg0) {
			arg0.inheritFromInput("resultDataset", "targetDataset");
			arg0.editOutputVariable("resultDataset", outPut -> {
				if (outPut instanceof DatasetPatcher) {
					IVariable targetFields = arg0.getProcessVariableContext().getInputVariable("targetFields");
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) outPut).getVectorPatcher();
					if (vectorPatcher != null) {
						// The first argument is null, so only targetFields drives which field
						// infos are cloned.
						vectorPatcher.cloneFieldInfoByCondition(null, targetFields);
					}
				}
			});
		}
	}

	/**
	 * The result metadata copies "sourceDataset" without further edits.
	 */
	static class InheritSourceHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor processVariableContextEditor) {
			processVariableContextEditor.inheritFromInput("resultDataset", "sourceDataset");

		}
	}

	/**
	 * The result copies "sourceDataset" and gains one field whose properties are input references,
	 * so they follow the inputs rather than fixed values.
	 */
	static class NewFieldHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor arg0) {
			arg0.inheritFromInput("resultDataset", "sourceDataset");
			arg0.editOutputVariable("resultDataset", outPut -> {
				if (outPut instanceof DatasetPatcher) {
					// "newField_VariableName" is the variable name of the added field info, not
					// the field name; the field name comes from the "fieldName" input.
					FieldInfoVariable fieldInfoVariable = ((DatasetPatcher) outPut).getVectorPatcher()
							.newFieldInfo("newField_VariableName");
					fieldInfoVariable.setFieldName(arg0.newInputReference("fieldName"));
					fieldInfoVariable.setFieldType(arg0.newInputReference("fieldType"));
					fieldInfoVariable.setMaxLength(arg0.newInputReference("fieldLength"));
					fieldInfoVariable.setCaption(arg0.newInputReference("fieldCaption"));
				}
			});

		}
	}

	/**
	 * Same behavior as InheritSourceHandler: the result copies "sourceDataset".
	 */
	static class InheritSourceDatasetHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor processVariableContextEditor) {
			processVariableContextEditor.inheritFromInput("resultDataset", "sourceDataset");

		}
	}

	/**
	 * Nothing is inherited by name here; the whole "sourceDataset" variable is cloned into
	 * "resultResampleDataset", and only when both sides have the expected types.
	 */
	static class ResampleCloneHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor arg0) {
			arg0.editOutputVariable("resultResampleDataset", outPut -> {
				IVariable variable = arg0.getProcessVariableContext().getInputVariable("sourceDataset");
				if (outPut instanceof DatasetPatcher && variable instanceof DatasetVariable) {
					DatasetPatcher patcher = (DatasetPatcher) outPut;
					patcher.cloneFromVariable((DatasetVariable) variable);
				}
			});
		}
	}

	/**
	 * <p>
	 * 计算双曲正切
	 * </p>
	 *
	 * @param grid              输入网格数据
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param targetDatasetName
	 * @param context
	 * @return 输出结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "TanHOperation",
			caption = "Caption_TanH",
			description = "Description_TanHOperation")
	@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid tanhOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		// 声明一个数组存放参与运算的栅格数据集
		ArrayList<String> list = new ArrayList<>();
		String expression, expressionFinal;
		// The operand is written as alias.name, and only this grid's datasource is passed as a
		// source, so the alias must match that datasource.
		list.add(grid.getDatasource().getAlias() + "." + grid.getName());

		expression = "tanh(parameter)";

		// 表达式由所选的栅格数据集拼接而来
		expressionFinal = buildExpression(expression, list);

		// The second argument is null and the listener is built from context, so steps run under
		// this process context.
		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				new Datasource[]{grid.getDatasource()}, datasource, targetDatasetName,
				new SteppedListener[]{new ObjectsEventSender(context)});
		return resultDatasetGrid;
	}

	/**
	 * <p>
	 * 计算正切
	 * </p>
	 *
	 * @param grid              输入网格数据
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param targetDatasetName
	 * @param context
	 * @return 输出结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "TanOperation",
			caption = "Caption_Tan",
			description = "Description_TanOperation")
	@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid tanOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		// 声明一个数组存放参与运算的栅格数据集
		ArrayList<String> list = new ArrayList<>();
		String expression, expressionFinal;
		// The operand is alias.name of the one input grid; only its datasource is passed as a
		// source.
		list.add(grid.getDatasource().getAlias() + "." + grid.getName());

		expression = "tan(parameter)";

		// 表达式由所选的栅格数据集拼接而来
		expressionFinal = buildExpression(expression, list);

		// Same call shape as the other single-grid operations, with "tan" as the only difference.
		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				new Datasource[]{grid.getDatasource()}, datasource, targetDatasetName,
				new SteppedListener[]{new ObjectsEventSender(context)});
		return resultDatasetGrid;
	}

	/**
	 * <p>
	 * 计算按位异或操作
	 * </p>
	 *
	 * @param grid              输入网格数据
	 * @param secondDataset
	 * @param targetValue
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param targetDatasetName
	 * @param context
	 * @return 输出结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "XorOperation",
			caption = "Caption_Xor",
			description = "Description_XorOperation")
	@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid xorOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "secondDataset",
					caption = "Caption_secondDataset",
					description = "Caption_secondDataset",
					isRequired = false) DatasetGrid secondDataset,
			@InputDef(name = "targetValue",
					caption = "Caption_TargetValue",
					description = "Description_TargetValue",
					isRequired = false) String targetValue,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		// 声明一个数组存放参与运算的栅格数据集
		ArrayList<String> list = new ArrayList<String>();
		String expression, expressionFinal;

		list.add(grid.getDatasource().getAlias() + "." + grid.getName());
		Datasource[] dataSources;
		// With no second grid, targetValue becomes the second operand; if it is also absent, null
		// is added to the list.
		if (secondDataset == null) {
			dataSources = new Datasource[]{grid.getDatasource()};

			// 没有第二个栅格数据集时，以目标值作为第二个操作数
			list.add(targetValue);
		} else {
			// 存放参与运算的栅格数据集
			dataSources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};

			list.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
		}

		// 以异或运算符连接各操作数生成表达式
		expression = joinOperands("^", list);

		expressionFinal = expression;

		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue, dataSources,
				datasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		// The result takes the first grid's no-value, not the second's.
		if (resultDatasetGrid != null) {
			resultDatasetGrid.setNoValue(grid.getNoValue());
		}

		return resultDatasetGrid;
	}

	/**
	 * <p>
	 * 输出小于等于当前值的最大整数
	 * </p>
	 *
	 * @param grid              输入网格数据
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param targetDatasetName
	 * @param context
	 * @return 输出结果数据集
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "FloorOperation",
			caption = "Caption_Floor",
			description = "Description_FloorOperation")
	@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid floorOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		// 声明一个数组存放参与运算的栅格数据集
		ArrayList<String> list = new ArrayList<>();
		String expression, expressionFinal;
		// The operand is alias.name of the one input grid; only its datasource is passed as a
		// source.
		list.add(grid.getDatasource().getAlias() + "." + grid.getName());

		expression = "floor(parameter)";

		// 表达式由所选的栅格数据集拼接而来
		expressionFinal = buildExpression(expression, list);

		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				new Datasource[]{grid.getDatasource()}, datasource, targetDatasetName,
				new SteppedListener[]{new ObjectsEventSender(context)});
		return resultDatasetGrid;
	}

	/**
	 * <p>
	 * 输出等于输入列表中值的输入要素
	 * </p>
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
			title = "Title_RasterAlgebra",
			description = "Description_RasterAlgebra")
	@ProcessDef(name = "PickOperation",
			caption = "Caption_Pick",
			description = "Description_PickOperation")
	@OutputDefs({@OutputDef(name = "resultDatasetGrid",
			caption = "ResultDatasetGrid",
			description = "ResultDatasetGrid",
			bindInputs = {"targetDatasource", "targetDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class),
			@OutputDef(name = "firstDataset",
					outputSourceType = OutputSourceType.PARAMETER,
					outputSource = 0,
					caption = "Caption_FirstDataset",
					description = "Caption_FirstDataset")})
	static DatasetGrid pickOperation(@InputDef(name = "firstDataset",
			caption = "Caption_FirstDataset",
			description = "Caption_FirstDataset") DatasetGrid grid,
			@InputDef(name = "inputExpressions",
					dataType = String.class,
					caption = "Caption_InputExpressions",
					description = "Caption_InputExpressions") List<String> inputExpressions,
			@InputDef(name = "pixelFormat",
					meta = "unsupportedValue={UNKONOWN}",
					caption = "PixelFormat",
					description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip",
					caption = "Caption_IsZip",
					description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue",
					caption = "Caption_IsIgnoreNoValue",
					description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource",
					caption = "Caption_SourceDatasource",
					description = "Description_SourceDatasource") Datasource sourceDatasource[],
			@InputDef(name = "targetDatasource",
					caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;
		String expression = "", expressionFinal;
		List<String> expressionList = new ArrayList<>();
		expressionList.add(grid.getDatasource().getAlias() + "." + grid.getName());
		// A null inputExpressions throws NullPointerException here; an empty list leaves only the
		// first grid as the Pick argument.
		expressionList.addAll(inputExpressions);

		// expressionList always holds the first grid's operand before this check, so its size is
		// at least 1 here.
		if (expressionList.size() == 0) {
			expressionFinal = "";
		} else {
			for (String item : expressionList) {
				// Numeric items go in bare and all others are bracketed as dataset references, so
				// a dataset named like a number would be treated as a constant.
				if (StringUtils.isNumber(item)) {
					expression += item + ",";
				} else {
					expression += "[" + item + "],";
				}

			}
			// The substring drops the trailing comma. For a first grid named g in datasource alias
			// ds and inputs "3" and "5", expression is "[ds.g],3,5," and expressionFinal is
			// "Pick([ds.g],3,5)".
			expressionFinal = "Pick(parameter)".replace("parameter", expression.substring(0, expression.length() - 1));
		}

		// The sources come from the sourceDatasource input, not from grid, so the datasource of
		// every bracketed item must be among them.
		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				sourceDatasource, datasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return resultDatasetGrid;
	}

	/**
	 * 将新值分配到输入要素中与测试条件匹配的要素或输入栅格中与测试条件匹配的单元格
	 *
	 * @param leftOperand
	 * @param rightOperand1
	 * @param rightOperand2
	 * @param pixelFormat
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param sourceDatasource
	 * @param targetDatasource
	 * @param datasetName
	 * @param context
	 * @return
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ConOperation", caption = "Caption_Con", description = "Description_ConOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {
			"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid conOperation(
			@InputDef(name = "inputExpression", caption = "Caption_InputExpression", description = "Caption_InputExpression") String leftOperand,
			@InputDef(name = "matchValue", caption = "Caption_MatchValue", description = "Caption_MatchValue") String rightOperand1,
			@InputDef(name = "noMatchValue", caption = "Caption_NoMatchValue", description = "Caption_NoMatchValue") String rightOperand2,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource[],
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String datasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultDatasetGrid = null;

		// A leftOperand that is already a whole Con(...) call is checked for at least three
		// comma-separated parts between the first "(" and the last ")". For "Con([ds.g]>1,2)" the
		// split gives 2 parts and the method returns the result of running an empty expression,
		// without the progress listener.
		if (leftOperand.startsWith("Con(")) {
			String rightParameter = leftOperand.substring(leftOperand.indexOf("(") + 1,
					leftOperand.lastIndexOf(")"));
			// The split counts every comma, including ones inside nested calls, so nested
			// arguments can lift the count to 3 or more.
			if (rightParameter.split(",").length < 3) {
				return MathAnalyst.execute("", null, pixelFormat, isZip, isIgnoreNoValue, targetDatasource, datasetName);
			}
		}
		String expressionFinal;

		leftOperand = StringUtils.isNullOrEmpty(leftOperand) ? "" : leftOperand;
		// Match and no-match values stay bare when numeric and are otherwise bracketed as dataset
		// references. With leftOperand "[ds.g]>5", match "1" and no-match "ds.h", the result is
		// "Con([ds.g]>5,1,[ds.h])".
		rightOperand1 = StringUtils.isNumber(rightOperand1) ? rightOperand1 : ("[" + rightOperand1 + "]");
		rightOperand2 = StringUtils.isNumber(rightOperand2) ? rightOperand2 : ("[" + rightOperand2 + "]");
		// Placeholders are replaced in order, so an operand whose text contains "parameter2" or
		// "parameter3" is rewritten by the later replace calls. Newlines are stripped from the
		// whole expression, including the operands.
		expressionFinal = "Con(parameter1,parameter2,parameter3)".replace("parameter1", leftOperand)
				.replace("parameter2", rightOperand1).replace("parameter3", rightOperand2)
				.replace("\n", "");

		resultDatasetGrid = MathAnalyst.execute(expressionFinal, null, pixelFormat, isZip, isIgnoreNoValue,
				sourceDatasource, targetDatasource, datasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return resultDatasetGrid;
	}

	/**
	 * 对源数据进行依权重值的加权求和
	 *
	 * @param grids
	 * @param weights
	 * @param isZip
	 * @param isIgnoreNoValue
	 * @param datasource
	 * @param datasetName
	 * @param pixelFormat
	 * @param context
	 * @return
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "RasterWeightSum", caption = "Caption_RasterWeightSum", description = "Caption_RasterWeightSum")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {
			"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid rasterWeightSum(
			@InputDef(name = "sourceDatasets", caption = "Caption_SourceDatasets", description = "Description_SourceDatasets") DatasetGrid grids[],
			@InputDef(name = "weights", caption = "Caption_Weights", description = "Description_Weights") double weights[],
			@InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String datasetName,
			@InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			AnnotatedStaticMethodProcessContext context) {

		String expression = "";

		// Each grid needs exactly one weight; a length mismatch returns null with nothing
		// executed.
		if (grids.length != weights.length) {
			return null;
		}
		int length = grids.length;
		Datasource datasources[] = new Datasource[length];

		// With grids A and B in alias ds and weights 0.3 and 0.7, the expression is
		// "[ds.A]*0.3+[ds.B]*0.7". Empty arrays leave the expression empty. Weights use Java
		// double formatting, so 1 becomes "1.0" and 0.0001 becomes "1.0E-4".
		for (int i = 0; i < length; i++) {
			datasources[i] = grids[i].getDatasource();
			if (i == length - 1) {
				expression += "[" + grids[i].getDatasource().getAlias() + "." + grids[i].getName() + "]*"
						+ weights[i];
			} else {
				expression += "[" + grids[i].getDatasource().getAlias() + "." + grids[i].getName() + "]*" + weights[i]
						+ "+";
			}

		}

		// The name handed to the analyst is the one getAvailableDatasetName returns for
		// datasetName, not datasetName itself.
		DatasetGrid result = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, datasources, datasource,
				datasource.getDatasets().getAvailableDatasetName(datasetName),
				new SteppedListener[]{new ObjectsEventSender(context)});

		return result;
	}
}
