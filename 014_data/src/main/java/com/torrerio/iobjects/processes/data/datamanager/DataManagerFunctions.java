/*
 * Exposes dataset, datasource, workspace, database-role and metadata operations as workflow
 * process steps. The annotation framework registers each annotated static method, with named
 * inputs and outputs taken from @InputDef and @OutputDef. Nested handler classes edit an output
 * variable at design time, either by inheriting an input's description or by cloning field
 * definitions from it, so their string names must match the method annotations. Long-running steps
 * attach an ObjectsEventSender built from the process context so stepped progress reaches the
 * workflow, and detach it in a finally block. Opening steps chain: openDatasetDirectly parses a
 * connection string, opens the datasource through openDatasource, then looks the dataset up
 * through openDataset. Relationship creation builds a RelationshipSetting, creates the
 * relationship dataset, then fills it from key values found in both source datasets. Most failures
 * are logged and reported as null, false or an empty string rather than thrown.
 */
package com.torrerio.iobjects.processes.data.datamanager;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.BlockSizeOption;
import com.torrerio.data.Charset;
import com.torrerio.data.Colors;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatabaseToolkit;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetGridInfo;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetImageInfo;
import com.torrerio.data.DatasetRelationshipInfo;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.DatasourcePrivilegeTypes;
import com.torrerio.data.Datasources;
import com.torrerio.data.EncodeType;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.NotificationType;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.RelationshipCardinalityType;
import com.torrerio.data.RelationshipSetting;
import com.torrerio.data.ResamplingMethod;
import com.torrerio.data.SpatialIndexType;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Toolkit;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.convertor.DatasourceConvertorTool;
import com.torrerio.iobjects.processes.data.extractmetadata.MetaOutPutParams;
import com.torrerio.iobjects.processes.data.extractmetadata.metastore.Store;
import com.torrerio.iobjects.processes.data.utils.InternalResource;
import com.torrerio.iobjects.processes.data.variablecontext.OpenDatasetDirectlyHandler;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.iobjects.processes.utils.WorkspaceUtils;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static process methods and small handler classes, so there is no per-instance state.
 * The process and output names in the annotations ("datasetResult", "resultDataset", "srcDataset",
 * "dataset", "destDataset") are looked up as plain strings by the handlers below. Renaming one
 * side without the other leaves the design-time output description unedited.
 */
public class DataManagerFunctions {
    private static final Logger log = LoggerFactory.getLogger(DataManagerFunctions.class);
    /**
     * Used as one entry of the meta array on createDatasource's connection input, listing the data
     * types offered for a connection created in that step. Because it is a compile-time constant,
     * Java allows it inside the annotation's array initializer. The read-only opening steps use
     * the shorter "supportDataType=sdx" entry instead.
     */
    public static final String SUPPORT_WRITE_DATA_TYPE_SDX = "supportDataType=sdx(udb,udbx,vectorfile,imageplugins,postgresql,es,oracleplus,sqlplus,kingbase,mysql,highgodb,dm,pggis,sqlspatial,hwpostgresql,ganos,yukon,mongodb,oraclespatial,shentong)";
    /**
     * Reprojects sourceDataset into a new dataset named targetDatasetName inside targetDatasource
     * and returns that new dataset. The ten numeric inputs are packed into one
     * CoordSysTransParameter and passed with the chosen method to CoordSysTranslator.convert. At
     * design time CloneFieldInfosVariableHandler gives the "datasetResult" output the field list
     * of the "sourceDataset" input, because this output is a new dataset rather than the input
     * passed through.
     */
    @NamespaceDef(title = "Title_projectionConvert", namespace = "com.torrerio.datamanager.prjconvert", description = "Description_projectionConvert")
    @ProcessDef(name = "DatasetPrjTranslator", variableHandler = DataManagerFunctions.CloneFieldInfosVariableHandler.class, caption = "Caption_DatasetPrjTranslator", description = "Description_DatasetPrjTranslator")
    @OutputDef(name = "datasetResult", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static Dataset translateDatasetPrjCoordSys(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") Dataset sourceDataset, @InputDef(name = "targetPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys targetPrj, @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource, @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName, @InputDef(name = "scaleDifference", caption = "Caption_ScaleDifference", description = "Description_ScaleDifference") double scaleDifference, @InputDef(name = "rotateX", caption = "Caption_RotateX", description = "Description_RotateX") double rotateX, @InputDef(name = "rotateY", caption = "Caption_RotateY", description = "Description_RotateY") double rotateY, @InputDef(name = "rotateZ", caption = "Caption_RotateZ", description = "Description_RotateZ") double rotateZ, @InputDef(name = "translateX", caption = "Caption_TranslateX", description = "Description_TranslateX") double translateX, @InputDef(name = "translateY", caption = "Caption_TranslateY", description = "Description_TranslateY") double translateY, @InputDef(name = "translateZ", caption = "Caption_TranslateZ", description = "Description_TranslateZ") double translateZ, @InputDef(name = "rotateOriginX", caption = "Caption_RotateOriginX", description = "Description_rotateOriginX") double rotateOriginX, @InputDef(name = "rotateOriginY", caption = "Caption_RotateOriginY", description = "Description_rotateOriginY") double rotateOriginY, @InputDef(name = "rotateOriginZ", caption = "Caption_RotateOriginZ", description = "Description_rotateOriginZ") double rotateOriginZ, @InputDef(name = "coordSysTransMethod", caption = "Caption_CoordSysTransMethod", description = "Description_CoordSysTransMethod") CoordSysTransMethod coordSysTransMethod, AnnotatedStaticMethodProcessContext context) {
        // Every transformation value is copied over unconditionally, so a parameter left at 0
        // reaches the translator as 0 rather than as "not set". The rotation origin is carried
        // separately from the translation values.
        CoordSysTransParameter coordSysTransParameter = new CoordSysTransParameter();
        coordSysTransParameter.setScaleDifference(scaleDifference);
        coordSysTransParameter.setRotateX(rotateX);
        coordSysTransParameter.setRotateY(rotateY);
        coordSysTransParameter.setRotateZ(rotateZ);
        coordSysTransParameter.setTranslateX(translateX);
        coordSysTransParameter.setTranslateY(translateY);
        coordSysTransParameter.setTranslateZ(translateZ);
        coordSysTransParameter.setRotationOriginX(rotateOriginX);
        coordSysTransParameter.setRotationOriginY(rotateOriginY);
        coordSysTransParameter.setRotationOriginZ(rotateOriginZ);
        // Bridges the library's stepped progress callbacks to the process context, so the workflow
        // can report conversion progress while convert runs.
        ObjectsEventSender listener = new ObjectsEventSender(context);
        Dataset convertedDataset;
        try {
            // Registering inside the try means the finally block detaches the listener whether
            // convert returns normally or throws.
            sourceDataset.addSteppedListener(listener);
            convertedDataset = CoordSysTranslator.convert(sourceDataset, targetPrj, targetDatasource, targetDatasetName, coordSysTransParameter, coordSysTransMethod);
        } finally {
            // Without this removal the listener would stay attached to the source dataset. Later
            // operations on the same dataset would then keep reporting progress to this already
            // finished process context.
            sourceDataset.removeSteppedListener(listener);
        }

        // Whatever convert returned is handed to the workflow as "datasetResult" without a null
        // check.
        return convertedDataset;
    }

    /**
     * Design-time handler for the DatasetPrjTranslator step. It copies the field definitions of
     * the input vector dataset onto the patcher that describes the "datasetResult" output, so
     * later steps can see the fields of the reprojected copy before the workflow runs.
     */
    static class CloneFieldInfosVariableHandler implements IProcessVariableContextHandler {
        CloneFieldInfosVariableHandler() {
        }

        public void handle(IProcessVariableContextEditor editor) {
            // The lambda receives the current output description. Each nested instanceof check
            // must pass: the output is a DatasetPatcher, the input is a DatasetVariable, and the
            // input has a vector feature view. Raster inputs, or inputs of another variable type,
            // leave the output description unchanged.
            editor.editOutputVariable("datasetResult", (variableObject) -> {
                if (variableObject instanceof DatasetPatcher) {
                    DatasetVectorPatcher datasetVectorPatcher = ((DatasetPatcher) variableObject).getVectorPatcher();
                    IVariable inputVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
                    if (inputVariable instanceof DatasetVariable) {
                        // Requests the input's vector feature view. Only a DatasetVectorVariable
                        // carries field information, so any other feature variable is skipped by
                        // the next check.
                        DatasetFeatureVariable featureVariable = ((DatasetVariable) inputVariable).getFeatureVariable(DatasetVector.class);
                        if (featureVariable instanceof DatasetVectorVariable) {
                            DatasetVectorVariable variable = (DatasetVectorVariable) featureVariable;
                            datasetVectorPatcher.cloneFieldInfos(variable);
                        }
                    }
                }

            });
        }
    }

    /**
     * Deprecated in-place variant: it returns only a success flag. Through outputSource = 0 the
     * "datasetResult" output is the first parameter, that is the input dataset itself.
     * InheritDatasetVariableHandler makes the output's design-time description match that input.
     */
    @NamespaceDef(title = "Title_projectionConvert", namespace = "com.torrerio.datamanager.prjconvert", description = "Description_projectionConvert")
    @ProcessDef(name = "ConvertDatasetPrjCoordSys", variableHandler = InheritDatasetVariableHandler.class, caption = "Caption_ConvertDatasetPrjCoordSys", description = "Description_ConvertDatasetPrjCoordSys")
    @OutputDef(name = "datasetResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    @Deprecated
    static boolean convertDatasetPrjCoordSys(@InputDef(name = "dataset", caption = "String_SourceData", description = "SourceDataset") Dataset sourceDataset, @InputDef(name = "targetPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys targetPrj, @InputDef(name = "scaleDifference", caption = "Caption_ScaleDifference", description = "Description_ScaleDifference") double scaleDifference, @InputDef(name = "rotateX", caption = "Caption_RotateX", description = "Description_RotateX") double rotateX, @InputDef(name = "rotateY", caption = "Caption_RotateY", description = "Description_RotateY") double rotateY, @InputDef(name = "rotateZ", caption = "Caption_RotateZ", description = "Description_RotateZ") double rotateZ, @InputDef(name = "translateX", caption = "Caption_TranslateX", description = "Description_TranslateX") double translateX, @InputDef(name = "translateY", caption = "Caption_TranslateY", description = "Description_TranslateY") double translateY, @InputDef(name = "translateZ", caption = "Caption_TranslateZ", description = "Description_TranslateZ") double translateZ, @InputDef(name = "rotateOriginX", caption = "Caption_RotateOriginX", description = "Description_rotateOriginX") double rotateOriginX, @InputDef(name = "rotateOriginY", caption = "Caption_RotateOriginY", description = "Description_rotateOriginY") double rotateOriginY, @InputDef(name = "rotateOriginZ", caption = "Caption_RotateOriginZ", description = "Description_rotateOriginZ") double rotateOriginZ, @InputDef(name = "coordSysTransMethod", caption = "Caption_CoordSysTransMethod", description = "Description_CoordSysTransMethod") CoordSysTransMethod coordSysTransMethod, AnnotatedStaticMethodProcessContext context) {
        // Builds the same transformation parameters as translateDatasetPrjCoordSys, field for
        // field.
        CoordSysTransParameter coordSysTransParameter = new CoordSysTransParameter();
        coordSysTransParameter.setScaleDifference(scaleDifference);
        coordSysTransParameter.setRotateX(rotateX);
        coordSysTransParameter.setRotateY(rotateY);
        coordSysTransParameter.setRotateZ(rotateZ);
        coordSysTransParameter.setTranslateX(translateX);
        coordSysTransParameter.setTranslateY(translateY);
        coordSysTransParameter.setTranslateZ(translateZ);
        coordSysTransParameter.setRotationOriginX(rotateOriginX);
        coordSysTransParameter.setRotationOriginY(rotateOriginY);
        coordSysTransParameter.setRotationOriginZ(rotateOriginZ);
        ObjectsEventSender listener = new ObjectsEventSender(context);

        boolean converted;
        try {
            // This four-argument overload takes no target datasource or name and yields a boolean.
            // The workflow therefore gets the input dataset back through the parameter mapping,
            // not a new dataset.
            converted = CoordSysTranslator.convert(sourceDataset, targetPrj, coordSysTransParameter, coordSysTransMethod);
        } finally {
            // Runs on both success and exception, so the helper's listener cleanup happens before
            // the flag is returned or the exception propagates.
            SteppedHelper.removeListeners(new SteppedListener[]{listener});
        }

        return converted;
    }

    /**
     * Makes the "datasetResult" output inherit everything from the "dataset" input. Both
     * projection-conversion methods use this handler, so their first input must keep the name
     * "dataset" for the inheritance to find it.
     */
    static class InheritDatasetVariableHandler implements IProcessVariableContextHandler {
        InheritDatasetVariableHandler() {
        }

        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("datasetResult", "dataset");
        }
    }

    /**
     * Vector-typed counterpart of convertDatasetPrjCoordSys. It registers under the same process
     * name and handler, converts through the same four-argument overload, and exposes the input
     * DatasetVector as its output through outputSource = 0.
     */
    @NamespaceDef(title = "Title_projectionConvert", namespace = "com.torrerio.datamanager.prjconvert", description = "Description_projectionConvert")
    @ProcessDef(name = "ConvertDatasetPrjCoordSys", variableHandler = InheritDatasetVariableHandler.class, caption = "Caption_ConvertDatasetPrjCoordSys", description = "Description_ConvertDatasetPrjCoordSys")
    @OutputDef(name = "datasetResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static boolean convertVectorPrjCoordSys(@InputDef(name = "dataset", caption = "String_SourceData", description = "SourceDataset") DatasetVector sourceDataset, @InputDef(name = "targetPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys targetPrj, @InputDef(name = "scaleDifference", caption = "Caption_ScaleDifference", description = "Description_ScaleDifference") double scaleDifference, @InputDef(name = "rotateX", caption = "Caption_RotateX", description = "Description_RotateX") double rotateX, @InputDef(name = "rotateY", caption = "Caption_RotateY", description = "Description_RotateY") double rotateY, @InputDef(name = "rotateZ", caption = "Caption_RotateZ", description = "Description_RotateZ") double rotateZ, @InputDef(name = "translateX", caption = "Caption_TranslateX", description = "Description_TranslateX") double translateX, @InputDef(name = "translateY", caption = "Caption_TranslateY", description = "Description_TranslateY") double translateY, @InputDef(name = "translateZ", caption = "Caption_TranslateZ", description = "Description_TranslateZ") double translateZ, @InputDef(name = "rotateOriginX", caption = "Caption_RotateOriginX", description = "Description_rotateOriginX") double rotateOriginX, @InputDef(name = "rotateOriginY", caption = "Caption_RotateOriginY", description = "Description_rotateOriginY") double rotateOriginY, @InputDef(name = "rotateOriginZ", caption = "Caption_RotateOriginZ", description = "Description_rotateOriginZ") double rotateOriginZ, @InputDef(name = "coordSysTransMethod", caption = "Caption_CoordSysTransMethod", description = "Description_CoordSysTransMethod") CoordSysTransMethod coordSysTransMethod, AnnotatedStaticMethodProcessContext context) {
        CoordSysTransParameter coordSysTransParameter = new CoordSysTransParameter();
        coordSysTransParameter.setScaleDifference(scaleDifference);
        coordSysTransParameter.setRotateX(rotateX);
        coordSysTransParameter.setRotateY(rotateY);
        coordSysTransParameter.setRotateZ(rotateZ);
        coordSysTransParameter.setTranslateX(translateX);
        coordSysTransParameter.setTranslateY(translateY);
        coordSysTransParameter.setTranslateZ(translateZ);
        coordSysTransParameter.setRotationOriginX(rotateOriginX);
        coordSysTransParameter.setRotationOriginY(rotateOriginY);
        coordSysTransParameter.setRotationOriginZ(rotateOriginZ);
        ObjectsEventSender listener = new ObjectsEventSender(context);

        boolean converted;
        try {
            converted = CoordSysTranslator.convert(sourceDataset, targetPrj, coordSysTransParameter, coordSysTransMethod);
        } finally {
            SteppedHelper.removeListeners(new SteppedListener[]{listener});
        }

        return converted;
    }

    /**
     * Passes the "srcDataset" description through to "resultDataset". This matches
     * setDatasetProjection, which returns its input object unchanged apart from the coordinate
     * system.
     */
    static class SetProjectionVariableHandler implements IProcessVariableContextHandler {
        SetProjectionVariableHandler() {
        }

        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "srcDataset");
        }
    }

