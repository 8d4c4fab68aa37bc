package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.AbstractDatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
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

@SuppressWarnings("deprecation")
public class DatasetProcessFunctions {

	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

	/**
	 * Makes resultDataset follow targetDataset and then, for vector results, copies the fields
	 * picked in the targetFields input.
	 */
	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {

			// The output is first tied to the targetDataset input; the edit below then adds to it.
			editor.inheritFromInput("resultDataset", "targetDataset");
			editor.editOutputVariable("resultDataset", custom->{
				if (custom instanceof DatasetPatcher) {
					IVariable selection = editor.getProcessVariableContext().getInputVariable("targetFields");
					
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) custom).getVectorPatcher();
					// Non-vector results have no vector patcher, so field cloning is skipped for
					// them.
					if (vectorPatcher != null) {
						// The selection comes straight from the targetFields input variable and
						// may itself be null if that input is absent.
						vectorPatcher.cloneFieldInfoByCondition(null, selection);
					}
				}
			});
		}
	}

	/**
	 * The result follows sourceDataset and gains one new field whose properties are all taken from
	 * process inputs.
	 */
	static class NewFieldHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");

			editor.editOutputVariable("resultDataset", custom->{
				if (custom instanceof DatasetPatcher) {
					FieldInfoVariable fieldInfo = ((DatasetPatcher) custom).getVectorPatcher().newFieldInfo("newField_VariableName");
					// Each property is a reference to the named input rather than a fixed value,
					// so it tracks whatever that input holds.
					fieldInfo.setFieldName(editor.newInputReference("fieldName"));
					fieldInfo.setFieldType(editor.newInputReference("fieldType"));
					fieldInfo.setMaxLength(editor.newInputReference("fieldLength"));
					fieldInfo.setCaption(editor.newInputReference("fieldCaption"));
				}
			});

		}

	}

	/**
	 * The output and the input share the name "targetDatasetVector"; the output simply inherits
	 * from the input.
	 */
	static class InheritTargetVectorHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("targetDatasetVector", "targetDatasetVector");
		}

	}

	/**
	 * Copies field definitions onto resultDatasetVector from the vector feature of the
	 * sourceDatasetVector input.
	 */
	static class CloneSourceVectorFieldsHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDatasetVector", dataset->{
				if (dataset instanceof DatasetPatcher) {
					DatasetPatcher datasetVectorPatcher = (DatasetPatcher) dataset;
					//we clone fieldInfo from sourceDataset.DatasetVector, not single dataset.
					DatasetVectorPatcher vectorPatcher = datasetVectorPatcher.getVectorPatcher();
					IVariable dsv = editor.getProcessVariableContext().getInputVariable("sourceDatasetVector");
					// Field infos are copied only when the input is a DatasetVariable whose
					// feature variable is a DatasetVectorVariable; in any other case the output is
					// left as it is.
					if (dsv instanceof DatasetVariable) {
						DatasetVariable datasetVariable = (DatasetVariable) dsv;
						DatasetFeatureVariable dfv = datasetVariable.getFeatureVariable();
						if (dfv instanceof DatasetVectorVariable) {
							DatasetVectorVariable datasetVectorVariable = (DatasetVectorVariable) dfv;
							vectorPatcher.cloneFieldInfos(datasetVectorVariable);
						}
					}
				}
			});

		}

	}

	/**
	 * The result inherits from sourceDatasetVector and has no other edits.
	 */
	static class EliminateVariableHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDatasetVector");
		}

	}

	/**
	 * Copies the whole description of srcDataset onto clipDatasetVectorResult. Any
	 * AbstractDatasetVariable is accepted here.
	 */
	static class ClipResultHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("clipDatasetVectorResult", dataset -> {
				if (dataset instanceof DatasetPatcher) {
					DatasetPatcher datasetPatcher = (DatasetPatcher) dataset;
					IVariable srcVar = editor.getProcessVariableContext().getInputVariable("srcDataset");
					if (srcVar instanceof AbstractDatasetVariable) {
						AbstractDatasetVariable abstractDatasetVariable = (AbstractDatasetVariable) srcVar;
						datasetPatcher.cloneFromVariable(abstractDatasetVariable);
					}
				}
			});
		}

	}

	/**
	 * Copies sourceDataset onto resultDatasetVector. Unlike the clip handler, this only accepts a
	 * DatasetVariable; other input kinds leave the output unchanged.
	 */
	static class CloneDatasetHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {

			editor.editOutputVariable("resultDatasetVector", dataset -> {
				if (dataset instanceof DatasetPatcher) {
					DatasetPatcher datasetPatcher = (DatasetPatcher) dataset;
					IVariable sourceDatasetVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					if (sourceDatasetVariable instanceof DatasetVariable) {
						DatasetVariable datasetVariable = (DatasetVariable) sourceDatasetVariable;
						datasetPatcher.cloneFromVariable(datasetVariable);
					}
				}
			});
		}

	}
	
	/**
	 * A single-grid raster algebra process. The output grid is named by the targetDatasource and
	 * targetDatasetName inputs through DatasourceAndDatasetNameBinder.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ACotOperation", caption = "Caption_ACot", description = "Description_ACotOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid acot2(
			@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid firstDatasetGrid,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());

		String arithmeticString = buildExpression("acot(parameter)", rasterDatasetNames);

		// 计算
		Datasource[] datasourcesToSearch = new Datasource[1];
		// Only the input grid's own datasource is searched to resolve names in the expression.
		datasourcesToSearch[0] = firstDatasetGrid.getDatasource();

		// Progress from the analysis is passed to the workflow through an ObjectsEventSender bound
		// to this process context.
		result = MathAnalyst.execute(arithmeticString, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});


		return result;

	}

	/**
	 * Adds the first grid to either a second grid or a constant. When secondDataset is given it
	 * wins and targetValue is ignored.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AddOperation", caption = "Caption_Add", description = "Description_AddOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid add2(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset") DatasetGrid firstDatasetGrid,
			@InputDef(name="secondDataset", caption="Caption_secondDataset", description="Caption_secondDataset", isRequired = false) DatasetGrid secondDatasetGrid,
			@InputDef(name="targetValue", caption="Caption_TargetValue", description="Description_TargetValue", isRequired = false) String targetValue,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}",caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();
		Datasource[] datasourcesToSearch = null;
		String doubles = null;

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());
		// With no second grid, targetValue becomes the right operand; joinOperands leaves it bare
		// only if StringUtils calls it a number, otherwise it is bracketed like a dataset name.
		if (secondDatasetGrid == null) {
			// double
			datasourcesToSearch = new Datasource[1];
			datasourcesToSearch[0] = firstDatasetGrid.getDatasource();
			rasterDatasetNames.add(targetValue);
			doubles = joinOperands("+", rasterDatasetNames);

		} else {
			// 两个栅格
			datasourcesToSearch = new Datasource[2];
			datasourcesToSearch[0] = firstDatasetGrid.getDatasource();
			datasourcesToSearch[1] = secondDatasetGrid.getDatasource();
			rasterDatasetNames.add(secondDatasetGrid.getDatasource().getAlias() + "." + secondDatasetGrid.getName());
			doubles = joinOperands("+", rasterDatasetNames);
		}

		// 计算
		result = MathAnalyst.execute(doubles, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});


		return result;

	}

	/**
	 * Subtracts the second grid, or the constant in targetValue, from the first grid. Operand
	 * order comes from list order, so the first dataset must be added before the second.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "SubOperation", caption = "Caption_Sub", description = "Description_SubOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid sub(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset") DatasetGrid firstRasterDatasetGrid,
			@InputDef(name="secondDataset", caption ="Caption_secondDataset", description="Caption_secondDataset", isRequired = false) DatasetGrid secondRasterDatasetGrid,
			@InputDef(name="targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false) String targetValue,
			@InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}",caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name = "isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name = "isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid resultRasterDatasetGrid = null;
		String arithmeticString = null;
		ArrayList<String> DatasetNames = new ArrayList<>();
		Datasource[] datasourcesToSearch = null;

		// 获取源字段
		DatasetNames.add(firstRasterDatasetGrid.getDatasource().getAlias() + "." + firstRasterDatasetGrid.getName());
		// Without a second grid only the first grid's datasource is searched, because the constant
		// needs no lookup.
		if (secondRasterDatasetGrid == null) {
			// double
			datasourcesToSearch = new Datasource[1];
			datasourcesToSearch[0] = firstRasterDatasetGrid.getDatasource();
			DatasetNames.add(targetValue);
			arithmeticString = joinOperands("-", DatasetNames);

		} else {
			// 两个栅格
			datasourcesToSearch = new Datasource[2];
			datasourcesToSearch[0] = firstRasterDatasetGrid.getDatasource();
			datasourcesToSearch[1] = secondRasterDatasetGrid.getDatasource();

			DatasetNames.add(secondRasterDatasetGrid.getDatasource().getAlias() + "." + secondRasterDatasetGrid.getName());
			arithmeticString = joinOperands("-", DatasetNames);
		}

		// 计算
		resultRasterDatasetGrid = MathAnalyst.execute(arithmeticString, null,
				pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return resultRasterDatasetGrid;

	}

	/**
	 * Builds an operator expression from the operands in list order, so the first dataset is
	 * always the left-hand side (for "-", first minus second). A null or empty list gives "".
	 * Numeric items stay bare and anything else is wrapped in brackets. For example, ("-",
	 * ["DS.a", "5"]) gives "[DS.a]-5", and ("+", ["DS.a", "DS.b"]) gives "[DS.a]+[DS.b]".
	 */
	private static String joinOperands(String opr, ArrayList<String> DatasetNames) {
		if (DatasetNames == null) {
			return "";
		} else if (DatasetNames.size() == 0) {
			return "";
		} else if (DatasetNames.size() == 1) {
			return StringUtils.isNumber(DatasetNames.get(0)) ? DatasetNames.get(0) : ("[" + DatasetNames.get(0) + "]");
		} else {
			String result = "";
			for (String item : DatasetNames) {
				String after = StringUtils.isNumber(item) ? item : ("[" + item + "]");
				result += after + opr;
			}

			// Each item was followed by one operator, so dropping opr.length() characters removes
			// exactly the trailing one, even for a multi-character operator.
			return result.substring(0, result.length() - opr.length()).trim();
		}
	}

	/**
	 * Bitwise-style "&" of the first grid with either a second grid or a constant, built the same
	 * way as the add and subtract processes.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "AndOperation", caption = "Caption_And", description = "Description_AndOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid and(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset") DatasetGrid firstDatasetGrid,
			@InputDef(name="secondDataset", caption="Caption_secondDataset", description="Caption_secondDataset", isRequired = false) DatasetGrid secondDatasetGrid,
			@InputDef(name="targetValue", caption="Caption_TargetValue", description="Description_TargetValue", isRequired = false) String targetValue,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}",caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();
		Datasource[] datasourcesToSearch = null;
		String doubles = null;

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());
		if (secondDatasetGrid == null) {
			// double
			datasourcesToSearch = new Datasource[1];
			datasourcesToSearch[0] = firstDatasetGrid.getDatasource();
			rasterDatasetNames.add(targetValue);
			doubles = joinOperands("&", rasterDatasetNames);

		} else {
			// 两个栅格
			datasourcesToSearch = new Datasource[2];
			datasourcesToSearch[0] = firstDatasetGrid.getDatasource();
			datasourcesToSearch[1] = secondDatasetGrid.getDatasource();
			rasterDatasetNames.add(secondDatasetGrid.getDatasource().getAlias() + "." + secondDatasetGrid.getName());
			doubles = joinOperands("&", rasterDatasetNames);
		}

		// 计算
		result = MathAnalyst.execute(doubles, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		// The result takes the first grid's no-value; the second grid's no-value, or the constant,
		// is never consulted. A null result is skipped so no exception is thrown here.
		if (result != null) {
			result.setNoValue(firstDatasetGrid.getNoValue());
		}

		return result;
	}

	/**
	 * A single-grid process like acot2; only the expression template differs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ASinOperation", caption = "Caption_ASin", description = "Description_ASinOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid asin2(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset") DatasetGrid firstDatasetGrid,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption="PixelFormat", description="PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());

		String arithmeticString = buildExpression("asin(parameter)", rasterDatasetNames);

		// 计算
		Datasource[] datasourcesToSearch = new Datasource[1];
		datasourcesToSearch[0] = firstDatasetGrid.getDatasource();

		result = MathAnalyst.execute(arithmeticString, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return result;

	}

	/**
	 * A single-grid process like acot2; only the expression template differs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "ATanOperation", caption = "Caption_ATan", description = "Description_ATanOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid atan2(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset")  DatasetGrid firstDatasetGrid,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());

		String arithmeticString = buildExpression("atan(parameter)", rasterDatasetNames);

		// 计算
		Datasource[] datasourcesToSearch = new Datasource[1];
		datasourcesToSearch[0] = firstDatasetGrid.getDatasource();

		result = MathAnalyst.execute(arithmeticString, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return result;

	}

	/**
	 * A single-grid process like acot2; only the expression template differs.
	 */
	@NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
	@ProcessDef(name = "CosHOperation", caption = "Caption_CosH", description = "Description_CosHOperation")
	@OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetGrid cosh2(
			@InputDef(name="firstDataset", caption="Caption_FirstDataset", description="Caption_FirstDataset")  DatasetGrid firstDatasetGrid,
			@InputDef(name="pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
			@InputDef(name="isZip", caption="Caption_IsZip", description="Description_IsZip") boolean isZip,
			@InputDef(name="isIgnoreNoValue", caption="Caption_IsIgnoreNoValue", description="Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
			@InputDef(name="targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name="targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
			AnnotatedStaticMethodProcessContext context){
		DatasetGrid result = null;
		ArrayList<String> rasterDatasetNames = new ArrayList<>();

		// 获取源字段
		rasterDatasetNames.add(firstDatasetGrid.getDatasource().getAlias() + "." + firstDatasetGrid.getName());

		String arithmeticString = buildExpression("cosh(parameter)", rasterDatasetNames);

		// 计算
		Datasource[] datasourcesToSearch = new Datasource[1];
		datasourcesToSearch[0] = firstDatasetGrid.getDatasource();

		result = MathAnalyst.execute(arithmeticString, null, pixelFormat, isZip, isIgnoreNoValue, datasourcesToSearch,
				targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

		return result;

	}

}
