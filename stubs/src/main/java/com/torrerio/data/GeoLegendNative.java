package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the JNI bindings of GeoLegend. No engine
 * library is loaded here, so every call fails with UnsatisfiedLinkError.
 */
public class GeoLegendNative {

    private GeoLegendNative() {
    }

    public static native long jni_Clone(long p0);

    public static native long jni_New2(String p0, String p1, long p2);

    public static native long jni_New3(String p0, long p1);

    public static native String jni_GetMapName(long p0);

    public static native String jni_GetTitle(long p0);

    public static native void jni_SetTitle(long p0, String p1);

    public static native long jni_GetBackGroundStyle(long p0);

    public static native void jni_SetBackGroundStyle(long p0, long p1);

    public static native long jni_GetTitleStyle(long p0);

    public static native void jni_SetTitleStyle(long p0, long p1);

    public static native long jni_GetItemTextStyle(long p0);

    public static native void jni_SetItemTextStyle(long p0, long p1);

    public static native long jni_GetSubItemTextStyle(long p0);

    public static native void jni_SetSubItemTextStyle(long p0, long p1);

    public static native double jni_GetLeftMargin(long p0);

    public static native void jni_SetLeftMargin(long p0, double p1);

    public static native double jni_GetRightMargin(long p0);

    public static native void jni_SetRightMargin(long p0, double p1);

    public static native double jni_GetTopMargin(long p0);

    public static native void jni_SetTopMargin(long p0, double p1);

    public static native double jni_GetBottomMargin(long p0);

    public static native void jni_SetBottomMargin(long p0, double p1);

    public static native int jni_GetColumnCount(long p0);

    public static native void jni_SetColumnCount(long p0, int p1);

    public static native String[] jni_GetItems(long p0, String p1, long p2);

    public static native boolean jni_IsItemVisible(long p0, String p1);

    public static native void jni_SetItemVisible(long p0, String p1, String p2, boolean p3, long p4);

    public static native void jni_GetCenter(long p0, double[] p1);

    public static native void jni_SetCenter(long p0, double p1, double p2);

    public static native double jni_GetWidth(long p0);

    public static native void jni_SetWidth(long p0, double p1);

    public static native double jni_GetHeight(long p0);

    public static native void jni_SetHeight(long p0, double p1);

    public static native void jni_Load(long p0, String p1, long p2, boolean p3);

    public static native long jni_GetGeoCompound(long p0);

    public static native void jni_Delete(long p0);

    public static native int jni_GetSubItemStyle(long p0, long p1, String p2);

    public static native void jni_SetSubItemStyle(long p0, long p1, String p2, int p3);

    public static native String[] jni_GetCurrentMakeItemNames(long p0);

    public static native void jni_SetCurrentMakeItemNames(long p0, String p1, long p2, String[] p3);

    public static native boolean jni_IsNoteLeft(long p0);

    public static native void jni_setIsNoteLeft(long p0, boolean p1);

    public static native int jni_GetLineStyle(long p0);

    public static native void jni_SetLineStyle(long p0, int p1);

    public static native int jni_GetRegionStyle(long p0);

    public static native void jni_SetRegionStyle(long p0, int p1);

    public static native boolean jni_IsDynamicMarkerSize(long p0);

    public static native void jni_SetIsDynamicMarkerSize(long p0, boolean p1);

    public static native void jni_SetThemeNameVisible(long p0, String p1, String p2, boolean p3, long p4);

    public static native boolean jni_IsThemeNameVisible(long p0, String p1);

    public static native boolean jni_IsThemeLayer(long p0, String p1, String p2, long p3);

    public static native void jni_SetItemsVisibleInViewBounds(long p0, boolean p1);

    public static native boolean jni_IsItemsVisibleInViewBounds(long p0);

    public static native void jni_SetGeoMapViewBounds(long p0, double p1, double p2, double p3, double p4);

    public static native void jni_GetGeoMapViewBounds(long p0, double[] p1);

    public static native void jni_SetGeoMapScale(long p0, double p1);

    public static native double jni_GetGeoMapScale(long p0);
}
