/*
 * Derives the root secret key from three text parts: two read from classpath resources and a third
 * held in the RootSecretKeySetting. The constructor fills in the third part with random bytes when
 * the setting is in TRIPART mode and has none. getSecretKey concatenates the parts as a password
 * for PBKDF2 with HMAC-SHA256, 100 iterations and a salt from SecureRandomTool. The derived bytes
 * become a key for the cipher setting's algorithm and length, or AES-128 when no cipher setting
 * was given.
 */
package com.torrerio.services.util;

import com.nimbusds.jose.util.IOUtils;
import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.RootSecretKeyLoadModelType;
import com.torrerio.server.config.RootSecretKeySetting;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class RootSecretKeyLoadByTriPartProvider implements RootSecretKeyLoadProvider {

    private static final String part1ResourceName = "tokenkey.part1.txt";

    private static final String part2ResourceName = "tokenkey.part2.txt";

    private RootSecretKeySetting keySetting;

    private CipherKeySetting cipherSetting;

    public RootSecretKeyLoadByTriPartProvider(RootSecretKeySetting setting, CipherKeySetting cipherKeySetting) {
        // The generated part is written into the caller's own setting object, so it is visible
        // wherever that setting is held. 16 random bytes encode to a 24-character Base64 string.
        if (setting.loadModelType.equals(RootSecretKeyLoadModelType.TRIPART) && StringUtils.isEmpty(setting.part3)) {
            SecureRandom random = SecureRandomTool.getInstance().getSecureRandomNothrow();
            byte[] aesCipherSecretKey = new byte[16];
            random.nextBytes(aesCipherSecretKey);
            setting.part3 = Base64.getEncoder().encodeToString(aesCipherSecretKey);
        }
        this.keySetting = setting;
        if (cipherKeySetting != null) {
            // Keeps the object returned by copy() rather than the caller's instance.
            this.cipherSetting = cipherKeySetting.copy();
        }
    }

    /**
     * 用于加密/解密操作的根密钥。密钥由3部分组成
     */
    @Override
    public SecretKeySpec getSecretKey() {
        SecretKeySpec key = null;
        try {
            String part1;
            String part2;
            try {
                // If reading either resource throws NullPointerException, both parts become empty,
                // and the blank check below then turns that into IllegalArgumentException.
                part1 = IOUtils.readInputStreamToString(Thread.currentThread().getContextClassLoader().getResourceAsStream(part1ResourceName), Charset.forName("UTF-8"));
                part2 = IOUtils.readInputStreamToString(Thread.currentThread().getContextClassLoader().getResourceAsStream(part2ResourceName), Charset.forName("UTF-8"));
            } catch (NullPointerException e) {
                part1 = "";
                part2 = "";
            }

            // All three parts must be non-blank before derivation.
            if (StringUtils.isBlank(part1) || StringUtils.isBlank(part2) || StringUtils.isBlank(keySetting.part3)) {
                throw new IllegalArgumentException("lack key part information, when create AESCipher.");
            }

            //确定keyLenth和算法
            StringBuffer keyArry = new StringBuffer().append(part1).append(part2).append(keySetting.part3);
            // Defaults used only when no cipher setting was given.
            String algorithm = "AES";
            int keyLength = 128;
            if (cipherSetting != null) {
                algorithm = cipherSetting.getAlgorithm();
                keyLength = cipherSetting.getKeyLength();
            }
            // keyLength is in bits: 128 yields 16 derived bytes and 256 yields 32. PBKDF2 is
            // deterministic, so repeated calls give the same key only if getSaltByte returns the
            // same salt.
            PBEKeySpec keySpec = new PBEKeySpec(new String(keyArry).toCharArray(), SecureRandomTool.getInstance().getSaltByte(), 100, keyLength);
            SecretKeyFactory instance = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // The algorithm name only labels the key; the key bytes come entirely from PBKDF2.
            key = new SecretKeySpec(instance.generateSecret(keySpec).getEncoded(), algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Checked failures are rethrown unchecked as IllegalArgumentException with their
            // cause.
            throw new IllegalArgumentException("AESCipher init failed!", e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException("AESCipher init failed!", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("AESCipher init failed!", e);
        }

        return key;
    }
}
