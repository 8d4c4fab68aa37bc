/*
 * Holds the login captcha switch, its length and its expiry; the two numbers are boxed and may be
 * null. It has a copy constructor and value equality over all three fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalCaptchaConfig {

  /**
   * 是否启用登录验证码功能
   */
  public boolean enable;

  /**
   * 验证码的长度
   */
  public Integer length;

  /**
   * 过期时间
   */
  public Integer expire;



  /**
   * 复制一个 IportalCaptchaConfig
   */
  public IportalCaptchaConfig(IportalCaptchaConfig iportalCaptchaConfigToCopy) {
    // A null source leaves enable false and both numbers null, the same result as the no-argument
    // constructor.
    if (iportalCaptchaConfigToCopy != null) {
       this.enable = iportalCaptchaConfigToCopy.enable;
       this.length = iportalCaptchaConfigToCopy.length;
       this.expire = iportalCaptchaConfigToCopy.expire;
    }
  }

  public IportalCaptchaConfig() {
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || (obj.getClass() != this.getClass())) {
      return false;
    }
    if (obj == this) {
      return true;
    }

    IportalCaptchaConfig objCor = (IportalCaptchaConfig) obj;
    EqualsBuilder equalsBuilder = new EqualsBuilder();
    // EqualsBuilder treats two null Integers as equal, and a null against a value as different.
    equalsBuilder.append(enable, objCor.enable)
            .append(length, objCor.length)
            .append(expire, objCor.expire);

    return equalsBuilder.isEquals();
  }

  @Override
  public int hashCode() {
    // A null length or expiry multiplies the running total by 202009157 without adding anything
    // more.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(202009153, 202009157);
    hashCodeBuilder.append(this.enable)
            .append(this.length)
            .append(this.expire);

    return hashCodeBuilder.toHashCode();
  }
}
