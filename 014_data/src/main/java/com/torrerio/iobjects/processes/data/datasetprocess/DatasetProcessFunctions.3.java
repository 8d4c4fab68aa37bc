package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.data.AttributeStatisticsType;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.ResampleInformation;
import com.torrerio.data.ResampleType;
import com.torrerio.data.SpatialQueryMode;
import com.torrerio.data.SpatialRelationType;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.TopologyRule;
import com.torrerio.data.Unit;
import com.torrerio.data.Workspace;
import com.torrerio.data.topology.ArcAndVertexFilterMode;
import com.torrerio.data.topology.TopologyProcessing;
import com.torrerio.data.topology.TopologyProcessingOptions;
import com.torrerio.data.topology.TopologyValidator;
import com.torrerio.iobjects.processes.data.utils.GeometryUtils;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.ConvertUtils;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetProcessFunctions {

	private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

	/**
	 * 复制目标字段。
	 */
	static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
		//处理过程变量上下文
		public void handle(final IProcessVariableContextEditor editor) {
			//继承输入变量到输出变量的类型
			editor.inheritFromInput("resultDataset", "targetDataset");
			//对生成的数据集变量进行编辑
			editor.editOutputVariable("resultDataset", obj -> {
				// Only dataset outputs are edited. Other output kinds are left as inherited.
				if (obj instanceof DatasetPatcher) {
					//获取目标字段输入变量，并复制字段信息
					IVariable targetFields = editor.getProcessVariableContext().getInputVariable("targetFields");
					// The vector patcher can be null. In that case no fields are cloned.
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) obj).getVectorPatcher();
					if (vectorPatcher != null) {
						// A null condition passes every field of targetFields to the clone.
						vectorPatcher.cloneFieldInfoByCondition(null, targetFields);
					}
				}
			});
		}
	}

	// 为结果数据集新建字段变量
	static class NewFieldHandler implements IProcessVariableContextHandler {

		public void handle(final IProcessVariableContextEditor editor) {
			// The output type is inherited first, so the patcher edited below is already based on
			// sourceDataset.
			editor.inheritFromInput("resultDataset", "sourceDataset");
			editor.editOutputVariable("resultDataset", obj -> {
				if (obj instanceof DatasetPatcher) {
					//新建字段信息变量
					FieldInfoVariable fieldInfo = ((DatasetPatcher) obj)
							.getVectorPatcher()
							.newFieldInfo("newField_VariableName");
					//引用输入变量
					fieldInfo.setFieldName(editor.newInputReference("fieldName"));
					// These are references, not values, so the new field follows whatever the
					// inputs hold at run time.
					fieldInfo.setFieldType(editor.newInputReference("fieldType"));
					fieldInfo.setMaxLength(editor.newInputReference("fieldLength"));
					fieldInfo.setCaption(editor.newInputReference("fieldCaption"));
				}
			});
		}
	}

	/**
	 * The result type follows srcDataset.
	 */
	static class InheritSrcResultVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "srcDataset");
		}
	}

	static class CloneDatasetHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDatasetVector", obj -> {
				// Cloning happens only when the output is a DatasetPatcher and sourceDataset is a
				// DatasetVariable. Otherwise the output is left untouched.
				if (obj instanceof DatasetPatcher) {
					IVariable srcVar = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					if (srcVar instanceof DatasetVariable) {
						((DatasetPatcher) obj).cloneFromVariable((DatasetVariable) srcVar);
					}
				}
			});
		}
	}

    /** 对矢量数据集按照指定的重采样类型进行抽稀。 */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "vectorResample", variableHandler = InheritSrcResultVariableHandler.class, caption = "Caption_VectorResample", description = "Description_VectorResample")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap",
            binder = DatasourceAndDatasetNameBinder.class,
            bindInputs = {"targetDatasource", "targetDatasetName"})
	static DatasetVector vectorResample
            // 源数据集
		(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false)
             DatasetVector srcDataset
            // 是否需要拓扑预处理
         , @InputDef(name = "isTopologyPreprocess", caption = "Caption_IsTopologyPreprocess", description = "Description_IsTopologyPreprocess")
             boolean isTopologyPreprocess
            // 重采样类型
         , @InputDef(name = "resampleType", caption = "Caption_ResampleType", description = "Caption_ResampleType", defaultValue = "RTGENERAL")
             ResampleType resampleType
            // 重采样容限
         , @InputDef(name = "tolerance", caption = "Caption_Tolerance", description = "Description_Resample_Tolerance", defaultValue = "0.00000001")
            double tolerance
            // 重采样最小间隔
         , @InputDef(name = "vertexInterval", caption = "Caption_VertexInterval", description = "Caption_VertexInterval", defaultValue = "0.00000001")
            double vertexInterval
            // 是否保留拓扑关系。
         , @InputDef(name = "isSaveTopology", caption = "Caption_isSaveTopology", description = "Description_IsSaveTopology")
            boolean isSaveTopology
            // 重采样时是否保存较小的对象。
         , @InputDef(name = "isSaveSmallGeometry", caption = "Caption_IsSaveSmallGeometry", description = "Description_IsSaveSmallGeometry")
            boolean isSaveSmallGeometry
            // 目标数据源
         , @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource
            // 目标数据集名称
         , @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Caption_TargetDatasetName", defaultValue = "result_VectorResample")
            String targetDatasetName
         , AnnotatedStaticMethodProcessContext context
        ) {
		//进度事件参数设置
        ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);

        //重采样信息
        ResampleInformation resampleInformation = new ResampleInformation();
        // Every user setting is copied into ResampleInformation. Progress is switched on so the
        // event sender receives steps.
        resampleInformation.setResampleType(resampleType);
        resampleInformation.setSaveTopology(isSaveTopology);
        resampleInformation.setTolerance(tolerance);
        resampleInformation.setTopologyPreprocess(isTopologyPreprocess);
        resampleInformation.setVertexInterval(vertexInterval);
        resampleInformation.setSaveSmallGeometry(isSaveSmallGeometry);
        resampleInformation.setShowProgress(true);
        //数据集名称
        String datasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
		//抽稀
        DatasetVector result = Generalization.vectorResample(srcDataset, resampleInformation, targetDatasource, targetDatasetName, new SteppedListener[]{objectsEventSender});

        // On a null result, the dataset under datasetName is deleted and null is returned to the
        // workflow.
        if (result != null){
			return result;
		}else {
			targetDatasource.getDatasets().delete(datasetName);
			return null;
		}
   }


    /**
	 * 对矢量面数据集、线数据集进行简化。
	 * 将源数据集复制到目标数据源后，检查并修复节点距离小于容限和冗余节点的拓扑错误。
	*/
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "simplify", caption = "Caption_Simplify", description = "Description_Simplify")
    @OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap",
			   description = "public_p_resultDataset_cap",
			   bindInputs = {"targetDatasource","targetDatasetName"},
			   binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector simplify
            (@InputDef(name = "sourceDatasetVector", caption = "SourceDataset",
					   meta = "supportType={LINE,REGION}", description = "SourceDataset")
             DatasetVector srcDatasetVector
             /**
			  * 容限
			  */
            ,@InputDef(name = "tolerance", caption = "Caption_Tolerance", description = "Caption_Tolerance")
            double tolerance
			  /**
			* 目标数据源。
			*/
            ,@InputDef(name = "targetDatasource", caption = "Caption_Simplify_TargetDatasource")
			 Datasource targetDatasource
			  /**
			* 结果数据集名称。
			*/
            ,@InputDef(name = "targetDatasetName", caption = "Caption_Simplify_TargetDatasetName")
			 String targetDatasetName
			,AnnotatedStaticMethodProcessContext context
    ) {
		/*设置进度事件参数*/
        ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);

        Datasource tempDatasource = null;
        Workspace tempWorkspace = null;
        try {
            // Only REGION and LINE datasets are processed. Any other type falls through to the
            // null return.
            if (srcDatasetVector.getType() == DatasetType.REGION || srcDatasetVector.getType()==DatasetType.LINE) {
				/*如果数据集为空，则直接返回null*/
                if (srcDatasetVector.getRecordCount() == 0)
                    return null;

				/*创建结果数据集*/
                String targetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);

                // All fixes run on this copy, which keeps the source encoding. The source dataset
                // is never edited.
                DatasetVector resultDataset = (DatasetVector) targetDatasource.copyDataset(srcDatasetVector, targetName, srcDatasetVector.getEncodeType());

				/*去重节点*/
                boolean result1 = false;
                //创建临时内存数据源,用来存放拓扑检查结果
                DatasourceConnectionInfo info = new DatasourceConnectionInfo();
                // An in-memory UDBX datasource holds the topology error datasets. It is closed
                // together with its workspace in finally.
                info.setServer(":memory:");
                info.setEngineType(EngineType.UDBX);
                info.setAlias("TempMemoryDatasource");
                tempWorkspace = new Workspace();
                tempDatasource = tempWorkspace.getDatasources().create(info);

                // The parallel arrays must have equal length. Each dataset is given the value 1 in
                // the int array passed to preprocess.
                ArrayList<DatasetVector> arrResult = new ArrayList<DatasetVector>();
                arrResult.add(resultDataset);
                DatasetVector[] inputDatasetVectors = new DatasetVector[arrResult.size()];
                int[] points = new int[arrResult.size()];

                for (int i = 0; i < arrResult.size(); i++) {
                    inputDatasetVectors[i] = arrResult.get(i);
                    points[i] = 1;
                }

                //拓扑预处理
                TopologyValidator.preprocess(inputDatasetVectors, points, tolerance);

                //检查节点距离须大于容限的规则，并修复错误
                DatasetVector edgeDistanceTopo = TopologyValidator.validate(resultDataset, null, TopologyRule.VERTEX_DISTANCE_GREATER_THAN_TOLERANCE, tolerance, null, tempDatasource, "TempDataset2");
                // result2 stays false when validate returns null. Finding no error records counts
                // as success.
                boolean result2 = false;
                if (edgeDistanceTopo != null) {
                    if (edgeDistanceTopo.getRecordCount() > 0) {
                        result2 = TopologyValidator.fixTopoError(resultDataset, null, edgeDistanceTopo);
                    } else {
                        result2 = true;
                    }
                }
                // The listener is attached only after the first validation, so progress is
                // reported from the redundant-vertex check onward. It is detached in finally even
                // if an exception came earlier.
                TopologyValidator.addSteppedListener(objectsEventSender);


				/*再去除冗余节点*/
                DatasetVector nearRedundantTopo = TopologyValidator.validate(resultDataset, null, TopologyRule.NO_REDUNDANT_VERTEX, tolerance, null, tempDatasource, "TempDataset1");
                if (nearRedundantTopo != null) {
                    if (nearRedundantTopo.getRecordCount() > 0) {
                        result1 = TopologyValidator.fixTopoError(resultDataset, null, nearRedundantTopo);
                    } else {
                        result1 = true;
                    }
                }

				/*任一步成功即返回结果数据集*/
                boolean result = result1 || result2;
                if (result) {
                    //最终返回处理好的结果数据集
                    return resultDataset;
				}
			}
			return null;
        }
		catch (Exception e) {
            // Exceptions are logged with their stack trace and turned into a null result.
            logger.error(e.getMessage(), e);
            return null;
        }finally{
			/*释放临时资源*/
            if(tempDatasource!= null){
                tempDatasource.close();
            }
            if(tempWorkspace != null){
                // The workspace is closed before it is disposed.
                tempWorkspace.close();
                tempWorkspace.dispose();
            }
            TopologyValidator.removeSteppedListener(objectsEventSender);
        }
    }

    /**
	 * 该方法用于删除矢量数据集中满足指定SQL查询条件的对象。
	 * 使用 SQL 表达式查询满足条件的对象并删除，删除后再次查询确认没有剩余对象时返回源数据集，否则返回 null。
     */
    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "deleteObjectsByFilter", caption = "Caption_DeleteObjectsByFilter", description = "Description_DeleteObjectsByFilter")
    @OutputDef(name = "resultDatasetVector",
			   outputMode= OutputMode.CHANGE,
			   caption = "public_p_resultDataset_cap",
			   description = "public_p_resultDataset_cap")
    static DatasetVector deleteObjectsByFilter
            /** 源矢量数据集 */
			(@InputDef(name = "sourceDatasetVector", caption = "SourceDataset", description = "SourceDataset")
             DatasetVector srcDatasetVector
             /** SQL 查询条件 */
            ,@InputDef(name = "sqlFilter", caption = "Caption_SqlFilter", description = "Description_SqlFilter")
            String sqlFilter
    ) {

        boolean result = false;

        //srcDatasetVector数据集为空，或无要素，或查询条件为空
        if ((srcDatasetVector == null) || (srcDatasetVector.getRecordCount() <= 0) || (StringUtils.isNullOrEmpty(sqlFilter))) {
            return null;
        }

        //用动态方式查询并删除满足条件的要素
        Recordset recordset1 = srcDatasetVector.query(sqlFilter, CursorType.DYNAMIC);
        // If no record matches the filter, null is returned, not the unchanged dataset.
        if ((recordset1 == null) || (recordset1.getRecordCount() <= 0)) {
            return null;
        }
        recordset1.deleteAll();

        //验证
        recordset1.dispose();
        // The dataset is queried again with a static cursor to count any records that still match
        // after deletion.
        recordset1 = srcDatasetVector.query(sqlFilter, CursorType.STATIC);
        //删除后再次查询，确认没有剩余对象
        if (recordset1.getRecordCount() == 0) {
            result = true;
        }
        recordset1.dispose();

        // The same dataset object is returned, because this output is declared as
        // OutputMode.CHANGE.
        if (result) {
            return srcDatasetVector;
        } else {
            return null;
        }
    }

