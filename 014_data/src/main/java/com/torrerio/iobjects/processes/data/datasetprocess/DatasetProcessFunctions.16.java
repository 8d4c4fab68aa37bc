package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldType;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.data.utils.InternalResource;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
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
 * Workflow processes over datasets: variable-context handlers that shape output variables, and
 * deprecated raster algebra processes that each build an expression text and pass it to
 * MathAnalyst.execute.
 */
public class DatasetProcessFunctions {
	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);
    /**
     * Makes resultDataset follow targetDataset and adds one INT64 field whose name and caption
     * both come from the statisticsInfo input.
     */
    static class StatisticsFieldHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output is tied to targetDataset before it is edited, so the edit below works on
            // the output that mirrors it.
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    // The name and caption are input references rather than fixed text, so they
                    // track whatever statisticsInfo is set to later.
                    FieldInfoVariable fieldInfo = ((DatasetPatcher) patcher).getVectorPatcher()
                            .newFieldInfo("statisticsInfo");
                    fieldInfo.setFieldName(editor.newInputReference("statisticsInfo"));
                    fieldInfo.setCaption(editor.newInputReference("statisticsInfo"));
                    fieldInfo.setFieldType(FieldType.INT64);
                }
            });
        }
    }

    /**
     * Makes resultDataset follow targetDataset, then copies field info for the fields chosen in
     * the targetFields input.
     */
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    // The targetFields variable is read when the edit runs, not when the handler
                    // is registered.
                    IVariable inputVariable = editor.getProcessVariableContext().getInputVariable("targetFields");
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                    // With no vector patcher the clone is skipped, and the output keeps only what
                    // it inherited.
                    if (vectorPatcher != null) {
                        vectorPatcher.cloneFieldInfoByCondition(null, inputVariable);
                    }
                }
            });
        }
    }

    /**
     * 处理往数据集中新增一个字段
     */
    static class NewFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output inherits from sourceDataset, and one new field is then declared on top of
            // it.
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    // Every attribute of the new field is bound to an input reference, so changing
                    // fieldName, fieldType, fieldLength or fieldCaption updates the output field.
                    FieldInfoVariable fieldInfo = ((DatasetPatcher) patcher).getVectorPatcher()
                            .newFieldInfo("newField_VariableName");
                    fieldInfo.setFieldName(editor.newInputReference("fieldName"));
                    fieldInfo.setFieldType(editor.newInputReference("fieldType"));
                    fieldInfo.setMaxLength(editor.newInputReference("fieldLength"));
                    fieldInfo.setCaption(editor.newInputReference("fieldCaption"));
                }
            });
        }
    }

    /**
     * 裁剪分析处理函数
     */
    static class ClipResultHandler implements IProcessVariableContextHandler {

        /**
         * Nothing is inherited here; the output is shaped only by cloning srcDataset.
         */
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("clipDatasetVectorResult", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    IVariable variable = editor.getProcessVariableContext().getInputVariable("srcDataset");
                    // Any other kind of srcDataset variable, or none, leaves
                    // clipDatasetVectorResult unchanged.
                    if (variable instanceof AbstractDatasetVariable) {
                        ((DatasetPatcher) patcher).cloneFromVariable((AbstractDatasetVariable) variable);
                    }
                }
            });
        }
    }

    /**
     * 重采样处理函数
     */
    static class ResampleCloneHandler implements IProcessVariableContextHandler {

        /**
         * Both types are checked before the casts, so a missing or differently typed sourceDataset
         * leaves resultResampleDataset unchanged instead of throwing.
         */
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("resultResampleDataset", patcher -> {
                IVariable variable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                if ((patcher instanceof DatasetPatcher) && (variable instanceof DatasetVariable)) {
                    ((DatasetPatcher) patcher).cloneFromVariable((DatasetVariable) variable);
                }
            });
        }
    }

    /**
     * 结果数据集克隆源数据集的信息
     */
    static class DataSetResultHandler implements IProcessVariableContextHandler {

        /**
         * Same rule as ResampleCloneHandler, applied to the dataSetResult output.
         */
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("dataSetResult", patcher -> {
                IVariable variable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                if ((patcher instanceof DatasetPatcher) && (variable instanceof DatasetVariable)) {
                    ((DatasetPatcher) patcher).cloneFromVariable((DatasetVariable) variable);
                }
            });
        }
    }

    /**
     * 线分割处理函数
     */
    static class SplitLineHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output inherits from sourceDatasetVector before the sequence field is added.
            editor.inheritFromInput("splitLineDataset", "sourceDatasetVector");
            editor.editOutputVariable("splitLineDataset", patcher -> {
                if (patcher instanceof DatasetPatcher) {
                    FieldInfoVariable fieldInfo = ((DatasetPatcher) patcher).getVectorPatcher()
                            .newFieldInfo("newField_VariableName");
                    // Name and caption come from the same resource key, so the field name follows
                    // the localized resource text rather than an input.
                    fieldInfo.setFieldName(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
                    fieldInfo.setCaption(InternalResource.getString("String_SplitLineDatasetPointsSeqField"));
                    fieldInfo.setFieldType(FieldType.INT32);
                }
            });
        }
    }


    /**
     * Deprecated process for a cell-by-cell not-equal between firstDataset and secondOperation.
     * firstDataset must not be null, since its datasource and name are read first.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_NotEq", name = "NotEqOperation", description = "Description_NotEqOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid notEqual(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                                @InputDef(caption = "Caption_SecondOperation", name = "secondOperation", description = "Description_SecondOperation") String secondOperation,
                                @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                                @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                                @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                                @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultGrid = null;
        // The first operand names the grid as datasource alias plus dataset name. For a grid named
        // DEM in a datasource aliased src, it is src.DEM. secondOperation goes in as given,
        // without quoting, so it can be a constant or another alias.name reference.
        ArrayList notEqualExpression = new ArrayList();
        // 开头是数据集名
        notEqualExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        // 第二个操作数
        notEqualExpression.add(secondOperation);

        // The two operands are handed to joinOperands with "<>" as the operator text. Order
        // matters: firstDataset is always the left operand.
        String equalExpressionText = joinOperands("<>", notEqualExpression);
        // Only sourceDatasource is passed as an input datasource, while the first operand's prefix
        // is the alias of firstDataset's own datasource.
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        // ObjectsEventSender wraps the process context so that step events from MathAnalyst reach
        // the running process.
        resultGrid = MathAnalyst.execute(equalExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // The result may be null. Unlike not and or, its no-value is left as MathAnalyst set it.
        return resultGrid;
    }

    /**
     * Deprecated process for a logical not of one grid. The single operand fills the parameter
     * placeholder in "Not(parameter)".
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Not", name = "NotOperation", description = "Description_NotOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid not(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                           @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                           @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                           @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                           @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                           @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                           @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                           AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultGrid = null;
        ArrayList notExpression = new ArrayList();
        // 将表达式的参数作为操作数存入到notExpression中
        notExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将notExpression中的操作数填充到表达式中
        String notExpressionText = buildExpression("Not(parameter)", notExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(notExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // The null check keeps a failed execute from throwing here. On success the result gets the
        // same no-value as firstDataset.
        if (null != resultGrid) {
            resultGrid.setNoValue(firstDataset.getNoValue());
        }
        return resultGrid;
    }

    /**
     * Deprecated process for a logical or of firstDataset with secondOperation, built with
     * joinOperands like notEqual but with "|" as the operator.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Or", name = "OrOperation", description = "Description_OrOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid or(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                          @InputDef(caption = "Caption_SecondOperation", name = "secondOperation", description = "Description_SecondOperation") String secondOperation,
                          @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                          @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                          @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                          @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                          @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                          @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                          AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultGrid = null;
        ArrayList orExpression = new ArrayList();
        // 将表达式的参数作为操作数存入到orExpression中
        orExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        // secondOperation is added as raw expression text, as in notEqual.
        orExpression.add(secondOperation);

        // 用 | 连接orExpression中的操作数
        String orExpressionText = joinOperands("|", orExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(orExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // Like not, this copies firstDataset's no-value onto a non-null result. Otherwise the
        // result is returned untouched.
        if (null != resultGrid) {
            resultGrid.setNoValue(firstDataset.getNoValue());
        }
        return resultGrid;
    }

    /**
     * Deprecated process for a power operation. Operand order matters: firstDataset fills
     * parameter1 and secondOperation fills parameter2.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Pow", name = "PowOperation", description = "Description_PowOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid pow2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                            @InputDef(caption = "Caption_SecondOperation", name = "secondOperation", description = "Description_SecondOperation") String secondOperation,
                            @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                            @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                            @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                            @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                            @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                            @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                            AnnotatedStaticMethodProcessContext context) {
		DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到powExpression中
        ArrayList powExpression = new ArrayList();
        powExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());
        powExpression.add(secondOperation);

        // fillExpressionParameters is used here because the template has two numbered
        // placeholders, while the one-operand processes use buildExpression with a single
        // "parameter".
        String powExpressionText = fillExpressionParameters("pow(parameter1,parameter2)", powExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(powExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // The result is returned without a null check or a no-value copy.
        return resultGrid;
    }

    /**
     * Deprecated one-operand process, sinh over firstDataset. It has the same shape as sin2, sqrt2
     * and tanh2, which differ only in the template text.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_SinH", name = "SinHOperation", description = "Description_SinHOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid sinh2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                             @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                             @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                             @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                             @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                             @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                             @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                             AnnotatedStaticMethodProcessContext context) {
        // The result is returned as produced, whether null or not, and no no-value is copied.
        DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到sinhExpression中
        ArrayList sinhExpression = new ArrayList();
        sinhExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将sinhExpression中的操作数填充到表达式中
        String sinhExpressionText = buildExpression("sinh(parameter)", sinhExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(sinhExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        return resultGrid;
    }

    /**
     * Deprecated one-operand process, sin over firstDataset. Only the template differs from sinh2.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Sin", name = "SinOperation", description = "Description_SinOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid sin2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                            @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                            @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                            @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                            @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                            @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                            @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                            AnnotatedStaticMethodProcessContext context) {
        DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到sinExpression中
        ArrayList sinExpression = new ArrayList();
        sinExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将sinExpression中的操作数填充到表达式中
        String sinExpressionText = buildExpression("sin(parameter)", sinExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(sinExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        return resultGrid;
    }

    /**
     * Deprecated one-operand process, sqrt over firstDataset. Only the template differs from
     * sinh2.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_Sqrt", name = "SqrtOperation", description = "Description_SqrtOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid sqrt2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                             @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                             @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                             @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                             @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                             @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                             @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                             AnnotatedStaticMethodProcessContext context) {
        DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到sqrtExpression中
        ArrayList sqrtExpression = new ArrayList();
        sqrtExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将sqrtExpression中的操作数填充到表达式中
        String sqrtExpressionText = buildExpression("sqrt(parameter)", sqrtExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(sqrtExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        return resultGrid;
    }

    /**
     * Deprecated one-operand process, tanh over firstDataset. Only the template differs from
     * sinh2.
     */
    @Deprecated
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @ProcessDef(caption = "Caption_TanH", name = "TanHOperation", description = "Description_TanHOperation")
    @OutputDef(caption = "ResultDatasetGrid", name = "resultDatasetGrid", description = "ResultDatasetGrid")
    static DatasetGrid tanh2(@InputDef(caption = "Caption_FirstDataset", name = "firstDataset", description = "Caption_FirstDataset") DatasetGrid firstDataset,
                             @InputDef(caption = "PixelFormat", name = "pixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                             @InputDef(caption = "Caption_IsZip", name = "isZip", description = "Description_IsZip") boolean isZip,
                             @InputDef(caption = "Caption_IsIgnoreNoValue", name = "isIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                             @InputDef(caption = "Caption_SourceDatasource", name = "sourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
                             @InputDef(caption = "Caption_TargetDatasource", name = "targetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                             @InputDef(caption = "Caption_TargetDatasetName", name = "targetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                             AnnotatedStaticMethodProcessContext context) {
        DatasetGrid resultGrid = null;
        // 将表达式的参数作为操作数存入到tanhExpression中
        ArrayList tanhExpression = new ArrayList();
        tanhExpression.add(firstDataset.getDatasource().getAlias() + "." + firstDataset.getName());

        // 将tanhExpression中的操作数填充到表达式中
        String tanhExpressionText = buildExpression("tanh(parameter)", tanhExpression);
        Datasource inputDatasources[] = new Datasource[]{sourceDatasource};
        resultGrid = MathAnalyst.execute(tanhExpressionText, null, pixelFormat, isZip,
                isIgnoreNoValue, inputDatasources, targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        return resultGrid;
    }

}
