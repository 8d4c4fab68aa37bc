/*
 * Wraps a native SM4 cipher object for byte-array encryption and decryption. getInstance validates
 * its arguments, picks a mode code from the transformation string and creates the native object.
 * The encrypt and decrypt methods then forward to SM4CipherNative with that handle, and dispose
 * releases it. The GCM methods add associated data and an authentication tag of at most 16 bytes.
 */
package com.torrerio.data;

public class SM4Cipher extends InternalHandleDisposable {
    public static class GCMEncryptResult {
        private final byte[] result;
        private final byte[] tag;

        GCMEncryptResult(byte[] result, byte[] tag) {
            this.result = result;
            this.tag = tag;
        }

        /**
         * Returns the stored array itself, not a copy, so changes made by a caller show up in
         * later calls.
         */
        public byte[] getResult() {
            return result;
        }

        public byte[] getTag() {
            return tag;
        }
    }

    public static SM4Cipher getInstance(String transformation, byte[] key, byte[] iv) {
        if (transformation == null || transformation.isEmpty()) {
            throw new IllegalArgumentException(InternalResource.loadString("transformation", "Global_ArgumentNull", "data_resources"));
        }
        if (key == null) {
            throw new IllegalArgumentException(InternalResource.loadString("key", "Global_ArgumentNull", "data_resources"));
        }
        // 16 bytes is 128 bits, the SM4 key size. Any other length is rejected before native code
        // runs.
        if (key.length != 16) {
            throw new IllegalArgumentException(InternalResource.loadString("key", "SM4Cipher_KeyLengthMustBe16", "data_resources"));
        }

        if (iv == null) {
            throw new IllegalArgumentException(InternalResource.loadString("iv", "Global_ArgumentNull", "data_resources"));
        }
        if (iv.length != 16) {
            throw new IllegalArgumentException(InternalResource.loadString("key", "Cipher_IVLengthMustBe16", "data_resources"));
        }

        // 1 为默认模式，2 为 CTR，3 为 GCM
        int type = 1;
        // Matching ignores case, and an unrecognised string is not rejected: "gcm" gives 3, while
        // "ECB" or "abc" quietly gives mode 1.
        if ("CTR".equalsIgnoreCase(transformation)) {
            type = 2;
        } else if ("GCM".equalsIgnoreCase(transformation)) {
            type = 3;
        }

        long handle = SM4CipherNative.jni_New(type, key, iv);
        if (handle != 0) {
            SM4Cipher cipher = new SM4Cipher();
            cipher.setHandle(handle, true);
            return cipher;
        }
        // A zero handle from jni_New yields null rather than an exception, so callers must check
        // the result.
        return null;
    }

    public byte[] encrypt(byte[] input) {
        checkHandle("encrypt(byte[] input)");
        checkInput(input);
        return SM4CipherNative.jni_Encrypt(this.getHandle(), input);
    }

    public GCMEncryptResult encryptGCM(byte[] input, byte[] aad, int tagLength) {
        checkHandle("encryptGCM(byte[] input, byte[] aad, int tagLength)");
        checkInput(input);
        if (tagLength < 0 || tagLength > 16) {
            throw new IllegalArgumentException(InternalResource.loadString("tagLength", "Cipher_TagLengthMustBeLessThan16", "data_resources"));
        }

        // A tagLength of 0 passes a null tag, and the result's getTag returns null. Otherwise an
        // array of exactly tagLength bytes is handed to the native call, and that same array
        // object is what GCMEncryptResult exposes; for example, 16 gives a 16-byte tag.
        byte[] tag = tagLength == 0 ? null : new byte[tagLength];
        byte[] result = SM4CipherNative.jni_Encrypt_GCM(this.getHandle(), input, aad, tag);
        return new GCMEncryptResult(result, tag);
    }

    public byte[] decrypt(byte[] input) {
        checkHandle("decrypt(byte[] input)");
        checkInput(input);
        return SM4CipherNative.jni_Decrypt(this.getHandle(), input);
    }

    public byte[] decryptGCM(byte[] input, byte[] aad, byte[] tag) {
        checkHandle("decryptGCM(byte[] input, byte[] aad, byte[] tag)");
        checkInput(input);
        // A null tag passes straight through to native code. Only a tag longer than 16 bytes is
        // rejected, which matches the upper limit in encryptGCM.
        if (tag != null && tag.length > 16) {
            throw new IllegalArgumentException(InternalResource.loadString("input", "Cipher_TagLengthMustBeLessThan16", "data_resources"));
        }

        return SM4CipherNative.jni_Decrypt_GCM(this.getHandle(), input, aad, tag);
    }

    /**
     * 释放SM4Cipher实例，回收内存。
     * <p>该方法销毁SM4Cipher实例，收回内存空间。</p>
     */
    @Override
    public void dispose() {
        if (getHandle() != 0) {
            SM4CipherNative.jni_Delete(this.getHandle());
        }
        // setHandle(0) runs even when the handle is already 0, so calling dispose again does
        // nothing more.
        setHandle(0);
    }

    /**
     * Only null is rejected; an empty array is passed on to native code.
     */
    private static void checkInput(byte[] input) {
        if (input == null) {
            throw new IllegalArgumentException(InternalResource.loadString("input", "Global_ArgumentNull", "data_resources"));
        }
    }

}
