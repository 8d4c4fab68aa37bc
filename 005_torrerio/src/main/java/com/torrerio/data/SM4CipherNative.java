/*
 * Declares the JNI calls SM4Cipher forwards to. Each one takes the handle returned by jni_New, and
 * GCM encryption receives a tag array, possibly null, that the caller allocated.
 */
package com.torrerio.data;

class SM4CipherNative {

    private SM4CipherNative() {
    }

    public static native long jni_New(int encryptionType, byte[] key, byte[] iv);

    public static native byte[] jni_Encrypt(long handle, byte[] input);

    public static native byte[] jni_Encrypt_GCM(long handle, byte[] input, byte[] aad, byte[] tag);

    public static native byte[] jni_Decrypt(long handle, byte[] input);

    public static native byte[] jni_Decrypt_GCM(long handle, byte[] input, byte[] aad, byte[] tag);

    public static native void jni_Delete(long handle);
}