    /**
     * Assigns a coordinate system to the dataset and returns the same object. Unlike the convert
     * steps it makes no CoordSysTranslator call and builds no transformation parameters.
     */
    @NamespaceDef(title = "Title_projectionConvert", namespace = "com.torrerio.datamanager.prjconvert", description = "Description_projectionConvert")
    @ProcessDef(name = "setProjection", variableHandler = SetProjectionVariableHandler.class, caption = "Caption_SetProjection", description = "Caption_SetProjection")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static Dataset setDatasetProjection(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") Dataset sourceDataset, @InputDef(name = "targetPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Caption_DesPrjCoordSys") PrjCoordSys prjCoordSys) {
        // A null target leaves the dataset untouched but still returns it, so the step then works
        // as a pass-through instead of failing.
        if (prjCoordSys != null) {
            sourceDataset.setPrjCoordSys(prjCoordSys);
        }

        return sourceDataset;
    }

    /**
     * Reads the dataset's coordinate system as a separate output. A null srcDataset is not checked
     * and ends in a NullPointerException.
     */
    @NamespaceDef(title = "Title_datasetGetProjection", namespace = "com.torrerio.datamanager.prjconvert", description = "Description_datasetGetProjection")
    @ProcessDef(name = "getPrjFromDataset", caption = "Title_datasetGetProjection", description = "Description_datasetGetProjection")
    @OutputDef(name = "resultPrjCoordSys", caption = "Caption_ResultPrjCoordSys", description = "Caption_ResultPrjCoordSys")
    static PrjCoordSys getDatasetPrjCoordSys(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") Dataset sourceDataset) {
        return sourceDataset.getPrjCoordSys();
    }

