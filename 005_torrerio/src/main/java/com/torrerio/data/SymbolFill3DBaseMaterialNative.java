/*
 * Declares the static native calls SymbolFill3DBaseMaterial relies on: one returns the effect name
 * and shader file paths, one installs the water effect from shader source text, and the rest
 * return material handles, parameter availability and each water parameter's value. Each parameter
 * getter also writes a description and a label into the caller's two-slot array.
 */
package com.torrerio.data;

public class SymbolFill3DBaseMaterialNative {
	private SymbolFill3DBaseMaterialNative() {

	}

	public static native String[] jni_GetshaderFile();

	public static native void jni_InitialWaterEffect(long handle, String name, String vert_source,
			String frg_souce);

	public static native long[] jni_GetMaterial(long handle);

	public static native boolean[] jni_GetParameterAvailable(long handle);

	public static native int jni_GetWaterColorParameters(long handle, String[] param);

	public static native float jni_GetWaterBrightnessParameters(long handle, String[] param);

	public static native float jni_GetMinFresnelParameters(long handle, String[] param);

	public static native float jni_GetMaxFresnelParameters(long handle, String[] param);

	public static native float jni_GetFresnelPowerParameters(long handle, String[] param);

	public static native float jni_GetNoiseScaleParameters(long handle, String[] param);

	public static native float jni_GetScaleParameters(long handle, String[] param);

	public static native float[] jni_GetBumpSpeedParameters(long handle, String[] param);

	public static native float jni_GetWaterAlphaParameters(long handle, String[] param);
}
