/*
 * Puts com.torrerio.data.AESCipher behind the Cipher interface. init strips a leading "AES/" from
 * the transformation and builds the delegate from the key's encoded bytes and a shared default IV.
 * The byte methods pass straight through to that delegate.
 */
package com.torrerio.services.util.encryption.impl;

import com.torrerio.data.AESCipher;
import com.torrerio.services.util.encryption.Cipher;

import java.io.UnsupportedEncodingException;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * AES 加密算法，基于 com.torrerio.data.AESCipher
 */
public class UGOAESCipher implements Cipher {

    AESCipher cipher;

    /**
     * Leaves cipher null; instances are meant to come from the public constructor.
     */
    private UGOAESCipher() {
    }

    public UGOAESCipher(SecretKeySpec secretKeySpec, String transformation) {
        this.init(secretKeySpec, transformation);
    }

    /**
     * Calling init again replaces the delegate; every instance uses the same IV constant.
     */
    public void init(SecretKeySpec secretKeySpec, String transformation) {
        transformation = StringUtils.removeStart(transformation, "AES/");
        this.cipher = AESCipher.getInstance(transformation, secretKeySpec.getEncoded(),
                com.torrerio.services.util.AESCipher.IV_DEFAULT);
    }

    @Override
    public byte[] encrypt(byte[] plainTextBytes) throws UnsupportedEncodingException {
        return this.cipher.encrypt(plainTextBytes);
    }

    public byte[] decrypt(byte[] cipherTextBytes) throws UnsupportedEncodingException {
        return this.cipher.decrypt(cipherTextBytes);
    }
}
