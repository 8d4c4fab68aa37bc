/*
 * Holds the password-change policy: whether a change is forced after first login and after a
 * reset, plus an interval in days. Instances come from the single three-argument constructor,
 * either directly or through getDefault and copy.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ModifyPasswordSetting {
  public boolean pwdMustModifyAfterFirstLogin;
  public boolean pwdMustModifyAfterReset;
  /**
   * The static default is set when the class loads, before any instance initializer runs, so this
   * line reads 0 even though that field is declared below it.
   */
  public Integer pwdModifyIntervalInDays = defaultPwdModifyIntervalInDays;

  private static final Integer defaultPwdModifyIntervalInDays = 0;

  /**
   * The Integer interval is unboxed into the int parameter, so copy throws NullPointerException
   * when the interval is null.
   */
  public ModifyPasswordSetting copy() {
    return new ModifyPasswordSetting(pwdMustModifyAfterFirstLogin, pwdMustModifyAfterReset, pwdModifyIntervalInDays);
  }

  public ModifyPasswordSetting(boolean pwdMustModifyAfterFirstLogin, boolean pwdMustModifyAfterReset, int pwdModifyIntervalInDays) {
    this.pwdMustModifyAfterFirstLogin = pwdMustModifyAfterFirstLogin;
    this.pwdMustModifyAfterReset = pwdMustModifyAfterReset;
    this.pwdModifyIntervalInDays = pwdModifyIntervalInDays;
  }

  public static ModifyPasswordSetting getDefault() {
    return new ModifyPasswordSetting(false, false, defaultPwdModifyIntervalInDays);
  }

  /**
   * Replaces null and any value at or below zero with the default of 0. For example, -7 becomes 0
   * and 30 stays 30.
   */
  public void useDefaultWhenNull() {
    if (pwdModifyIntervalInDays == null || pwdModifyIntervalInDays <= 0) {
      pwdModifyIntervalInDays = defaultPwdModifyIntervalInDays;
    }
  }

  public void setPwdMustModifyAfterFirstLogin(boolean pwdMustModifyAfterFirstLogin) {
    this.pwdMustModifyAfterFirstLogin = pwdMustModifyAfterFirstLogin;
  }

  public void setPwdMustModifyAfterReset(boolean pwdMustModifyAfterReset) {
    this.pwdMustModifyAfterReset = pwdMustModifyAfterReset;
  }

  public void setPwdModifyIntervalInDays(int pwdModifyIntervalInDays) {
    this.pwdModifyIntervalInDays = pwdModifyIntervalInDays;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ModifyPasswordSetting that = (ModifyPasswordSetting) o;

    return new EqualsBuilder()
      .append(pwdMustModifyAfterFirstLogin, that.pwdMustModifyAfterFirstLogin)
      .append(pwdMustModifyAfterReset, that.pwdMustModifyAfterReset)
      .append(pwdModifyIntervalInDays, that.pwdModifyIntervalInDays)
      .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
      .append(pwdMustModifyAfterFirstLogin)
      .append(pwdMustModifyAfterReset)
      .append(pwdModifyIntervalInDays)
      .toHashCode();
  }
}
