/*
 * Groups three password rules: how many past passwords a new one must differ from, the error
 * counter settings and the password-change settings. Instances start from defaults or are built
 * from given parts. copy() makes a deep copy, and useDefaultWhenNull() replaces null nested
 * settings and non-positive counts. Equality and hashing use the diff count and the error counter
 * setting.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 密码保护设置
 *
 */
public class PasswordProtectedSetting {

    /**
     * 默认保护密码不相同个数
     */
    protected static final int DEFAULT_PASSWORD_DIFF_COUNT = 0;
    /**
     * 修改密码时与过去密码不同个数
     */
    public    int                            passwordDiffCount              = DEFAULT_PASSWORD_DIFF_COUNT;

    /**
     * 用户密码错误计数器设置
     */
    public    UserPasswordErrorCounterSetting userPasswordErrorCounterSetting = UserPasswordErrorCounterSetting.createDefault();

    /**
     * 修改密码设置
     */
    public    ModifyPasswordSetting            modifyPasswordSetting            = ModifyPasswordSetting.getDefault();

    /**
     * Returns the live modifyPasswordSetting reference, not a copy, so changes made through it
     * alter this setting.
     */
    public ModifyPasswordSetting getModifiyPasswordSetting() {
        return this.modifyPasswordSetting;
    }

    public PasswordProtectedSetting() {
    }

    /**
     * The error counter setting is copied, so later changes to the caller's object do not reach
     * this one. A null argument keeps the default from the field initializer.
     */
    public PasswordProtectedSetting(int passwordDiffCount, UserPasswordErrorCounterSetting errorCounterSetting) {
        this.passwordDiffCount = passwordDiffCount;
        if(errorCounterSetting != null) {
          this.userPasswordErrorCounterSetting = errorCounterSetting.copy();
        }
    }

    /**
     * Here modifyPasswordSetting is stored by reference, while the error counter setting is
     * copied; copy() passes in an already copied value. A null for either keeps its default.
     */
    public PasswordProtectedSetting(int passwordDiffCount, UserPasswordErrorCounterSetting errorCounterSetting, ModifyPasswordSetting modifyPasswordSetting) {
        this.passwordDiffCount = passwordDiffCount;
        if(errorCounterSetting != null) {
            this.userPasswordErrorCounterSetting = errorCounterSetting.copy();
        }
        if(modifyPasswordSetting != null) {
            this.modifyPasswordSetting = modifyPasswordSetting;
        }
    }

    /**
     * @return the passwordDiffCount
     */
    public int getPasswordDiffCount() {
        return passwordDiffCount;
    }

    /**
     * @param passwordDiffCount
     *            the passwordDiffCount to set
     */
    public void setPasswordDiffCount(int passwordDiffCount) {
        this.passwordDiffCount = passwordDiffCount;
    }

    /**
     * @return the userPasswordErrorCounterSetting
     */
    public UserPasswordErrorCounterSetting getUserPasswordErrorCounterSetting() {
        return userPasswordErrorCounterSetting;
    }

    /**
     * @param userPasswordErrorCounterSetting
     *            the userPasswordErrorCounterSetting to set
     */
    public void setUserPasswordErrorCounterSetting(UserPasswordErrorCounterSetting userPasswordErrorCounterSetting) {
        // Stores the argument as given, including null; useDefaultWhenNull() later turns a null
        // here into the default.
        this.userPasswordErrorCounterSetting = userPasswordErrorCounterSetting;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof PasswordProtectedSetting == false) {
            return false;
        }
        PasswordProtectedSetting pps = (PasswordProtectedSetting) obj;

        // Only passwordDiffCount and userPasswordErrorCounterSetting are compared, so two settings
        // that differ only in modifyPasswordSetting are equal.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.passwordDiffCount, pps.passwordDiffCount);
        equalsBuilder.append(this.userPasswordErrorCounterSetting, pps.userPasswordErrorCounterSetting);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // The no-argument HashCodeBuilder uses its built-in seeds, and the hash uses the same two
        // fields that equals compares.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(this.passwordDiffCount);
        hashCodeBuilder.append(this.userPasswordErrorCounterSetting);
        return hashCodeBuilder.toHashCode();
    }

    /**
     * Sets each field explicitly to the same values the field initializers give, taking the nested
     * defaults from their own factory methods.
     */
    public static PasswordProtectedSetting createDefault() {
        PasswordProtectedSetting passwordProtectedSetting = new PasswordProtectedSetting();
        passwordProtectedSetting.passwordDiffCount = DEFAULT_PASSWORD_DIFF_COUNT;
        passwordProtectedSetting.userPasswordErrorCounterSetting = UserPasswordErrorCounterSetting.createDefault();
        passwordProtectedSetting.modifyPasswordSetting = ModifyPasswordSetting.getDefault();
        return passwordProtectedSetting;
    }

    public PasswordProtectedSetting copy() {
        // Both nested settings must be non-null, since copy() is called on each one. The
        // constructor then copies the error counter setting a second time.
        return new PasswordProtectedSetting(this.passwordDiffCount, this.userPasswordErrorCounterSetting.copy(), this.modifyPasswordSetting.copy());
    }

    /**
     * 对缺省值采用默认
     */
    public void useDefaultWhenNull() {
        // A negative count is reset to the default, so -2 becomes 0. Zero stays zero, and positive
        // counts are kept.
        if (this.passwordDiffCount <= 0) {
            this.passwordDiffCount = PasswordProtectedSetting.DEFAULT_PASSWORD_DIFF_COUNT;
        }
        UserPasswordErrorCounterSetting defaultErrorCounterSetting = UserPasswordErrorCounterSetting.createDefault();
        // A null nested setting is replaced by its default. An existing one fills in its own
        // missing values through its useDefaultWhenNull(), and the modify-password setting below
        // follows the same pattern.
        if (null == this.userPasswordErrorCounterSetting) {
            this.userPasswordErrorCounterSetting = defaultErrorCounterSetting;
        } else {
            this.userPasswordErrorCounterSetting.useDefaultWhenNull();
        }

        if (null == this.modifyPasswordSetting) {
            this.modifyPasswordSetting = ModifyPasswordSetting.getDefault();
        } else {
            this.modifyPasswordSetting.useDefaultWhenNull();
        }
    }

}
