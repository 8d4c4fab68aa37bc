package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): aescipher.
 */
public final class AESCipher extends com.torrerio.data.Enum {

    private AESCipher(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static com.torrerio.data.AESCipher getInstance(String arg0, byte[] arg1, byte[] arg2) {
        return null;
    }

    public byte[] encrypt(byte[] arg0) {
        return null;
    }

    public byte[] decrypt(byte[] arg0) {
        return null;
    }
}
