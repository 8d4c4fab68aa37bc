/*
 * Holds one STAC provider of a collection as a mutable name, description, roles array and URL.
 * Equality and hashing compare the roles by content, so two providers with separate arrays holding
 * the same role strings in the same order are equal.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A STAC provider object of a collection.
 */
public class STACProviderSpec implements Serializable {
  private static final long serialVersionUID = -2553185300167297436L;

  private String name;

  private String description;

  private String[] roles;

  private String url;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String[] getRoles() {
    return roles;
  }

  public void setRoles(String[] roles) {
    // Stores the caller's array itself, so later changes to that array show up in this provider
    // and in its hash code.
    this.roles = roles;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    STACProviderSpec that = (STACProviderSpec) o;
    return Objects.equals(name, that.name)
        && Objects.equals(description, that.description)
        && Arrays.equals(roles, that.roles)
        && Objects.equals(url, that.url);
  }

  @Override
  public int hashCode() {
    // The array is hashed on its own because Objects.hash would hash it by identity. With this,
    // roles {"host"} and a separate {"host"} give the same code.
    return 31 * Objects.hash(name, description, url) + Arrays.hashCode(roles);
  }
}
