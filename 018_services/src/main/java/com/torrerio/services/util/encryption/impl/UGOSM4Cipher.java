/*
 * Puts com.torrerio.data.SM4Cipher behind the Cipher interface. init strips a leading "SM4/" and
 * builds the delegate from the key bytes and the IV constant of the AES helper class. The string
 * methods add UTF-8 and hex encoding around the byte methods, which delegate directly.
 */
package com.torrerio.services.util.encryption.impl;

import com.torrerio.services.util.encryption.Cipher;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4 加密算法，基于 com.torrerio.data.SM4Cipher
 */
public class UGOSM4Cipher implements Cipher {

    com.torrerio.data.SM4Cipher cipher;

    private UGOSM4Cipher() {
    }

    public UGOSM4Cipher(SecretKeySpec secretKeySpec, String transformation) {
        this.init(secretKeySpec, transformation);
    }

    public void init(SecretKeySpec secretKeySpec, String transformation) {
        transformation = StringUtils.removeStart(transformation, "SM4/");
        // The IV comes from the AES helper class, so SM4 and AES instances share it.
        this.cipher = com.torrerio.data.SM4Cipher.getInstance(transformation, secretKeySpec.getEncoded(), com.torrerio.services.util.AESCipher.IV_DEFAULT);
    }

    public String encrypt(String plainText) throws UnsupportedEncodingException {
        // Returns lowercase hex of the ciphertext of the UTF-8 bytes of plainText; a null
        // plainText throws before encryption.
        return Hex.toHexString(encrypt(plainText.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String cipherText) throws UnsupportedEncodingException {
        // Expects hex as produced by encrypt(String); input that is not valid hex fails in
        // Hex.decode before any decryption.
        return StringUtils.toEncodedString(decrypt(Hex.decode(cipherText)), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encrypt(byte[] plainTextBytes) throws UnsupportedEncodingException {
        return this.cipher.encrypt(plainTextBytes);
    }

    public byte[] decrypt(byte[] cipherTextBytes) throws UnsupportedEncodingException {
        return this.cipher.decrypt(cipherTextBytes);
    }
}
