/*
 * Holds the switches for authentication delegation and the login popup settings. Its only
 * constructor copies another instance, and equality compares all three fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalAuthenticationDelegation {

  /**
   * 是否启用认证委托，默认值为 false，即不启用。true 表示启用。
   */
  public boolean enable;

  /**
   * 是否采用 iframe 登录模式，默认值为 false，即不采用。true 表示采用。
   */
  public boolean iframeable;

  /**
   * 登录弹窗设置
   */
  public IportalLoginPopup loginPopup;

  /**
   * This is the only constructor, so callers who want the defaults pass null, which leaves both
   * flags false and loginPopup null.
   */
  public IportalAuthenticationDelegation(IportalAuthenticationDelegation iportalAuthenticationDelegationToClone) {
    if (iportalAuthenticationDelegationToClone != null) {
      this.enable = iportalAuthenticationDelegationToClone.enable;
      this.iframeable = iportalAuthenticationDelegationToClone.iframeable;
      if (iportalAuthenticationDelegationToClone.loginPopup != null) {
        // A new IportalLoginPopup is built from the source's popup rather than sharing the
        // reference.
        this.loginPopup = new IportalLoginPopup(iportalAuthenticationDelegationToClone.loginPopup);
      }
    }
  }

  @Override
  public boolean equals(Object obj) {
    // Requires exactly the same class. The null test comes first, so getClass is never called on
    // null.
    if (obj == null || (obj.getClass() != this.getClass())) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    IportalAuthenticationDelegation objCor = (IportalAuthenticationDelegation) obj;
    EqualsBuilder equalsBuilder = new EqualsBuilder();
    equalsBuilder.append(enable, objCor.enable)
                 .append(iframeable, objCor.iframeable)
                 .append(loginPopup, objCor.loginPopup);
    return equalsBuilder.isEquals();
  }

  @Override
  public int hashCode() {
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2020120313, 2020120315);
    hashCodeBuilder.append(this.enable)
                   .append(this.iframeable)
                   .append(this.loginPopup);
    return hashCodeBuilder.toHashCode();
  }
}
