/*
 * Declares the JNI entry points behind Material3D. Every method is a static native call, and all
 * but jni_New and jni_FromJSON take the native material pointer as the first argument.
 * jni_SetMaterialColor takes alpha, red, green, blue, and Material3D reads jni_GetMaterialColor's
 * array in that same order. Texture methods address entries by GroupIndex, matching positions in
 * Material3D's Java texture list.
 */
package com.torrerio.data;

public class Material3DNative {

	 public native static long jni_New();

	 /**
	  * Material3D.dispose() calls this before it zeroes its own handle.
	  */
	 public native static void jni_Delete(long SWIGPTR_Material3Dhandle);

	 /**
	  * Material3D uses this to build a new native material from an existing pointer.
	  */
	 public native static long jni_New2(long SWIGPTR_Material3Dhandle);

	 public native static void jni_setName(long SWIGPTR_Material3Dhandle,
                                      String varValue);

	 public native static String jni_GetName(long SWIGPTR_Material3Dhandle);

	 /**
	  * A null array is passed by removeTextures and by setTextures with an empty list.
	  */
	 public native static void jni_SetTextureName(long SWIGPTR_Material3Dhandle,
			String[] names);

	 public native static int[] jni_GetMaterialColor(long SWIGPTR_Material3Dhandle);

	 public native static void jni_SetMaterialColor(long SWIGPTR_Material3Dhandle,
                                               int alpha, int red, int green, int bule);

	 public native static boolean jni_Check(long SWIGPTR_Material3Dhandle,
                                       long[] pUnreadTextures);

	 public native static void jni_SetPosition(long SWIGPTR_Material3Dhandle,
                                          int iTexture,
			double x, double y, double z);

	 public native static void jni_SetRotate(long SWIGPTR_Material3Dhandle,
                                        int iTexture,
			double dbX, double dbY, double dbZ);

	 public native static void jni_SetScale(long SWIGPTR_Material3Dhandle,
                                       int iTexture,
			double dbX, double dbY, double dbZ);

	 public native static double[] jni_GetMaterialMatrix(long SWIGPTR_Material3Dhandle,
			int iTexture);

	 public native static void jni_SetTextureWrapMode(
                                               long SWIGPTR_Material3Dhandle,
                                              int iTexture,
			int mode);

	 public native static int jni_GetTextureWrapMode(
                                               long SWIGPTR_Material3Dhandle,
                                              int iTexture);

	 public native static long[] jni_GetTextureData(long SWIGPTR_Material3Dhandle, long SWIGPTR_ModelEntityManager);

	 public native static long[] jni_GetTextureData2(long SWIGPTR_Material3Dhandle, long SWIGPTR_ModelEntityManager);
	 
	 /**
	  * Material3D maps codes 1 and 2 to Material3DPBR and code 3 to Material3D.
	  */
	 public native static int jni_GetMaterialType(long native_material);
	 
	 public native static int jni_AddTexture(long native_material, String TexPath);
	 
	 public native static boolean jni_RemoveTexture(long native_material, int GroupInex);
	
	 public native static boolean jni_UpdateTexture(long native_material, int Groupindex, String TexPath);
	 
	 public native static int jni_GetTextureCount(long native_material);
	
	 public native static long jni_FromJSON(String jsonFile);
	
	 /**
	  * Material3D reads the result as [external flag, path] and skips any array that is not of
	  * length 2.
	  */
	 public native static String[] jni_GetTextureState(long native_material, int Groupindex);
	
	 /**
	  * native_textures has one slot per Java texture entry, with 0 standing for an external
	  * texture.
	  */
	 public native static boolean jni_ToJSON(long native_material, String jsonFile, long[] native_textures);
}
