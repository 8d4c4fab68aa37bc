/*
 * Carries a single client id, which is either set directly, copied from another instance or left
 * null. Objects compare and hash by that id alone.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 基于 keycloak 的前端登录配置
 */
public class IportalClientSideKeycloakConfig {

  /**
   * keycloak 客户端 id
   */
  public String clientId;


  public IportalClientSideKeycloakConfig(String clientId) {
    this.clientId = clientId;
  }

  public IportalClientSideKeycloakConfig() { }

  public IportalClientSideKeycloakConfig(IportalClientSideKeycloakConfig toCopy) {
    // A null source leaves clientId null, the same as the no-argument constructor.
    if (toCopy != null) {
      clientId = toCopy.clientId;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An exact-class check, so instances of a subclass never match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IportalClientSideKeycloakConfig that = (IportalClientSideKeycloakConfig) o;

    return new EqualsBuilder()
            .append(clientId, that.clientId)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(1011, 1013)
            .append(clientId)
            .toHashCode();
  }
}