    /**
     * Gives "resultDataset" the description of the "datasetGrid" input. This suits
     * buildGridPyramid, whose output is mapped to that same parameter through outputSource = 0.
     */
    static class GridPyramidVariableHandler implements IProcessVariableContextHandler {
        GridPyramidVariableHandler() {
        }

        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "datasetGrid");
        }
    }

    /**
     * Builds a pyramid on the grid dataset itself with the chosen resampling method and returns
     * the library's success flag. The workflow output is the input grid, exposed through parameter
     * index 0.
     */
    @NamespaceDef(title = "Title_CreatePyramid", namespace = "com.torrerio.datamanager.pyramid", description = "Description_CreatePyramid")
    @ProcessDef(name = "datasetGridBuildPyramidByResamplingMethod", variableHandler = DataManagerFunctions.GridPyramidVariableHandler.class, caption = "Caption_DatasetGridBuildPyramid", description = "Description_DatasetGridBuildPyramid")
    @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static boolean buildGridPyramid(@InputDef(name = "datasetGrid", caption = "SourceDatasetGrid", description = "SourceDatasetGrid") DatasetGrid sourceDatasetGrid, @InputDef(name = "eMethod", caption = "Caption_ResamplingMethod", description = "Caption_ResamplingMethod") ResamplingMethod resamplingMethod, AnnotatedStaticMethodProcessContext context) {
        ObjectsEventSender listener = new ObjectsEventSender(context);
        // Attached before the try, so progress from buildPyramid is forwarded to the process
        // context for the whole build.
        sourceDatasetGrid.addSteppedListener(listener);

        boolean built;
        try {
            built = sourceDatasetGrid.buildPyramid(resamplingMethod);
        } finally {
            // Detaches the listener from the grid and also passes it to
            // SteppedHelper.removeListeners. Both calls run even when buildPyramid throws.
            sourceDatasetGrid.removeSteppedListener(listener);
            SteppedHelper.removeListeners(new SteppedListener[]{listener});
        }

        return built;
    }

    /**
     * Image-dataset twin of GridPyramidVariableHandler: "resultDataset" inherits from the
     * "datasetImage" input.
     */
    static class ImagePyramidVariableHandler implements IProcessVariableContextHandler {
        ImagePyramidVariableHandler() {
        }

        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "datasetImage");
        }
    }

    /**
     * Same listener attach, build and detach sequence as buildGridPyramid, applied to an image
     * dataset. The input image is exposed as the output through outputSource = 0.
     */
    @NamespaceDef(title = "Title_CreatePyramid", namespace = "com.torrerio.datamanager.pyramid", description = "Description_CreatePyramid")
    @ProcessDef(name = "datasetImageBuildPyramid", variableHandler = DataManagerFunctions.ImagePyramidVariableHandler.class, caption = "Caption_DatasetImageBuildPyramid", description = "Description_DatasetImageBuildPyramid")
    @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static boolean buildImagePyramid(@InputDef(name = "datasetImage", caption = "DatasetImage", description = "DatasetImage") DatasetImage sourceDatasetImage, @InputDef(name = "resamplingMethod", caption = "Caption_ResamplingMethod", description = "Caption_ResamplingMethod") ResamplingMethod resamplingMethod, AnnotatedStaticMethodProcessContext context) {
        ObjectsEventSender listener = new ObjectsEventSender(context);
        sourceDatasetImage.addSteppedListener(listener);

        boolean built;
        try {
            // The returned flag is the step's result; the pyramid itself is stored on the input
            // image dataset.
            built = sourceDatasetImage.buildPyramid(resamplingMethod);
        } finally {
            // Both removals happen in the finally block, so a failed build does not leave this
            // process's listener on the image.
            sourceDatasetImage.removeSteppedListener(listener);
            SteppedHelper.removeListeners(new SteppedListener[]{listener});
        }

        return built;
    }

    /**
     * 打开数据源数据集
     * example: datasource.datasets.get(datasourceNmae)
     *
     * @param datasource  数据源
     * @param datasetName 数据集名称
     */
    @NamespaceDef(title = "Title_OpenData", namespace = "com.torrerio.datamanager.opendata", description = "Description_OpenData")
    @ProcessDef(name = "openDataset", caption = "dataset_openDataset_cap", description = "dataset_openDataset_des")
    @OutputDef(name = "dataset", caption = "dataset_open_output_cap", description = "dataset_open_output_des", outputMode = OutputMode.OPEN)
    public static Dataset openDataset(@InputDef(name = "datasource", caption = "dataset_openDataset_p_datasource_cap", description = "dataset_openDataset_p_datasource_des") Datasource datasource,
                                      @InputDef(name = "datasetName", caption = "dataset_openDataset_p_datasetName_cap", description = "dataset_openDataset_p_datasetName_des") String datasetName) {

        // Stays null when the name is not found, so the step outputs null and logs an error
        // instead of throwing. A null datasource is not checked.
        Dataset dataset = null;
        // Checking contains first keeps get from being called with a name the datasource does not
        // hold.
        if (datasource.getDatasets().contains(datasetName)) {
            dataset = datasource.getDatasets().get(datasetName);
        } else {
            log.error(MessageFormat.format("datasource is not contains {0}", datasetName));
        }
        return dataset;
    }

    /**
     * 通过连接信息直接打开一个数据集对象，
     * 连接信息中的 dataset 参数为要打开的数据集名称
     *
     * @param dataConnInfo
     * @see DataManagerFunctions#openDataset(com.torrerio.data.Datasource, java.lang.String)
     */
    @NamespaceDef(title = "Title_OpenData", namespace = "com.torrerio.datamanager.opendata", description = "Description_OpenData")
    @ProcessDef(name = "openDatasetDirectly", variableHandler = OpenDatasetDirectlyHandler.class, caption = "dataset_openDatasetDirectly_cap", description = "dataset_openDatasetDirectly_des")
    @OutputDef(name = "dataset", caption = "dataset_open_output_cap", description = "dataset_open_output_des", outputMode = OutputMode.OPEN)
    public static Dataset openDatasetDirectly(@InputDef(name = "dataConnInfo",
                                                        meta = {"stringType=connection", "connection.mode=select",
                                                                "target=dataset", "supportDataType=sdx"},
                                                        caption = "dataset_p_dataConnInfo_cap",
                                                        description = "dataset_p_dataConnInfo_des") String dataConnInfo) {
        // The whole string is used twice: InputParamsTools parses its options into a key/value map
        // to read "dataset", and openDatasource reads the connection part. A string of the form
        // built by getDataConnInfo, "sdx --server=... --dataset=roads --dbType=udbx", yields the
        // dataset name "roads".
        Dataset dataset = null;
        Map<String, String> connectionParams = InputParamsTools.convertParamsCommand(dataConnInfo);
        String datasetName = connectionParams.get("dataset");
        Datasource datasource = openDatasource(dataConnInfo);
        // If the datasource cannot be opened, the result is null and openDataset is not called.
        if (datasource != null) {
            dataset = openDataset(datasource, datasetName);
        }
        return dataset;
    }

    /**
     * 通过查询语句打开数据集
     *
     * @param datasource
     * @param sqlStatement
     * @param strIDFieldName
     * @param strGeoFieldName
     */
    @NamespaceDef(title = "Title_OpenQueryDataset", namespace = "com.torrerio.datamanager.opendata", description = "Description_OpenQueryDataset")
    @ProcessDef(name = "openQueryDataset", caption = "dataset_openQueryDataset_cap", description = "dataset_openQueryDataset_des")
    @OutputDef(name = "dataset", caption = "dataset_open_output_cap", description = "dataset_open_output_des")
    public static Dataset openQueryDataset(@InputDef(name = "datasource", caption = "dataset_openDataset_p_datasource_cap", description = "dataset_openQueryDataset_p_datasource_des") Datasource datasource,
                                           @InputDef(name = "sqlStatement", caption = "dataset_sql_statement", description = "dataset_sql_statement", meta = "ui=textArea") String sqlStatement,
                                           @InputDef(name = "resultDatasetIDName", caption = "dataset_id_field_name", description = "dataset_id_field_name", isRequired = false) String strIDFieldName,
                                           @InputDef(name = "resultDatasetGeoName", caption = "dataset_geometry_field_name", description = "dataset_geometry_field_name", isRequired = false) String strGeoFieldName) {

        // Returns null early when there is no datasource or the statement is empty. sqlStatement
        // itself must be non-null, because isEmpty is called on it directly.
        DatasetVector resultDataset = null;
        if (datasource == null || sqlStatement.isEmpty()) {
            return resultDataset;
        }
        //只有以下引擎类型支持通过查询语句打开数据集
        if (!datasource.getEngineType().equals(EngineType.UDBX) && !datasource.getEngineType().equals(EngineType.YUKON)
                && !datasource.getEngineType().equals(EngineType.PGGIS) && !datasource.getEngineType().equals(EngineType.KINGBASE)
                && !datasource.getEngineType().equals(EngineType.SHENTONG) && !datasource.getEngineType().equals(EngineType.HIGHGODB)
                && !datasource.getEngineType().equals(EngineType.GANOS)) {
            log.error("The engine type not support! ");
            return resultDataset;

        } else {
            // The query result may be null; both field-name steps below check for that before
            // touching it.
            resultDataset = datasource.queryDataset(sqlStatement);
        }

        // The ID field name is applied only when one is given. A null or empty input keeps
        // whatever ID field queryDataset chose. The geometry field name below follows the same
        // rule.
        if ((resultDataset != null) && !(strIDFieldName == null || strIDFieldName.isEmpty())) {
            resultDataset.setIDFieldName(strIDFieldName);
        }

        if ((resultDataset != null) && !(strGeoFieldName == null || strGeoFieldName.isEmpty())) {
            resultDataset.setGeoFieldName(strGeoFieldName);
        }
        return resultDataset;
    }


    /**
     * 打开Datasource
     *
     * @param dataConnInfo
     */
    @NamespaceDef(title = "Title_OpenData", namespace = "com.torrerio.datamanager.opendata", description = "Description_OpenData")
    @ProcessDef(name = "openDatasource", caption = "dataset_openDatasource_cap", description = "dataset_openDatasource_des")
    @OutputDef(name = "datasourc", caption = "dataset_openDatasource_output_cap", description = "dataset_openDatasource_output_des", outputMode = OutputMode.OPEN)
    public static Datasource openDatasource(@InputDef(name = "dataConnInfo",
                                                      meta = {"stringType=connection", "connection.mode=select",
                                                              "target=datasource", "supportDataType=sdx"},
                                                      caption = "dataset_openDatasource_p_dataConnInfo_cap",
                                                      description = "dataset_openDatasource_p_dataConnInfo_des") String dataConnInfo) {

        // A value naming an existing file is first rewritten into connection-info form by
        // DatasourceUtils, so a bare file path is accepted as well as a full connection string.
        if (FileUtil.exist(dataConnInfo)) {
            dataConnInfo = DatasourceUtils.tryConvertPathToConnInfo(dataConnInfo);
        }
        DatasourceConnectionInfo datasourceConnectionInfo = DatasourceUtils.getDatasourceConnectionInfo(dataConnInfo);
        // Only connections not already marked read-only are checked. For the file-based engines
        // UDBX, UDB, VECTORFILE and IMAGEPLUGINS, the server is treated as a file path and tested
        // for write access.
        if (!datasourceConnectionInfo.isReadOnly()) {
            EngineType engineType = datasourceConnectionInfo.getEngineType();
            if (engineType == EngineType.UDBX || (engineType == EngineType.UDB || engineType == EngineType.VECTORFILE) || engineType == EngineType.IMAGEPLUGINS) {
                if (!new File(datasourceConnectionInfo.getServer()).canWrite()) {
                    // When the file is not writable, the read-only flag is set and the connection
                    // string is rebuilt from the modified info. This matters because the string,
                    // not the info object, is what gets opened.
                    datasourceConnectionInfo.setReadOnly(true);
                    dataConnInfo = DatasourceConvertorTool.getDatasourceConnectionInfoConnection(datasourceConnectionInfo);
                    log.warn("File is readOnly, DataSource is open readOnly");
                }
            }
        }
        // Opens using the string, which may have been rewritten twice above. A null result is
        // passed on; openDatasetDirectly checks for it.
        return DatasourceUtils.tryOpenDatasource(dataConnInfo);
    }

    /**
     * Design-time pass-through from "srcDataset" to "resultDataset", matching buildSpatialIndex's
     * outputSource = 0 mapping.
     */
    static class SpatialIndexVariableHandler implements IProcessVariableContextHandler {
        SpatialIndexVariableHandler() {
        }

        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "srcDataset");
        }
    }

    /**
     * Builds a spatial index of the chosen type on the vector dataset itself and returns the
     * success flag, forwarding progress to the process context while it runs.
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "buildSpatialIndex", variableHandler = DataManagerFunctions.SpatialIndexVariableHandler.class, caption = "Caption_buildSpatialIndex", description = "Caption_buildSpatialIndex")
    @OutputDef(name = "resultDataset", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static boolean buildSpatialIndex(@InputDef(name = "srcDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset, @InputDef(name = "spatialIndexType", caption = "Caption_SpatialIndexType", description = "Caption_SpatialIndexType") SpatialIndexType spatialIndexType, AnnotatedStaticMethodProcessContext context) {
        ObjectsEventSender listener = new ObjectsEventSender(context);
        sourceDataset.addSteppedListener(listener);

        boolean built;
        try {
            // If buildSpatialIndex throws, the finally block still detaches the listener before
            // the exception leaves the step.
            built = sourceDataset.buildSpatialIndex(spatialIndexType);
        } finally {
            sourceDataset.removeSteppedListener(listener);
            SteppedHelper.removeListeners(new SteppedListener[]{listener});
        }

        return built;
    }

    /**
     * 获取UDBX数据集的连接信息字符串，其他引擎类型返回空字符串
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "getDataConnInfo", caption = "Caption_GetDataConnInfo", description = "Description_GetDataConnInfo")
    @OutputDef(name = "conninfo", caption = "Caption_connInfo", description = "Caption_connInfo")
    public static String getDataConnInfo(@InputDef(name = "dataset", caption = "SourceDataset", description = "SourceDataset") Dataset dataset) {
        // Yields an empty string for a null dataset or for any engine other than UDBX, so callers
        // must treat "" as "no connection string available".
        String result = "";
        if (dataset == null) {
            return result;
        }

        Datasource datasource = dataset.getDatasource();
        if (datasource.getEngineType() != EngineType.UDBX) {
            return result;
        }

        String server = datasource.getConnectionInfo().getServer();
        String datasetName = dataset.getName();
        // Example: a dataset "roads" in a datasource whose server is "/data/a.udbx" gives "sdx
        // --server=/data/a.udbx --dataset=roads --dbType=udbx". The values are inserted as they
        // are, without quoting.
        result = String.format("sdx --server=%s --dataset=%s --dbType=udbx", server, datasetName);
        return result;
    }

    /**
     * 获取数据集数组中的和数据集关联的数据源
     *
     * @param datasets
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "getDatasource", caption = "Caption_GetDatasource", description = "Caption_GetDatasource")
    @OutputDef(name = "datasource", dataType = Datasource.class, caption = "dataset_openDataset_p_datasource_cap", description = "dataset_openDataset_p_datasource_cap")
    public static Datasource[] getDatasource(@InputDef(name = "dataset", caption = "SourceDataset", description = "SourceDataset") Dataset[] datasets) {
        // A null or empty array returns null, not an empty array. A non-empty array whose datasets
        // are all disposed returns an empty array.
        Datasource[] result = null;
        if (datasets == null || datasets.length == 0)
            return result;

        // Keyed by the connection's server string, so datasets from the same server collapse to
        // one datasource. Example: three datasets, two on "/a.udbx" and one on "/b.udb", give two
        // entries.
        Map<String, Datasource> mapInfo = new HashMap<>();

        for (int i = 0; i < datasets.length; i++) {
            Dataset dataset = datasets[i];
            // Disposed datasets are skipped before getDatasource is called on them. A null element
            // is not checked.
            if (dataset.isDisposed()) // 跳过已释放的数据集
                continue;

            Datasource datasource = dataset.getDatasource();
            String server = datasource.getConnectionInfo().getServer();
            // The first dataset seen for a server decides which Datasource object is kept for it;
            // later ones from the same server are ignored.
            if (!mapInfo.containsKey(server)) {
                mapInfo.put(server, datasource);
            }
        }

        // Values come from a HashMap, so the array's order need not follow the input order.
        result = mapInfo.values().toArray(new Datasource[mapInfo.size()]);
        return result;
    }

    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "createDatasource", caption = "createDatasource_cap", description = "createDatasource_des")
    @OutputDef(name = "datasource", caption = "datasource_output_cap", description = "datasource_output_des", outputMode = OutputMode.UNKNOWN)
    public static Datasource createDatasource(@InputDef(name = "dataConnInfo",
                                                        meta = {"stringType=connection", "connection.mode=create",
                                                                "target=datasource", SUPPORT_WRITE_DATA_TYPE_SDX},
                                                        caption = "createDatasource_p_dataConnInfo_cap",
                                                        description = "createDatasource_p_dataConnInfo_des") String dataConnInfo,
                                              @InputDef(name = "isOverride",
                                                        defaultValue = "false",
                                                        caption = "createDatasource_p_isOverride_cap",
                                                        description = "createDatasource_p_isOverride_des") boolean isOverride) {
        // Remains null for the whole method; it is only what the catch block returns, so every
        // failure path ends in null.
        Datasource datasource = null;
        try {
            DatasourceConnectionInfo conninfo = DatasourceUtils.getDatasourceConnectionInfo(dataConnInfo);
            EngineType engineType = conninfo.getEngineType();
            String server = conninfo.getServer();

            // 如果同名文件已经存在，且强制覆盖，则需要先删除该文件
            if (isOverride && StringUtils.isNotNullOrEmpty(server)) {
                if (engineType == EngineType.UDBX) {
                    if (!deleteFileIfExists(server))
                        return null;
                } else if (engineType == EngineType.UDB && server.toLowerCase().endsWith("udb")) {
                    String uddFile = server.substring(0, server.length() - "udb".length()) + "udd";
                    if (!deleteFileIfExists(server))
                        return null;
                    if (!deleteFileIfExists(uddFile))
                        return null;
                }
            }

            Datasource newDatasource = new Datasource(engineType);
            // The datasource is closed on a failed create before the method returns null.
            if (!newDatasource.create(conninfo)) {
                newDatasource.close();
                log.error("create datasource failed");
                return null;
            }

            // Image-plugin datasources are returned straight away and are not passed to
            // gpaCacheDatasource.
            if (newDatasource.getEngineType() == EngineType.IMAGEPLUGINS) {
                return newDatasource;
            }
            // Every created datasource is passed to gpaCacheDatasource except a VECTORFILE whose
            // server ends with ".shp". For example, a VECTORFILE ending ".geojson" or any UDBX
            // datasource is cached, while "roads.shp" is not.
            if ((newDatasource.getEngineType() != EngineType.VECTORFILE)
                    || (!StrUtil.endWith(conninfo.getServer(), ".shp"))) {
                DatasourceUtils.gpaCacheDatasource(newDatasource);
            }

            return newDatasource;
        } catch (Throwable e) {
            log.warn("create datasource error:", e);
            return datasource;
        }
    }

    /**
     * 删除指定文件后，判断指定文件是否存在，返回该指定文件的删除结果，如果删除成功返回true，失败返回false
     *
     * @param filename
     */
    private static boolean deleteFileIfExists(String filename) {
        // A missing file counts as success and returns true. False comes back only when an
        // existing file could not be removed, whether del reported false or threw.
        if (FileUtil.exist(filename)) {
            try {
                boolean isSuccessDel = FileUtil.del(filename);
                if (!isSuccessDel) {
                    // The localized failure message is logged with only the file name, not its
                    // full path.
                    log.error(InternalResource.getString("Msg_DelFileFailed"), FileUtil.getName(filename));
                    return false;
                }
                return true;

            } catch (Exception e) {
                // The exception text may contain the full canonical path. It is rewritten to show
                // only the file name, so "cannot delete /data/x.udbx" would be logged as "cannot
                // delete x.udbx".
                String errorInfo = e.getMessage();
                String canonicalPath = FileUtil.getCanonicalPath(FileUtil.file(filename));

                if (CharSequenceUtil.contains(e.getMessage(), canonicalPath)) {
                    errorInfo = errorInfo.replace(canonicalPath, FileUtil.getName(filename));
                }
                log.error(errorInfo, e);
                log.error(CharSequenceUtil.format(InternalResource.getString("Msg_DelFileFailed"),
                        FileUtil.getName(filename)));

                return false;
            }
        }
        return true;
    }

    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "deleteDataset", caption = "deleteDataset_cap", description = "deleteDataset_des")
    @OutputDef(name = "isDelete", caption = "deleteDataset_output_cap", description = "deleteDataset_output_des")
    public static Boolean deleteDataset(@InputDef(name = "dataset", caption = "deleteDataset_p_dataset_cap", description = "deleteDataset_p_dataset_des") Dataset dataset) {
        // Null input returns false with an error log rather than throwing.
        if (dataset == null) {
            log.error("dataset is null");
            return false;
        }
        boolean result = true;

        // Deletion goes through the datasets collection of the dataset's own datasource, by name.
        // The initial true above is always overwritten by this result.
        Datasets datasets = dataset.getDatasource().getDatasets();
        result = datasets.delete(dataset.getName());
        if (!result) {
            log.error("dataset delete failed !");
        }

        return result;
    }

    /**
     * 删除数据集
     *
     * @param datasource  数据源
     * @param datasetName 数据集名称
     * @return
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "deleteDatasetFromDatasource", caption = "deleteDatasetFromDatasource_cap", description = "deleteDatasetFromDatasource_des")
    @OutputDef(name = "datasource", caption = "deleteDataset_output_Datasource_cap", description = "deleteDataset_output_Datasource_des")
    public static Datasource deleteDatasetFromDatasource(@InputDef(name = "datasource", caption = "Caption_SourceDatasource", description = "Caption_SourceDatasource") Datasource datasource,
                                                         @InputDef(name = "datasetName", caption = "deleteDataset_p_dataset_cap", description = "deleteDataset_p_datasetName_des") String datasetName) {
        // A null datasource returns null. Otherwise the same datasource is returned whether or not
        // anything was deleted, and the delete call's result is not checked, so the step can be
        // chained to the next one.
        if (datasource == null)
            return null;

        // A missing name is only logged at info level and is not treated as an error.
        if (datasource.getDatasets().contains(datasetName)) {
            datasource.getDatasets().delete(datasetName);
        } else {
            log.info(StrUtil.format("nothing to be deleted due to dataset {} doesn\u2019t exist. ", datasetName));
        }
        return datasource;

    }

    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "compactDatasource", caption = "compactDatasource_cap", description = "compactDatasource_des")
    @OutputDef(name = "isCompact", caption = "compactDatasource_output_cap", description = "compactDatasource_output_des")
    public static Boolean compactDatasource(@InputDef(name = "datasource", caption = "compactDatasource_p_datasource_cap", description = "compactDatasource_p_datasource_des") Datasource datasource) {
        // Null input returns false; otherwise the result of Toolkit.compactDatasource is returned
        // and a false result is logged.
        if (datasource == null) {
            log.error("datasource is null");
            return false;
        }
        boolean result = true;

        result = Toolkit.compactDatasource(datasource);
        if (!result) {
            log.error("datasource compact failed !");
        }
        return result;
    }

    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "closeDatasource", caption = "closeDatasource_cap", description = "closeDatasource_des")
    @OutputDef(name = "isClosed", caption = "closeDatasource_output_cap", description = "closeDatasource_output_des")
    public static Boolean closeDatasource(@InputDef(name = "datasource", caption = "closeDatasource_p_datasource_cap", description = "closeDatasource_p_datasource_des") Datasource datasource) {
        // Returns false for null input or when close throws. The exception is not passed to the
        // log call, so only the fixed message is recorded.
        if (datasource == null) {
            log.error("datasource is null");
            return false;
        }
        boolean result = true;
        try {
            datasource.close();
        } catch (Exception e) {
            result = false;
            log.error("datasource close failed");
        }

        return result;

    }

    /**
     * Design-time handler for copyDataset. It fills the "destDataset" output description from the
     * "srcDataset" input variable when the output is a DatasetPatcher and the input is a
     * DatasetVariable; other combinations leave the output unchanged.
     */
    static class CopyDatasetVariableHandler implements IProcessVariableContextHandler {
        CopyDatasetVariableHandler() {
        }

        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("destDataset", (variableObject) -> {
                IVariable inputVariable = editor.getProcessVariableContext().getInputVariable("srcDataset");
                if (variableObject instanceof DatasetPatcher) {
                    if (inputVariable instanceof DatasetVariable) {
                        DatasetVariable variable = (DatasetVariable) inputVariable;
                        ((DatasetPatcher) variableObject).cloneFromVariable(variable);
                    }
                }

            });
        }
    }

    /**
     * Copies a dataset into destDatasource, or into the source's own datasource when none is
     * given, and returns the copy. The output is bound to the destDatasource and destDatasetName
     * inputs through DatasourceAndDatasetNameBinder.
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "copyDataset", variableHandler = CopyDatasetVariableHandler.class, caption = "copyDataset_cap", description = "copyDataset_des")
    @OutputDef(name = "destDataset", caption = "copyDataset_output_cap", description = "copyDataset_output_des", bindInputs = {"destDatasource", "destDatasetName"}, binder = DatasourceAndDatasetNameBinder.class)
    public static Dataset copyDataset(@InputDef(name = "srcDataset", caption = "copyDataset_p_srcDataset_cap", description = "copyDataset_p_srcDataset_des") Dataset srcDataset,
                                      @InputDef(name = "destDatasource", caption = "copyDataset_p_destDatasource_cap", description = "copyDataset_p_destDatasource_des", isRequired = false) Datasource destDatasource,
                                      @InputDef(name = "destDatasetName", caption = "copyDataset_p_destDatasetName_cap", description = "copyDataset_p_destDatasetName_des", isRequired = false) String destDatasetName,
                                      @InputDef(name = "encodeType", caption = "copyDataset_p_encodeType_cap", description = "copyDataset_p_encodeType_des", defaultValue = "NONE", isRequired = false) EncodeType encodeType,
                                      @InputDef(name = "charset", caption = "copyDataset_p_charset_cap", description = "copyDataset_p_charset_des", defaultValue = "UTF8", isRequired = false) Charset charset,
                                      @InputDef(name = "bcopyVectorPramid", caption = "Caption_copyVectorPyramid", description = "Caption_copyVectorPyramid", defaultValue = "false", isRequired = false) Boolean bcopyPyramid) {
        if (srcDataset == null) {
            log.error("source dataset is null");
            return null;
        }

        // A copy needs somewhere to go: it fails only when both the given target and the source's
        // own datasource are missing.
        if (destDatasource == null && srcDataset.getDatasource() == null) {
            log.error("source datasource and target datasource are null");
            return null;
        }

        // Without a target datasource, the copy is written next to the source dataset.
        Datasource dtDatasource = destDatasource == null ? srcDataset.getDatasource() : destDatasource;
        // The name is first passed through getAvailableDatasetName on the target's datasets,
        // starting from the requested name or, when none is given, from the source's own name. The
        // copy may therefore end up under a name other than the one typed in.
        String avaliableName = StringUtils.isNullOrEmpty(destDatasetName) ? dtDatasource.getDatasets().getAvailableDatasetName(srcDataset.getName()) :
                dtDatasource.getDatasets().getAvailableDatasetName(destDatasetName);
        Dataset destDataset = null;
        // Vector sources use the pyramid-copying call only when the flag is true and the source
        // already has a pyramid; that call takes no charset. Non-vector sources ignore charset.
        // bcopyPyramid is unboxed here, so a null value throws; its declared default is "false".
        if (srcDataset instanceof DatasetVector) {
            if (bcopyPyramid && ((DatasetVector) srcDataset).hasPyramid()) {
                destDataset = dtDatasource.copyDatasetVectorWithPyramid(srcDataset, avaliableName, encodeType);
            } else {
                destDataset = dtDatasource.copyDataset(srcDataset, avaliableName, encodeType, charset);
            }

        } else {
            destDataset = dtDatasource.copyDataset(srcDataset, avaliableName, encodeType);
        }

        // Volume datasets get the source's color table set on the copy afterwards. The cast
        // assumes the copy of a volume is also a volume.
        if (srcDataset instanceof DatasetVolume && destDataset != null) {
            Colors colorTable = ((DatasetVolume) srcDataset).getColorTable();
            ((DatasetVolume) destDataset).setColorTable(colorTable);

        }
        return destDataset;
    }

    /**
     * 保存当前工作空间
     *
     * @param srcConnInfo
     * @param destConnInfo
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "saveAsWorkspace", caption = "saveAsWorkspace_cap", description = "saveAsWorkspace_des")
    @OutputDef(name = "destWorkspace", caption = "saveAsWorkspace_output_cap", description = "saveAsWorkspace_output_des")
    public static String saveAsWorkspace(@InputDef(name = "srcConnInfo", caption = "saveAsWorkspace_p_srcConnInfo_cap", description = "saveAsWorkspace_p_srcConnInfo_des") String srcConnInfo,
                                         @InputDef(name = "destConnInfo", caption = "saveAsWorkspace_p_destConnInfo_cap", description = "saveAsWorkspace_p_destConnInfo_des") String destConnInfo) {
        // Returns null for a missing source or destination connection string, and null when the
        // source workspace cannot be opened. On success it returns the destination's server value
        // rather than a workspace object.
        if (StringUtils.isNullOrEmpty(srcConnInfo)) {
            log.error("source workspace connection info is null");
            return null;
        }

        if (StringUtils.isNullOrEmpty(destConnInfo)) {
            log.error("dest workspace connection info is null");
            return null;
        }

        WorkspaceConnectionInfo srcWksConnectionInfo = WorkspaceUtils.getWorkspaceConnectionInfo(srcConnInfo);
        Workspace srcWorkspace = new Workspace();
        if (!srcWorkspace.open(srcWksConnectionInfo)) {
            log.error("open source workspace: {} failed.", srcWksConnectionInfo);
            return null;
        }

        WorkspaceConnectionInfo destWksConnectionInfo = WorkspaceUtils.getWorkspaceConnectionInfo(destConnInfo);
        // The finally block closes the source workspace whether saveAs succeeds, fails or throws.
        // The earlier open failure returns before this block.
        try {
            if (srcWorkspace.saveAs(destWksConnectionInfo)) {
                return destWksConnectionInfo.getServer();
            } else {
                log.error("save to dest workspace: {} failed.", destWksConnectionInfo);
            }

        } finally {
            srcWorkspace.close();
        }
        return null;
    }

    /**
     * 新建DatasetVector
     *
     * @param datasource
     * @param destDatasetName
     * @param encodeType
     * @param charset
     * @return DatasetVector
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "createDatasetVector", caption = "createDatasetVector_cap", description = "createDatasetVector_des")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    public static DatasetVector createDatasetVector(
            @InputDef(name = "datasource", caption = "Caption_SourceDatasource", description = "Caption_SourceDatasource") Datasource datasource,
            @InputDef(name = "resultDatastType", caption = "dataset_Type_return", description = "dataset_Type_return", meta = "supportValue={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D,TABULAR,CAD,TEXT,MODEL}") DatasetType datasetType,
            @InputDef(name = "destDatasetName", caption = "copyDataset_p_destDatasetName_cap", description = "copyDataset_p_destDatasetName_des", isRequired = false) String destDatasetName,
            @InputDef(name = "targetPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys targetPrjCoordSys,
            @InputDef(name = "encodeType", caption = "copyDataset_p_encodeType_cap", description = "copyDataset_p_encodeType_des", defaultValue = "NONE", isRequired = false) EncodeType encodeType,
            @InputDef(name = "charset", caption = "copyDataset_p_charset_cap", description = "copyDataset_p_charset_des", defaultValue = "UTF8", isRequired = false) Charset charset
    ) {

        // Type, name and encoding are fixed on the info object before creation, while charset can
        // only be applied to the created dataset. A null datasource is not checked.
        Datasets datasets = datasource.getDatasets();
        DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
        datasetVectorInfo.setType(datasetType);
        datasetVectorInfo.setName(destDatasetName);
        datasetVectorInfo.setEncodeType(encodeType);
        // A null destination name is passed through as is; the datasets collection decides what to
        // do with it.
        DatasetVector datasetVector = datasets.create(datasetVectorInfo, targetPrjCoordSys);
        if (datasetVector == null) {
            log.error("create DatasetVector failed,DatasetVector is null");
            return datasetVector;
        }
        datasetVector.setCharset(charset);
        return datasetVector;
    }

    /**
     * 新建DatasetImage
     *
     * @param datasource
     * @param destDatasetName
     * @param encodeType
     * @return DatasetImage
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "createDatasetImage", caption = "createDatasetImage_cap", description = "createDatasetImage_des")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    public static DatasetImage createDatasetImage(
            @InputDef(name = "datasource", caption = "Caption_SourceDatasource", description = "Caption_SourceDatasource") Datasource datasource,
            @InputDef(name = "destDatasetName", caption = "copyDataset_p_destDatasetName_cap", description = "copyDataset_p_destDatasetName_des", isRequired = false) String destDatasetName,
            @InputDef(name = "targetPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys targetPrjCoordSys,
            @InputDef(name = "BandCount", caption = "Caption_BandCount", isRequired = false, defaultValue = "1", description = "Description_BandCount") int bandCount,
            @InputDef(name = "PixelFormat", caption = "PixelFormat", isRequired = false, defaultValue = "DOUBLE", description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "BlockSizeOption", caption = "Caption_BlockSizeOption", isRequired = false, defaultValue = "BS_64", description = "Caption_BlockSizeOption") BlockSizeOption blockSizeOption,
            @InputDef(name = "Left", caption = "Caption_Left", isRequired = false, defaultValue = "-200", description = "Caption_Left") int left,
            @InputDef(name = "Bottom", caption = "Caption_Bottom", isRequired = false, defaultValue = "-200", description = "Caption_Bottom") int bottom,
            @InputDef(name = "Right", caption = "Caption_Right", isRequired = false, defaultValue = "200", description = "Caption_Right") int right,
            @InputDef(name = "Top", caption = "Caption_Top", isRequired = false, defaultValue = "200", description = "Caption_Top") int top,
            @InputDef(name = "Height", caption = "Caption_Height", isRequired = false, defaultValue = "800", description = "Caption_Height") int height,
            @InputDef(name = "Width", caption = "Caption_Width", isRequired = false, defaultValue = "800", description = "Caption_Width") int width,
            @InputDef(name = "encodeType", caption = "copyDataset_p_encodeType_cap", description = "copyDataset_p_encodeType_des", defaultValue = "NONE", isRequired = false) EncodeType encodeType) {
        // The bounds come from the four integer inputs. With the defaults the extent is 400 by 400
        // units over 800 by 800 pixels, which gives 0.5 units per pixel.
        Datasets datasets = datasource.getDatasets();
        DatasetImageInfo datasetImageInfo = new DatasetImageInfo();
        Rectangle2D rectangle2D = new Rectangle2D(left, bottom, right, top);
        datasetImageInfo.setName(destDatasetName);
        datasetImageInfo.setEncodeType(encodeType);
        datasetImageInfo.setBandCount(bandCount);
        datasetImageInfo.setPixelFormat(pixelFormat);
        datasetImageInfo.setBlockSizeOption(blockSizeOption);
        datasetImageInfo.setHeight(height);
        datasetImageInfo.setWidth(width);
        datasetImageInfo.setBounds(rectangle2D);
        DatasetImage datasetImage = datasets.create(datasetImageInfo);
        if (datasetImage == null) {
            log.error("create DatasetImage failed,DatasetImage is null");
            return datasetImage;
        }
        // The coordinate system is applied after creation and only when given; otherwise the new
        // image keeps what creation assigned.
        if (targetPrjCoordSys != null) {
            datasetImage.setPrjCoordSys(targetPrjCoordSys);
        }
        return datasetImage;
    }

    /**
     * 新建DatasetGrid
     *
     * @param datasource
     * @param destDatasetName
     * @param encodeType
     * @return DatasetGrid
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "createDatasetGrid", caption = "createDatasetGrid_cap", description = "createDatasetGrid_des")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    public static DatasetGrid createDatasetGrid(
            @InputDef(name = "datasource", caption = "Caption_SourceDatasource", description = "Caption_SourceDatasource") Datasource datasource,
            @InputDef(name = "destDatasetName", caption = "copyDataset_p_destDatasetName_cap", description = "copyDataset_p_destDatasetName_des", isRequired = false) String destDatasetName,
            @InputDef(name = "targetPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys targetPrjCoordSys,
            @InputDef(name = "MaxValue", caption = "Caption_MaxValue", isRequired = false, defaultValue = "10000.0", description = "Caption_MaxValue") double maxValue,
            @InputDef(name = "MinValue", caption = "Caption_MinValue", isRequired = false, defaultValue = "-1000.0", description = "Caption_MinValue") double minValue,
            @InputDef(name = "NoValue", caption = "Caption_NoValue", isRequired = false, defaultValue = "-9999.0", description = "Description_NoValue") double noValue,
            @InputDef(name = "PixelFormat", caption = "PixelFormat", isRequired = false, defaultValue = "DOUBLE", description = "PixelFormat") PixelFormat pixelFormat,
            @InputDef(name = "BlockSizeOption", caption = "Caption_BlockSizeOption", isRequired = false, defaultValue = "BS_64", description = "Caption_BlockSizeOption") BlockSizeOption blockSizeOption,
            @InputDef(name = "Left", caption = "Caption_Left", isRequired = false, defaultValue = "-200", description = "Caption_Left") int left,
            @InputDef(name = "Bottom", caption = "Caption_Bottom", isRequired = false, defaultValue = "-200", description = "Caption_Bottom") int bottom,
            @InputDef(name = "Right", caption = "Caption_Right", isRequired = false, defaultValue = "200", description = "Caption_Right") int right,
            @InputDef(name = "Top", caption = "Caption_Top", isRequired = false, defaultValue = "200", description = "Caption_Top") int top,
            @InputDef(name = "Height", caption = "Caption_Height", isRequired = false, defaultValue = "800", description = "Caption_Height") int height,
            @InputDef(name = "Width", caption = "Caption_Width", isRequired = false, defaultValue = "800", description = "Caption_Width") int width,
            @InputDef(name = "encodeType", caption = "copyDataset_p_encodeType_cap", description = "copyDataset_p_encodeType_des", defaultValue = "NONE", isRequired = false) EncodeType encodeType) {
        // Grid counterpart of createDatasetImage with the same bounds and size defaults. It adds
        // the value range and the no-data value, which default to 10000.0, -1000.0 and -9999.0,
        // and has no band count.
        Datasets datasets = datasource.getDatasets();
        DatasetGridInfo datasetGridInfo = new DatasetGridInfo();
        Rectangle2D rectangle2D = new Rectangle2D(left, bottom, right, top);
        datasetGridInfo.setName(destDatasetName);
        datasetGridInfo.setEncodeType(encodeType);
        datasetGridInfo.setPixelFormat(pixelFormat);
        datasetGridInfo.setBlockSizeOption(blockSizeOption);
        datasetGridInfo.setHeight(height);
        datasetGridInfo.setWidth(width);
        datasetGridInfo.setBounds(rectangle2D);
        datasetGridInfo.setMaxValue(maxValue);
        datasetGridInfo.setMinValue(minValue);
        datasetGridInfo.setNoValue(noValue);
        DatasetGrid datasetGrid = datasets.create(datasetGridInfo);
        if (datasetGrid == null) {
            log.error("create DatasetImage failed,DatasetImage is null");
            return datasetGrid;
        }
        // As for images, a null coordinate system leaves the one assigned at creation in place.
        if (targetPrjCoordSys != null) {
            datasetGrid.setPrjCoordSys(targetPrjCoordSys);
        }
        return datasetGrid;
    }

    /**
     * 修复PostGIS数据源
     *
     * @param dataConnInfo
     * @return boolean
     */
    @NamespaceDef(title = "Title_DataMaintenance", namespace = "com.torrerio.datamanager.maintain", description = "Description_DataMaintenance")
    @ProcessDef(name = "fixDatasource", caption = "dataset_fixDatasource_cap", description = "dataset_fixDatasource_des")
    @OutputDef(name = "bFix", caption = "closeDatasource_output_cap", description = "closeDatasource_output_cap")
    public static Boolean fixDatasource(
            @InputDef(name = "dataConnInfo",
                    meta = {"stringType=connection", "connection.mode=select",
                            "target=datasource", "supportDataType=sdx(PostGIS)"},
                    caption = "dataset_openDatasource_p_dataConnInfo_cap",
                    description = "dataset_openDatasource_p_dataConnInfo_des") String dataConnInfo) {

        // A throwaway Workspace is created only to reach its Datasources collection for
        // fixDatasource, and it is disposed right after the call.
        DatasourceConnectionInfo info = DatasourceUtils.getDatasourceConnectionInfo(dataConnInfo);
        boolean result = true;
        Workspace workspace = new Workspace();
        Datasources datasources = workspace.getDatasources();

        result = datasources.fixDatasource(info);
        workspace.dispose();
        // A failed repair returns null rather than false, so this step outputs either TRUE or
        // null.
        if (result == false) {
            log.error("fix Datasource failed");
            return null;
        }
        return result;
    }

    /**
     * 创建数据库用户
     *
     * @param dataConnInfo
     * @param userName
     * @param userPassword
     * @return boolean
     */
    @NamespaceDef(title = "Title_DataBaseManagement", namespace = "com.torrerio.datamanager.dataBase", description = "Description_DataBaseManagement")
    @ProcessDef(name = "createDatabaseUser", caption = "createDatabaseUser_cap", description = "createDatabaseUser_des")
    @OutputDef(name = "bCreate", caption = "createDatabaseUser_output_cap", description = "createDatabaseUser_output_des")
    public static Boolean createDatabaseUser(
            @InputDef(name = "dataConnInfo",
                    meta = {"stringType=connection", "connection.mode=select",
                            "target=datasource", "supportDataType=sdx(PostGIS,yukon)"},
                    caption = "dataset_openDatasource_p_dataConnInfo_cap",
                    description = "dataset_openDatasource_p_dataConnInfo_des") String dataConnInfo,
            @InputDef(name = "userName", caption = "userName_cap", description = "userName_des", isRequired = true) String userName,
            @InputDef(name = "userPassword", caption = "userPassword_cap",
                    description = "userPassword_des", meta = {"stringType=defaultString", "ui=PASSWORD"},
                    isRequired = true) String userPassword) {

        // Parses the connection string into connection info and hands it to DatabaseToolkit with
        // the name and password. As with fixDatasource, failure is reported as null, not false.
        DatasourceConnectionInfo info = DatasourceUtils.getDatasourceConnectionInfo(dataConnInfo);
        boolean result = DatabaseToolkit.createDatabaseUser(info, userName, userPassword);
        if (result == false) {
            log.error("create DatabaseUser failed");
            return null;
        }
        return result;
    }

    /**
     * 数据库权限管理
     *
     * @param dataConnInfo
     * @param roleName
     * @param rolePassword
     * @param userName
     * @param Permission
     * @return
     */
    @NamespaceDef(title = "Title_DataBaseManagement", namespace = "com.torrerio.datamanager.dataBase", description = "Description_DataBaseManagement")
    @ProcessDef(name = "grantPermissiontoRole", caption = "grantPermissiontoRole_cap", description = "grantPermissiontoRole_des")
    @OutputDef(name = "bSuccess", caption = "grantPermissiontoRole_output_cap", description = "grantPermissiontoRole_output_des")
    public static Boolean grantPermissiontoRole(
            @InputDef(name = "dataConnInfo",
                    meta = {"stringType=connection", "connection.mode=select",
                            "target=datasource", "supportDataType=sdx(PostGIS,yukon)"},
                    caption = "dataset_openDatasource_p_dataConnInfo_cap",
                    description = "dataset_openDatasource_p_dataConnInfo_des") String dataConnInfo,
            @InputDef(name = "roleName", caption = "roleName_cap",
                    description = "roleName_des", isRequired = true) String roleName,
            @InputDef(name = "rolePassword", caption = "rolePassword_cap", description = "rolePassword_des",
                    meta = {"stringType=defaultString", "ui=PASSWORD"}, isRequired = false) String rolePassword,
            @InputDef(name = "userName", caption = "userName_cap",
                    description = "userName_cap", isRequired = false) String userName,
            @InputDef(name = "Authorized", caption = "Authorized_cap",
                    description = "Authorized_des", meta = {"stringType=defaultString", "supportValue=GRANT,REVOKE"},
                    isRequired = false) String Permission
    ) {
        // Ensures the role exists, creating it when it is missing, and then optionally grants it
        // to or revokes it from userName. Any failed toolkit call returns null.
        DatasourceConnectionInfo info = DatasourceUtils.getDatasourceConnectionInfo(dataConnInfo);
        String[] allRoles = DatabaseToolkit.getAllRoles(info);
        boolean isIncludeRole = false;
        boolean result = false;
        // A null role list is treated as "no roles", so the role creation below is attempted.
        // Matching uses case-sensitive equals.
        if (allRoles != null) {
            for (String role : allRoles) {
                if (role.equals(roleName)) {
                    isIncludeRole = true;
                    break;
                }
            }
        }
        // Example: if the role already exists and no userName is given, result keeps its initial
        // false and the step outputs false even though nothing failed. If the role was just
        // created, it outputs true.
        if (!isIncludeRole) {
            result = DatabaseToolkit.createDatabaseRole(info, roleName, rolePassword);
            if (result == false) {
                log.error(" create Database Role falied");
                return null;
            }
        }

        // User changes happen only when userName is non-empty and Permission is exactly "GRANT" or
        // "REVOKE". Any other value leaves the user untouched and returns whatever the role step
        // produced.
        if (StringUtils.isNotNullOrEmpty(userName)) {
            if ("GRANT".equals(Permission)) {
                result = DatabaseToolkit.grantRoleToUser(info, roleName, userName);
                if (result == false) {
                    log.error("grant Role To User falied ");
                    return null;
                }
            } else if ("REVOKE".equals(Permission)) {
                result = DatabaseToolkit.revokeRoleFromUser(info, roleName, userName);
                if (result == false) {
                    log.error(" revoke Role From User falied");
                    return null;
                }
            }
        }
        return result;
    }

    /**
     * 设置角色或用户的数据库权限
     *
     * @param datasource
     * @param Name
     * @param type
     * @return
     */
    @NamespaceDef(title = "Title_DataBaseManagement", namespace = "com.torrerio.datamanager.dataBase", description = "Description_DataBaseManagement")
    @ProcessDef(name = "grantPrivilegeToUser", caption = "grantPrivilegeToUser_cap", description = "grantPrivilegeToUser_des")
    @OutputDef(name = "bSuccess", caption = "grantPrivilegeToUser_output_cap", description = "grantPrivilegeToUser_output_des")
    public static Boolean grantPrivilegeToUser(
            @InputDef(name = "datasource", caption = "Caption_SourceDatasource", description = "Caption_SourceDatasource") Datasource datasource,
            @InputDef(name = "Name", caption = "roleOrUserName_cap",
                    description = "roleOrUserName_cap", isRequired = true) String Name,
            @InputDef(name = "DatasourcePrivilegeType", caption = "DatasourcePrivilegeType_cap",
                    description = "DatasourcePrivilegeType_des", isRequired = true) DatasourcePrivilegeTypes.DatasourcePrivilegeType type
    ) {
        // Wraps the single chosen privilege in a new DatasourcePrivilegeTypes set and applies it
        // to the named role or user on the datasource. Failure returns null, and a null datasource
        // is not checked.
        boolean result = false;
        DatasourcePrivilegeTypes privilegeTypes = new DatasourcePrivilegeTypes();
        privilegeTypes.add(type);
        result = datasource.setPrivilegeTypes(Name, privilegeTypes);
        if (result == false) {
            log.error(" set Privilege Types failed");
            return null;
        }
        return result;
    }

    /**
     * 元数据提取
     *
     * @param infoMetaSava 保存位置
     * @param dataType     源数据描述类型,如:sdx,workspace,dir等
     * @param srcDataAddr  源数据描述地址：如datasource的connectioninfo localfile路径,workspace的路径名等
     * @param dataID       数据ID
     * @param userID       用户ID
     * @param bDelHistory  是否删除元数据历史，默认为false
     * @return
     */
    @NamespaceDef(title = "Title_Metadata_Maintance", namespace = "com.torrerio.datamanager.metadata", description = "Description_MetadataMaintenance")
    @ProcessDef(name = "extractMetadata", caption = "Catption_Extract_Metadata", description = "Description_Extract_Metadata")
    @OutputDef(name = "resultExtract", caption = "Caption_Result_Metadata_Extracting", description = "Description_Result_Metadata_Extracting")
    public static Boolean extractMetaData(
            @InputDef(name = "infoMetadataSava", caption = "Caption_Metadata_Info_Save", description = "Description_Metadata_Info_Save") String infoMetaSava,
            @InputDef(name = "datatype", caption = "Caption_Metadata_Srcdata_Type", description = "Description_Metadata_Srcdata_Type",
                    meta = {"stringType=defaultString", "supportValue=sdx,workspace,dir"}) String dataType,
            @InputDef(name = "dataaddr", caption = "Caption_Metadata_Srcdata_Addr", description = "Description_Metadata_Srcdata_Addr") String srcDataAddr,
            @InputDef(name = "dataID", caption = "Caption_Metadata_Data_Id", description = "Description_Metadata_Data_Id") Long dataID,
            @InputDef(name = "userID", caption = "Caption_Metadata_User_Id", description = "Description_Metadata_User_Id") Long userID,
            @InputDef(name = "isDeleteHistory", caption = "Caption_Is_DeleteHistory", description = "Description_Is_DeleteHistory",
                    defaultValue = "false") Boolean bDelHistory,
            @InputDef(name = "isEncryptConnect", caption = "Caption_Is_Encrypt_Connect", description = "Description_Is_Encrypt_Connect",
                    defaultValue = "true") Boolean bEncryptConnect
    ) {
        // Opens or creates the datasource that stores the metadata, opens the source named by
        // dataType and srcDataAddr, runs the Store extraction, and then releases what it opened.
        // Early failures dispose the temporary workspace and return false.
        Boolean result = false;
        Workspace workspaceMeta = new Workspace();
        // The save-location string is trimmed and parsed into a parameter map. That map both
        // builds the metadata connection and is passed on to the Store. A null value is not
        // checked.
        MetaOutPutParams infoParamsMeta = new MetaOutPutParams(infoMetaSava.trim());
        infoParamsMeta.resolveOriginCommand();
        Map<String, String> connectionMap = infoParamsMeta.getParams();
        DatasourceConnectionInfo conninfoMeta = DatasourceUtils.getDatasourceConnectionInfo(connectionMap);

        Datasource datasourceMeta = null;
        // For PGGIS storage with a server set, creation is tried first. If create returns null,
        // the open attempt below still runs.
        if (conninfoMeta.getEngineType() == EngineType.PGGIS) {
            if (!conninfoMeta.getServer().isEmpty()) {
                datasourceMeta = workspaceMeta.getDatasources().create(conninfoMeta);
            }
        }
        if (datasourceMeta == null)
            datasourceMeta = workspaceMeta.getDatasources().open(conninfoMeta);
        // For other engines the order is open, then create only if the open failed and a server is
        // given. For PGGIS this means create can be tried a second time after a failed open.
        if (datasourceMeta == null && !conninfoMeta.getServer().isEmpty()) {
            datasourceMeta = workspaceMeta.getDatasources().create(conninfoMeta);
        }
        if (datasourceMeta == null) {
            log.error("Cannot Open or create datasource used to store metadata!");
            workspaceMeta.dispose();
            return false;
        }

        Object srcdata = null;
        Class<?> objclass = null;
        // The type is lowercased and trimmed before comparing, so "SDX " selects the datasource
        // branch. An unrecognized type returns false immediately.
        if (dataType.toLowerCase().trim().equals("workspace")) {
            srcdata = WorkspaceUtils.tryOpenWorkspace(srcDataAddr);
            objclass = Workspace.class;
        } else if (dataType.toLowerCase().trim().equals("sdx")) {
            srcdata = DatasourceUtils.tryOpenDatasource(srcDataAddr, false);
            objclass = Datasource.class;
        } else if (dataType.toLowerCase().trim().equals("dir")) {
            // A "dir" source must exist and be a directory. Otherwise srcdata stays null and the
            // check below returns false.
            File checkpath = new File(srcDataAddr);
            if (checkpath.exists() && checkpath.isDirectory()) {
                srcdata = checkpath;
                objclass = File.class;
            }
        } else {
            log.error("Please set datatype supported:sdx,workspace or dir");
            workspaceMeta.dispose();
            return false;
        }

        if (objclass == null || srcdata == null) {
            log.error("Please set correct connection or type");
            workspaceMeta.dispose();
            return false;
        }

        // The user and data IDs and the history and encryption flags are set on the Store before
        // extraction. The storage datasource and its parameter map go along with the source object
        // and its class.
        Store storeSave = new Store();
        storeSave.setUserID(userID);
        storeSave.setDataID(dataID);
        storeSave.setDeleteHistory(bDelHistory);
        storeSave.setEncryptConnect(bEncryptConnect);
        result = storeSave.extractMetaData(srcdata, objclass, datasourceMeta, connectionMap);
        // The storage datasource and the temporary workspace are released before the source data,
        // whichever result the extraction gave.
        datasourceMeta.close();
        workspaceMeta.dispose();

        // Cleanup compares exact runtime classes: a Workspace source is disposed and a Datasource
        // source closed. A File source needs no release.
        if (srcdata.getClass() == Workspace.class) {
            ((Workspace) srcdata).dispose();
        } else if (srcdata.getClass() == Datasource.class) {
            ((Datasource) srcdata).close();
        }

        return result;
    }


    /**
     * 设置影像文件的投影坐标系
     *
     * @param targetFilePath 影像文件路径
     * @param targetPrjCoord 目标投影坐标系
     * @return 影像文件的连接信息，设置失败时返回空字符串
     */
    @NamespaceDef(title = "Title_projectionConvert", namespace = "com.torrerio.datamanager.prjconvert", description = "Description_projectionConvert")
    @ProcessDef(name = "setFileProjection", caption = "Caption_SetFileProjection", description = "Description_SetFileProjection")
    @OutputDef(name = "connInfo", caption = "Caption_connInfo", description = "Caption_connInfo")
    static String setFileProjection(@InputDef(name = "targetFilePath", caption = "Caption_Input_File", description = "Description_Input_File", meta = {"stringType=filePath", "supportFileSystem=local",
            "supportDataType=tif,tiff,img"}) String targetFilePath, @InputDef(name = "targetPrjCoordSys", caption = "Caption_DesPrjCoordSys", description = "Description_DesPrjCoordSys") PrjCoordSys targetPrjCoord, @InputDef(name = "writeExtPrj",
            caption = "Caption_Write_Ext", description = "Description_Write_Ext") Boolean writeExtPrj) {
        // Returns an empty string for a missing path, a missing coordinate system, or a false
        // result from Toolkit.setProjection. Callers test for "" rather than null.
        String result = "";
        if (StringUtils.isNullOrEmpty(targetFilePath)) {
            log.error("File path is null");
            return result;
        }

        if (null == targetPrjCoord) {
            log.error("Target projection coordinate system is null");
            return result;
        }

        if (Toolkit.setProjection(targetFilePath, targetPrjCoord, writeExtPrj)) {
            // On success the file path is wrapped as an image-plugin connection string, such as
            // "sdx --server=/data/dem.tif --dbType=IMAGEPLUGINS", which the datasource-opening
            // steps accept.
            result = String.format("sdx --server=%s --dbType=IMAGEPLUGINS", targetFilePath);
        } else {
            log.error("Error while setting projection coordinate system to file: {}", targetFilePath);
        }
        return result;
    }


    /**
     * Creates a relationship dataset named datasetName in datasource between two existing datasets
     * of that datasource and returns it. Labels and type go into its extended info, and for non
     * many-to-many cardinalities the key pairs are filled in.
     */
    @NamespaceDef(title = "Title_RelationShip", namespace = "com.torrerio.datamanager.relationship", description = "Description_RelationShip")
    @ProcessDef(name = "createRelationship", caption = "Title_CreateRelationship", description = "Description_CreateRelationship")
    @OutputDef(name = "resultDataset", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    public static Dataset createRelationship(
            @InputDef(name = "datasource", caption = "Caption_Datasource") Datasource datasource,
            @InputDef(name = "originDatasetName", caption = "Caption_OriginDataset") String originDatasetName,
            @InputDef(name = "originPrimaryKey", caption = "Caption_OriginFieldInfo", description = "Description_OriginFieldInfo") String originPrimaryKey,
            @InputDef(name = "destinationDatasetName", caption = "Caption_DestinationDataset") String destinationDatasetName,
            @InputDef(name = "destinationPrimaryKey", caption = "Caption_DestinationFieldInfo", description = "Description_DestinationFieldInfo") String destinationPrimaryKey,
            @InputDef(name = "relationshipType", caption = "Caption_RelationshipType", description = "Description_RelationshipType") String relationshipType,
            @InputDef(name = "cardinalityType", caption = "Caption_CardinalityType") RelationshipCardinalityType cardinalityType,
            @InputDef(name = "forwardLabel", caption = "Caption_ForwardLabel", description = "Description_ForwardLabel", isRequired = false) String forwardLabel,
            @InputDef(name = "backwardLabel", caption = "Caption_BackwardLabel", description = "Description_BackwardLabel", isRequired = false) String backwardLabel,
            @InputDef(name = "datasetName", caption = "Caption_DatasetName") String datasetName,
            @InputDef(name = "originForeignKey", caption = "Caption_OriginForeignKey", description = "Description_OriginForeignKey", isRequired = false) String originForeignKey,
            @InputDef(name = "destinationForeignKey", caption = "Caption_DestinationForeignKey", description = "Description_DestinationForeignKey", isRequired = false) String destinationForeignKey) {
        // The setting is built from names only; neither source dataset is opened at this point.
        RelationshipSetting relationshipSetting = buildRelationshipSetting(originDatasetName, originPrimaryKey,
                destinationDatasetName, destinationPrimaryKey, relationshipType, cardinalityType, originForeignKey,
                destinationForeignKey);


        DatasetRelationshipInfo datasetRelationshipInfo = new DatasetRelationshipInfo();

        datasetRelationshipInfo.setName(datasetName);
        datasetRelationshipInfo.setRelationshipSetting(relationshipSetting);
        // create may return null, in which case populateRelationshipFields skips all work and the
        // step outputs null.
        DatasetVector datasetVector = datasource.getDatasets().create(datasetRelationshipInfo);

        populateRelationshipFields(datasource, originDatasetName, originPrimaryKey, destinationDatasetName,
                destinationPrimaryKey, relationshipType, cardinalityType, forwardLabel, backwardLabel, datasetVector);
        return datasetVector;
    }

    /**
     * Writes a JSON description into the new dataset's extended info. For one-to-one and
     * one-to-many cardinalities it also adds two key fields and one row for every key value
     * present in both datasets. Many-to-many relationships get only the extended info. Any
     * exception is logged and rethrown as IllegalStateException.
     */
    private static void populateRelationshipFields(Datasource datasource, String originDatasetName, String originPrimaryKey,
                                                   String destinationDatasetName, String destinationPrimaryKey, String relationshipType,
                                                   RelationshipCardinalityType cardinalityType, String forwardLabel, String backwardLabel,
                                                   DatasetVector datasetVector) {
        try {
            if (datasetVector != null) {
                // Example: type "Strong" with forwardLabel "owns" and no backward label gives
                // {"relationshipType":"Strong","forwardLabel":"owns"}. Empty labels are left out,
                // not written as empty strings.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("relationshipType", relationshipType);
                if (!StringUtils.isNullOrEmpty(forwardLabel)) {
                    jsonObject.put("forwardLabel", forwardLabel);
                }
                if (!StringUtils.isNullOrEmpty(backwardLabel)) {
                    jsonObject.put("backwardLabel", backwardLabel);
                }
                datasetVector.setExtInfo(jsonObject.toJSONString());

                Datasets datasets = datasource.getDatasets();
                // Both names must refer to vector datasets in the same datasource. A missing name
                // or a non-vector dataset fails here and ends up in the catch as an
                // IllegalStateException.
                DatasetVector originDataset = (DatasetVector) datasets.get(originDatasetName);
                DatasetVector destinationDataset = (DatasetVector) datasets.get(destinationDatasetName);
                FieldInfos originFieldInfos = originDataset.getFieldInfos();

                FieldInfos fieldInfos = datasetVector.getFieldInfos();
                if (cardinalityType != RelationshipCardinalityType.ManyToMany) {
                    boolean isSameNameFiled = false;
                    // Two fields cannot share a name. When both keys are "ID", the destination
                    // column becomes "ID_1" and the flag records the rename.
                    if (originPrimaryKey.equals(destinationPrimaryKey)) {
                        destinationPrimaryKey = destinationPrimaryKey + "_1";
                        isSameNameFiled = true;
                    }
                    fieldInfos.add(new FieldInfo(originPrimaryKey, originFieldInfos.get(originPrimaryKey).getType()));
                    // Both new fields take the type of the origin key field, so matching values
                    // can be stored unchanged in either column.
                    FieldInfo fi2 = new FieldInfo(destinationPrimaryKey, originFieldInfos.get(originPrimaryKey).getType());
                    fieldInfos.add(fi2);

                    HashSet<Object> fvs1 = collectFieldValues(originPrimaryKey, originDataset);
                    String field2Name = destinationPrimaryKey;
                    if (isSameNameFiled) {
                        // Removing the two characters of "_1" restores the real destination field
                        // name for reading, so "ID_1" is read back as "ID" from the destination
                        // dataset.
                        field2Name = destinationPrimaryKey.substring(0, destinationPrimaryKey.length() - 2);
                    }
                    HashSet<Object> fvs2 = collectFieldValues(field2Name, destinationDataset);

                    Recordset recordsetRelationship = datasetVector.getRecordset(false, CursorType.DYNAMIC);
                    try {
                        // An empty destination set adds no rows. Otherwise origin values are
                        // visited in first-seen order, and each value also found in the
                        // destination becomes one row holding that value in both columns. Example:
                        // origin {1,2,3} and destination {2,3,4} give rows (2,2) and (3,3).
                        if (!fvs2.isEmpty()) {
                            for (Object sourceID : fvs1) {
                                if (fvs2.contains(sourceID)) {
                                    // Each matching value gets a new record; both key columns are
                                    // set and then committed with update before the next value.
                                    recordsetRelationship.addNew(null);
                                    recordsetRelationship.setFieldValue(originPrimaryKey, sourceID);
                                    recordsetRelationship.setFieldValue(destinationPrimaryKey, sourceID);
                                    recordsetRelationship.update();
                                }
                            }

                        }
                    } finally {
                        // Closing and disposing in finally releases the recordset even when a
                        // write throws partway through.
                        recordsetRelationship.close();
                        recordsetRelationship.dispose();
                    }
                }
            }
        } catch (Exception e) {
            log.error("populate relationship dataset failed", e);
            throw new IllegalStateException("populate relationship dataset failed", e);
        }
    }

    private static RelationshipSetting buildRelationshipSetting(String originDatasetName, String originPrimaryKey,
                                                                String destinationDatasetName, String destinationPrimaryKey, String relationshipType,
                                                                RelationshipCardinalityType cardinalityType, String originForeignKey,
                                                                String destinationForeignKey) {
        // The origin and destination names, the origin primary key and the cardinality are set for
        // every cardinality; the key fields that follow depend on whether the cardinality is
        // many-to-many.
        RelationshipSetting relationshipSetting = new RelationshipSetting();
        relationshipSetting.setOriginDatasetName(originDatasetName);
        relationshipSetting.setDestinationDatasetName(destinationDatasetName);
        relationshipSetting.setOriginPrimaryKey(originPrimaryKey);
        relationshipSetting.setCardinalityType(cardinalityType);
        // The input must equal the localized "strong" text exactly to get Forward notification;
        // any other value leaves the notification type unset. A null relationshipType throws here.
        if (relationshipType.equals(InternalResource.getString("RelationshipType_Strong"))) {
            relationshipSetting.setNotificationType(NotificationType.Forward);
        }
        //非多对多情况下默认外键是目标字段
        if (cardinalityType == RelationshipCardinalityType.ManyToMany) {
            // For many-to-many, both primary keys and both foreign keys are set explicitly. Equal
            // foreign-key names get "_1" appended to the destination one, so "FK" and "FK" become
            // "FK" and "FK_1".
            relationshipSetting.setDestinationPrimaryKey(destinationPrimaryKey);
            relationshipSetting.setOriginForeignKey(originForeignKey);
            if (!StringUtils.isNullOrEmpty(originForeignKey) && originForeignKey.equals(destinationForeignKey)) {
                destinationForeignKey = destinationForeignKey + "_1";
            }
            relationshipSetting.setDestinationForeignKey(destinationForeignKey);
        } else {
            // For the other cardinalities, the destination primary key doubles as the origin
            // foreign key and no destination foreign key is set.
            relationshipSetting.setOriginForeignKey(destinationPrimaryKey);
        }
        return relationshipSetting;
    }

    /**
     * Reads one field from every record of the dataset into a LinkedHashSet, which drops
     * duplicates and keeps first-seen order. The order is what drives row order in
     * populateRelationshipFields. An empty dataset yields an empty set.
     */
    private static HashSet<Object> collectFieldValues(String fieldName, DatasetVector originDataset) {
        HashSet<Object> fvs1 = new LinkedHashSet<Object>();
        Recordset originRs = originDataset.getRecordset(false, CursorType.DYNAMIC);
        try {
            // Starts from the first record so the scan covers the whole dataset regardless of
            // where the cursor was.
            originRs.moveFirst();
            while (!originRs.isEOF()) {
                fvs1.add(originRs.getFieldValue(fieldName));
                originRs.moveNext();
            }
        } finally {
            // The recordset is closed and disposed in finally, so a failing read still releases it
            // before the exception propagates.
            originRs.close();
            originRs.dispose();
        }
        return fvs1;
    }
}
