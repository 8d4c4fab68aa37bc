package com.torrerio.iobjects.processes.data.datasetprocess;
import com.torrerio.analyst.spatialanalyst.Classification;
import com.torrerio.analyst.spatialanalyst.GeneralizeAnalyst;
import com.torrerio.analyst.spatialanalyst.ImageAnalyst;
import com.torrerio.analyst.spatialanalyst.RasterJoinPixelFormat;
import com.torrerio.analyst.spatialanalyst.RasterJoinType;
import com.torrerio.analyst.spatialanalyst.RasterMosaic;
import com.torrerio.analyst.spatialanalyst.ReclassMappingTable;
import com.torrerio.analyst.spatialanalyst.ReclassPixelFormat;
import com.torrerio.analyst.spatialanalyst.ReclassSegment;
import com.torrerio.analyst.spatialanalyst.ReclassSegmentType;
import com.torrerio.analyst.spatialanalyst.ReclassType;
import com.torrerio.analyst.spatialanalyst.ResampleMode;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.Datasource;
import com.torrerio.data.EncodeType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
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

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasetProcessFunctions {

    private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    // ----------------- DatasetVector -----------------
    /**
     * 继承目标数据集，并按目标字段克隆字段信息
     */
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {

        /**
         * The result dataset takes its description from the target dataset, and its field info is
         * then cloned according to the targetFields input.
         */
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The inheritance is set up before the edit below, so that the edit works on the
            // description taken from the target dataset.
            editor.inheritFromInput("resultDataset", "targetDataset");
            editor.editOutputVariable("resultDataset", obj -> {
                if (obj instanceof DatasetPatcher) {
                    IVariable variable = editor.getProcessVariableContext().getInputVariable("targetFields");
                    DatasetVectorPatcher patcher = ((DatasetPatcher) obj).getVectorPatcher();
                    // Only vector patchers carry field info. For other datasets the inherited
                    // description is left unchanged.
                    if (patcher != null) {
                        // A null condition is passed, so the field selection rests only on the
                        // targetFields variable.
                        patcher.cloneFieldInfoByCondition(null, variable);
                    }
                }
            });
        }
    }

    /**
     * 新建字段
     */
    static class NewFieldHandler implements IProcessVariableContextHandler {

        /**
         * The result dataset takes its description from the source dataset and gains one new
         * field.
         */
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDataset");
            editor.editOutputVariable("resultDataset", obj -> {
                if (obj instanceof DatasetPatcher) {
                    FieldInfoVariable fi = ((DatasetPatcher) obj).getVectorPatcher().newFieldInfo("newField_VariableName");
                    // The field's name, type, length and caption are references to the process
                    // inputs, not fixed values. They therefore follow whatever is supplied at run
                    // time.
                    fi.setFieldName(editor.newInputReference("fieldName"));
                    fi.setFieldType(editor.newInputReference("fieldType"));
                    fi.setMaxLength(editor.newInputReference("fieldLength"));
                    fi.setCaption(editor.newInputReference("fieldCaption"));
                }
            });
        }
    }

    /**
     * 重采样参数
     */
    static class ResampleCloneHandler implements IProcessVariableContextHandler {

        /**
         * Unlike the vector handlers, this one does not call inheritFromInput. The output copies
         * the source only when sourceDataset is a DatasetVariable, and otherwise it is left as is.
         */
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // This handler is shared by resample and equantResample, and both name their output
            // resultResampleDataset. Renaming that output in either process would leave its
            // description unfilled.
            editor.editOutputVariable("resultResampleDataset", obj -> {
                IVariable variable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                if (obj instanceof DatasetPatcher && variable instanceof DatasetVariable) {
                    ((DatasetPatcher) obj).cloneFromVariable((DatasetVariable) variable);
                }
            });
        }
    }

    /**
     * Mosaics several rasters into a new dataset in the target datasource. Progress is reported
     * through the process context.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "rasterMosaic",
            caption = "Caption_RasterMosaic",
            description = "Caption_RasterMosaic"
    )
    @OutputDef(
            name = "resultMosaicDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static Dataset mosaicRasters(
            @InputDef(name = "sourceDatasets", caption = "Caption_SourceDatasets", description = "Description_MosaicSourceDatasets") Dataset[] sourceDatasets,
            @InputDef(name = "backOrNoValue", caption = "Caption_BackOrNoValue", description = "Caption_BackOrNoValue", defaultValue = "-9999", isRequired = false) double backOrNoValue,
            @InputDef(name = "backTolerance", caption = "Caption_BackTolerance", description = "Caption_BackTolerance", defaultValue = "0", isRequired = false) double backTolerance,
            @InputDef(name = "newCellSize", caption = "Caption_NewCellSize", description = "Description_MosaicNewCellSize") double newCellSize,
            @InputDef(name = "rasterJoinType", caption = "Caption_RasterJoinType", description = "Caption_RasterJoinType", defaultValue = "RJMFIRST", isRequired = false) RasterJoinType rasterJoinType,
            @InputDef(name = "rasterJoinPixelFormat", caption = "Caption_RasterJoinPixelFormat", description = "Caption_RasterJoinPixelFormat", defaultValue = "RJPMAX", isRequired = false) RasterJoinPixelFormat rasterJoinPixelFormat,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // 执行栅格数据合并
        return RasterMosaic.mosaic(
                sourceDatasets,
                backOrNoValue,
                backTolerance,
                rasterJoinType,
                rasterJoinPixelFormat,
                newCellSize,
                EncodeType.NONE,
                Rectangle2D.getEMPTY(),
                targetDatasource,
                targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    // ----------------- DatasetGrid -----------------

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "resample",
            variableHandler = ResampleCloneHandler.class,
            caption = "Caption_Resample",
            description = "Caption_Resample"
    )
    @OutputDef(
            name = "resultResampleDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static Dataset resample(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") Dataset sourceDataset,
            @InputDef(name = "newCellSize", caption = "Caption_NewCellSize", description = "Caption_NewCellSize") double newCellSize,
            @InputDef(name = "resampleMode", caption = "Caption_ResampleMode", description = "Caption_ResampleMode") ResampleMode resampleMode,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // Arguments are passed through unchanged, and progress is forwarded to the process
        // context.
        return GeneralizeAnalyst.resample(
                sourceDataset, newCellSize, resampleMode,
                targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "equantResample",
            variableHandler = ResampleCloneHandler.class,
            caption = "Caption_EquantResample",
            description = "Description_EquantResample"
    )
    @OutputDef(
            name = "resultResampleDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static Dataset equantResample(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") Dataset sourceDataset,
            @InputDef(name = "equantNumber", caption = "Caption_EquantNumber", defaultValue = "2", meta = {"minValue=2", "left=close"}, description = "Description_EquantNumber") int equantNumber,
            @InputDef(name = "resampleMode", caption = "Caption_ResampleMode", description = "Caption_ResampleMode") ResampleMode resampleMode,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // The lower bound of 2 on equantNumber is enforced only by the input meta. This method
        // passes the value on without checking it.
        return GeneralizeAnalyst.equantResample(
                sourceDataset, equantNumber, resampleMode,
                targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "buildReclassSegments",
            caption = "Caption_BuildReclassSegments",
            description = "Description_BuildReclassSegments"
    )
    @OutputDef(
            name = "reclassSegments",
            caption = "Caption_BuildReclassSegments_Output",
            description = "Caption_BuildReclassSegments_Output",
            nullable = true
    )
    static ReclassSegment[] buildReclassSegments(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") DatasetGrid sourceDataset,
            @InputDef(name = "segmentCount", caption = "Caption_SegmentCount", description = "Description_SegmentCount", defaultValue = "10", meta = {"minValue=1", "left=close"}, isRequired = false) int segmentCount,
            @InputDef(name = "method", caption = "Caption_ReclassRangeMode", description = "Description_ReclassRangeMode", defaultValue = "EQUALINTERVAL", isRequired = false) ReclassRangeMode mode,
            @InputDef(name = "reclassSegmentType", caption = "Caption_ReclassSegmentType", description = "Description_ReclassSegmentType", defaultValue = "CLOSEOPEN", isRequired = false) ReclassSegmentType segmentType,
            @InputDef(name = "newValues", caption = "Caption_NewValues", description = "Description_NewValues", isRequired = false) double[] newValues
    ) {
        // A missing grid yields an empty array, never null, even though the output is declared
        // nullable.
        if (null == sourceDataset) {
            return new ReclassSegment[0];
        }
        // Any Throwable from the computation is logged and swallowed. The caller then gets an
        // empty array instead of an exception.
        try {
            double[] segments;
            if (ReclassRangeMode.EQUALINTERVAL == mode) {
                double minValue = sourceDataset.getMinValue();
                double maxValue = sourceDataset.getMaxValue();
                // This is the equal width of each interval. For example, min 0, max 100 and
                // segmentCount 4 give a width of 25 and boundaries 0, 25, 50, 75, 100.
                // segmentCount must be at least 1, as the input meta requires. A zero count
                // divides to Infinity, and a negative count fails on the array size.
                double segment = (maxValue - minValue) / segmentCount;
                // N segments need N + 1 boundaries, so the array has one more slot than
                // segmentCount.
                segments = new double[segmentCount + 1];
                for (int i = 0; i <= segmentCount; i++) {
                    BigDecimal temp;
                    // The last boundary is set to the dataset maximum itself, not to min + count *
                    // width. This way rounding cannot leave the top cell value outside the final
                    // segment.
                    if (i == segmentCount) {
                        segments[i] = maxValue;
                    } else {
                        // The index times the width is multiplied in decimal, not in double. For
                        // example, with width 0.1 and i = 3 this gives 0.3 rather than
                        // 0.30000000000000004. The addition of minValue is still done in double.
                        temp = new BigDecimal(Double.toString(i)).multiply(new BigDecimal(Double.toString(segment)));
                        segments[i] = minValue + temp.doubleValue();
                    }
                }
            } else if (ReclassRangeMode.NATURALBREAKS == mode) {
                // Natural breaks are requested as segmentCount + 1 break values, so that adjacent
                // pairs give segmentCount segments.
                segments = new Classification().computeNaturalBreaks(sourceDataset, segmentCount + 1);
            } else {
                segments = new double[0];
            }
            ReclassSegment[] reclassSegments = new ReclassSegment[segmentCount];

            // Each segment runs from one boundary to the next. With the default CLOSEOPEN type,
            // the boundaries 0, 25, 50 give [0, 25) and [25, 50).
            for (int i = 0; i < segments.length - 1; i++) {
                ReclassSegment reclassSegment = new ReclassSegment();
                reclassSegment.setStartValue(segments[i]);
                reclassSegment.setEndValue(segments[i + 1]);
                // New values are taken by position. Segments beyond the end of newValues, or all
                // segments when it is null, get their 1-based index instead. For example,
                // newValues {5, 7} with four segments gives 5, 7, 3, 4.
                if (null != newValues && newValues.length > i) {
                    reclassSegment.setNewValue(newValues[i]);
                } else {
                    reclassSegment.setNewValue(i + 1);
                }
                reclassSegment.setSegmentType(segmentType);
                reclassSegments[i] = reclassSegment;
            }
            return reclassSegments;
        } catch (Throwable throwable) {
            LoggerUtils.error(DatasetProcessFunctions.class, throwable);
        }
        return new ReclassSegment[0];

    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "reclass",
            caption = "Caption_Reclass",
            description = "Caption_Reclass"
    )
    @OutputDef(
            name = "resultResclassDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid reclass(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") DatasetGrid sourceDataset,
            @InputDef(name = "segments", caption = "Caption_ReclassSegment", description = "Description_ReclassSegment") ReclassSegment[] reclassSegments,
            @InputDef(name = "reclassType", caption = "Caption_ReclassType", description = "Caption_ReclassType", defaultValue = "RANGE") ReclassType reclassType,
            @InputDef(name = "retainMissingValue", caption = "Caption_RetainMissingValue", description = "Caption_RetainMissingValue") boolean retainMissingValue,
            @InputDef(name = "changeMissingValueTo", caption = "Caption_ChangeMissingValueTo", description = "Caption_ChangeMissingValueTo") double changeMissingValueTo,
            @InputDef(name = "retainNoValue", caption = "Caption_RetainNoValue", description = "Caption_RetainNoValue") boolean retainNoValue,
            @InputDef(name = "changeNoValueTo", caption = "Caption_ChangeNoValueTo", description = "Caption_ChangeNoValueTo") double changeNoValueTo,
            @InputDef(name = "reclassPixelFormat", caption = "Caption_ReclassPixelFormat", description = "Caption_ReclassPixelFormat", defaultValue = "UBIT16") ReclassPixelFormat reclassPixelFormat,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // The mapping table is built from the separate inputs. The segments may be those built by
        // buildReclassSegments or ones supplied directly.
        ReclassMappingTable mappingTable = new ReclassMappingTable();
        mappingTable.setSegments(reclassSegments);
        mappingTable.setReclassType(reclassType);
        mappingTable.setRetainMissingValue(retainMissingValue);
        mappingTable.setChangeMissingValueTo(changeMissingValueTo);
        mappingTable.setRetainNoValue(retainNoValue);
        mappingTable.setChangeNoValueTo(changeNoValueTo);
        // The output pixel format defaults to UBIT16 when no other format is given.
        return GeneralizeAnalyst.reclass(
                sourceDataset, mappingTable, reclassPixelFormat,
                targetDatasource, targetDatasetName,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "slice",
            caption = "Caption_Slice",
            description = "Caption_Slice"
    )
    @OutputDef(
            name = "resultSliceDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid slice(
            @InputDef(name = "sourceDataset", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") DatasetGrid sourceDataset,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            @InputDef(name = "numberZones", caption = "Caption_NumberZones", description = "Description_NumberZones") int numberZones,
            @InputDef(name = "baseOutputZones", caption = "Caption_BaseOutputZones", description = "Description_BaseOutputZones", defaultValue = "1") int baseOutputZones,
            AnnotatedStaticMethodProcessContext context
    ) {
        // Here the target datasource and name come before the zone settings, unlike the other
        // GeneralizeAnalyst calls in this class.
        return GeneralizeAnalyst.slice(
                sourceDataset, targetDatasource, targetDatasetName,
                numberZones, baseOutputZones,
                new SteppedListener[]{new ObjectsEventSender(context)}
        );
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "NDVI",
            caption = "Caption_NDVI",
            description = "Description_NDVI"
    )
    @OutputDef(
            name = "resultDataset",
            caption = "ResultDatasetGrid",
            description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid computeNdvi(
            @InputDef(name = "nirDataset", caption = "Caption_NirDataset", description = "Caption_NirDataset") DatasetImage nirDataset,
            @InputDef(name = "redDataset", caption = "Caption_RedDataset", description = "Caption_RedDataset") DatasetImage redDataset,
            @InputDef(name = "nirIndex", caption = "Caption_NirIndex", description = "Caption_NirIndex") int nirIndex,
            @InputDef(name = "redIndex", caption = "Caption_RedIndex", description = "Caption_RedIndex") int redIndex,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // The requested name is replaced by one the datasource reports as available. The dataset
        // created may therefore have a different name from the input.
        targetDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
        // ImageAnalyst takes the dataset name before the datasource, the reverse of the
        // GeneralizeAnalyst calls.
        return ImageAnalyst.NDVI(nirDataset, nirIndex, redDataset, redIndex, targetDatasetName, targetDatasource, new SteppedListener[]{new ObjectsEventSender(context)});
    }

    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "NDWI",
            caption = "Caption_NDWI",
            description = "Description_NDWI"
    )
    @OutputDef(
            name = "resultDataset",
            caption = "ResultDatasetGrid",
            description = "ResultDatasetGrid",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid computeNdwi(
            @InputDef(name = "nirDataset", caption = "Caption_NirDataset", description = "Caption_NirDataset") DatasetImage nirDataset,
            @InputDef(name = "redDataset", caption = "Caption_RedDataset", description = "Caption_RedDataset") DatasetImage redDataset,
            @InputDef(name = "nirIndex", caption = "Caption_NirIndex", description = "Caption_NirIndex") int nirIndex,
            @InputDef(name = "redIndex", caption = "Caption_RedIndex", description = "Caption_RedIndex") int redIndex,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // As with NDVI, the name is first made available in the target datasource, so the result
        // name may differ from the request.
        targetDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
        // The inputs reuse the nir and red names, and they are passed in the same positions as for
        // NDVI.
        return ImageAnalyst.NDWI(nirDataset, nirIndex, redDataset, redIndex, targetDatasetName, targetDatasource, new SteppedListener[]{new ObjectsEventSender(context)});
    }

    /**
     * 目标数据集参数
     */
    static class DataSetResultHandler implements IProcessVariableContextHandler {

        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // The handler is keyed on the output name dataSetResult and the input name
            // sourceDataset. These names must match the process definitions they describe.
            editor.editOutputVariable("dataSetResult", obj -> {
                IVariable variable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                if (obj instanceof DatasetPatcher && variable instanceof DatasetVariable) {
                    ((DatasetPatcher) obj).cloneFromVariable((DatasetVariable) variable);
                }
            });
        }
    }

    //栅格裁剪
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster"
    )
    @ProcessDef(
            name = "RasterClip",
            caption = "Caption_RasterClip",
            description = "Description_RasterClip"
    )
    @OutputDef(
            name = "dataSetResult",
            caption = "public_p_resultDataset_cap",
            description = "Description_RasterClipResult",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static Dataset clipRaster(
            @InputDef(name = "sourceDataset", caption = "Caption_RasterClip_SourceDataset", meta = "supportType={GRID,IMAGE}", description = "Description_RasterClip_SourceDataset") Dataset sourceDataset,
            @InputDef(name = "clipDataset", caption = "Caption_ClipByDataset", description = "Description_ClipByDataset", isRequired = false) Dataset clipDataset,
            @InputDef(name = "userRegion", caption = "Caption_ClipRegion", description = "Description_ClipRegion", isRequired = false) GeoRegion clipGeometry,
            @InputDef(name = "isClipByObject", caption = "Caption_IsClipByObject", description = "Description_IsClipByObject", isRequired = false) boolean clipByObject,
            @InputDef(name = "isClipInRegion", caption = "Caption_IsClipInRegion", description = "Description_IsClipInRegion", defaultValue = "false", isRequired = false) boolean clipInRegion,
            @InputDef(name = "isExactClip", caption = "Caption_IsExactClip", description = "Description_IsExactClip", isRequired = false) boolean isExactClip,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context
    ) {
        // Clipping is delegated to DatasetClip. Its argument order puts clipByObject before the
        // clip geometry, which differs from the order in which the inputs are declared.
        DatasetClip datasetClip = new DatasetClip();
        return datasetClip.clipDatasetGrid(sourceDataset, clipDataset, clipByObject, clipGeometry, clipInRegion, isExactClip, targetDatasource, targetDatasetName, new ObjectsEventSender(context));
    }
}
