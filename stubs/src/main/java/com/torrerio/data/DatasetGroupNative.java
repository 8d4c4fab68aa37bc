package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of DatasetGroup. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class DatasetGroupNative {

    private DatasetGroupNative() {
    }

    public static native long jni_GetChildHanlde(long p0, int p1);

    public static native String[] jni_RefreshGroup(long p0, int[] p1);

    public static native int jni_GetChildCount(long p0);

    public static native int jni_IndexOfChildGroup(long p0, String p1);

    public static native long jni_CreateGroup(long p0, String p1);

    public static native boolean jni_CanDeleteChildGroup(long p0, String p1);

    public static native boolean jni_DeleteChildGroup(long p0, String p1);
}
