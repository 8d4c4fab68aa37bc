/*
 * Gathers the server's security options: switches and an iteration count plus nested settings for
 * tokens, passwords, storage, sessions, captcha, root key and encryption. The copy constructor,
 * equals and hashCode each cover the same fourteen fields, and toString prints them all except
 * tokenKey.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.SensitiveField;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SecuritySetting {

    public boolean isSecurityEnabled = true;
    public boolean managementEnabled = true;
    public boolean cacheInfoToMemory = true;
    /**
     * Marked sensitive and left out of toString; it is still copied and compared like any other
     * field.
     */
    @SensitiveField
    public String tokenKey;
    public JsonWebTokenSetting jsonWebTokenSetting;
    public PasswordProtectedSetting passwordProtectedSetting;
    public SecurityInfoStorageSetting storageSetting;
    public SessionSetting sessionSetting;
    public boolean disableRememberMe = false;
    /**
     * Defaults to 500000 and is copied and compared like the flags; nothing here checks that it is
     * positive.
     */
    public int PBKDF2Iterations = 500000;
    public CaptchaConfig captchaConfig;
    public RootSecretKeySetting rootSecretKeySetting;
    public boolean trustAllHttpsCertificates;
    public EncryptionSetting encryptionSetting;

    public SecuritySetting() {

    }

    /**
     * 用于复制安全设置对象
     */
    public SecuritySetting copy() {
        // Delegates to the copy constructor, which deep-copies each non-null nested setting.
        return new SecuritySetting(this);
    }

    /**
     * Creates and stores a default EncryptionSetting on first call when the field is null, so
     * callers never get null; the stored value then takes part in equals and hashCode, and a later
     * copy duplicates it.
     */
    public EncryptionSetting getEncryptionSetting() {
        if (encryptionSetting == null) {
            encryptionSetting = new EncryptionSetting();
        }
        return encryptionSetting;
    }

    public SecuritySetting(SecuritySetting src) {
        // A null source throws IllegalArgumentException rather than producing a default setting.
        if (src == null) {
            throw new IllegalArgumentException();
        }
        this.disableRememberMe = src.disableRememberMe;
        this.PBKDF2Iterations = src.PBKDF2Iterations;
        this.isSecurityEnabled = src.isSecurityEnabled;
        this.managementEnabled = src.managementEnabled;
        this.cacheInfoToMemory = src.cacheInfoToMemory;
        this.tokenKey = src.tokenKey;
        // Each nested setting is duplicated through its own copy() and null stays null, so
        // changing the copy's nested objects does not touch the source; tokenKey is shared as an
        // immutable string.
        this.jsonWebTokenSetting = src.jsonWebTokenSetting == null ? null : src.jsonWebTokenSetting.copy();
        this.passwordProtectedSetting = src.passwordProtectedSetting == null ? null : src.passwordProtectedSetting.copy();
        this.storageSetting = src.storageSetting == null ? null : src.storageSetting.copy();
        this.sessionSetting = src.sessionSetting == null ? null : src.sessionSetting.copy();
        this.captchaConfig = src.captchaConfig == null ? null : src.captchaConfig.copy();
        this.rootSecretKeySetting = src.rootSecretKeySetting == null ? null : src.rootSecretKeySetting.copy();
        this.trustAllHttpsCertificates = src.trustAllHttpsCertificates;
        this.encryptionSetting = src.encryptionSetting == null ? null : src.encryptionSetting.copy();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance is never equal to a plain
        // SecuritySetting.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SecuritySetting that = (SecuritySetting) o;

        return new EqualsBuilder().append(this.isSecurityEnabled, that.isSecurityEnabled)
                .append(this.managementEnabled, that.managementEnabled).append(this.cacheInfoToMemory, that.cacheInfoToMemory)
                .append(this.disableRememberMe, that.disableRememberMe).append(this.PBKDF2Iterations, that.PBKDF2Iterations)
                .append(this.trustAllHttpsCertificates, that.trustAllHttpsCertificates).append(this.tokenKey, that.tokenKey)
                .append(this.jsonWebTokenSetting, that.jsonWebTokenSetting).append(this.passwordProtectedSetting, that.passwordProtectedSetting)
                .append(this.storageSetting, that.storageSetting).append(this.sessionSetting, that.sessionSetting)
                .append(this.captchaConfig, that.captchaConfig).append(this.rootSecretKeySetting, that.rootSecretKeySetting)
                .append(this.encryptionSetting, that.encryptionSetting)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(this.isSecurityEnabled).append(this.managementEnabled)
                .append(this.cacheInfoToMemory).append(this.tokenKey).append(this.jsonWebTokenSetting)
                .append(this.passwordProtectedSetting).append(this.storageSetting).append(this.sessionSetting)
                .append(this.disableRememberMe).append(this.PBKDF2Iterations).append(this.captchaConfig)
                .append(this.rootSecretKeySetting).append(this.trustAllHttpsCertificates).append((this.encryptionSetting))
                .toHashCode();
    }

    @Override
    public String toString() {
        // Reflection prints every field in short-prefix style except tokenKey, so the key does not
        // appear in the output; nested settings print through their own toString.
        return new ReflectionToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .setExcludeFieldNames("tokenKey").toString();
    }
}
