/*
 * Encrypts values with AES through hutool and rewrites connection strings so that only selected
 * parameters are transformed. encryptValue routes each value: text that InputParamsTools
 * recognises goes to encryptPartConnection, objects of a registered class become Base64 AES text,
 * and everything else passes through. The part-connection methods parse the string, let
 * IInputParams transform its parameters and rejoin them with buildConnection. Crypto failures are
 * logged and the input is returned unchanged.
 */
package com.torrerio.iobjects.common.utils;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;
import cn.hutool.crypto.symmetric.SymmetricAlgorithm;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.torrerio.iobjects.common.inputparams.IInputParams;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class EncryptionUtil {
    private EncryptionUtil() {}
    /**
     * Fully qualified type names whose objects encryptValue encrypts; it is seeded with two names
     * and extended by registerEncryptClass.
     */
    private static final Set<String> encryptClassNames;
    //加密密钥
    private static final String defaultSecretKey;
    static {
        encryptClassNames = new HashSet<String>();
        encryptClassNames.add("com.torrerio.data.Datasource");
        encryptClassNames.add("com.torrerio.data.Dataset");
        // Computed once at class load; as a 32-character hex MD5 digest it is 32 bytes long, which
        // is a valid AES key size.
        defaultSecretKey = SecureUtil.md5("");
    }
    /**
     * 注册加密的类名，在加密的时候，只加密注册的类名的对象，不注册的类名不加密
     */
    public static void registerEncryptClass(Class<?> encryptClass) {
        if (null != encryptClass) {
            encryptClassNames.add(encryptClass.getTypeName());
        }
    }
    /**
     * 使用默认密钥根据类型进行加密
     */
    public static Object encryptValue(Object value, Class<?> clazz) {
        return encryptValue(value, clazz, defaultSecretKey);
    }
    /**
     * 根据类型进行加密
     */
    public static Object encryptValue(Object value, Class<?> aimCls, String secretKey) {
        // A null target class or an empty key disables encryption and returns the value itself.
        if (null != aimCls && !CharSequenceUtil.isEmpty(secretKey)) {
            Class<?> cls = value.getClass();
            String valueStr = value.toString();
            if (InputParamsTools.createInputParams(valueStr) != null) {
                // The supplied secretKey is not used on this path, and a null operator is passed
                // on to encryptPartParams.
                return encryptPartConnection(valueStr, null);
            } else if (encryptClassNames.contains(cls.getTypeName())
                       || (cls.getGenericSuperclass() != null && encryptClassNames.contains(cls.getGenericSuperclass().getTypeName()))
                       || encryptClassNames.contains(aimCls.getTypeName())
                            || (aimCls.getGenericSuperclass() != null && encryptClassNames.contains(aimCls.getGenericSuperclass().getTypeName()))) {
                // Reached when the value's runtime class, its direct superclass, aimCls or
                // aimCls's direct superclass is registered; superclasses are matched by their
                // generic type name.
                try {
                    return SecureUtil.aes(secretKey.getBytes()).encryptBase64(value.toString());
                } catch (Exception e) {
                    LoggerUtils.warn(EncryptionUtil.class, e.getMessage());
                    return value;
                }
            } else {
                return value;
            }
        } else {
            return value;
        }
    }
    /**
     * 使用密钥进行解密，失败时返回原内容
     */
    public static String deCryptValue(String encodeContent, String secretKey) {
        if (CharSequenceUtil.isEmpty(secretKey)) {
            return encodeContent;
        }
        String decodeContent;
        try {
            SymmetricCrypto aes = new SymmetricCrypto(SymmetricAlgorithm.AES, secretKey.getBytes());
            decodeContent = aes.decryptStr(encodeContent);
        } catch (Exception e) {
            LoggerUtils.warn(EncryptionUtil.class, e.getMessage());
            // Failure returns the encoded text, so a failed decryption looks the same as one that
            // was not needed.
            decodeContent = encodeContent;
        }
        return decodeContent;
    }

    /**
     * 加密连接字符串中密码部分
     *
     * @return 加密后的数据
     */
    public static String encryptPartConnection(String connection, Function<String, String> encryptionPwdOperator) {
        IInputParams inputParams = InputParamsTools.createInputParams(connection);
        // Strings that are not recognised as connection input are returned unchanged.
        if (inputParams == null) {
            return connection;
        }
        //使用此方法要解析原始输入
        inputParams.resolveOriginCommand();
        Map<String, String> paramsMap = inputParams.encryptPartParams(encryptionPwdOperator);
        return buildConnection(paramsMap);
    }
    /**
     * 过解密解析连接字符串中需要解密的部分
     *
     * @param encryptionConnection  加密后的连接串
     * @param decodeFunction        密码解密函数
     */
    public static String decryptPartConnection(String encryptionConnection, Function<String, String> decodeFunction) {
        IInputParams inputParams = InputParamsTools.createInputParams(encryptionConnection);
        // Unlike encryptPartConnection, a null decodeFunction also returns the input untouched.
        if (inputParams == null || decodeFunction == null) {
            return encryptionConnection;
        }
        //使用此方法要解析原始输入
        inputParams.resolveOriginCommand();
        Map<String, String> stringStringMap = inputParams.decryptPartParams(decodeFunction);
        return buildConnection(stringStringMap);

    }

    public static String buildConnection(Map<String, String> paramsMap) {
        // Joins each non-null entry as key=value, separated by " --", in the map's iteration
        // order. For example, {user=a, pwd=b} gives "user=a --pwd=b", and the prefix step below
        // turns it into "--user=a --pwd=b". An empty map becomes "--".
        String str = MapUtil.joinIgnoreNull(paramsMap, " --", "=");
        String startStr = " --".trim();
        if(!CharSequenceUtil.startWith(str, startStr)){
            str = startStr + str;
        }
        return str;
    }

    public static String encrypt(String content, String key) {
        try {
            // Uses CTR mode with the key's bytes in the platform default charset as the AES key
            // and the key's first 16 bytes as the IV, so decrypt must get the same key to rebuild
            // the same IV.
            AES aes = new AES(Mode.CTR, Padding.PKCS5Padding, key.getBytes(), ArrayUtil.sub(key.getBytes(), 0, 16));
            return aes.encryptBase64(content);
        } catch (Exception e) {
            LoggerUtils.warn(EncryptionUtil.class, e.getMessage());
            // Failures, such as a key length that AES rejects, log a warning and return the input
            // as is.
            return content;
        }
    }
    public static String decrypt(String content, String key) {
        try {
            AES aes = new AES(Mode.CTR, Padding.PKCS5Padding, key.getBytes(), ArrayUtil.sub(key.getBytes(), 0, 16));
            return aes.decryptStr(content);
        } catch (Exception e) {
            LoggerUtils.warn(EncryptionUtil.class, e.getMessage());
            return content;
        }
    }

    public static String encrypt(String content) {
        return encrypt(content, defaultSecretKey);
    }

    public static String decrypt(String content) {
        return decrypt(content, defaultSecretKey);
    }
}
