/*
 * Holds service listing options: an accessMode taken from the nested AccessMode enum and a
 * showOffline flag. Both fields take part in copying, equals and hashCode.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalServiceSetting {

  /**
   * Marked deprecated but still copied, hashed and compared, so two settings that differ only in
   * accessMode are unequal.
   */
  @Deprecated
  public AccessMode accessMode;
  public boolean showOffline;

  public IportalServiceSetting() {
  }

  public IportalServiceSetting(IportalServiceSetting iportalServiceSetting) {
    if (iportalServiceSetting != null) {
      this.accessMode = iportalServiceSetting.accessMode;
      this.showOffline = iportalServiceSetting.showOffline;
    }
  }

  public enum AccessMode {
    V1, V2
  }

  @Override
  public int hashCode() {
    // Both seeds are odd, as HashCodeBuilder requires. A null accessMode is accepted and hashes as
    // a constant.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1405800021, 1406900023);
    hashCodeBuilder.append(this.accessMode).append(this.showOffline);
    return hashCodeBuilder.toHashCode();
  }

  @Override
  public boolean equals(Object objToEqual) {
    if (this == objToEqual) {
      return true;
    }
    if (objToEqual == null) {
      return false;
    }
    if (getClass() != objToEqual.getClass()) {
      return false;
    }
    IportalServiceSetting that = (IportalServiceSetting) objToEqual;
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(this.accessMode, that.accessMode).append(this.showOffline, that.showOffline);
    return builder.isEquals();
  }
}