/**
* 产生深度范围。
* 对等深线（指定水域面时附加水域面合并后的边界线）进行拓扑构面，
* 根据面内等深线属性字段的最小值和最大值生成 DRVAL1 和 DRVAL2 字段；
* 删除 DRVAL1 或 DRVAL2 为空的面；
* 对 DRVAL1 等于 DRVAL2 的面，根据面内测深点的水深值修正深度范围。
*/

    @NamespaceDef(namespace = "com.torrerio.datasetprocessing.vector", title = "Title_Vector", description = "Description_Vector")
    @ProcessDef(name = "createDepthRange", caption = "Caption_CreateDepthRange", description = "Description_CreateDepthRange")
    @OutputDef(name = "resultDatasetVector", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap",
            binder = DatasourceAndDatasetNameBinder.class,
            bindInputs = {"targetDatasource", "targetDatasetName"})
    static DatasetVector createDepthRange(@InputDef(name = "sourceDatasetVector", caption = "SourceDataset", meta = "supportType={LINE}", description = "SourceDataset")
                                                  DatasetVector srcDatasetVector
            ,@InputDef(name = "attributeField", caption = "AttributeField")
            String attributeField
            ,@InputDef(name = "soundingDataset",  caption = "Caption_AssociationSounding", meta = "supportType={POINT}", isRequired = false)
            DatasetVector soundingDataset
            ,@InputDef(name = "depthField", caption = "AttributeField", isRequired = false)
            String depthField
            ,@InputDef(name = "waterAreaSourceDatasetVector", caption = "Caption_WaterArea", meta = "supportType={REGION}", isRequired = false)
            DatasetVector waterAreaSrcDatasetVector
            ,@InputDef(name = "sqlFilter", caption = "Caption_SqlFilter", isRequired = false)
            String sqlFilter
            ,@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource")
            Datasource targetDatasource
            ,@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName")
            String targetDatasetName
            ,AnnotatedStaticMethodProcessContext context
    ) {
        // This check comes before any listener or temporary workspace is created, so nothing needs
        // cleanup.
        if (srcDatasetVector == null) {
            return null;
        }
        ObjectsEventSender objectsEventSender = new ObjectsEventSender(context);

        DatasetVector resultDatasetVector=null;
        String message = "";
        Datasource datasource = srcDatasetVector.getDatasource();
        Workspace tempWorkspace = null;
        Datasource sourceDatasource = null;
        try {
            DatasourceConnectionInfo info = new DatasourceConnectionInfo();
            info.setServer(":memory:");
            info.setEngineType(EngineType.UDBX);
            info.setAlias("TempMemoryDatasource");
            tempWorkspace = new Workspace();
            //临时内存数据源
            sourceDatasource = tempWorkspace.getDatasources().create(info);

            // 待构面的线数据集，默认为源数据集
            DatasetVector srcFiltedDatasetVector = srcDatasetVector;

            // 合并水域面要素为单个面，并将其边界线加入线数据集的副本
            if (waterAreaSrcDatasetVector != null) {
                // sqlFilter is applied only to the water area dataset. The contour lines are used
                // unfiltered.
                GeoRegion unionGeoRegion = unionRegionsByFilter(waterAreaSrcDatasetVector, sqlFilter);
                //copy数据集 返回一个新建的矢量数据集

                srcFiltedDatasetVector =(DatasetVector) sourceDatasource.copyDataset(srcDatasetVector, datasource.getDatasets().getAvailableDatasetName(srcDatasetVector.getName()), srcFiltedDatasetVector.getEncodeType());
                Recordset copyDatasetRecordSet = srcFiltedDatasetVector.getRecordset(false, CursorType.DYNAMIC);
                copyDatasetRecordSet.getBatch().begin();
                // The merged water area is added as its boundary line, so polygons also close
                // along the water edge. This record carries no attribute values.
                copyDatasetRecordSet.addNew(unionGeoRegion.convertToLine());
                copyDatasetRecordSet.getBatch().update();
                RecordsetUtilities.releaseRecordset(copyDatasetRecordSet);
            }

            // 拓扑构面 Begin
            TopologyProcessingOptions options = new TopologyProcessingOptions();
            // The filter must be non-null, because the check below calls trim() on it.
            options.setArcFilterString("");
            options.setAdjacentEndpointsMerged(true);
            options.setDuplicatedLinesCleaned(true);
            options.setLinesIntersected(true);
            options.setOvershootsCleaned(true);
            options.setPseudoNodesCleaned(true);
            options.setRedundantVerticesCleaned(true);
            options.setUndershootsExtended(true);
            options.setFilterMode(ArcAndVertexFilterMode.ARC_AND_VERTEX);
            // areLinesIntersected() is true because of the setting above. With the empty arc
            // filter, the mode becomes NONE unless a vertex filter recordset is present. That
            // overrides the ARC_AND_VERTEX value set just before.
            if (options.areLinesIntersected()) {
                if (StringUtils.isNullOrEmpty(options.getArcFilterString().trim())
                        && (options.getVertexFilterRecordset() == null)) {
                    options.setFilterMode(ArcAndVertexFilterMode.NONE);
                } else {
                    options.setFilterMode(ArcAndVertexFilterMode.ARC_OR_VERTEX);
                }
            }

            TopologyProcessing.addSteppedListener(objectsEventSender);
            // The result is written under targetDatasetName as given. Unlike simplify, no
            // available name is derived here.
            resultDatasetVector = TopologyProcessing.buildRegions(srcFiltedDatasetVector, targetDatasource, targetDatasetName, options);

            if (resultDatasetVector == null) {
                return null;
            }

            // 拓扑构面后，关联属性值，更新第一谷值 DRVAL1，和第二谷值 DRVAL2
            resultDatasetVector.addSteppedListener(objectsEventSender);
            // 添加DRVAL1,DRVAL2字段，属性值为空
            FieldInfo drvalFieldInfo1 = new FieldInfo("DRVAL1", FieldType.DOUBLE);
            // Both fields start empty and are filled only by the updateFields calls below.
            resultDatasetVector.getFieldInfos().add(drvalFieldInfo1);
            FieldInfo drvalFieldInfo2 = new FieldInfo("DRVAL2", FieldType.DOUBLE);
            resultDatasetVector.getFieldInfos().add(drvalFieldInfo2);

            // OraclePlus 引擎下调整节点捕捉容限
            if(resultDatasetVector.getDatasource().getEngineType() == EngineType.ORACLEPLUS){
                double tolerance = 0.0001;
                if (resultDatasetVector.getPrjCoordSys().getType()==PrjCoordSysType.PCS_NON_EARTH){
                    tolerance = ConvertUtils.convertDistance(Unit.METER, resultDatasetVector.getPrjCoordSys().getCoordUnit(), 0.001);
                }
                resultDatasetVector.getTolerance().setNodeSnap(Math.max(resultDatasetVector.getTolerance().getNodeSnap(),tolerance));
            }

            //DRVAL2 取面内等深线属性的最大值，DRVAL1 取最小值
            resultDatasetVector.updateFields(srcFiltedDatasetVector, SpatialRelationType.WITHIN, new String[]{attributeField}, new String[]{"DRVAL2"}, AttributeStatisticsType.MAXVALUE, true, "", true);
            resultDatasetVector.updateFields(srcFiltedDatasetVector, SpatialRelationType.WITHIN, new String[]{attributeField}, new String[]{"DRVAL1"}, AttributeStatisticsType.MINVALUE, true, "", true);
            resultDatasetVector.removeSteppedListener(objectsEventSender);

            // 删除 DRVAL1 或 DRVAL2 为空的面
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.setAttributeFilter("DRVAL1 IS NULL OR DRVAL2 IS NULL");
            Recordset recordset = resultDatasetVector.query(queryParameter);
            // Deletion is batched only when there are rows. The recordset is released either way.
            if (recordset.isEmpty() == false) {
                recordset.getBatch().begin();
                recordset.deleteAll();
                recordset.getBatch().update();
            }
            RecordsetUtilities.releaseRecordset(recordset);

            // 单独处理第一谷值深度=第二谷值深度的要素
            // 根据面内测深点的水深值修正 DRVAL1 或 DRVAL2
            applyDepthRangeValues(resultDatasetVector, soundingDataset, depthField);

            return resultDatasetVector;
        } catch (Exception e) {
            // Any failure is logged and falls through to the null return at the end.
            logger.error(e.getMessage());
        } finally {
            // The listener is detached from both the static TopologyProcessing and SteppedHelper,
            // so later runs do not report into this context.
            TopologyProcessing.removeSteppedListener(objectsEventSender);
            SteppedHelper.removeListeners(new SteppedListener[]{objectsEventSender});

            // The memory datasource is closed before its workspace is closed and disposed.
            if (sourceDatasource != null) {
                sourceDatasource.close();
            }
            if (tempWorkspace != null) {
                tempWorkspace.close();
                tempWorkspace.dispose();
            }
        }
        return null;
    }

    /**
     * 对 DRVAL1 等于 DRVAL2 的面，与相接面的 DRVAL2 比较，
     * 用面内测深点的最大水深更新 DRVAL2，或用最小水深更新 DRVAL1。
     */
    private static void applyDepthRangeValues(DatasetVector resultDatasetVector, DatasetVector soundingDataset, String depthField) {
        if (resultDatasetVector != null && soundingDataset != null && !StringUtils.isNullOrEmpty(depthField)) {
            QueryParameter queryParameter = new QueryParameter();
            // Only flat bands are selected, where the contours inside the polygon gave one single
            // value for both minimum and maximum.
            queryParameter.setAttributeFilter("DRVAL1 = DRVAL2");
            Recordset recordset = resultDatasetVector.query(queryParameter);
            if (recordset.isEmpty()) {
                recordset.dispose();
                return;
            }
            // Field changes are buffered in one batch and committed by the update after the loop.
            recordset.getBatch().begin();
            recordset.moveFirst();
            while (!recordset.isEOF()) {
                Geometry geometry = recordset.getGeometry();
                // The cast to Double holds because DRVAL1 is created as FieldType.DOUBLE. The
                // DRVAL1 = DRVAL2 filter cannot match a null value, and nulls were deleted
                // beforehand, so drval1 is non-null here.
                Double drval1 = (Double) recordset.getFieldValue("DRVAL1");
                // 查询与当前面相接的面
                QueryParameter touchParameter = new QueryParameter();
                touchParameter.setCursorType(CursorType.DYNAMIC);
                touchParameter.setHasGeometry(true);
                touchParameter.setSpatialQueryMode(SpatialQueryMode.TOUCH);
                touchParameter.setSpatialQueryObject(geometry);
                Recordset touchRecordset = resultDatasetVector.query(touchParameter);
                if (touchRecordset.isEmpty()) {
                    return;
                }
                Double touchDrval2 = (Double) touchRecordset.getFieldValue("DRVAL2");
                RecordsetUtilities.releaseRecordset(touchRecordset);
                Tuple2<Double, Double> depthRange = queryDepthRange(soundingDataset, depthField, geometry);
                // Only the first touching polygon is read. If this polygon's DRVAL1 equals that
                // neighbour's DRVAL2, the upper bound is raised from the soundings; otherwise the
                // lower bound is lowered. Example: DRVAL1 = DRVAL2 = 10, neighbour DRVAL2 = 10,
                // soundings 10.4 to 12.1, so DRVAL2 becomes 12.1.
                if (drval1.equals(touchDrval2)) {
                    recordset.setFieldValue("DRVAL2", depthRange.o2());
                } else {
                    recordset.setFieldValue("DRVAL1", depthRange.o1());
                }
                // The geometry is disposed only after it has served as the touch query object and
                // as the containment object in queryDepthRange.
                geometry.dispose();
                recordset.moveNext();
            }
            recordset.getBatch().update();
            RecordsetUtilities.releaseRecordset(recordset);
            return;
        }
    }

    /**
     * 查询几何对象内测深点的最小和最大水深值，未查询到时两者均为 9.99999999E08。
     */
    private static Tuple2<Double, Double> queryDepthRange(DatasetVector soundingDataset, String depthField, Geometry geometry) {
        // No-result sentinel: when no sounding point lies inside the geometry, or a depth value at
        // either end is null, that bound keeps 9.99999999E08. Callers therefore always get two
        // numbers and never null.
        Tuple2<Double, Double> depthRange = new Tuple2<>(9.99999999E08, 9.99999999E08);
        if (soundingDataset != null && geometry != null) {
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.setCursorType(CursorType.DYNAMIC);
            queryParameter.setHasGeometry(false);
            queryParameter.setSpatialQueryMode(SpatialQueryMode.CONTAIN);
            queryParameter.setSpatialQueryObject(geometry);
            // Ascending order lets the first and last records give the minimum and maximum without
            // scanning every point. Example: depths 3.2, 4.8, 5.1 give min 3.2 and max 5.1.
            queryParameter.setOrderBy(new String[]{depthField + " asc"});
            Recordset recordset = soundingDataset.query(queryParameter);
            if (!recordset.isEmpty()) {
                // 按水深升序，首条为最小值，末条为最大值
                recordset.moveFirst();
                Object firstValue = recordset.getFieldValue(depthField);
                Double minDepth = 9.99999999E08;
                Double maxDepth = 9.99999999E08;
                if (firstValue != null) {
                    // The value is parsed from its text, so integer, float and double depth fields
                    // are all accepted.
                    minDepth = Double.parseDouble(firstValue.toString());
                }
                recordset.moveLast();
                Object lastValue = recordset.getFieldValue(depthField);
                if (lastValue != null) {
                    maxDepth = Double.parseDouble(lastValue.toString());
                }
                depthRange = new Tuple2<>(minDepth, maxDepth);
            }
            RecordsetUtilities.releaseRecordset(recordset);
            return depthRange;
        }
        return depthRange;
    }

    /**
     * 将面数据集中满足过滤条件的面合并为一个面，过滤条件为空时合并全部面；非面数据集返回 null。
     */
    private static GeoRegion unionRegionsByFilter(DatasetVector regionDataset, String sqlFilter) {
        // Union starts from an empty GeoRegion, so the first record needs no special case. If no
        // record matches, this empty region is returned, not null.
        GeoRegion unionRegion = new GeoRegion();
        if (regionDataset != null && regionDataset.getType() == DatasetType.REGION) {
            Recordset recordset;
            if (!StringUtils.isNullOrEmpty(sqlFilter)) {
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.setAttributeFilter(sqlFilter);
                recordset = regionDataset.query(queryParameter);
            } else {
                // With no filter, a read-only static recordset walks every record.
                recordset = regionDataset.getRecordset(false, CursorType.STATIC);
            }
            recordset.moveFirst();
            while (!recordset.isEOF()) {
                GeoRegion region = (GeoRegion) recordset.getGeometry();
                unionRegion = (GeoRegion) Geometrist.union(unionRegion, region);
                // Each record geometry is released right after it is merged.
                GeometryUtils.releaseGeometry(region);
                recordset.moveNext();
            }
            RecordsetUtilities.releaseRecordset(recordset);
            return unionRegion;
        }
        return null;
    }
}
