package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldType;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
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

/**
 * Process definitions for dataset processing. The static methods are raster algebra steps, and the
 * nested classes set up how output variables follow input variables.
 */
public class DatasetProcessFunctions {

    private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    /**
     * Makes resultDataset follow targetDataset, then copies into it the fields chosen by
     * targetFields.
     */
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // 设置输出变量 resultDataset 的继承关系来自于输入变量 targetDataset
            editor.inheritFromInput("resultDataset", "targetDataset");
            // This runs after inheritFromInput, so the field edits land on top of the definition
            // inherited from targetDataset.
            editor.editOutputVariable("resultDataset", (patcher -> {
                if (patcher instanceof DatasetPatcher){
                    IVariable targetFields = editor.getProcessVariableContext().getInputVariable("targetFields");
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                    if (vectorPatcher != null){
                        // A null condition is passed, so which fields get copied rests on the
                        // targetFields input alone. When the output has no vector patcher, nothing
                        // is cloned and only the inherited definition remains.
                        vectorPatcher.cloneFieldInfoByCondition(null, targetFields);
                    }
                }
            }));
        }
    }

    /**
     * Makes resultDataset follow sourceDataset and adds one field whose properties come from the
     * process inputs.
     */
    static class NewFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // 设置输出变量 resultDataset 的继承关系来自于输入变量 sourceDataset
            editor.inheritFromInput("resultDataset", "sourceDataset");
            // This runs after inheritFromInput, so the new field is added to the fields inherited
            // from sourceDataset.
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher){
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                    // The variable name given here is the key of the new field inside the output.
                    // It matches no input name, unlike the one in AddDoubleFieldHandler.
                    FieldInfoVariable newField = vectorPatcher.newFieldInfo("newField_VariableName");
                    // Each property is bound to an input reference rather than a value. The new
                    // field follows whatever fieldName, fieldType, fieldLength and fieldCaption
                    // hold when the reference is resolved.
                    newField.setFieldName(editor.newInputReference("fieldName"));
                    newField.setFieldType(editor.newInputReference("fieldType"));
                    newField.setMaxLength(editor.newInputReference("fieldLength"));
                    newField.setCaption(editor.newInputReference("fieldCaption"));
                }
            });
        }
    }

    /**
     * Makes the output targetDatasetVector follow the input of the same name, with no field edits.
     */
    static class InheritTargetVectorHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // 设置输出变量 targetDatasetVector 的继承关系来自于输入变量 targetDatasetVector
            editor.inheritFromInput("targetDatasetVector", "targetDatasetVector");
        }
    }

    /**
     * Copies the field definitions of sourceDatasetVector into resultDatasetVector.
     */
    static class CloneSourceVectorFieldsHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Nothing is inherited first here. The output keeps its own definition and only gains
            // the cloned fields.
            editor.editOutputVariable("resultDatasetVector", patcher -> {
                if (patcher instanceof DatasetPatcher){
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                    IVariable var = editor.getProcessVariableContext().getInputVariable("sourceDatasetVector");
                    // Fields are cloned only when sourceDatasetVector is a DatasetVariable whose
                    // feature variable is a DatasetVectorVariable. For any other input the output
                    // is left unchanged.
                    if(var instanceof DatasetVariable) {
                        DatasetFeatureVariable<?> featureVariable = ((DatasetVariable) var).getFeatureVariable();
                        if (featureVariable instanceof DatasetVectorVariable) {
                            vectorPatcher.cloneFieldInfos((DatasetVectorVariable) featureVariable);
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes resultDataset follow sourceDatasetVector.
     */
    static class EliminateVariableHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Only the definition is inherited from sourceDatasetVector. No fields are added or
            // cloned.
            editor.inheritFromInput("resultDataset","sourceDatasetVector");
        }
    }

    /**
     * Makes resultDataset follow sourceDatasetVector.
     */
    static class EliminateRegionsVariableHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Only the definition is inherited from sourceDatasetVector. No fields are added or
            // cloned.
            editor.inheritFromInput("resultDataset","sourceDatasetVector");
        }
    }

    /**
     * Makes resultDataset follow sourceDataset and adds one field named by the addFieldNames
     * input.
     */
    static class AddDoubleFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // 设置输出变量 resultDataset 的继承关系来自于输入变量 sourceDataset
            editor.inheritFromInput("resultDataset", "sourceDataset");
            // This runs after inheritFromInput, so the new field is added to the fields inherited
            // from sourceDataset.
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher){
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                    FieldInfoVariable newField = vectorPatcher.newFieldInfo("addFieldNames");
                    // Name and caption both come from the single addFieldNames input, so they
                    // always match.
                    newField.setFieldName(editor.newInputReference("addFieldNames"));
                    newField.setCaption(editor.newInputReference("addFieldNames"));
                    // The type is fixed to DOUBLE, whatever the source dataset holds.
                    newField.setFieldType(FieldType.DOUBLE);
                }
            });
        }
    }

    /**
     * Clones the whole sourceDataset definition into resultDatasetVector.
     */
    static class CloneDatasetHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output is resultDatasetVector but the input read is sourceDataset. These names
            // must match the ones declared by the process that uses this handler.
            editor.editOutputVariable("resultDatasetVector", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    IVariable var = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                    // Anything other than a DatasetVariable leaves the output untouched.
                    if(var instanceof DatasetVariable) {
                        ((DatasetPatcher) patcher).cloneFromVariable((DatasetVariable) var);
                    }
                }
            });
        }
    }

    /**
     * Builds an atan expression over firstDataset and runs it with MathAnalyst. targetDatasource
     * and targetDatasetName are passed on as the output location.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "ATanOperation", caption = "Caption_ATan", description = "Description_ATanOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid atan3(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        // The operand is the datasource alias, a dot and the dataset name. For example, alias "DS"
        // with dataset "dem" gives "DS.dem".
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        // Only sourceDatasource is handed to the analyst. The alias in the operand comes from the
        // first dataset's own datasource instead.
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        // The template holds a "parameter" placeholder and goes to buildExpression together with
        // the operand list.
        String inputExpression = "atan(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        // Progress of the analysis is reported to the process context through ObjectsEventSender.
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Builds a cosh expression over firstDataset and runs it with MathAnalyst, as atan3 does.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "CosHOperation", caption = "Caption_CosH", description = "Description_CosHOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid cosh3(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        String inputExpression = "cosh(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});
    }

    /**
     * Builds a cos expression over firstDataset and runs it with MathAnalyst, as atan3 does.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "CosOperation", caption = "Caption_Cos", description = "Description_CosOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid cos2(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        String inputExpression = "cos(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Builds a cot expression over firstDataset and runs it with MathAnalyst, as atan3 does.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "CotOperation", caption = "Caption_Cot", description = "Description_CotOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid cot2(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        String inputExpression = "cot(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Divides using firstDataset and secondOperation as operands and runs the result with
     * MathAnalyst.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "DivOperation", caption = "Caption_Div", description = "Description_DivOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid divide(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation", isRequired = false) String secondOperation,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        // The first dataset is added before secondOperation, so it is always the first operand.
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        // secondOperation is optional here (isRequired = false), so it may be null. It is still
        // added, so the list always has two entries.
        s.add(secondOperation);
        // Only the operator is given here. joinOperands receives it together with the operand
        // list.
        String inputExpression = "/";
        inputExpression = joinOperands(inputExpression, s);
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Compares firstDataset with secondOperation using == and runs the expression with
     * MathAnalyst.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "EqOperation", caption = "Caption_Eq", description = "Description_EqOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid equal(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        s.add(secondOperation);
        // Only the operator is given here. joinOperands receives it together with the operand
        // list, first dataset first.
        String inputExpression = "==";
        inputExpression = joinOperands(inputExpression, s);
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Builds an exp expression over firstDataset and runs it with MathAnalyst, as atan3 does.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "ExpOperation", caption = "Caption_Exp", description = "Description_ExpOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid exp2(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        String inputExpression = "exp(parameter)";
        inputExpression = buildExpression(inputExpression, s);
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

    /**
     * Compares firstDataset with secondOperation using >= and runs the expression with
     * MathAnalyst.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.rasteralgebraic",
            title = "Title_RasterAlgebra", description = "Description_RasterAlgebra"
    )
    @Deprecated
    @ProcessDef(name = "GtAndEqOperation", caption = "Caption_GtAndEq", description = "Description_GtAndEqOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid greaterThanOrEqual(
            @InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid inputFirstDataset,
            @InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String secondOperation,
            @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat inputPixelFormat,
            @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean inputIsZip,
            @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource inputSourceDatasource,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource inputTargetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String inputTargetDatasetName,
            AnnotatedStaticMethodProcessContext context) {
        Datasource[] datasourceTemp = null;
        ArrayList s = new ArrayList();
        // The first dataset is added before secondOperation, so it stays on the left of >=.
        s.add(inputFirstDataset.getDatasource().getAlias() + "." + inputFirstDataset.getName());
        s.add(secondOperation);
        String inputExpression = ">=";
        inputExpression = joinOperands(inputExpression, s);
        datasourceTemp = new Datasource[] {inputSourceDatasource};
        return MathAnalyst.execute(inputExpression, null, inputPixelFormat, inputIsZip, isIgnoreNoValue, datasourceTemp, inputTargetDatasource,
                inputTargetDatasetName, new SteppedListener[] {new ObjectsEventSender(context)});

    }

}
