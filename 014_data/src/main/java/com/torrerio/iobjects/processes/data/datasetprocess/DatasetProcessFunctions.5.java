package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.DissolveParameter;
import com.torrerio.analyst.spatialanalyst.DissolveType;
import com.torrerio.analyst.spatialanalyst.EdgeMatchAttributeMethod;
import com.torrerio.analyst.spatialanalyst.EdgeMatchMode;
import com.torrerio.analyst.spatialanalyst.EdgeMatchParameter;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.analyst.spatialanalyst.ProximityAnalyst;
import com.torrerio.analyst.spatialanalyst.StatisticsField;
import com.torrerio.analyst.spatialanalyst.StatisticsType;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.impls.ConstantValueReference;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetProcessFunctions {
    
	private final static Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    /**
     * The resultDataset output starts from the targetDataset input and then copies field
     * definitions according to the targetFields input.
     */
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler{
        
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output inherits first, so the patcher edited below already describes the target
            // dataset.
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset",
            	patcher->{
            		if(patcher instanceof DatasetPatcher){
            			// Field cloning follows the targetFields input variable, and it is skipped
            			// when the output has no vector patcher.
            			IVariable targetFieldsVariable = editor.getProcessVariableContext().getInputVariable("targetFields");
            			DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
            			if(vectorPatcher != null){
            				vectorPatcher.cloneFieldInfoByCondition(null, targetFieldsVariable);
            			}
            		}
            	});
        }
        
    }
    
    /**
     * The resultDataset output is the source dataset plus one new field described by the field
     * inputs.
     */
    static class NewFieldHandler implements IProcessVariableContextHandler{
        
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The output starts from the source dataset's variable, and the new field is declared
            // on top of it.
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset",
                patcher->{
                    if(patcher instanceof DatasetPatcher){
                        DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) patcher).getVectorPatcher();
                        FieldInfoVariable newFieldInfo = vectorPatcher.newFieldInfo("newField_VariableName");
                        // Name, type, length and caption are references to inputs, so the declared
                        // field follows those input values rather than fixed ones.
                        newFieldInfo.setFieldName(editor.newInputReference("fieldName"));
                        newFieldInfo.setFieldType(editor.newInputReference("fieldType"));
                        newFieldInfo.setMaxLength(editor.newInputReference("fieldLength"));
                        newFieldInfo.setCaption(editor.newInputReference("fieldCaption"));
                    }
                });
        }
        
    }
    
    static class InheritTargetVectorHandler implements IProcessVariableContextHandler{
        
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The edge-match output is the edited target dataset itself, so its variable inherits
            // from the same-named input instead of describing a new dataset.
            editor.inheritFromInput("targetDatasetVector", "targetDatasetVector");
        }
        
    }
    
    //以目标图层制作输出变量)
    /**
     * 接边
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "edgeMatch", variableHandler=InheritTargetVectorHandler.class, caption="Caption_EdgeMatch", description="Description_EdgeMatch")
    @OutputDef(name = "targetDatasetVector",outputSourceType=OutputSourceType.PARAMETER, outputSource=1, caption="Caption_TargetDatasetVector", 
            description="Caption_TargetDatasetVector")
    static DatasetVector edgeMatch(@InputDef(name = "sourceDatasetVector", meta="supportType=LINE",  caption="Caption_SourceDatasetVector", description="Caption_SourceDatasetVector") DatasetVector sourceDataset,
            @InputDef(name = "targetDatasetVector",asynchronizable=false, meta="supportType=LINE", caption="Caption_TargetDatasetVector", description="Caption_TargetDatasetVector") DatasetVector targetDatasetVector,
            @InputDef(name = "isLinkDataset", caption="Caption_IsLinkDataset", description="Description_IsLinkDataset") boolean isLinkDataset,
            @InputDef(name = "edgeMatchMode",  caption="Caption_EdgeMatchMode", description="Caption_EdgeMatchMode") EdgeMatchMode edgeMatchMode,
            @InputDef(name ="isUnion", caption="Caption_EdgeMatch_IsUnion", description="Description_EdgeMatch_IsUnion") boolean isUnion,
            @InputDef(name ="tolerance", caption="Caption_Tolerance", description="Caption_Tolerance") double tolerance,
            @InputDef(name = "outputDatasource", isRequired = false, caption="Caption_TargetDatasource", description="Description_TargetDatasource") Datasource targetDataSource, 
            @InputDef(name = "outputDatasetLinkName", isRequired = false, caption="Caption_TargetDatasetName", description="Description_TargetDatasetName") String resultDatasetName,
            @InputDef(name = "edgeMatchAttributeMethod",  caption="Caption_EdgeMatchAttributeMethod", description="Caption_EdgeMatchAttributeMethod")
                EdgeMatchAttributeMethod edgeMatchAttributeMethod,
            AnnotatedStaticMethodProcessContext context){
        EdgeMatchParameter edgeMatchParameter = new EdgeMatchParameter();
        edgeMatchParameter.setEdgeMatchAttributeMethod(edgeMatchAttributeMethod);
        edgeMatchParameter.setEdgeMatchMode(edgeMatchMode);
        if(isUnion) {
            // Union needs paired source and target field names, and collecting them may add fields
            // to the target dataset.
            List<String[]> fieldList = collectMatchingFieldNames(sourceDataset, targetDatasetVector);
            edgeMatchParameter.setSourceFieldNames(fieldList.get(0));
            edgeMatchParameter.setTargetFieldNames(fieldList.get(1));
        }
        // The output datasource and link dataset name are passed on only when a link dataset is
        // requested; otherwise they are ignored even if they are set.
        if(isLinkDataset) {
            edgeMatchParameter.setOutputDatasetLinkName(resultDatasetName);
            edgeMatchParameter.setOutputDatasource(targetDataSource);
        }        
        edgeMatchParameter.setTolerance(tolerance);
        edgeMatchParameter.setUnion(isUnion);
        // Edge matching edits the target dataset in place, so on success the same dataset is
        // returned, matching the output bound to parameter index 1. On failure the method returns
        // null.
        if(Generalization.edgeMatch(sourceDataset, targetDatasetVector, edgeMatchParameter, new SteppedListener[] { new ObjectsEventSender(context) })) {
            return targetDatasetVector;
        }else {
            return null;
        }
    }
    
    /**
     * 收集源与目标数据集中对应的字段名，目标中缺少或不一致的字段会被添加到目标数据集
     */
    private static List<String[]> collectMatchingFieldNames(DatasetVector sourceDataset, DatasetVector targetDatasetVector) {
        // Returns either exactly two arrays, source names first and target names second, paired by
        // index and of equal length, or an empty list when a dataset is null or an exception is
        // caught and logged below. The caller reads indexes 0 and 1.
        List<String[]> fieldList = new ArrayList<String[]>();
        List<String> sourceFieldNames = new ArrayList<String>();
        List<String> targetFieldNames = new ArrayList<String>();
        try {
            if(sourceDataset !=null && targetDatasetVector !=null) {
                FieldInfos sourceDatasetFieldInfos = sourceDataset.getFieldInfos();
                FieldInfos targetDatasetFieldInfos = targetDatasetVector.getFieldInfos();
                
                List<FieldInfo> waitProcessFieldList = new ArrayList<FieldInfo>();
                for (int i = 0; i < sourceDatasetFieldInfos.getCount(); i++) {
                    FieldInfo sourceDatasetFieldInfo = sourceDatasetFieldInfos.get(i);
                    // System fields are never paired or copied, so the edge match gets user fields
                    // only.
                    if(!sourceDatasetFieldInfo.isSystemField()) {
                        FieldInfo targetFieldInfo = targetDatasetFieldInfos.get(sourceDatasetFieldInfo.getName());
                        // An existing target field is paired only if type, max length, required
                        // flag and default value all agree; any difference sends the source field
                        // to the second pass.
                        if(targetFieldInfo != null && targetFieldInfo.getType().equals(sourceDatasetFieldInfo.getType()) 
                                && targetFieldInfo.getMaxLength()== sourceDatasetFieldInfo.getMaxLength() && targetFieldInfo.isRequired()== sourceDatasetFieldInfo.isRequired()
                                && targetFieldInfo.getDefaultValue().equals(sourceDatasetFieldInfo.getDefaultValue())){
                            sourceFieldNames.add(sourceDatasetFieldInfo.getName());
                            targetFieldNames.add(sourceDatasetFieldInfo.getName());
                        }else {
                            waitProcessFieldList.add(sourceDatasetFieldInfo);
                        }
                    }
                }
                
                // Fields added in this pass change the target dataset's schema before edge
                // matching runs, and they stay even if Generalization.edgeMatch later returns
                // false.
                if(waitProcessFieldList.size()>0) {
                    for (FieldInfo fieldInfo : waitProcessFieldList) {
                        FieldInfo targetFieldInfo = targetDatasetFieldInfos.get(fieldInfo.getName());
                        if(targetFieldInfo==null) {
                            targetDatasetFieldInfos.add(fieldInfo);
                            sourceFieldNames.add(fieldInfo.getName());
                            targetFieldNames.add(fieldInfo.getName());
                        }else {
                            // A same-named target field with different properties is not reused,
                            // so the source field gets a new field under a name not yet in the
                            // target. The name list is rebuilt from the live field collection on
                            // every call, so names created earlier in this loop are taken into
                            // account.
                            String uniqueFieldName = uniqueFieldName(targetDatasetFieldInfos, fieldInfo.getName());
                            FieldInfo uniqueFieldInfo = new FieldInfo(uniqueFieldName, fieldInfo.getType());
                            uniqueFieldInfo.setCaption(fieldInfo.getCaption());
                            uniqueFieldInfo.setMaxLength(fieldInfo.getMaxLength());
                            uniqueFieldInfo.setRequired(fieldInfo.isRequired());
                            uniqueFieldInfo.setDefaultValue(fieldInfo.getDefaultValue());
                            targetDatasetFieldInfos.add(uniqueFieldInfo);
                            // Only the generated name is used after this point, so the local
                            // FieldInfo is released as soon as it has been added.
                            uniqueFieldInfo.dispose();
                            // targetFieldInfo was found by the source field's name, so this pairs
                            // the source field with its renamed copy in the target.
                            sourceFieldNames.add(targetFieldInfo.getName());
                            targetFieldNames.add(uniqueFieldName);
                        }
                    }
                }
                // The pairs are ordered with fully matching fields first, in source order,
                // followed by the fields from the second pass, in the same order.
                fieldList.add(sourceFieldNames.toArray(new String[0]));
                fieldList.add(targetFieldNames.toArray(new String[0]));
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return fieldList;
    }
    
    private static String uniqueFieldName(FieldInfos fieldInfos, String fieldName) {
        // Every name is gathered, system fields included, so the unique name is chosen against all
        // existing fields of the dataset.
        List<String> fieldNames = new ArrayList<String>();
        for (int i = 0; i < fieldInfos.getCount(); i++) {
            fieldNames.add(fieldInfos.get(i).getName());
        }
        return StringUtils.getUniqueName(fieldName,fieldNames);
    }
    
    /**
     * Used by dualLineToCenterLine so that the result's declared fields match those of the source
     * line dataset.
     */
    static class CloneSourceVectorFieldsHandler implements IProcessVariableContextHandler{

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("resultDatasetVector", datasetPatcher->{
                if(datasetPatcher instanceof DatasetPatcher){
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) datasetPatcher).getVectorPatcher();
                    IVariable sourceDatasetVector = editor.getProcessVariableContext().getInputVariable("sourceDatasetVector");
                    // Source fields are cloned only when the input is a dataset variable whose
                    // feature variable is a vector one; otherwise nothing is cloned.
                    if(sourceDatasetVector instanceof DatasetVariable){
                    	DatasetFeatureVariable datasetFeatureVariable = ((DatasetVariable) sourceDatasetVector).getFeatureVariable();
                        if (datasetFeatureVariable instanceof DatasetVectorVariable) {
                            vectorPatcher.cloneFieldInfos((DatasetVectorVariable) datasetFeatureVariable);
                        }
                    }
                }
            });
        }
        
    }
    
    /**
     * 生成中心线
     * 
     * @param vector
     * @param maxWidth
     * @param minWidth
     * @param outputDatasource
     * @param outputDatasetName
     * @return
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "dualLineToCenterLine", variableHandler=CloneSourceVectorFieldsHandler.class,  caption="Caption_DualLineToCenterLine", description="Caption_DualLineToCenterLine")
    @OutputDef(name = "resultDatasetVector", caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
        bindInputs={"outputDatasource", "outputDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector dualLineToCenterLine(@InputDef(name = "sourceDatasetVector", meta="supportType=LINE",  caption="SourceDataset", description="SourceDataset")
                                                    DatasetVector vector,
            @InputDef(name ="maxWidth", caption="Caption_MaxWidth", description="Caption_MaxWidth") double maxWidth,
            @InputDef(name ="minWidth", caption="Caption_MinWidth", description="Caption_MinWidth") double minWidth,
            @InputDef(name = "outputDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource")
                Datasource outputDatasource,
            @InputDef(name = "outputDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName")
                String outputDatasetName, AnnotatedStaticMethodProcessContext context) {
        // Passing false requests the full record set rather than an empty one.
        Recordset recordset = vector.getRecordset(false, CursorType.STATIC);
        return Generalization.dualLineToCenterLine(recordset, maxWidth, minWidth, outputDatasource, outputDatasetName, new SteppedListener[] {
            new ObjectsEventSender(context) });
    }
    
    /**
     * 生成中心线
     * @param vector
     * @param maxWidth
     * @param minWidth
     * @param outputDatasource
     * @param outputDatasetName
     * @param context
     * @return
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "regionToCenterLine", caption="Caption_RegionToCenterLine", description="Caption_RegionToCenterLine")
    @OutputDef(name = "resultDatasetVector", caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
            bindInputs={"outputDatasource", "outputDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector regionToCenterLine(@InputDef(name = "sourceDatasetVector", meta="supportType=REGION",  caption="SourceDataset", description="SourceDataset")
                                                    DatasetVector vector,
            @InputDef(name ="maxWidth", caption="Caption_MaxWidth", description="Caption_MaxWidth") double maxWidth,
            @InputDef(name ="minWidth", caption="Caption_MinWidth", description="Caption_MinWidth") double minWidth,
            @InputDef(name = "outputDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource")
                Datasource outputDatasource,
            @InputDef(name = "outputDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName")
                String outputDatasetName, AnnotatedStaticMethodProcessContext context) {
        // Passing false requests the full record set rather than an empty one.
        Recordset recordset = vector.getRecordset(false, CursorType.STATIC);
        return Generalization.dualLineToCenterLine(recordset, maxWidth, minWidth, outputDatasource, outputDatasetName, new SteppedListener[] {
                new ObjectsEventSender(context) });
    }
    
    /**
     * 生成骨架中心线
     * @param vector
     * @param outputDatasource
     * @param outputDatasetName
     * @param context
     * @return
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "regionTrunkToCenterLine", caption="Caption_RegionTrunkToCenterLine", description="Caption_RegionTrunkToCenterLine")
    @OutputDef(name = "resultDatasetVector", caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
            bindInputs={"outputDatasource", "outputDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector regionTrunkToCenterLine(@InputDef(name = "sourceDatasetVector", meta="supportType=REGION",  caption="SourceDataset", description="SourceDataset")
                                                    DatasetVector vector,
            @InputDef(name = "outputDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource")
                Datasource outputDatasource,
            @InputDef(name = "outputDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName")
                String outputDatasetName, AnnotatedStaticMethodProcessContext context) {
        // Passing false requests the full record set rather than an empty one.
        Recordset recordset = vector.getRecordset(false, CursorType.STATIC);
        return Generalization.regionToCenterLine(recordset, outputDatasource, outputDatasetName, new SteppedListener[] {
                new ObjectsEventSender(context) });
    }
    
    /**
     * 数据集融合
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "dissolve", caption="Caption_Dissolve", description="Description_Dissolve")
    @OutputDef(name = "resultDatasetVector", caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
            bindInputs={"targetDatasource", "targetDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector dissolve(
            @InputDef(name = "sourceDatasetVector", caption="SourceDataset", description="SourceDataset") DatasetVector vector,
            @InputDef(name = "targetDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource")  Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName") String targetDatasetName,
            @InputDef(name = "dissolveType", caption="Caption_DissolveType", description="Caption_DissolveType", defaultValue="SINGLE") DissolveType dissolveType,
            @InputDef(name = "isPreProcess", defaultValue="true", caption="Caption_IsPreProcess", description="Description_IsPreProcess") boolean isPreProcess,
            @InputDef(name = "isDissolveNullValue", caption="Caption_IsDissolveNullValue", description="Description_IsDissolveNullValue") boolean isDissolveNullValue,
            @InputDef(name = "tolerance", caption="Caption_Dissolve_Tolerance", description="Caption_Dissolve_Tolerance") double tolerance,
            @InputDef(name = "filterString", isRequired=false,  caption="Caption_FilterString", description="Description_FilterString") String filterString,
            @InputDef(name = "fieldNames", isRequired=false,  caption="Caption_Dissolve_FieldNames", description="Description_Dissolve_FieldNames", 
            jsonMeta="{stringType:field, relatedInput:sourceDatasetVector, mode:select}") String[] fieldNames,
            @InputDef(name = "statisticsFieldNames", isRequired=false,  caption="Caption_StatisticsFieldNames", description="Description_StatisticsFieldNames", 
            jsonMeta="{stringType:field, relatedInput:targetDatasource, mode:create}") String[] statisticsFieldNames,
            @InputDef(name = "statisticsTypes", isRequired=false,  caption="Caption_StatisticsTypes", description="Description_StatisticsTypes") StatisticsType[] statisticsTypes,
            @InputDef(name = "saveAllField", isRequired=false, defaultValue = "false", caption="Caption_SaveAllField", description="Description_SaveAllField") boolean saveAllField,
            AnnotatedStaticMethodProcessContext context) {
        DissolveParameter dissolveParameter = new DissolveParameter();
        dissolveParameter.setDissolveType(dissolveType);
        dissolveParameter.setTolerance(tolerance);
        dissolveParameter.setNullValue(isDissolveNullValue);
        dissolveParameter.setPreProcess(isPreProcess);
        dissolveParameter.setFilterString(filterString);
        dissolveParameter.setSaveAllField(saveAllField);
        
        // File-based vector engines are rejected on either the source or the target side. A
        // warning is logged and null is returned instead of running the dissolve.
        if(vector.getDatasource().getConnectionInfo().getEngineType() == EngineType.VECTORFILE || targetDatasource.getConnectionInfo().getEngineType() == EngineType.VECTORFILE ) {
            logger.warn(ProcessesProperties.getString("UnsupportedVectorFileEngine"));
            return null;
        }else {
            // A null or empty array leaves the parameter's own field names setting untouched.
            if(fieldNames!= null && fieldNames.length>0) {
                dissolveParameter.setFieldNames(fieldNames);
            }
            // Statistics are set only when both arrays are non-empty, so if either one is missing,
            // neither is set. Their lengths are not compared here.
            if(statisticsFieldNames!=null && statisticsFieldNames.length>0 && statisticsTypes!=null && statisticsTypes.length>0) {
                dissolveParameter.setStatisticsFieldNames(statisticsFieldNames);
                dissolveParameter.setStatisticsTypes(statisticsTypes);
            }
            return Generalization.dissolve(vector, targetDatasource, targetDatasetName, dissolveParameter, new SteppedListener[] { new ObjectsEventSender(context) });
        }
    }
    
    //以源图层编辑
    static class InheritSourceVectorHandler implements IProcessVariableContextHandler {
        
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Integrate edits the source dataset in place, so the output variable inherits from
            // that input.
            editor.inheritFromInput("resultDataset", "sourceDatasetVector");
        }
    }

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "integrate", variableHandler=InheritSourceVectorHandler.class,  caption="Caption_Integrate", description="Description_Integrate", isDeprecated = true)
    @OutputDef(name = "resultDataset", outputSourceType=OutputSourceType.PARAMETER, outputSource=0, caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap")
    @Deprecated
    static DatasetVector integrate(@InputDef(name = "sourceDatasetVector", caption="SourceDataset", description="SourceDataset", asynchronizable = false) DatasetVector vector,
            @InputDef(name = "tolerance", caption="Caption_Tolerance", description="Caption_Tolerance") double tolerance,
            @InputDef(name = "unit", caption="Caption_Unit", description="Caption_Unit") Unit unit, AnnotatedStaticMethodProcessContext context) {
        // On success the input dataset itself is returned, matching the output bound to parameter
        // index 0. On failure the method returns null.
        if(Generalization.integrate(vector, tolerance, unit, new SteppedListener[] { new ObjectsEventSender(context) })){
            return vector;
        }else {
            return null;
        }
    }
    
    /**
     * Used by summaryPoints to add the statistic fields to the result's declared schema.
     */
    static class SummaryPointsVariableHandler implements IProcessVariableContextHandler{

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Declares two fields on the result variable. Their names and captions are constants,
            // so they do not depend on any input.
            editor.editOutputVariable("resultDatasetVector", (datasetPatcher)->{
                if(datasetPatcher instanceof DatasetPatcher){
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) datasetPatcher).getVectorPatcher();
                    FieldInfoVariable fieldInfoObjNum = vectorPatcher.newFieldInfo("StatisticsObjNum");
                    fieldInfoObjNum.setFieldName(new ConstantValueReference("StatisticsObjNum"));
                    fieldInfoObjNum.setCaption(new ConstantValueReference("StatisticsObjNum"));
                    FieldInfoVariable fieldInfoSourceObjID = vectorPatcher.newFieldInfo("SourceObjID");
                    fieldInfoSourceObjID.setFieldName(new ConstantValueReference("SourceObjID"));
                    fieldInfoSourceObjID.setCaption(new ConstantValueReference("SourceObjID"));
                }
            });
        }
        
    }
    
    /**
     * 汇总点
     * @param vector
     * @param radius
     * @param unit
     * @param fields
     * @param outputDatasource
     * @param resultDatasetName
     * @param isRandomSavePnt
     * @param isSaveAttributes
     * @param context
     * @return
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title="Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "summaryPoints", variableHandler=SummaryPointsVariableHandler.class, caption="Caption_SummaryPoints", description="Description_SummaryPoints")
    @OutputDef(name = "resultDatasetVector",  caption="public_p_resultDataset_cap",  description="public_p_resultDataset_cap",
            bindInputs={"outputDatasource", "resultDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
    static DatasetVector summaryPoints(@InputDef(name = "sourceDataset", caption="SourceDataset", description="SourceDataset") DatasetVector vector,
            @InputDef(name = "radius", caption="Caption_SummaryPoints_Radius", description="Description_SummaryPoints_Radius") double radius,
            @InputDef(name = "unit", caption="Caption_Unit", description="Caption_Unit", isRequired = false) Unit unit,
            @InputDef(name = "statisticFields", isRequired = false, caption="Caption_StatisticsFields", description="Description_StatisticsFields") StatisticsField[] fields,
            @InputDef(name = "outputDatasource", caption="Caption_TargetDatasource", description="Description_TargetDatasource") Datasource outputDatasource,
            @InputDef(name = "resultDatasetName", caption="Caption_TargetDatasetName", description="Description_TargetDatasetName") String resultDatasetName,
            @InputDef(name = "isRandomSavePnt", caption="Caption_IsRandomSavePnt", description="Description_IsRandomSavePnt") boolean isRandomSavePnt,
            @InputDef(name = "isSaveAttributes", caption="Caption_IsSaveAttributes", description="Description_IsSaveAttributes") boolean isSaveAttributes,
            AnnotatedStaticMethodProcessContext context) {

        // A missing statistics input becomes an empty array, so the analyst call always receives a
        // non-null array.
        if(fields == null) {
            fields = new StatisticsField[0];
        }
        // With no unit given, the radius is read in the coordinate unit of the source dataset's
        // projection. For example, a radius of 100 in a system measured in meters means 100
        // meters.
        if(unit == null) {
            unit = vector.getPrjCoordSys().getCoordUnit();
        }
        return ProximityAnalyst.summaryPoints(vector, radius, unit, fields, outputDatasource, resultDatasetName, isRandomSavePnt, isSaveAttributes, new SteppedListener[] {
            new ObjectsEventSender(context) });
    }
    
}
