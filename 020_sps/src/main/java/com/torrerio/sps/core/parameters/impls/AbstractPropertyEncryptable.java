/*
 * Adds encryption settings to AbstractDataProperty. It registers descriptor entries for the
 * encrypt flag and the key, and it reads both back from getMeta() to decide whether to encrypt and
 * which key to use. The stored key is MD5-hashed before it is returned.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.crypto.SecureUtil;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IPropertyEncryptable;

/**
 * {@link IPropertyEncryptable}的抽象类，提供了是否加密及加密密钥的默认实现
 */
public abstract class AbstractPropertyEncryptable extends AbstractDataProperty implements IPropertyEncryptable {

    /**
     * 加密属性key
     */
    public static final String META_KEY_ENCRYPT = "encrypt";
    /**
     * 是否开发模式属性key
     */
    public static final String META_KEY_DEVELOP_MODE = "isDevelopMode";
    /**
     * 加密的密钥属性key
     */
    public static final String META_KEY_ENCRYPT_DEFAULT_VALUE = "encryptKey";

    static {
        // Runs once when the class loads and switches Hutool's SecureUtil away from Bouncy Castle
        // for the whole process, not only for this class.
        SecureUtil.disableBouncyCastle();
    }

    /**
     * 添加加密相关的属性：是否加密表单内容
     */
    protected void addEncryptInfo() {
        addPropertyInfo(META_KEY_ENCRYPT, CoreProperties.getString("String_PropertyTitle_NeedEncrypt"), CoreProperties.getString("String_PropertyDes_NeedEncrypt"));

    }

    /**
     * 添加加密相关的属性：加密密钥
     */
    protected void addEncryptKeyInfo() {
        addPropertyInfo(META_KEY_ENCRYPT_DEFAULT_VALUE, CoreProperties.getString("String_PropertyTitle_EncryptKey"), CoreProperties.getString("String_PropertyDes_EncryptKey"));
    }

    @Override
    public final boolean needEncrypt() {
        // Only a String equal to "true", ignoring case, enables encryption; a Boolean true, a
        // missing entry or null meta all give false.
        boolean needEncrypt = Optional.ofNullable(getMeta()).map(v -> v.get(META_KEY_ENCRYPT)).filter(String.class::isInstance).map(String.class::cast).map("true"::equalsIgnoreCase).orElse(false);
        // Develop mode set to "true" suppresses encryption; for example encrypt "TRUE" with
        // isDevelopMode "true" gives false, but with isDevelopMode "no" gives true.
        if (getMeta() != null && getMeta().containsKey(META_KEY_DEVELOP_MODE)) {
            boolean developMode = Optional.of(getMeta()).map(v -> v.get(META_KEY_DEVELOP_MODE)).filter(String.class::isInstance).map(String.class::cast).map("true"::equalsIgnoreCase).orElse(false);
            if (!developMode && needEncrypt) {
                return true;
            }
            return false;
        }
        return needEncrypt;
    }

    @Override
    public String getEncryptKey() {
        // Null meta or a non-String stored key yields the empty string; otherwise the stored key
        // string, defaulting to empty when absent, is returned as its MD5 hex digest.
        return Optional.ofNullable(getMeta()).map(v -> v.getOrDefault(META_KEY_ENCRYPT_DEFAULT_VALUE, "")).filter(String.class::isInstance).map(String.class::cast).map(SecureUtil::md5).orElse("");
    }
}
