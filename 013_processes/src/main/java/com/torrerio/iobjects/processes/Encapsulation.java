/*
 * Exposes spatial-library operations as named workflow processes. Each private static method
 * carries @ProcessDef, @InputDef and @OutputDef names and forwards its arguments to vector or
 * raster clipping, coordinate-system conversion or pyramid building. The conversion methods first
 * pack ten numeric transform arguments into a new CoordSysTransParameter, then call the
 * CoordSysTranslator overload that the remaining argument types select. Where @OutputDef gives
 * OutputSourceType.PARAMETER, outputSource picks an argument by zero-based position as the named
 * output. A separate static listener list holds SteppedListener registrations under the class
 * lock.
 */
package com.torrerio.iobjects.processes;

import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.analyst.spatialanalyst.RasterClipFileType;
import com.torrerio.analyst.spatialanalyst.VectorClip;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTransRunnable;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetGridCollection;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetImageCollection;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.ResamplingMethod;
import com.torrerio.data.SteppedListener;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.util.Vector;

/**
 * All members are static, so no instance state exists and the class is used only through its
 * static members.
 */
public class Encapsulation {
    /**
     * Shared across all callers in the process. It is created lazily on the first add and is
     * guarded by the class lock, because both methods that touch it are static synchronized.
     */
    private transient static Vector<SteppedListener> steppedListeners;

    /**
     * Registers a listener at most once. A listener that contains already finds (by equals) is not
     * added again, so adding the same one twice leaves a single entry.
     */
    public synchronized static void addSteppedListener(SteppedListener l) {
        // Lazy creation sits inside the synchronized method, so two threads adding at once cannot
        // each create a list and lose the other's entry.
        if (steppedListeners == null) {
            steppedListeners = new Vector<>();
        }
        if (!steppedListeners.contains(l)) {
            steppedListeners.add(l);
        }
    }

    /**
     * Removes a listener if present. A call made before any add, while the list is still null, or
     * made with a listener that was never added, does nothing.
     */
    public synchronized static void removeSteppedListener(SteppedListener l) {
        if (steppedListeners == null) {
            return;
        }
        if (steppedListeners.contains(l)) {
            steppedListeners.remove(l);
        }
    }

    /**
     * Declares the ClipDatasetVector process and forwards all six inputs, in the same order, to
     * VectorClip.clipDatasetVector. The returned DatasetVector is the clipDatasetVectorResult
     * output. The region, the inside/outside choice and the erase flag pass through unchecked, so
     * null or invalid inputs reach the library call as given.
     */
    @ProcessDef(name = "ClipDatasetVector")
    @OutputDef(name = "clipDatasetVectorResult")
    private static DatasetVector clipDatasetVector(@InputDef(name = "srcDataset") DatasetVector srcDataset,
            @InputDef(name = "userRegion") GeoRegion userRegion, @InputDef(name = "isClipInRegion") boolean isClipInRegion,
            @InputDef(name = "isEraseSource") boolean isEraseSource, @InputDef(name = "targetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName") String targetDatasetName) {
        return VectorClip.clipDatasetVector(srcDataset, userRegion, isClipInRegion, isEraseSource, targetDatasource,
                targetDatasetName);
    }

