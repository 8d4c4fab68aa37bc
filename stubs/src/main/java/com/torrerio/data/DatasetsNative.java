/*
 * Only static native declarations and a private constructor, so the class holds static calls and
 * is never instantiated from outside; no Java code here checks arguments.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of Datasets. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class DatasetsNative {

    private DatasetsNative() {
    }

    public static native int jni_GetSize(long p0);

    public static native long jni_GetDatasetByName(long p0, String p1);

    public static native long jni_GetDatasetByIndex(long p0, int p1);

    public static native long jni_CreateDatasetVector(long p0, long p1);

    public static native long jni_CreateDatasetVectorWithPrj(long p0, long p1, long p2);

    public static native long jni_CreateDatasetFromTemplate(long p0, String p1, long p2);

    public static native boolean jni_DeleteDataset2(long p0, String p1);

    public static native String jni_DeleteDataset(long p0, int p1);

    public static native void jni_DeleteAll(long p0);

    public static native boolean jni_IsAvailableDatasetName(long p0, String p1);

    public static native boolean jni_IsAvailableDatasetName2(long p0, String p1, int p2);

    public static native String jni_GetUnoccupiedDatasetName(long p0, String p1);

    public static native String jni_GetUnoccupiedDatasetName2(long p0, String p1, int p2);

    public static native boolean jni_Contains(long p0, String p1);

    public static native int jni_IndexOf(long p0, String p1);

    public static native long jni_GetDatasetByTableName(long p0, String p1);

    public static native long jni_SetExpTable(long p0, String p1);

    public static native String[] jni_GetDatasetNames(long p0);

    public static native long jni_CreateDatasetLas(long p0, String p1, long p2);

    public static native long jni_CreateDatasetMosaic2(long p0, String p1, long p2, String p3, String p4);

    public static native long jni_CreateDatasetMosaic3(long p0, String p1, long p2, String p3, String[] p4, String[] p5);

    public static native long jni_CreateDatasetRaster(long p0, long p1, boolean p2);

    public static native long jni_CreateDatasetTopology(long p0, String p1);

    public static native long jni_CreateDatasetRelationship(long p0, long p1, long p2);
}
