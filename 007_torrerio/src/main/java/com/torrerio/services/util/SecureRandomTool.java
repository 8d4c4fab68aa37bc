/*
 * Builds random strings from a given character set using SecureRandom, with a switch between the
 * platform's strong generator and a default one. init sets that switch from a string,
 * getRandomSalt draws each character through nextInt, and getTokenKey builds a 32-character key
 * from TOKENKEY_CHARS through the shared instance.
 */
package com.torrerio.services.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureRandomTool {
	private static SecureRandomTool instance;
	private boolean strongRandom = false;

	public static final int TOKENKEY_LENGTH = 32;
	public static final char[] TOKENKEY_CHARS = "abcdefghighlmnoprstuvwxyz0123456789".toCharArray();

	public static SecureRandomTool getInstance() {
		if (instance == null) {
			instance = new SecureRandomTool();
		}
		return instance;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; null or any other text
	 * gives false.
	 */
	public void init(String strong) {
		try {
			strongRandom  = Boolean.parseBoolean(strong);
		} catch (Exception e) {
			strongRandom = false;
		}
	}

	/**
	 * Each of the count characters is salt[nextInt(salt.length)], so count 5 gives a 5-character
	 * string and count 0 gives an empty one.
	 */
	public String getRandomSalt(int count, char[] salt) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(salt[nextInt(salt.length)]);
		}
		return sb.toString();
	}

	/**
	 * A new generator is created on every call, so each nextInt draw uses a fresh instance.
	 */
	public SecureRandom getSecureRandom() throws NoSuchAlgorithmException {
		if (strongRandom) {
			return SecureRandom.getInstanceStrong();
		} else {
			return new SecureRandom();
		}
	}
	
	public SecureRandom getSecureRandomNothrow() {
		if (strongRandom) {
			try {
				return SecureRandom.getInstanceStrong();
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		} else {
			return new SecureRandom();
		}
	}

	public int nextInt(int bound) throws NoSuchAlgorithmException {
		return getSecureRandom().nextInt(bound);
	}

	/**
	 * 获取盐字符集的字节数组
	 */
	public byte[] getSaltByte() {
		// String.getBytes uses the platform default charset. Every character here is ASCII, so
		// each one becomes one byte.
		final String SALTCHAR = "abcdefghighlmnoprstuvwxyzABCDEFGHIGHLMNOPRSTUVWXYZ0123456789~!@#$%^&*()_+-=}{][";
		return SALTCHAR.getBytes();
	}
	
	public String getTokenKey() {
		try {
			return instance.getRandomSalt(TOKENKEY_LENGTH, TOKENKEY_CHARS);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
