package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldType;
import com.torrerio.data.PixelFormat;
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

public class DatasetProcessFunctions {
    private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    /**
     * Describes resultDataset as targetDataset plus one INT64 field, whose name and caption come
     * from the statisticsInfo input.
     */
    static class StatisticsFieldHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output is inherited first so that the field added below sits on top of the
            // description taken from targetDatasetName.
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", (variable) -> {
                if (variable instanceof DatasetPatcher) {
                    DatasetPatcher datasetPatcher = (DatasetPatcher) variable;
                    DatasetVectorPatcher vectorPatcher = datasetPatcher.getVectorPatcher();
                    // Both the name and the caption of the new field come from the statisticsInfo
                    // input, and its type is always INT64.
                    FieldInfoVariable fieldInfoVariable = vectorPatcher.newFieldInfo("statisticsInfo");
                    fieldInfoVariable.setFieldName(editor.newInputReference("statisticsInfo"));
                    fieldInfoVariable.setCaption(editor.newInputReference("statisticsInfo"));
                    fieldInfoVariable.setFieldType(FieldType.INT64);
                }
            });
        }
    }

    /**
     * Describes resultDataset as targetDataset with field infos cloned according to the
     * targetFields input.
     */
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", (variable) -> {
                if (variable instanceof DatasetPatcher) {
                    // The targetFields input is passed through as given, and no condition is
                    // applied to the clone.
                    IVariable targetFields = editor.getProcessVariableContext().getInputVariable("targetFields");
                    DatasetPatcher datasetPatcher = (DatasetPatcher) variable;
                    DatasetVectorPatcher vectorPatcher = datasetPatcher.getVectorPatcher();
                    // When the patcher has no vector part, the output keeps only what was
                    // inherited from targetDataset.
                    if (vectorPatcher != null) {
                        vectorPatcher.cloneFieldInfoByCondition(null, targetFields);
                    }
                }
            });
        }
    }

    /**
     * Describes resultDataset as sourceDataset plus one new field. The field's name, type, maximum
     * length and caption are all references to the process inputs.
     */
    static class NewFieldHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset", (variable) -> {
                if (variable instanceof DatasetPatcher) {
                    DatasetPatcher datasetPatcher = (DatasetPatcher) variable;
                    DatasetVectorPatcher vectorPatcher = datasetPatcher.getVectorPatcher();
                    FieldInfoVariable fieldInfoVariable = vectorPatcher.newFieldInfo("newField_VariableName");

                    // These are references to the inputs rather than their current values.
                    fieldInfoVariable.setFieldName(editor.newInputReference("fieldName"));
                    fieldInfoVariable.setFieldType(editor.newInputReference("fieldType"));
                    fieldInfoVariable.setMaxLength(editor.newInputReference("fieldLength"));
                    fieldInfoVariable.setCaption(editor.newInputReference("fieldCaption"));
                }
            });
        }
    }

    /**
     * The output description is taken from the srcDataset input, with no further changes.
     */
    static class SrcDatasetInheritHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "srcDataset");
        }
    }

    /**
     * The output description is taken from the sourceDatasetVector input, with no further changes.
     */
    static class InheritSourceVectorHandlerJ implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDatasetVector");
        }
    }

    /**
     * The output description is taken from the sourceDatasetVector input, with no further changes.
     */
    static class EliminateRegionsVariableHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDatasetVector");
        }
    }

    /**
     * Describes clipDatasetVectorResult by cloning the srcDataset input variable. Nothing is
     * inherited beforehand.
     */
    static class ClipResultHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("clipDatasetVectorResult", (variable) -> {
                if (variable instanceof DatasetPatcher) {
                    // The local named dstDataset holds the srcDataset input.
                    IVariable dstDataset = editor.getProcessVariableContext().getInputVariable("srcDataset");
                    // Cloning happens only when srcDataset is an AbstractDatasetVariable. For any
                    // other variable, or none, the output is left as it is.
                    if (dstDataset instanceof AbstractDatasetVariable) {
                        DatasetPatcher datasetPatcher = (DatasetPatcher) variable;
                        AbstractDatasetVariable sourceDataset = (AbstractDatasetVariable) dstDataset;
                        datasetPatcher.cloneFromVariable(sourceDataset);
                    }
                }
            });
        }
    }

    /**
     * Describes resultDataset as sourceDataset plus one DOUBLE field, whose name and caption both
     * come from the addFieldNames input.
     */
    static class AddDoubleFieldHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output is inherited before editing, so the added field extends sourceDataset's
            // description.
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset", (variable) -> {
                if (variable instanceof DatasetPatcher) {
                    DatasetPatcher datasetPatcher = (DatasetPatcher) variable;
                    DatasetVectorPatcher vectorPatcher = datasetPatcher.getVectorPatcher();
                    // "addFieldNames" is the variable key here and also the input that supplies
                    // the field's name and caption.
                    FieldInfoVariable fieldInfoVariable = vectorPatcher.newFieldInfo("addFieldNames");

                    fieldInfoVariable.setFieldName(editor.newInputReference("addFieldNames"));
                    fieldInfoVariable.setCaption(editor.newInputReference("addFieldNames"));
                    fieldInfoVariable.setFieldType(FieldType.DOUBLE);
                }
            });
        }
    }

    /**
     * This is a one-operand raster algebra process. The output definition binds targetDatasource
     * and targetDatasetName through DatasourceAndDatasetNameBinder. The pixelFormat input declares
     * UNKONOWN as an unsupported value.
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "IsNullOperation", caption = "Caption_IsNull", description = "Description_IsNullOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid isNullOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        // Operands are written as "alias.name", qualifying the grid by its datasource alias. The
        // grid's datasource is passed to MathAnalyst.execute in the datasources array.
        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());

        // "parameter" is the placeholder in the template that buildExpression fills from
        // parameterList.
        suffix = "IsNull(parameter)";

        suffix = buildExpression(suffix, parameterList);

        // This is the single datasource that the one-operand expression refers to.
        datasources = new Datasource[]{grid.getDatasource()};

        // The output is created in targetDatasource under targetDatasetName. Progress steps are
        // reported through an ObjectsEventSender built on this process context.
        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a one-operand raster algebra process with the same inputs and output binding as
     * isNullOperation, using "ln" in the expression.
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "LnOperation", caption = "Caption_Ln", description = "Description_LnOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid lnOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());

        suffix = "ln(parameter)";

        suffix = buildExpression(suffix, parameterList);

        datasources = new Datasource[]{grid.getDatasource()};

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a one-operand raster algebra process with the same inputs and output binding as
     * isNullOperation, using "log" in the expression.
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "LogOperation", caption = "Caption_Log", description = "Description_LogOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid logOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());

        suffix = "log(parameter)";

        suffix = buildExpression(suffix, parameterList);

        datasources = new Datasource[]{grid.getDatasource()};

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a two-operand comparison process. The second operand is either secondDataset or the
     * literal targetValue, and the operator is "<=".
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "LtAndEqOperation", caption = "Caption_LtAndEq", description = "Description_LtAndEqOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid ltAndEqOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset",
                    description = "Caption_secondDataset", isRequired = false) DatasetGrid secondDataset,
            @InputDef(name = "targetValue", caption = "Caption_TargetValue",
                    description = "Description_TargetValue", isRequired = false) String targetValue,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());
        // The comparison is against secondDataset when one is bound and against targetValue only
        // when it is not. Both inputs are optional, and if both are given, targetValue is ignored.
        if (secondDataset == null) {
            datasources = new Datasource[]{grid.getDatasource()};
            parameterList.add(targetValue);
            suffix = joinOperands("<=", parameterList);
        } else {
            // Every datasource the expression references goes in this array, in operand order.
            // Both grids may share one datasource, in which case it appears twice.
            datasources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};
            parameterList.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            suffix = joinOperands("<=", parameterList);
        }

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a two-operand comparison process like ltAndEqOperation, with the operator "<".
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "LtOperation", caption = "Caption_Lt", description = "Description_LtOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid ltOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset",
                    description = "Caption_secondDataset", isRequired = false) DatasetGrid secondDataset,
            @InputDef(name = "targetValue", caption = "Caption_TargetValue",
                    description = "Description_TargetValue", isRequired = false) String targetValue,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());
        // The same rule applies as in ltAndEqOperation: secondDataset wins over targetValue, and
        // only the operator differs.
        if (secondDataset == null) {
            datasources = new Datasource[]{grid.getDatasource()};
            parameterList.add(targetValue);
            suffix = joinOperands("<", parameterList);
        } else {
            datasources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};
            parameterList.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            suffix = joinOperands("<", parameterList);
        }

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * This is a two-operand process built on "mod". Unlike the others, it fills a function-style
     * template through fillExpressionParameters instead of joining the operands with an operator.
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "ModOperation", caption = "Caption_Mod", description = "Description_ModOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid modOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset",
                    description = "Caption_secondDataset", isRequired = false) DatasetGrid secondDataset,
            @InputDef(name = "targetValue", caption = "Caption_TargetValue",
                    description = "Description_TargetValue", isRequired = false) String targetValue,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());
        // When secondDataset is given, it takes precedence and targetValue is ignored. Otherwise
        // targetValue becomes the second operand, so the expression refers to one datasource only.
        if (secondDataset == null) {
            datasources = new Datasource[]{grid.getDatasource()};
            parameterList.add(targetValue);
        } else {
            datasources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};
            parameterList.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
        }

        // The placeholders must match the names that fillExpressionParameters replaces,
        // "parameter1" and "parameter2".
        suffix = "mod(parameter1,parameter2)";
        suffix = fillExpressionParameters(suffix, parameterList);

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

    /**
     * Substitutes operands into an expression holding the placeholders "parameter1" and
     * "parameter2". A null list gives an empty string, and any size other than 2 returns the
     * expression with its placeholders unchanged. The first operand is always wrapped in brackets
     * as a dataset reference. The second is left bare when StringUtils.isNumber accepts it and
     * bracketed otherwise. For example, ["DS.Grid1", "3"] turns "mod(parameter1,parameter2)" into
     * "mod([DS.Grid1],3)", and ["DS.Grid1", "DS.Grid2"] turns it into
     * "mod([DS.Grid1],[DS.Grid2])".
     */
    private static String fillExpressionParameters(String string, ArrayList<String> parameters) {
        if (parameters == null) {
            return "";
        }
        String result = string;

        // Both placeholders are replaced only when exactly two operands are present, so a
        // one-operand list leaves "parameter1" in the text.
        if (parameters.size() == 2) {
            result = result.replace("parameter1", "[" + parameters.get(0) + "]");
            result = result.replace("parameter2", StringUtils.isNumber(parameters.get(1)) ? parameters.get(1) : "[" + parameters.get(1) + "]");
        }
        return result;
    }

    /**
     * This is a two-operand process that joins the first grid and either secondDataset or
     * targetValue with "*".
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(name = "MulOperation", caption = "Caption_Mul", description = "Description_MulOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    static DatasetGrid mulOperation(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset",
                    description = "Caption_FirstDataset") DatasetGrid grid,
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset",
                    description = "Caption_secondDataset", isRequired = false) DatasetGrid secondDataset,
            @InputDef(name = "targetValue", caption = "Caption_TargetValue",
                    description = "Description_TargetValue", isRequired = false) String targetValue,
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat",
                    description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue",
                    description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        DatasetGrid result = null;
        Datasource[] datasources;
        String suffix;

        ArrayList<String> parameterList = new ArrayList<>();

        parameterList.add(grid.getDatasource().getAlias() + "." + grid.getName());
        // The same operand rule applies as in the comparison processes: secondDataset wins, and
        // targetValue is used only when no second grid is bound.
        if (secondDataset == null) {
            datasources = new Datasource[]{grid.getDatasource()};
            parameterList.add(targetValue);
        } else {
            datasources = new Datasource[]{grid.getDatasource(), secondDataset.getDatasource()};
            parameterList.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
        }

        suffix = joinOperands("*", parameterList);

        result = MathAnalyst.execute(suffix, null, pixelFormat, isZip, isIgnoreNoValue, datasources,
                targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(context)});

        return result;
    }

}
