package com.torrerio.services.util.encryption;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密算法类
 *
 */
public interface Cipher
{
    /**
     * 加密方法初始化
     * @param secretKeySpec
     * @param algorithm
     */
	void init(SecretKeySpec secretKeySpec, String algorithm);

	/**
	 * 加密
	 * @param originalText
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	default String encrypt(String originalText) throws UnsupportedEncodingException {
		// Text is encoded as UTF-8 before encryption and the result is returned as standard
		// Base64, so decrypt(String) accepts only this Base64 form.
		return Base64.getEncoder().encodeToString(encrypt(originalText.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 解密
	 * @param encryptedText 加密后文本
	 * @return 解密后文本
	 * @throws UnsupportedEncodingException
	 */
	default String decrypt(String encryptedText) throws UnsupportedEncodingException {
		// Reverses encrypt(String): Base64-decode, decrypt, then read as UTF-8. Text that is not
		// valid Base64 makes the decoder throw IllegalArgumentException.
		return new String(decrypt(Base64.getDecoder().decode(encryptedText)), StandardCharsets.UTF_8);
	}

	/**
	 * 加密，将字节流进行加密，得到加密后的字节流，使用case情况：用为输出流进行加密
	 * @param originalBytes 需要加密的字节流
	 * @return 加密后的字节流
	 * @throws UnsupportedEncodingException
	 */
	byte[] encrypt(byte[] originalBytes) throws UnsupportedEncodingException;

	/**
	 * 解密，将字节流进行解密，得到解密后的字节流，使用case情况：用为输入流进行解密
	 * @param encryptedBytes 需要解密的字节流
	 * @return 解密后的字节流
	 * @throws UnsupportedEncodingException
	 */
    byte[] decrypt(byte[] encryptedBytes) throws UnsupportedEncodingException;

}
