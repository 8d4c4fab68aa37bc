package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of SymbolFillLibrary. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class SymbolFillLibraryNative {

    private SymbolFillLibraryNative() {
    }

    public static native void jni_Delete(long p0);

    public static native long jni_New();

    public static native long jni_GetInlineMarkerLib(long p0);
}
