package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of Layouts. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class LayoutsNative {

    private LayoutsNative() {
    }

    public static native int jni_GetCount(long p0);

    public static native String jni_GetItem(long p0, int p1);

    public static native int jni_Add(long p0, String p1, String p2);

    public static native boolean jni_Insert(long p0, int p1, String p2, String p3);

    public static native boolean jni_SetLayoutXML(long p0, int p1, String p2);

    public static native String jni_GetLayoutXML(long p0, int p1);

    public static native boolean jni_Remove(long p0, int p1);

    public static native void jni_Clear(long p0);

    public static native int jni_IndexOf(long p0, String p1);

    public static native String jni_GetUnoccupiedLayoutName(long p0, String p1);

    public static native boolean jni_Rename(long p0, String p1, String p2);
}
