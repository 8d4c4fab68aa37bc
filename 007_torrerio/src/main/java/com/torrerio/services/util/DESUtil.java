/*
 * Encrypts and decrypts strings with one of three schemes, chosen by the shared static
 * algorithmName. "AES" in any case goes through AESCipher in GCM mode, and "SM4" goes through
 * StringEncryptionUtil with a 16-byte key built from the SM4 token key. Anything else, including
 * the unset null, uses DESede with the class's fixed key bytes. The static initializer loads the
 * AES and SM4 token keys from classpath files, and setAlgorithmStr, setUsingAES and setAesCipher
 * change the state for every later caller in the JVM. Text encrypted under one setting must be
 * decrypted under the same one; DESede ciphertext travels as space-separated signed decimal bytes.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.nimbusds.jose.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DESUtil {
	public static final String EncryptionAlgorithmStr = "encryptionAlgorithm";
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	static LocLogger logger = loggerFactory.getLocLogger(DESUtil.class);

	private static final String DES_ALGORITHM = "DESede";
	// 占位密钥，需替换为实际的 24 字节 3DES 密钥
	private static byte[] DES_KEY_BYTES = new byte[24];
	private static String aesTokenKey = "";
	private static String tokenKeyFileName = "tokenKey.txt";
	private static String sm4TokenKey = "";
	private static String sm4TokenKeyFileName = "tokenKeySM4.txt";

	private static AESCipher aesCipher;
	private static String algorithmName;

    static {
        // A read failure is only logged, and any key not yet read keeps its initial value.
        try {
            aesTokenKey = readTokenKeyFile(tokenKeyFileName);
            sm4TokenKey = readTokenKeyFile(sm4TokenKeyFileName);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * The comparison is case-insensitive, and a null algorithmName gives false.
     */
    public static boolean isUsingAES() {
		return StringUtils.equalsIgnoreCase("AES",
				algorithmName);
	}

	/**
	 * Replaces any earlier choice, so passing false after selecting SM4 switches to DESede.
	 */
	public static void setUsingAES(boolean isUsingAES) {
		if (isUsingAES) {
			setAlgorithmStr("AES");
		} else {
			setAlgorithmStr(DES_ALGORITHM);
		}
	}

	/**
	 * @param algorithmStr
	 *            算法名称：AES、DESede 或 SM4
	 */
	public static void setAlgorithmStr(String algorithmStr) {
		algorithmName = algorithmStr;
	}

	/**
	 * 使用给定的 tokenKey 创建 AES 加密器。
	 *
	 * @param tokenKey
	 *            AES 密钥
	 */
	public static void setAesCipher(String tokenKey) {
		// The key is also stored in aesTokenKey, and the new cipher replaces the shared one for
		// all later AES calls.
		aesTokenKey = tokenKey;
		AESCipher aesCipher = new AESCipher(tokenKey, true);
		if (aesCipher != null) {
			aesCipher.setAlgorithm("AES/GCM/NoPadding");
		}
		DESUtil.aesCipher = aesCipher;
	}


    /**
     * A 16-byte key is derived by AESCipher.getAESKeyBytes. A null token key yields a null spec,
     * which is passed on to StringEncryptionUtil as it is.
     */
    private static SecretKeySpec createSm4KeySpec(String tokenKey) {
        if (tokenKey == null){
            return null;
        }
        int KEY_LENGTH_BIT128 = 16; //秘钥长度，单位字节
        byte[] encodedKey = AESCipher.getAESKeyBytes(tokenKey, KEY_LENGTH_BIT128);
        return new SecretKeySpec(encodedKey, "SM4/CTR/PKCS7Padding");
    }

	/**
	 * 利用密钥密钥加密字符串
	 * 
	 * @param encryptString
	 *            需要加密的字符串
	 * @return 加密后的数据
	 */
	public static String encryptString(String encryptString) {
        if (isUsingAES()) {
            return encryptWithAes(encryptString);
        } else if (StringUtils.equalsIgnoreCase("SM4", algorithmName)){
        	 return StringEncryptionUtil.encrypt(encryptString,
                     createSm4KeySpec(sm4TokenKey));
		} else {
			// On any failure the bytes stay null, and bytesToString then returns an empty string.
			byte[] encryStr = null;
			try {
				Cipher cipher = Cipher.getInstance(DES_ALGORITHM);
				SecretKeyFactory factory = SecretKeyFactory
						.getInstance(DES_ALGORITHM);
				DESedeKeySpec spec = new DESedeKeySpec(DES_KEY_BYTES);
				Key key = factory.generateSecret(spec);
				cipher.init(Cipher.ENCRYPT_MODE, key);
				encryStr = cipher.doFinal(encryptString.getBytes("utf-8"));
			} catch (Exception e) {
				logger.warn(e.getMessage());
			}
			return bytesToString(encryStr);
		}
	}

	/**
	 * Uses the cipher from setAesCipher when present, otherwise a fresh one built from aesTokenKey
	 * on each call. Any exception is logged and an empty string is returned.
	 */
	private static String encryptWithAes(String encryptString) {
		byte[] encryStr = null;
		try {
			AESCipher cipher = DESUtil.aesCipher;
			if (null == cipher) {
				return createDefaultAesCipher().encrypt(encryptString);
			}
			return cipher.encrypt(encryptString);
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return bytesToString(encryStr);
	}

	private static AESCipher createDefaultAesCipher() {
		AESCipher cipher = new AESCipher(aesTokenKey, true);
		cipher.setAlgorithm("AES/GCM/NoPadding");
		return cipher;
	}

	/**
	 * 从类路径读取tokenKey文件。
	 * 
	 * @param tokenKeyFileName
	 *            文件名
	 * @return 文件内容
	 * @throws IOException
	 *             读取失败时
	 */
	private static String readTokenKeyFile(String tokenKeyFileName)
			throws IOException {
		InputStream inputFile = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(tokenKeyFileName);
		// Reads the whole resource as UTF-8 text, and that content becomes the key.
		return IOUtils.readInputStreamToString(inputFile, Charset.forName("UTF-8"));
	}

	/**
	 * 给定解密密钥解密字符串
	 * 
	 * @param decryptString
	 *            已加密的字符串
	 * @return 解密后的字符串
	 */
	public static String decryptString(String decryptString) {
        if (isUsingAES()) {
            return decryptWithAes(decryptString);
        } else if (StringUtils.equalsIgnoreCase("SM4", algorithmName)) {
            return StringEncryptionUtil.decrypt(decryptString,
                    createSm4KeySpec(sm4TokenKey));
        } else {
			// Expects the space-separated decimal form produced by bytesToString. Any failure is
			// logged and null is returned, unlike the empty string returned when encryption fails.
			String resultStr = null;
			try {
				Cipher cipher = Cipher.getInstance(DES_ALGORITHM);
				SecretKeyFactory factory = SecretKeyFactory
						.getInstance(DES_ALGORITHM);
				DESedeKeySpec spec = new DESedeKeySpec(DES_KEY_BYTES);
				Key key = factory.generateSecret(spec);
				cipher.init(Cipher.DECRYPT_MODE, key);
				byte[] buf = cipher.doFinal(parseByteArray(decryptString));
				resultStr = new String(buf, "utf-8");
			} catch (Exception e) {
				logger.warn(e.getMessage());
			}
			return resultStr;
		}
	}

	/**
	 * Chooses the cipher the same way as encryptWithAes, but a failure gives null.
	 */
	private static String decryptWithAes(String decryptString) {
		String resultStr = null;
		try {
			AESCipher cipher = DESUtil.aesCipher;
			if (null == cipher) {
				return createDefaultAesCipher().decrypt(decryptString);
			}
			return cipher.decrypt(decryptString);
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return resultStr;
	}

	/**
	 * Writes each byte as a signed decimal, joined by single spaces: {-12, 5, 100} becomes "-12 5
	 * 100". Null input gives an empty string.
	 */
	private static String bytesToString(byte[] encryStr) {
		StringBuffer desc = new StringBuffer();
		if (encryStr == null) {
			return desc.toString();
		}
		for (int i = 0; i < encryStr.length; i++) {
			desc.append(encryStr[i]);
			if (i != encryStr.length - 1) {
				desc.append(" ");
			}
		}
		return desc.toString();
	}

	/**
	 * Inverse of bytesToString: splits on single spaces and parses each token as a signed byte. A
	 * token that does not parse stays 0, so "-12 x 100" gives {-12, 0, 100}.
	 */
	private static byte[] parseByteArray(String encryStr) {
		String[] byteStr = encryStr.trim().split(" ");
		byte[] encryByteStr = new byte[byteStr.length];
		for (int i = 0; i < encryByteStr.length; i++) {
			try {
				encryByteStr[i] = Byte.parseByte(byteStr[i]);
			} catch (NumberFormatException e) {
				continue;
			}
		}
		return encryByteStr;
	}

}
