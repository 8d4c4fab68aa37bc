package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldType;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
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

public class DatasetProcessFunctions {
    private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    //region 自定义Context Handler支持

    /**
     * 矢量数据集新结果数据集的字段构建器
     */
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output variable is derived from the targetDataset input first. The field edit is
            // registered after that, so it works on the derived variable and not on an empty one.
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", obj -> {
                if (obj instanceof DatasetPatcher) {
                    // targetFields is passed as the input variable itself rather than as a
                    // resolved value, so the cloned fields follow whatever that input holds.
                    IVariable targetFields = editor.getProcessVariableContext().getInputVariable("targetFields");
                    DatasetVectorPatcher vector = ((DatasetPatcher) obj).getVectorPatcher();
                    // A patcher without a vector part is left exactly as inherited, and field
                    // cloning does not run.
                    if (vector != null) {
                        vector.cloneFieldInfoByCondition(null, targetFields);
                    }
                }
            });
        }
    }

    /**
     * 矢量数据集新结果数据集的字段构建器
     */
    static class NewFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // This follows the same pattern as the field cloning handler, but the result derives
            // from sourceDataset and gains one extra field.
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset", obj -> {
                if (obj instanceof DatasetPatcher) {
                    FieldInfoVariable fieldInfoVariable = ((DatasetPatcher) obj).getVectorPatcher().newFieldInfo("newField_VariableName");

                    // The field's name, type, maximum length and caption are references to the
                    // fieldName, fieldType, fieldLength and fieldCaption inputs. The new field
                    // description therefore tracks those inputs rather than fixed values.
                    IVariable fieldName = editor.newInputReference("fieldName");
                    IVariable fieldType = editor.newInputReference("fieldType");
                    IVariable fieldLength = editor.newInputReference("fieldLength");
                    IVariable fieldCaption = editor.newInputReference("fieldCaption");

                    fieldInfoVariable.setFieldName(fieldName);
                    fieldInfoVariable.setFieldType(fieldType);
                    fieldInfoVariable.setMaxLength(fieldLength);
                    fieldInfoVariable.setCaption(fieldCaption);
                }
            });
        }
    }

    /**
     * 输出数据集继承自同名的输入数据集。
     */
    static class InheritTargetVectorHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Input and output share the name targetDatasetVector, so the output describes the
            // same dataset as the input.
            editor.inheritFromInput("targetDatasetVector", "targetDatasetVector");
        }
    }

    static class CloneSourceVectorFieldsHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // No inheritance is set here. Only the field list of sourceDatasetVector is copied
            // onto the result.
            editor.editOutputVariable("resultDatasetVector", obj -> {
                if (obj instanceof DatasetPatcher) {
                    DatasetVectorPatcher vector = ((DatasetPatcher) obj).getVectorPatcher();
                    IVariable datasetVectorSource = editor.getProcessVariableContext().getInputVariable("sourceDatasetVector");
                    // Fields are copied only when the input is a dataset variable whose feature
                    // part is a vector variable. Any other input leaves the result unchanged.
                    if (datasetVectorSource instanceof DatasetVariable) {
                        DatasetFeatureVariable feature = ((DatasetVariable) datasetVectorSource).getFeatureVariable();
                        if (feature instanceof DatasetVectorVariable) {
                            vector.cloneFieldInfos((DatasetVectorVariable) feature);
                        }
                    }
                }
            });
        }
    }

    /**
     * This handler and the two that follow have the same body: resultDataset is derived from the
     * sourceDatasetVector input.
     */
    static class InheritSourceVectorHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDatasetVector");
        }
    }

    /**
     * Same body as the previous handler.
     */
    static class EliminateVariableHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDatasetVector");
        }
    }

    /**
     * Same body as the previous two handlers.
     */
    static class EliminateRegionsVariableHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDatasetVector");
        }
    }

    static class AddDoubleFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset", obj -> {
                if (obj instanceof DatasetPatcher) {
                    // Name and caption both reference the addFieldNames input, so the new field's
                    // caption always equals its name. The type is fixed to DOUBLE regardless of
                    // any input.
                    FieldInfoVariable fieldInfoVariable = ((DatasetPatcher) obj).getVectorPatcher().newFieldInfo("addFieldNames");

                    IVariable fieldName = editor.newInputReference("addFieldNames");
                    IVariable fieldCaption = editor.newInputReference("addFieldNames");

                    fieldInfoVariable.setFieldName(fieldName);
                    fieldInfoVariable.setCaption(fieldCaption);
                    fieldInfoVariable.setFieldType(FieldType.DOUBLE);
                }
            });
        }
    }

    static class CloneDatasetHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output edited here is resultDatasetVector, while the input read is
            // sourceDataset. The whole dataset description is cloned, but only when that input is
            // a dataset variable; otherwise the output stays as it was.
            editor.editOutputVariable("resultDatasetVector", obj -> {
                if (obj instanceof DatasetPatcher) {
                    IVariable datasetVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                    if (datasetVariable instanceof DatasetVariable) {
                        ((DatasetPatcher) obj).cloneFromVariable((DatasetVariable) datasetVariable);
                    }
                }
            });
        }
    }
    //endregion

    //region 栅格
    //region 栅格运算

    @ProcessDef(
            name = "CosOperation",
            caption = "Caption_Cos",
            description = "Description_CosOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid cosOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        // Computes the cosine of every cell of firstDataset into a new grid. The pixelFormat
        // input's meta marks UNKONOWN as a value it does not accept. The output binder ties the
        // returned grid to the targetDatasource and targetDatasetName inputs.
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        // The operand is the datasource alias, a dot and the dataset name. That datasource is also
        // the only entry in sourceDatasources, so the reference in the expression has a datasource
        // to match.
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression = buildExpression("cos(parameter)", scripts);
        Datasource[] sourceDatasources = new Datasource[1];
        sourceDatasources[0] = firstDataset.getDatasource();
        // Step events of execute go to a listener built on processContext.
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * This uses the same flow and inputs as the cosine process, with the cot template in place of
     * cos.
     */
    @ProcessDef(
            name = "CotOperation",
            caption = "Caption_Cot",
            description = "Description_CotOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid cotOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        // The operand has the same alias-dot-name form as in the cosine process, for example
        // DS.dem.
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression = buildExpression("cot(parameter)", scripts);
        Datasource[] sourceDatasources = new Datasource[1];
        sourceDatasources[0] = firstDataset.getDatasource();
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * Divides firstDataset, cell by cell, by either a second grid or the constant targetValue.
     * firstDataset is always the first operand, so it is the dividend.
     */
    @ProcessDef(
            name = "DivOperation",
            caption = "Caption_Div",
            description = "Description_DivOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid divOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false)
            DatasetGrid secondDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false)
            String targetValue,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        Datasource[] sourceDatasources = null;
        // Each grid operand is written as the datasource alias, a dot, then the dataset name. For
        // example, a grid named dem in a datasource aliased DS gives DS.dem. firstDataset is
        // required and always goes first in the operand list. A null here throws
        // NullPointerException before anything runs.
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression;
        // The second grid takes precedence. targetValue is read only when secondDataset is null
        // and is ignored otherwise, even if both are set.
        if (secondDataset == null) {
            // With a constant divisor only the first grid's datasource is passed, because the
            // constant needs no datasource.
            sourceDatasources = new Datasource[]{firstDataset.getDatasource()};
            // The constant goes into the operand list as given, with no parsing or quoting. It
            // must already be text the grid expression accepts, such as 2 or 0.5.
            scripts.add(targetValue);
            expression = joinOperands("/", scripts);
        } else {
            // Both datasources are listed even when the two grids share one, so the array can hold
            // the same datasource twice. Example: DS.dem divided by DS.slope lists DS in both
            // slots.
            sourceDatasources = new Datasource[]{firstDataset.getDatasource(), secondDataset.getDatasource()};
            scripts.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            expression = joinOperands("/", scripts);
        }
        // Step events of the run go to a listener built on processContext. The grid that execute
        // returns is handed back unchanged as resultDatasetGrid.
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * Compares firstDataset for equality with either a second grid or the constant targetValue. It
     * follows the same operand rules as the division process, joined with ==.
     */
    @ProcessDef(
            name = "EqOperation",
            caption = "Caption_Eq",
            description = "Description_EqOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid eqOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false)
            DatasetGrid secondDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false)
            String targetValue,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        Datasource[] sourceDatasources = null;
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression;
        // As in division, a non-null secondDataset wins and targetValue is then ignored. Example:
        // DS.dem with targetValue 100 gives the operand list DS.dem, 100.
        if (secondDataset == null) {
            sourceDatasources = new Datasource[]{firstDataset.getDatasource()};
            scripts.add(targetValue);
            expression = joinOperands("==", scripts);
        } else {
            // The datasources of both grids are passed, and they may be the same datasource twice.
            sourceDatasources = new Datasource[]{firstDataset.getDatasource(), secondDataset.getDatasource()};
            scripts.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            expression = joinOperands("==", scripts);
        }
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * This uses the same flow and inputs as the cosine process, with the exp template in place of
     * cos.
     */
    @ProcessDef(
            name = "ExpOperation",
            caption = "Caption_Exp",
            description = "Description_ExpOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid expOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression = buildExpression("exp(parameter)", scripts);
        Datasource[] sourceDatasources = new Datasource[1];
        sourceDatasources[0] = firstDataset.getDatasource();
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * Tests whether firstDataset is greater than or equal to a second grid or the constant
     * targetValue. It follows the same operand rules as the division process, joined with >=.
     */
    @ProcessDef(
            name = "GtAndEqOperation",
            caption = "Caption_GtAndEq",
            description = "Description_GtAndEqOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid gtAndEqOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false)
            DatasetGrid secondDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false)
            String targetValue,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        Datasource[] sourceDatasources = null;
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression;
        // secondDataset takes precedence over targetValue. firstDataset stays first in the list,
        // so it is the left side of >=.
        if (secondDataset == null) {
            sourceDatasources = new Datasource[]{firstDataset.getDatasource()};
            scripts.add(targetValue);
            expression = joinOperands(">=", scripts);
        } else {
            sourceDatasources = new Datasource[]{firstDataset.getDatasource(), secondDataset.getDatasource()};
            scripts.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            expression = joinOperands(">=", scripts);
        }
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }

    /**
     * Tests whether firstDataset is greater than a second grid or the constant targetValue. It
     * follows the same operand rules as the division process, joined with >.
     */
    @ProcessDef(
            name = "GtOperation",
            caption = "Caption_Gt",
            description = "Description_GtOperation"
    )
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid", bindInputs = {"targetDatasource", "targetDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra",
            description = "Description_RasterAlgebra"
    )
    static DatasetGrid gtOperation(

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
            DatasetGrid firstDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "secondDataset", caption = "Caption_secondDataset", description = "Caption_secondDataset", isRequired = false)
            DatasetGrid secondDataset,
            //endregion

            //region ---------- input 表达式信息 ---------------------------------
            @InputDef(name = "targetValue", caption = "Caption_TargetValue", description = "Description_TargetValue", isRequired = false)
            String targetValue,
            //endregion

            //region ---------- input 目标栅格数据集像元数据类型 --------------------
            @InputDef(name = "pixelFormat", meta = "unsupportedValue={UNKONOWN}", caption = "PixelFormat", description = "PixelFormat")
            PixelFormat pixelFormat,
            //endregion

            //region ---------- input 目标栅格数据集压缩格式 -----------------------
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")
            boolean isZip,
            //endregion

            //region ---------- input 是否忽略无效值 -----------------------
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue")
            boolean isIgnoreNoValue,
            //endregion

            //region ---------- input 输出数据源 -----------------------
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource,
            //endregion

            //region ---------- input 输出数据集名称 -----------------------
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName,
            /*endregion*/

            AnnotatedStaticMethodProcessContext processContext) {
        DatasetGrid resultDataset = null;
        ArrayList scripts = new ArrayList<>();
        Datasource[] sourceDatasources = null;
        scripts.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        String expression;
        // secondDataset takes precedence over targetValue. firstDataset stays first in the list,
        // so it is the left side of >.
        if (secondDataset == null) {
            sourceDatasources = new Datasource[]{firstDataset.getDatasource()};
            scripts.add(targetValue);
            expression = joinOperands(">", scripts);
        } else {
            // When both grids come from the same datasource, it appears twice in the array.
            sourceDatasources = new Datasource[]{firstDataset.getDatasource(), secondDataset.getDatasource()};
            scripts.add(secondDataset.getDatasource().getAlias() + "." + secondDataset.getName());
            expression = joinOperands(">", scripts);
        }
        resultDataset = MathAnalyst.execute(expression, null, pixelFormat, isZip, isIgnoreNoValue, sourceDatasources, targetDatasource, targetDatasetName, new SteppedListener[]{new ObjectsEventSender(processContext)});

        return resultDataset;
    }
    //endregion
//endregion

}
