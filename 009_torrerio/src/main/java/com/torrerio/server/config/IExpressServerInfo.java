/*
 * Wraps one server address and defines equality and a final hash code on it.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IExpressServerInfo {

  // 服务器地址
  public String address;


  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof IExpressServerInfo)) {
      return false;
    }
    IExpressServerInfo other = (IExpressServerInfo) obj;

    EqualsBuilder equalsBuilder = new EqualsBuilder();
    equalsBuilder.append(this.address, other.address);
    return equalsBuilder.isEquals();
  }

  @Override
  public final int hashCode() {
    // With a null address the hash is just the two seeds multiplied: 0x65 * 0x67 = 10403. Because
    // hashCode is final, subclasses cannot change it.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(
      0x65,
      0x67);
    hashCodeBuilder.append(this.address);
    return hashCodeBuilder.toHashCode();
  }

}
