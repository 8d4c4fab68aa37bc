/*
 * Data property that encodes string values when needEncrypt is true, with AES if a key is set and
 * URL-safe Base64 if not. decode reverses either form and returns its input unchanged when it does
 * not look encoded.
 */
package com.torrerio.sps.core.parameters;

import cn.hutool.core.codec.Base64Decoder;
import cn.hutool.core.codec.Base64Encoder;
import cn.hutool.crypto.symmetric.SymmetricAlgorithm;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

/**
 * 加密解密/编解码 接口
 */
public interface IPropertyEncryptable extends IDataProperty {

    /**
     * 是否需要编码，未设置密钥时使用base64算法
     * @return
     */
    boolean needEncrypt();

    /**
     * AES key
     * @return
     */
    String getEncryptKey();

    default String encode(String value) {
        if (needEncrypt()) {
            String key = getEncryptKey();
            if (StringUtils.isNotNullOrEmpty(key)) {
                // The key's bytes in the platform charset are used directly as the AES key, and
                // the ciphertext is returned as Base64.
                return new SymmetricCrypto(SymmetricAlgorithm.AES, key.getBytes()).encryptBase64(value);
            } else {
                return Base64Encoder.encodeUrlSafe(value);
            }
        }

        return value;
    }

    default String decode(String value) {
        if (needEncrypt() && StringUtils.isNotNullOrEmpty(value)) {
            String key = getEncryptKey();
            if (StringUtils.isNotNullOrEmpty(key)) {
                try {
                    SymmetricCrypto crypto = new SymmetricCrypto(SymmetricAlgorithm.AES, key.getBytes());
                    String clearText = crypto.decryptStr(value);
                    String encodedValue = crypto.encryptBase64(clearText);

                    // Decryption is confirmed by re-encrypting the clear text and comparing it
                    // with the input, ignoring '=' padding; a mismatch falls through to the Base64
                    // attempt.
                    if (StringUtils.stringEquals(value.replace("=", ""), encodedValue.replace("=", ""))) {
                        return clearText;
                    }
                } catch (Exception e) {
                    LoggerUtils.error(getClass(), e);
                    // A decryption error returns the input as is, without trying Base64.
                    return value;
                }
            }

            String clearText = Base64Decoder.decodeStr(value);
            String encodedVal = Base64Encoder.encode(clearText);
            // Accepted only if re-encoding gives back the input, with the standard or URL-safe
            // alphabet and padding ignored, so plain text that merely decodes is returned
            // unchanged.
            if (StringUtils.stringEquals(value.replace("=", ""), encodedVal.replace("=", ""))
                    || StringUtils.stringEquals(value.replace("=", ""), Base64Encoder.encodeUrlSafe(clearText).replace("=", ""))) {
                return clearText;
            }
        }
        return value;
    }
}
