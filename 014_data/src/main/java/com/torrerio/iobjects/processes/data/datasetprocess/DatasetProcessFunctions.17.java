package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.StringUtils;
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
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据集处理相关功能过程类。
 */
@SuppressWarnings({ "rawtypes", "unused"})
public class DatasetProcessFunctions {

	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);



    // Copies the targetDataset variable to resultDataset, then copies field definitions from the
    // targetFields input onto it.
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler{

        
        @Override
        public void handle(IProcessVariableContextEditor sink) {

            // Inheritance runs before the edit, so the field cloning below applies to the variable
            // seeded from targetDataset.
            sink.inheritFromInput("resultDataset", "targetDataset");
            sink.editOutputVariable("resultDataset", dv -> {
                if(dv instanceof DatasetPatcher){
                    IVariable vix=sink.getProcessVariableContext().getInputVariable("targetFields");
                    DatasetVectorPatcher vp = ((DatasetPatcher)dv).getVectorPatcher();
                    // A patcher without a vector part gets no field cloning and keeps only the
                    // inherited description.
                    if (vp != null){
                        vp.cloneFieldInfoByCondition(null,vix);
                    }
                }
                

            });
        }
    }

    static class InheritSourceHandler implements IProcessVariableContextHandler{
        @Override
        public void handle(IProcessVariableContextEditor sink) {
            sink.inheritFromInput("resultDataset", "sourceDataset");
        }
    }
    // Describes resultDataset as the source dataset plus one new field. Each property of that
    // field is bound to an input reference, so it follows the fieldName, fieldType, fieldLength
    // and fieldCaption inputs.
    static class NewFieldHandler implements IProcessVariableContextHandler{

        
        @Override
        public void handle(IProcessVariableContextEditor sink) {
            sink.inheritFromInput("resultDataset", "sourceDataset");
            sink.editOutputVariable("resultDataset",dv->{
                if (dv instanceof DatasetPatcher) {
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher)dv).getVectorPatcher();
                    FieldInfoVariable fiv = vectorPatcher.newFieldInfo("newField_VariableName");
                    fiv.setFieldName(sink.newInputReference("fieldName"));
                    fiv.setFieldType(sink.newInputReference("fieldType"));
                    fiv.setMaxLength(sink.newInputReference("fieldLength"));
                    fiv.setCaption(sink.newInputReference("fieldCaption"));
                }
            });
        }

    }
  
    /**
     * @Param [data1, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 栅格正切运算，求 firstDataset 栅格数据集中每个像素值的正切函数值并输出到新的栅格数据集上。
     * @Return com.torrerio.data.DatasetGrid
     */
    @ProcessDef(name = "TanOperation", caption = "Caption_Tan", description = "Description_TanOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid tanOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid data1,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ) {
        DatasetGrid datasetGrid = null;
        ArrayList<String> inputExpressions = new ArrayList<>();
        // Datasets are referenced in the expression as "datasourceAlias.datasetName".
        inputExpressions.add(data1.getDatasource().getAlias() + "." + data1.getName());

        String strExpression = buildExpression("tan(parameter)", inputExpressions);
        // Progress from the analysis is passed to the process context through the
        // ObjectsEventSender.
        datasetGrid = MathAnalyst.execute(strExpression,null ,pixelFormat, isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults}, datasourceResults,
                targetDatasetName,new SteppedListener[]{new ObjectsEventSender(context)});
        return datasetGrid;
    }


    /**
     * @Param [first, secondOperation, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 栅格对象逐位异或运算，求 firstDataset 与 secondOperation 的异或（即以二进制方式按位异或）运算，输出到新的数据集中。
     * @Return com.torrerio.data.DatasetGrid
     */
    @ProcessDef(name = "XorOperation", caption = "Caption_Xor", description = "Description_XorOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid  xorOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid first,
                                    @InputDef(name = "secondOperation", caption = "Caption_SecondOperation", description = "Description_SecondOperation") String  secondOperation,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ) {
        DatasetGrid datasetGrid = null;
        ArrayList<String> inputExpressions = new ArrayList<>();
        inputExpressions.add(first.getDatasource().getAlias()+"."+ first.getName());
        // The second operand is added exactly as given, with no datasource alias prefix. It may
        // therefore be a literal or an already qualified name.
        inputExpressions.add(secondOperation);

        String strExpression = joinOperands("^", inputExpressions);

        datasetGrid = MathAnalyst.execute(strExpression,null ,pixelFormat,isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults},datasourceResults,targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)});
        // Only the XOR result takes its NoValue from the first operand, and only when execution
        // produced a dataset. The tan and floor results keep whatever NoValue the analysis
        // assigns.
        if (datasetGrid != null) {
            datasetGrid.setNoValue(first.getNoValue());
        }
        return datasetGrid;
    }
    /**
     * @Param [data1, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 对输入 firstDataset 数据集中的每个 cell 值向下取整，并将结果输出到新的栅格数据集中
     * @Return com.torrerio.data.DatasetGrid datasetGrid
     */
    @ProcessDef(name = "FloorOperation", caption = "Caption_Floor", description = "Description_FloorOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid floorOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid data1,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")  boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ) {
        DatasetGrid datasetGrid = null;
        ArrayList<String> inputExpressions = new ArrayList<>();
        inputExpressions.add(data1.getDatasource().getAlias()+"."+data1.getName());

        String strExpression = buildExpression("floor(parameter)", inputExpressions);

        datasetGrid = MathAnalyst.execute(strExpression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults}, datasourceResults,
                targetDatasetName,new SteppedListener[]{new ObjectsEventSender(context)});
        return datasetGrid;
    }


    /**
     * @Param [data1, inputExpressions, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 执行拾取表达式运算，对多个栅格数据集中的每个 cell 值按表达式进行拾取，并将结果输出到新的栅格数据集中。
     * @Return com.torrerio.data.DatasetGrid
     */
    @ProcessDef(name = "PickOperation", caption = "Caption_Pick", description = "Description_PickOperation")
    @OutputDefs({
            // The second output is fed from parameter 0, so the input grid data1 is passed through
            // unchanged next to the computed result.
            @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid"),
            @OutputDef(name = "firstDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "Caption_FirstDataset", description = "Caption_FirstDataset")
    })
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid pickOperation(@InputDef(name = "firstDataset", caption = "Caption_FirstDataset", description = "Caption_FirstDataset") DatasetGrid data1,
                                    @InputDef(name = "inputExpressions",dataType = String.class, caption = "Caption_InputExpressions", description = "Caption_InputExpressions") List<String> inputExpressions,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")  boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ){
        DatasetGrid datasetGrid = null;
        List<String> allinputExpressions = new ArrayList<>();
        // The first operand is always data1 in the "alias.name" form, and the caller's expressions
        // follow in their given order.
        allinputExpressions.add(data1.getDatasource().getAlias()+"."+data1.getName());
        allinputExpressions.addAll(inputExpressions);
        String strExpression = "";
        StringBuilder sb = new StringBuilder();
        if (allinputExpressions.size() == 0) {
            strExpression = "";
        } else {
            // 将参数转化成字符串形式，数字原样返回，表达式以[expression]形式写入
            for (String inputExpression : allinputExpressions) {
                // Numeric operands are passed as literals and every other operand is bracketed as
                // a dataset reference. For example, data1 "g" in datasource "DS" with inputs
                // ["3","DS.h"] gives "Pick([DS.g],3,[DS.h])".
                boolean b = StringUtils.isNumber(inputExpression);
                String parameter = b ? inputExpression : "[" + inputExpression + "]";
                sb.append(parameter).append(",");
            }
            // The substring drops the comma appended after the last operand. The list always holds
            // data1, so the builder is never empty at this point.
            strExpression = "Pick(parameter)".replace("parameter",
                    sb.substring(0, sb.toString().length() - 1));
        }
        datasetGrid = MathAnalyst.execute(strExpression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults}, datasourceResults,
                targetDatasetName,new SteppedListener[]{new ObjectsEventSender(context)});
        return datasetGrid;
    }


    /**
     * @Param [inputExpression, matchValue, noMatchValue, pixelFormat, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, context]
     * @Description 执行条件依赖运算，根据 inputExpression 的计算结果决定将 matchValue 还是 noMatchValue 作为计算结果。
     * @Return com.torrerio.data.DatasetGrid
     */
    @ProcessDef(name = "ConOperation", caption = "Caption_Con", description = "Description_ConOperation")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid conOperation(@InputDef(name = "inputExpression", caption = "Caption_InputExpression", description = "Caption_InputExpression") String inputExpression,
                                    @InputDef(name = "matchValue", caption = "Caption_MatchValue", description = "Caption_MatchValue") String matchValue,
                                    @InputDef(name = "noMatchValue", caption = "Caption_NoMatchValue", description = "Caption_NoMatchValue") String noMatchValue,
                                    @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                    @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip")  boolean isZip,
                                    @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                    @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource datasourceTmpResults,
                                    @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                    @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                    AnnotatedStaticMethodProcessContext context
                                    ) {
        DatasetGrid datasetGrid = null;
        // Takes the empty-expression branch when a string starting with "Con(" has fewer than
        // three comma-separated parts between the first "(" and the last ")". For example,
        // "Con(a,b)" gives "a,b", which is two parts. Commas inside nested calls count as
        // separators. String.split drops trailing empty parts, so "Con(a,b,)" also counts as two.
        if (inputExpression.startsWith("Con(")
                && inputExpression.substring(inputExpression.indexOf("(") + 1,
                inputExpression.lastIndexOf(")")).split(",").length < 3) {
            // This overload gets no temporary datasources and no stepped listener, so this branch
            // reports no progress to the context.
            datasetGrid = MathAnalyst.execute("", null, pixelFormat, isZip, isIgnoreNoValue, datasourceResults, targetDatasetName);
        } else {
            if (StringUtils.isNullOrEmpty(inputExpression)) {
                inputExpression = "";
            }

            // The placeholders are replaced one after another across the whole string, so an
            // inputExpression or matchValue containing the text "parameter2" or "parameter3" is
            // rewritten by the later replace calls. Numbers stay bare and other values are
            // bracketed. For example, "[DS.a]>5", "1" and "DS.b" give "Con([DS.a]>5,1,[DS.b])". An
            // empty inputExpression leaves the first slot blank, as in "Con(,1,0)".
            String  strExpression = "Con(parameter1,parameter2,parameter3)"
                    .replace("parameter1", inputExpression)
                    .replace("parameter2",
                            StringUtils.isNumber(matchValue) ? matchValue : "[" + matchValue + "]")
                    .replace("parameter3", StringUtils.isNumber(noMatchValue) ? noMatchValue : "[" + noMatchValue + "]");
            // Newlines are stripped after assembly, so line breaks inside any of the three
            // supplied parts are removed too.
            strExpression = strExpression.replace("\n", "");
            datasetGrid = MathAnalyst.execute(strExpression, null, pixelFormat, isZip, isIgnoreNoValue, new Datasource[]{datasourceTmpResults}, datasourceResults,
                    targetDatasetName,new SteppedListener[]{new ObjectsEventSender(context)});
        }
        return datasetGrid;
    }

    /**
     * @Param [strExpression, isZip, isIgnoreNoValue, datasourceTmpResults, datasourceResults, targetDatasetName, pixelFormat, context]
     * @Description 对输入的栅格数据集执行表达式计算。
     * @Return com.torrerio.data.DatasetGrid
     */

    @ProcessDef(name = "RasterWeightSum",  caption = "Caption_RasterWeightSum", description = "Caption_RasterWeightSum")
    @OutputDef(name = "resultDatasetGrid", caption = "ResultDatasetGrid", description = "ResultDatasetGrid")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.rasteralgebraic", title = "Title_RasterAlgebra", description = "Description_RasterAlgebra")
    @Deprecated
    static DatasetGrid rasterWeightSum(@InputDef(name = "expression", caption = "Caption_Expression", description = "Description_Expression") String strExpression,
                                       @InputDef(name = "isZip", caption = "Caption_IsZip", description = "Description_IsZip") boolean isZip,
                                       @InputDef(name = "isIgnoreNoValue", caption = "Caption_IsIgnoreNoValue", description = "Description_IsIgnoreNoValue") boolean isIgnoreNoValue,
                                       @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource[] datasourceTmpResults,
                                       @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource datasourceResults,
                                       @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
                                       @InputDef(name = "pixelFormat", caption = "PixelFormat", description = "PixelFormat") PixelFormat pixelFormat,
                                       AnnotatedStaticMethodProcessContext context
                                       ) {
        // The name goes through getAvailableDatasetName, so a name already taken is replaced by an
        // available one. The other raster operations here pass targetDatasetName unchanged.
        DatasetGrid datasetGrid = MathAnalyst.execute(strExpression,null ,pixelFormat, isZip,isIgnoreNoValue,datasourceTmpResults,datasourceResults,
                datasourceResults.getDatasets().getAvailableDatasetName(targetDatasetName),new SteppedListener[]{new ObjectsEventSender(context)});
        return datasetGrid;
    }

    /**
     * 将红、绿、蓝三个影像数据集合成为一个影像数据集
     */
    @OutputDef(name="resultDataset",caption = "public_p_resultDataset_cap",description = "public_p_resultDataset_cap",bindInputs = {"datasource","strName"},binder = DatasourceAndDatasetNameBinder.class)
    @ProcessDef(name = "combineBand", caption = "Caption_CombineBand", description = "Description_CombineBand")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.raster", title = "Title_Raster", description = "Description_Raster")
    static DatasetImage combineBands(@InputDef(name = "strName", caption = "Caption_RGBDatasetName", description = "Description_Combined_RGBDatasetName") String strName,
                                     @InputDef(name = "datasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
                                     @InputDef(name = "RedDR", caption = "Caption_RedDR", description = "Caption_RedDR") DatasetImage dsRed,
                                     @InputDef(name = "GreenDR", caption = "Caption_GreenDR", description = "Caption_GreenDR") DatasetImage dsGreen,
                                     @InputDef(name = "BlueDR", caption = "Caption_BlueDR", description = "Caption_BlueDR") DatasetImage dsBlue,
                                     @InputDef(name = "isMultiBand", caption = "string_isMultiBand_cap", description = "string_isMultiBand_des") boolean isMultiBand
                                     ) {
        DatasetImage datasetImage = null;
        if (isMultiBand) {
            // The copy is named strName and keeps the red dataset's encode type. Green and blue
            // are then appended to it as bands.
            datasetImage = (DatasetImage) targetDatasource.copyDataset(dsRed,strName,dsRed.getEncodeType());
            ArrayList list = new ArrayList();
            list.add(dsGreen);
            list.add(dsBlue);
            // Success means addBand returned 2, the number of datasets passed in. Any other result
            // deletes the copy, so no partial multi-band dataset stays in the target datasource,
            // and null is returned.
            if (datasetImage.addBand((DatasetImage[]) list.toArray(new DatasetImage[list.size()])) == 2) {

            } else {
                targetDatasource.getDatasets().delete(datasetImage.getName());
                datasetImage = null;
            }
            // The refresh runs whether the bands were added or not.
            targetDatasource.refresh();
        } else {
            boolean isSuccess=Toolkit.CombineBand(strName,targetDatasource,dsRed, dsGreen, dsBlue);
            if (isSuccess) {
                targetDatasource.refresh();
                // After a successful combine, the result is looked up by strName once the
                // datasource has been refreshed.
                datasetImage= (DatasetImage) targetDatasource.getDatasets().get(strName);
            } else {
                // A name that is not available is already in use. Whatever dataset holds strName
                // after the failed CombineBand is deleted, and null is returned.
                if (!targetDatasource.getDatasets().isAvailableDatasetName(strName)) {
                    targetDatasource.getDatasets().delete(strName);
                }
                targetDatasource.refresh();
            }
        }
        return datasetImage;
    }
    /**
     * 更新栅格数据集
     */
    @ProcessDef(name = "updateDatasetGrid", caption = "Caption_UpdateDataset", description = "Caption_UpdateDataset",variableHandler = InheritSourceDatasetHandler.class)
    @OutputDef(name = "resultDataset",caption = "public_p_resultDataset_cap",description ="public_p_resultDataset_cap")
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.raster", title = "Title_Raster", description = "Description_Raster")
    static Dataset updateDatasetGrid(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") Dataset sourceDataset,
                                           @InputDef(name = "datasetList", dataType = Dataset.class, caption = "Caption_DatasetList", description = "Caption_DatasetList") ArrayList<Dataset> datasets,
                                           AnnotatedStaticMethodProcessContext context
                                           ) {
        Dataset result = null;
        // A null source returns null without touching the list.
        if (sourceDataset == null) {
            return result;
        } else {
            boolean bRet = false;
            boolean bSourceBandFullName=false;
            ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);
            try {
                // Only a GRID source takes the grid path. Any other source type is handled on the
                // image path below.
                if (sourceDataset.getType() == DatasetType.GRID) {
                    bSourceBandFullName = true;
                }
                // The sender is attached to the source so that update progress reaches the
                // context. The finally block detaches it even if an update throws.
                sourceDataset.addSteppedListener(objectsEventSender);
                String res = "processes_data_resources";
                for (Dataset dataset : datasets) {
                    // Datasets whose bounds do not intersect the source are skipped with a
                    // warning. The remaining datasets are still processed.
                    if (!sourceDataset.getBounds().hasIntersection(dataset.getBounds())) {
                        // The mismatch text is formatted with the skipped dataset's name. It is
                        // then placed inside the failure text, which is formatted with the source
                        // dataset's name.
                        String bndNotMatchMsg = com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_UpdateDatasetGridBoundNotMatch", res);
                        String errMsg = com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_UpdateDatasetGridFailed", res);
                        bndNotMatchMsg = MessageFormat.format(bndNotMatchMsg, dataset.getName());
                        errMsg = MessageFormat.format(errMsg, sourceDataset.getName(), bndNotMatchMsg);
                        LoggerUtils.warn(DatasetProcessFunctions.class,errMsg);
                        continue;
                    }
                    if (bSourceBandFullName) {
                        // For a grid source, each listed dataset is cast to DatasetGrid, so the
                        // list must hold grids. Datasets whose pixel format differs from the
                        // source are skipped with a warning and are not treated as a failure.
                        if (!((DatasetGrid) sourceDataset).getPixelFormat().equals(((DatasetGrid) dataset).getPixelFormat())) {
                            String pixelFormatNotMatchMsg = com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_UpdateDatasetGridPixelNotMatch", res);
                            String errMsg = com.torrerio.iobjects.processes.utils.InternalResource.loadString("String_UpdateDatasetGridFailed", res);
                            pixelFormatNotMatchMsg = MessageFormat.format(pixelFormatNotMatchMsg, dataset.getName());
                            errMsg = MessageFormat.format(errMsg, sourceDataset.getName(), pixelFormatNotMatchMsg);
                            LoggerUtils.warn(DatasetProcessFunctions.class,errMsg);
                            continue;
                        }
                    }
                    if (bSourceBandFullName) {
                        if (!((DatasetGrid) sourceDataset).update((DatasetGrid) dataset)) {
                            continue;
                        }
                    } else if (dataset instanceof DatasetImage) {
                        if (!((DatasetImage) sourceDataset).update((DatasetImage) dataset)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    // Reached only after an update returned true. One success is enough to return
                    // the source dataset.
                    bRet = true;
                }
                // When the list is empty or no update succeeded, the result is null, the same as
                // for a null source.
                if (bRet) {
                    result = sourceDataset;
                }
            } finally {
                if (sourceDataset != null) {
                    sourceDataset.removeSteppedListener(objectsEventSender);
                }
                // The sender is also removed through SteppedHelper, in addition to being detached
                // from the source above.
                SteppedHelper.removeListeners(new SteppedListener[]{objectsEventSender});
            }
        }
        return result;
    }

    // This handler is registered on updateDatasetGrid, so its output is described as the source
    // dataset that the method updates and returns.
    static class InheritSourceDatasetHandler implements IProcessVariableContextHandler{

        
        @Override
        public void handle(IProcessVariableContextEditor sink) {
            sink.inheritFromInput("resultDataset", "sourceDataset");

        }   
    }

    // This handler does not inherit from an input. The output keeps its own description unless it
    // is a DatasetPatcher and sourceDataset is a DatasetVariable.
    static class ResampleCloneHandler implements IProcessVariableContextHandler{

        @Override
        public void handle(IProcessVariableContextEditor sink) {
            sink.editOutputVariable("resultResampleDataset",dv->{
                IVariable sv = sink.getProcessVariableContext().getInputVariable("sourceDataset");
                if (dv instanceof DatasetPatcher && sv instanceof DatasetVariable) {
                        ((DatasetPatcher)dv).cloneFromVariable((DatasetVariable)sv);
                }
            });
        }   
    }

    

}