    /**
     * Declares ConvertDatasource1, which converts a datasource to desPrjCoordSys. PARAMETER with
     * outputSource 0 points at srcDatasource, the first argument, as datasourceResult, while the
     * method itself returns the boolean from convert.
     */
    @ProcessDef(name = "ConvertDatasource1")
    @OutputDef(name = "datasourceResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0)
    private static boolean convertDatasourceProjection(@InputDef(name = "srcDatasource") Datasource srcDatasource,
            @InputDef(name = "desPrjCoordSys") PrjCoordSys desPrjCoordSys, @InputDef(name = "scaleDifference") double scaleDifference,
            @InputDef(name = "rotateX") double rotateX, @InputDef(name = "rotateY") double rotateY,
            @InputDef(name = "rotateZ") double rotateZ, @InputDef(name = "translateX") double translateX,
            @InputDef(name = "translateY") double translateY, @InputDef(name = "translateZ") double translateZ,
            @InputDef(name = "rotateOriginX") double rotateOriginX, @InputDef(name = "rotateOriginY") double rotateOriginY,
            @InputDef(name = "rotateOriginZ") double rotateOriginZ, @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod) {
        // A fresh parameter object is built on each call, so no transform settings carry over
        // between process runs.
        CoordSysTransParameter coordSysTransParameter = new CoordSysTransParameter();
        // The ten setters map argument to field one for one, and rotateOriginX..Z go to the
        // RotationOrigin setters. Every conversion method below repeats this same block, so a new
        // transform field must be added to each of them.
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
        // The Datasource and PrjCoordSys argument types select this overload of convert.
        return CoordSysTranslator.convert(srcDatasource, desPrjCoordSys, coordSysTransParameter, coordSysTransMethod);
    }

    /**
     * Declares ConvertDatasource2, which uses the same transform as ConvertDatasource1 but targets
     * another datasource instead of a coordinate system. outputSource 1 points at desDatasource,
     * the second argument, as datasourceResult.
     */
    @ProcessDef(name = "ConvertDatasource2")
    @OutputDef(name = "datasourceResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1)
    private static boolean convertDatasourceToDatasource(@InputDef(name = "srcDatasource") Datasource srcDatasource,
            @InputDef(name = "desDatasource") Datasource desDatasource, @InputDef(name = "scaleDifference") double scaleDifference,
            @InputDef(name = "rotateX") double rotateX, @InputDef(name = "rotateY") double rotateY,
            @InputDef(name = "rotateZ") double rotateZ, @InputDef(name = "translateX") double translateX,
            @InputDef(name = "translateY") double translateY, @InputDef(name = "translateZ") double translateZ,
            @InputDef(name = "rotateOriginX") double rotateOriginX, @InputDef(name = "rotateOriginY") double rotateOriginY,
            @InputDef(name = "rotateOriginZ") double rotateOriginZ, @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod) {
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
        // A Datasource as the second argument selects the datasource-to-datasource overload of
        // convert.
        return CoordSysTranslator.convert(srcDatasource, desDatasource, coordSysTransParameter, coordSysTransMethod);
    }

    /**
     * Declares ConvertGeometry, which transforms one geometry from srcPrjCoordSys to
     * desPrjCoordSys. outputSource 0 names the geometry argument itself as geometryResult, and the
     * boolean returned is whatever convert returns.
     */
    @ProcessDef(name = "ConvertGeometry")
    @OutputDef(name = "geometryResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0)
    private static boolean convertGeometry(@InputDef(name = "geometry") Geometry geometry, @InputDef(name = "srcPrjCoordSys") PrjCoordSys srcPrjCoordSys,
            @InputDef(name = "desPrjCoordSys") PrjCoordSys desPrjCoordSys, @InputDef(name = "scaleDifference") double scaleDifference,
            @InputDef(name = "rotateX") double rotateX, @InputDef(name = "rotateY") double rotateY,
            @InputDef(name = "rotateZ") double rotateZ, @InputDef(name = "translateX") double translateX,
            @InputDef(name = "translateY") double translateY, @InputDef(name = "translateZ") double translateZ,
            @InputDef(name = "rotateOriginX") double rotateOriginX, @InputDef(name = "rotateOriginY") double rotateOriginY,
            @InputDef(name = "rotateOriginZ") double rotateOriginZ, @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod) {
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
        // Unlike the datasource variants, this overload takes the source coordinate system
        // explicitly as its second argument.
        return CoordSysTranslator.convert(geometry, srcPrjCoordSys, desPrjCoordSys, coordSysTransParameter, coordSysTransMethod);
    }

    /**
     * Declares ConvertPoint for a Point2Ds collection. As with ConvertGeometry, outputSource 0
     * names the points argument as pointResult, and the caller supplies both coordinate systems.
     */
    @ProcessDef(name = "ConvertPoint")
    @OutputDef(name = "pointResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0)
    private static boolean convertPoints(@InputDef(name = "points") Point2Ds points, @InputDef(name = "srcPrjCoordSys") PrjCoordSys srcPrjCoordSys,
            @InputDef(name = "desPrjCoordSys") PrjCoordSys desPrjCoordSys, @InputDef(name = "scaleDifference") double scaleDifference,
            @InputDef(name = "rotateX") double rotateX, @InputDef(name = "rotateY") double rotateY,
            @InputDef(name = "rotateZ") double rotateZ, @InputDef(name = "translateX") double translateX,
            @InputDef(name = "translateY") double translateY, @InputDef(name = "translateZ") double translateZ,
            @InputDef(name = "rotateOriginX") double rotateOriginX, @InputDef(name = "rotateOriginY") double rotateOriginY,
            @InputDef(name = "rotateOriginZ") double rotateOriginZ, @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod) {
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
        return CoordSysTranslator.convert(points, srcPrjCoordSys, desPrjCoordSys, coordSysTransParameter, coordSysTransMethod);
    }

    /**
     * Declares ConvertDataset, which converts a dataset to targetPrjCoordSys without naming a
     * target datasource. outputSource 0 names the dataset argument as datasetResult.
     */
    @ProcessDef(name = "ConvertDataset")
    @OutputDef(name = "datasetResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 0)
    private static boolean convertDataset(@InputDef(name = "dataset") Dataset dataset, @InputDef(name = "targetPrjCoordSys") PrjCoordSys targetPrjCoordSys,
            @InputDef(name = "scaleDifference") double scaleDifference, @InputDef(name = "rotateX") double rotateX,
            @InputDef(name = "rotateY") double rotateY, @InputDef(name = "rotateZ") double rotateZ,
            @InputDef(name = "translateX") double translateX, @InputDef(name = "translateY") double translateY,
            @InputDef(name = "translateZ") double translateZ, @InputDef(name = "rotateOriginX") double rotateOriginX,
            @InputDef(name = "rotateOriginY") double rotateOriginY, @InputDef(name = "rotateOriginZ") double rotateOriginZ,
            @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod) {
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
        return CoordSysTranslator.convert(dataset, targetPrjCoordSys, coordSysTransParameter, coordSysTransMethod);
    }

    @ProcessDef(name = "DatasetPrjTranslator")
    @OutputDef(name = "datasetResult")
    private static Dataset translateDatasetPrj(@InputDef(name = "sourceDataset") Dataset sourceDataset,
            @InputDef(name = "targetPrjCoordSys") PrjCoordSys targetPrjCoordSys, @InputDef(name = "targetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName") String targetDatasetName, @InputDef(name = "scaleDifference") double scaleDifference,
            @InputDef(name = "rotateX") double rotateX, @InputDef(name = "rotateY") double rotateY,
            @InputDef(name = "rotateZ") double rotateZ, @InputDef(name = "translateX") double translateX,
            @InputDef(name = "translateY") double translateY, @InputDef(name = "translateZ") double translateZ,
            @InputDef(name = "rotateOriginX") double rotateOriginX, @InputDef(name = "rotateOriginY") double rotateOriginY,
            @InputDef(name = "rotateOriginZ") double rotateOriginZ, @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod) {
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
        // The target datasource and dataset name in the leading arguments select the six-argument
        // overload.
        return CoordSysTranslator.convert(sourceDataset, targetPrjCoordSys, targetDatasource, targetDatasetName, coordSysTransParameter, coordSysTransMethod);
    }

    /**
     * Declares DatasetPrjTranslator1. It is identical to DatasetPrjTranslator except that the
     * caller's CoordSysTransRunnable goes to convert as a final argument, which selects a
     * seven-argument overload.
     */
    @ProcessDef(name = "DatasetPrjTranslator1")
    @OutputDef(name = "datasetResult")
    private static Dataset translateDatasetPrjWithRunnable(@InputDef(name = "sourceDataset") Dataset sourceDataset,
            @InputDef(name = "targetPrjCoordSys") PrjCoordSys targetPrjCoordSys, @InputDef(name = "targetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName") String targetDatasetName,
            @InputDef(name = "scaleDifference") double scaleDifference, @InputDef(name = "rotateX") double rotateX,
            @InputDef(name = "rotateY") double rotateY, @InputDef(name = "rotateZ") double rotateZ,
            @InputDef(name = "translateX") double translateX, @InputDef(name = "translateY") double translateY,
            @InputDef(name = "translateZ") double translateZ, @InputDef(name = "rotateOriginX") double rotateOriginX,
            @InputDef(name = "rotateOriginY") double rotateOriginY, @InputDef(name = "rotateOriginZ") double rotateOriginZ,
            @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod, @InputDef(name = "runnable") CoordSysTransRunnable runnable) {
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
        // The runnable is handed to the library without being checked or invoked here.
        return CoordSysTranslator.convert(sourceDataset, targetPrjCoordSys, targetDatasource, targetDatasetName, coordSysTransParameter, coordSysTransMethod,
                runnable);
    }

    /**
     * Declares ConvertFile, which converts inputFile into outFile between two coordinate systems.
     * outputSource 1 points at outFile, the second argument, as fileResult. The resolution
     * argument comes last in both the process signature and the convert call.
     */
    @ProcessDef(name = "ConvertFile")
    @OutputDef(name = "fileResult", outputSourceType = OutputSourceType.PARAMETER, outputSource = 1)
    private static boolean convertFile(@InputDef(name = "inputFile") String inputFile, @InputDef(name = "outFile") String outFile,
            @InputDef(name = "srcPrjCoordSys") PrjCoordSys srcPrjCoordSys, @InputDef(name = "targetPrjCoordSys") PrjCoordSys targetPrjCoordSys,
            @InputDef(name = "scaleDifference") double scaleDifference, @InputDef(name = "rotateX") double rotateX,
            @InputDef(name = "rotateY") double rotateY, @InputDef(name = "rotateZ") double rotateZ,
            @InputDef(name = "translateX") double translateX, @InputDef(name = "translateY") double translateY,
            @InputDef(name = "translateZ") double translateZ, @InputDef(name = "rotateOriginX") double rotateOriginX,
            @InputDef(name = "rotateOriginY") double rotateOriginY, @InputDef(name = "rotateOriginZ") double rotateOriginZ,
            @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod, @InputDef(name = "resolution") double resolution) {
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
        // resolution is forwarded unchanged, so a value of 0 reaches the library with no default
        // applied here.
        return CoordSysTranslator.convert(inputFile, outFile, srcPrjCoordSys, targetPrjCoordSys, coordSysTransParameter, coordSysTransMethod, resolution);
    }

    /**
     * Declares ConvertDatasetModel, which forwards to CoordSysTranslator.convertDatasetModel with
     * the same transform block and passes the caller's bInstance flag through untouched. The Java
     * parameter is named dataset, but its declared input name is sourceDataset.
     */
    @ProcessDef(name = "ConvertDatasetModel")
    @OutputDef(name = "result")
    private static boolean convertDatasetModel(@InputDef(name = "sourceDataset") Dataset dataset,
                                               @InputDef(name = "targetPrjCoordSys") PrjCoordSys targetPrjCoordSys,
                                               @InputDef(name = "scaleDifference") double scaleDifference,
                                               @InputDef(name = "rotateX") double rotateX,
                                               @InputDef(name = "rotateY") double rotateY,
                                               @InputDef(name = "rotateZ") double rotateZ,
                                               @InputDef(name = "translateX") double translateX,
                                               @InputDef(name = "translateY") double translateY,
                                               @InputDef(name = "translateZ") double translateZ,
                                               @InputDef(name = "rotateOriginX") double rotateOriginX,
                                               @InputDef(name = "rotateOriginY") double rotateOriginY,
                                               @InputDef(name = "rotateOriginZ") double rotateOriginZ,
                                               @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod,
                                               @InputDef(name = "bInstance") boolean bInstance){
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
        // The result output has no parameter source, and the method returns the boolean from
        // convertDatasetModel.
        return CoordSysTranslator.convertDatasetModel(dataset, targetPrjCoordSys, coordSysTransParameter, coordSysTransMethod, bInstance);
    }

    /**
     * Declares ConvertDatasetModel1, the variant of ConvertDatasetModel that also takes
     * targetDatasource and targetDatasetName. It returns the Dataset from convertDatasetModel as
     * datasetResult.
     */
    @ProcessDef(name = "ConvertDatasetModel1")
    @OutputDef(name = "datasetResult")
    private static Dataset convertDatasetModelToDatasource(@InputDef(name = "sourceDataset") Dataset dataset,
                                                           @InputDef(name = "targetPrjCoordSys") PrjCoordSys targetPrjCoordSys,
                                                           @InputDef(name = "targetDatasource") Datasource targetDatasource,
                                                           @InputDef(name = "targetDatasetName") String targetDatasetName,
                                                           @InputDef(name = "scaleDifference") double scaleDifference,
                                                           @InputDef(name = "rotateX") double rotateX,
                                                           @InputDef(name = "rotateY") double rotateY,
                                                           @InputDef(name = "rotateZ") double rotateZ,
                                                           @InputDef(name = "translateX") double translateX,
                                                           @InputDef(name = "translateY") double translateY,
                                                           @InputDef(name = "translateZ") double translateZ,
                                                           @InputDef(name = "rotateOriginX") double rotateOriginX,
                                                           @InputDef(name = "rotateOriginY") double rotateOriginY,
                                                           @InputDef(name = "rotateOriginZ") double rotateOriginZ,
                                                           @InputDef(name = "coordSysTransMethod") CoordSysTransMethod coordSysTransMethod,
                                                           @InputDef(name = "bInstance") boolean bInstance){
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
        // The same transform block as ConvertDatasetModel is used; only the target datasource and
        // dataset name are added ahead of it in the call.
        return CoordSysTranslator.convertDatasetModel(dataset, targetPrjCoordSys, targetDatasource, targetDatasetName, coordSysTransParameter, coordSysTransMethod, bInstance);
    }

    /**
     * Declares RasterClip, which forwards the generic Dataset, the region, the inside/outside
     * flag, the exact-clip flag and the target datasource and name to RasterClip.clip. The Dataset
     * that clip returns is the dataSetResult output.
     */
    @ProcessDef(name = "RasterClip")
    @OutputDef(name = "dataSetResult")
    private static Dataset clipRaster(@InputDef(name = "sourceDataset") Dataset sourceDataset,
            @InputDef(name = "userRegion") GeoRegion userRegion, @InputDef(name = "isClipInRegion") boolean isClipInRegion,
            @InputDef(name = "isExactClip") boolean isExactClip, @InputDef(name = "targetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName") String targetDatasetName) {
        // The six arguments, ending in a Datasource and a name, select the datasource-target
        // overload of clip.
        return RasterClip.clip(sourceDataset, userRegion, isClipInRegion, isExactClip, targetDatasource, targetDatasetName);
    }

    /**
     * Declares RasterClip1 for image datasets only. The clip goes to a file named targetFileName
     * of type targetFileType instead of a datasource, there is no exact-clip flag, and the result
     * is the boolean from RasterClip.clip.
     */
    @ProcessDef(name = "RasterClip1")
    @OutputDef(name = "clipResult")
    private static boolean clipRasterImage(@InputDef(name = "sourceDataset") DatasetImage sourceDataset, @InputDef(name = "userRegion") GeoRegion userRegion,
            @InputDef(name = "isClipInRegion") boolean isClipInRegion,
            @InputDef(name = "targetFileName") String targetFileName, @InputDef(name = "targetFileType") RasterClipFileType targetFileType) {
        return RasterClip.clip(sourceDataset, userRegion, isClipInRegion, targetFileName, targetFileType);
    }

    /**
     * Each typed pyramid process below calls buildPyramid on its single input and returns that
     * boolean. A null input throws NullPointerException at the call, whereas datasetBuildPyramid
     * returns false for null.
     */
    @ProcessDef(name = "datasetGridBuildPyramid")
    @OutputDef(name = "buildResult")
    private static boolean buildGridPyramid(@InputDef(name = "datasetGrid") DatasetGrid datasetGrid) {
        return datasetGrid.buildPyramid();
    }

    /**
     * The resampling method is declared under the input name eMethod, not under its Java parameter
     * name.
     */
    @ProcessDef(name = "datasetGridBuildPyramid1")
    @OutputDef(name = "buildResult")
    private static boolean buildGridPyramidWithMethod(@InputDef(name = "datasetGrid") DatasetGrid datasetGrid,
                                                      @InputDef(name = "eMethod") ResamplingMethod resamplingMethod) {
        // A null resampling method is passed through as is; this method makes no fallback to the
        // plain buildPyramid overload.
        return datasetGrid.buildPyramid(resamplingMethod);
    }

    @ProcessDef(name = "datasetGridCollectionBuildPyramid")
    @OutputDef(name = "buildResult")
    private static boolean buildGridCollectionPyramid(@InputDef(name = "datasetGridCollection") DatasetGridCollection datasetGridCollection) {
        return datasetGridCollection.buildPyramid();
    }

    @ProcessDef(name = "datasetVolumeBuildPyramid")
    @OutputDef(name = "buildResult")
    private static boolean buildVolumePyramid(@InputDef(name = "datasetVolume") DatasetVolume datasetVolume) {
        return datasetVolume.buildPyramid();
    }

    @ProcessDef(name = "datasetImageBuildPyramid")
    @OutputDef(name = "buildResult")
    private static boolean buildImagePyramid(@InputDef(name = "datasetImage") DatasetImage datasetImage) {
        return datasetImage.buildPyramid();
    }

    /**
     * The declared input name is datasetImageCollection, which is spelled differently from the
     * Java parameter.
     */
    @ProcessDef(name = "datasetImageCollectionBuildPyramid")
    @OutputDef(name = "buildResult")
    private static boolean buildImageCollectionPyramid(@InputDef(name = "datasetImageCollection") DatasetImageCollection datasetImageColleciton) {
        return datasetImageColleciton.buildPyramid();
    }

    /**
     * Declares datasetBuildPyramid, which accepts any Dataset and picks the matching typed
     * buildPyramid through instanceof tests. The tests run in the order image, image collection,
     * grid, grid collection, volume, and the first match wins.
     */
    @ProcessDef(name = "datasetBuildPyramid")
    @OutputDef(name = "buildResult")
    private static boolean buildDatasetPyramid(@InputDef(name = "dataset") Dataset dataset) {
        // DatasetImage is tested before DatasetImageCollection, and DatasetGrid before
        // DatasetGridCollection. If a type passed more than one test, only the earlier branch
        // would run.
        if (dataset instanceof DatasetImage) {
            return ((DatasetImage) dataset).buildPyramid();
        }
        else if (dataset instanceof DatasetImageCollection) {
            return ((DatasetImageCollection) dataset).buildPyramid();
        }
        else if (dataset instanceof DatasetGrid) {
            return ((DatasetGrid) dataset).buildPyramid();
        }
        else if (dataset instanceof DatasetGridCollection) {
            return ((DatasetGridCollection) dataset).buildPyramid();
        }
        else if (dataset instanceof DatasetVolume) {
            return ((DatasetVolume) dataset).buildPyramid();
        }
        // This line is reached for every other dataset type, for example a DatasetVector, and for
        // null, because instanceof is false for null. The caller then gets false and nothing is
        // built.
        return false;
    }

}
