/*
 * Static JNI declarations that DatasetLas calls, each taking the native LAS dataset handle first.
 * Methods that change files or constraints also take a listener handle and return a count, which
 * DatasetLas compares with its input length to decide success.
 */
package com.torrerio.data;

public class DatasetLasNative {

    public static native long jni_GetFootprintDataset(long hDatasetLas);

    public static native long jni_GetSurfaceConstraintsDataset(long hDatasetLas);

    public static native int jni_GetFilesCount(long hDatasetLas);

    public static native long jni_GetPointsNumber(long hDatasetLas);

    public static native int jni_GetSurfaceConstraintsNumber(long hDatasetLas);

    public static native double jni_GetMaxZ(long hDatasetLas);

    public static native double jni_GetMinZ(long hDatasetLas);

    /**
     * The returned int is the number of paths processed; DatasetLas treats anything below the
     * array length as failure.
     */
    public static native int jni_AddFiles(long hDatasetLas, long hListener, String[] lasPathArray);

    /**
     * failedReport is the one-element array DatasetLas seeds with its builder text and then reads
     * back from slot 0.
     */
    public static native int jni_AddFilesWithReport(long hDatasetLas, long hListener, String[] lasPathArray, String[] failedReport);

    public static native int jni_RemoveFiles(long hDatasetLas, long hListener, String[] lasPathArray);

    public static native int jni_RemoveFilesWithReport(long hDatasetLas, long hListener, String[] lasPathArray, String[] failedReport);


    public static native int jni_AddSurfaceConstraints(long hDatasetLas, long hListener, LasSurfaceConstraintsInfo[] surfaceConstraintsInfoArray);

    public static native int jni_RemoveSurfaceConstraints(long hDatasetLas, long hListener, String[] constraintsNameArray);

    public static native String[] jni_GetAllFilesPath(long hDatasetLas);


    public static native boolean jni_BuildPyramid(long hDatasetLas);

    public static native boolean jni_RemovePyramid(long hDatasetLas);

    public static native String jni_GetPyramidPath(long hDatasetLas);

    public static native boolean jni_ComputeStatisticInfo(long hDatasetLas, String filePath, int lasStatisticsType, int decimalSeparator, int fileSpitter, long listenerHandle);

    public static native boolean jni_ComputeAllFileStatisticsDirectly(long hDatasetLas, long listenerHandle);

    public static native boolean jni_ComputeSingleFileStatisticsDirectly(long hDatasetLas, String fileFullName, long listenerHandle);

    /**
     * Returns one native handle per statistics entry; DatasetLas turns an empty array into null.
     */
    public static native long[] jni_getGetAllStatisticsInfo(long hDatasetLas);

    public static native long[] jni_getGetSingleStatisticsInfo(long hDatasetLas, String fileFullName);


}
