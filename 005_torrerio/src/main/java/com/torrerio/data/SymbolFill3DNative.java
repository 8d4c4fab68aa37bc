/*
 * Declares static native calls on a 3D fill symbol handle: creating, cloning and deleting it,
 * counting, adding and removing entries, drawing with projection, brush and pen handles, and
 * setting or reading an image. The private constructor prevents instances.
 */
package com.torrerio.data;

public class SymbolFill3DNative {

	private SymbolFill3DNative(){
		
	}
	
	
	public static native long jni_New();
	
	public static native long jni_Clone(long handle);
	
	public static native void jni_Delete(long handle);
	
	
	public static native int jni_GetCount(long handle);
	
	public static native void jni_Add(long handele , long handele_base);
	
	
	public static native boolean jni_Remove(long handle , int index);
	
	public static native boolean jni_Draw(long handle , long prj_handle , long brush_handle , long pen_handle);
	
	public static native boolean jni_Draw2(long handle , long prj_handle , double[] ptSrc , double[] ptRef , long brush_handle , long Pen_htandle);
	
	public static native void jni_SetImage(long handle , int[] bgr , int height , int weight);
	
	public static native int[] jni_GetImage(long handle ,int[] param);
	
}
