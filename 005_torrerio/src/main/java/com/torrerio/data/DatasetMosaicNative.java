/*
 * Declares the static native entry points for mosaic datasets; there is no Java logic here, so
 * every behaviour comes from native code. Several read/write pairs cover band count, pixel format,
 * band names, nodata values and the two nodata flags. Three calls return native handles for
 * footprint, boundary and clip datasets, and many calls return an int or boolean result for the
 * caller to check. BuildPyramid and Append each have two overloads, and the Java compiler picks
 * one by argument list. jni_CreateOverviewFile and jni_GetClipRegion take no mosaic handle.
 */
package com.torrerio.data;

/**
 * Package-private JNI bindings for the mosaic dataset, reachable only from com.torrerio.data. Most
 * calls take the native mosaic handle first. Listener arguments of type long are progress listener
 * handles.
 */
class DatasetMosaicNative {


    public static native int jni_GetWidth(long handle);

    public static native int jni_GetHeight(long handle);

    public static native int jni_GetBandCount(long handle);

    public static native void jni_SetBandCount(long handle, int count);

    public static native int jni_GetPixelFormat(long handle);

    public static native void jni_SetPixelFormat(long handle, int pixelFormat);

    /**
     * These three return raw native handles, not wrapper objects; a Java caller has to build any
     * dataset object itself.
     */
    public static native long jni_GetFootprintDataset(long handle);

    public static native long jni_GetBoundaryDataset(long handle);

    public static native long jni_GetClipDataset(long handle);

    /**
     * This variant takes a single scene path plus a filter string; the next one takes an array of
     * paths and no filter.
     */
    public static native int jni_AddFiles(long handle, String scenePath, String filter, String format);

    public static native int jni_AddFiles1(long handle, String[] scenePaths, String format);

    /**
     * This variant adds a filter, a projection string and a one-element failedReport array to the
     * array of scene paths, and passes the listener handle last.
     */
    public static native int jni_AddFilesWithReport(long handle, String[] scenePaths, String filter, String prjCoordSys, String format, String[] failedReport, long listener);

    public static native int jni_BuildOverview(long handle, String path, int width, int height, int level, boolean rebuild, double resolution, long listener);

    public static native int jni_BuildStatistics(long handle, boolean rebuild, long listener);

    /**
     * Takes a band index array and a long array of statistics handles, and returns a boolean.
     */
    public static native boolean jni_getStatistics(long handle, int[] bandIndexes, long[] statisticsHandles);

    /**
     * Two overloads: this one has only offsetX and no listener, while the next one adds offsetY
     * and a listener handle.
     */
    public static native boolean jni_BuildPyramid(long handle, int offsetX, boolean clip);

    public static native boolean jni_BuildPyramid(long handle, int offsetX, int offsetY, boolean clip, long listener);


    public static native int jni_Clear(long handle, long listener);

    public static native int jni_RemoveOverview(long handle, long listener);

    /**
     * The arguments are positional and many are booleans of the same type, so swapping two of them
     * still compiles; the order must match the native side exactly.
     */
    public static native int jni_Rebuild(long handle, boolean removeOverview, boolean deleteOverviewFile, long listener,
                                  boolean computeStatistics, String path, boolean clip, boolean removeSameDataset,
                                  boolean useSpecifiedDem, int widthTiles, int heightTiles, long optionHandle);

    /**
     * Here the parameter named listener is an int, and the long at the end is progressHandle.
     */
    public static native int jni_DefineOverview(long handle, String path, int listener, int height, int level, boolean rebuild, double resolution, String definition, long progressHandle);

    /**
     * Takes only a path, with no mosaic handle.
     */
    public static native int jni_CreateOverviewFile(String path);

    /**
     * Append appends the dataset behind datasetHandle under the given name; the overload below is
     * the same call plus a listener handle.
     */
    public static native boolean jni_Append(long handle, long datasetHandle, String name, boolean overwrite);

    public static native boolean jni_Append(long handle, long datasetHandle, String name, boolean overwrite, long listener);

    public static native boolean jni_RemovePyramid(long handle, long listener);

    public static native boolean jni_ColorBalance(long handle, int offsetX, String range, double doodle, double sensor);

    public static native boolean jni_CleanColorBalance(long handle);

    public static native String jni_GetSatelliteType(long handle);

    /**
     * Takes an array of ids and one size for all of them; CreateSingleThumbnail below handles one
     * id and returns its result as a byte array.
     */
    public static native boolean jni_CreateThumbnail(long handle, int[] ids, int size, long listener);

    public static native byte[] jni_CreateSingleThumbnail(long handle, int id, int size, long listener);

    public static native boolean jni_ClearThumbnail(long handle, int[] ids);

    public static native boolean jni_BuildHistograms(long handle, boolean rebuild, long listener);

    /**
     * Returns an int length; GetExtendAttributes below takes separate name and value String
     * arrays.
     */
    public static native int jni_GetExtendAttributesLength(long handle);

    public static native boolean jni_GetExtendAttributes(long handle, String[] names, String[] values);

    public static native String jni_GetBandName(long handle, int bandIndex);

    public static native boolean jni_SetBandName(long handle, int bandIndex, String name);

    public static native void jni_SetProductName(long handle, String productName);

    /**
     * Returns its result as a byte array.
     */
    public static native byte[] jni_BuildVRT(long handle, double i, double j, double offsetX, double offsetY, double costTime);

    /**
     * Returns a long rather than an int or boolean, and takes bounds as a double array and several
     * paths as a String array.
     */
    public static native long jni_OverviewPreprocess(long handle, boolean rebuild, double[] bounds, String[] paths, long listener);


    /**
     * The nodata value is read and set per band index, while the enabled and replace flags below
     * cover the whole mosaic.
     */
    public static native double jni_GetNoDataValue(long handle, int bandIndex);

    public static native boolean jni_SetNoDataValue(long handle, int bandIndex, double value);

    public static native boolean jni_IsNoDataValuesEnabled(long handle);

    public static native boolean jni_SetNoDataValuesEnabled(long handle, boolean enabled);

    public static native boolean jni_IsReplaceFileNoDataValues(long handle);

    public static native boolean jni_SetReplaceFileNoDataValues(long handle, boolean replace);

    /**
     * Takes a dataset handle as a plain argument instead of a leading mosaic handle; bounds, path
     * and projection XML are passed as separate values.
     */
    public static native long jni_GetClipRegion(boolean useBoundary, boolean useClip, double[] bounds, String path, String prjXml, long datasetHandle, int count,
                                         boolean nodatabuffer, boolean simplify, boolean mergeRegion, int blockBandNumber,
                                         double tolerance, double minus);

    /**
     * Unlike CreateSingleThumbnail, this takes a path and no listener handle.
     */
    public static native byte[] jni_CreateSingleIdThumbnail(long handle, int id, String path, int size);
}
