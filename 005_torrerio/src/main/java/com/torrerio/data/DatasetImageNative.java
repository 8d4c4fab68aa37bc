/*
 * Declares static native methods for image datasets. Apart from jni_NewSelfEventHandle, which
 * takes a DatasetImage object, each method takes a native handle as its first argument. The
 * private constructor means the class is never instantiated and only groups these calls.
 */
package com.torrerio.data;

class DatasetImageNative {
	private DatasetImageNative(){}
	
	public static native int jni_GetWidth(long handle);

	public static native int jni_GetHeight(long handle);

	public static native int jni_GetBlockSize(long handle);
	
	public static native long jni_GetClipRegion(long handle);

	public static native void jni_SetClipRegion(long handle, long region);

	public static native int jni_GetColorSpaceType(long handle);

	public static native void jni_SetColorSpaceType(long handle, int value);

	/**
	 * The boolean reports the outcome, while the two arrays are handed to the native side as they
	 * are, so their length and contents must match what it expects.
	 */
	public static native boolean jni_GetRasterStatisticsResult(long handle,
			int[] pResult, long[] pValues);

	public static native boolean jni_GetHasPyramid(long handle);

	public static native int jni_GetBandCount(long handle);

	public static native double jni_GetNoData(long handle, int index);

	public static native void jni_SetNoData(long handle, double value, int index);

	public static native double jni_GetMinValue(long handle, int index);

	public static native double jni_GetMaxValue(long handle, int index);

	public static native int jni_GetPixelFormat(long handle, int index);

	public static native long jni_GetColorTable(long handle, int index);

	public static native void jni_SetGeoReference(long handle, double left,
			double top, double right, double bottom);

	public static native int jni_GetRowBlockCount(long handle);

	public static native int jni_GetColumnBlockCount(long handle);

	public static native long jni_InitClipRegion(long handle);

	public static native boolean jni_CalculateExtremum(long handle);

	public static native boolean jni_CalculateHistogram(long handle,
			int[] pStatics, long histogram);

	public static native long jni_GetHistogram(long handle, int index);

	public static native boolean jni_CalculateExtremumByIndex(long handle,
			int index);

	public static native double jni_GetValue(long handle, int x, int y,
			int index);

	/**
	 * Takes the same arguments as jni_SetValue2 but returns a double, whereas jni_SetValue2
	 * returns nothing; callers that need a value back must use this one.
	 */
	public static native double jni_SetValue(long handle, int x, int y,
			double value, int index);

	public static native void jni_SetValue2(long handle, int x, int y,
			double value, int index);

	/**
	 * The return type is void, so the computed coordinates can reach the caller only through the
	 * pointX array it passes in; jni_XYToImage works the same way with its int array.
	 */
	public static native void jni_ImageToXY(long handle, int imageX,
			int imageY, double[] pointX);

	public static native void jni_XYToImage(long handle, double pointX,
			double pointY, int[] intX);

	/**
	 * handleArray is a single long rather than a Java array, so its element count travels
	 * separately in length, together with the bUseThreads flag.
	 */
	public static native boolean jni_BuildPyramid(long handle, long handleArray,
			int length, boolean bUseThreads);

	public static native int jni_GetPyramidMethod(long handle);

	public static native boolean jni_BuildStatistics(long handle, int[] pStatics,
			long[] statistics);

	public static native boolean jni_RemovePyramid(long handle);

	public static native boolean jni_isContain(long handle, String name);

	public static native int jni_indexOf(long handle, String name);

	public static native int jni_addBand(long handle, long datasetRaster);

	public static native int jni_addBandIndexs(long handle, long datasetImage,
			int[] pIndexs);

	public static native boolean jni_deleteBand(long handle, int index);

	/**
	 * Takes a start index and an end index, where jni_deleteBand takes a single index.
	 */
	public static native boolean jni_deleteBands(long handle, int pStartIndex,
			int pEndIndex);

	public static native String jni_getItem(long handle, int index);

	public static native void jni_setItem(long handle, int index, String value);

	public static native int jni_GetPixelByIndexes(long handle, int x, int y,
			int[] pIndexs);

	public static native double jni_statictic(long handle, int index);

	/**
	 * This is the only method here that takes a Java object instead of a handle, and it returns a
	 * long.
	 */
	public static native long jni_NewSelfEventHandle(DatasetImage image);

	public static native void jni_DeleteSelfEventHandle(long handle);
	
	public static native boolean jni_Update(long handle,long srcDatasetHandle);

    /**
     * The bounds are given in the order left, bottom, right, top, which differs from
     * jni_SetGeoReference's left, top, right, bottom, so callers must follow each method's own
     * order.
     */
    public static native boolean jni_UpdatePyramid(long handle,double left,double bottom,double right,double top);
	public static native boolean jni_IsMultiBand(long handle);
	public static native boolean jni_HasStatistics(long handle);
	public static native boolean jni_HasHistogram(long handle);

}
