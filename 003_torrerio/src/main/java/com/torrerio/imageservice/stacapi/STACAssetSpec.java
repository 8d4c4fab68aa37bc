/*
 * A serializable STAC asset with href, title, description, media type and an array of roles,
 * compared by value.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A STAC asset object of an item (the image file, its thumbnail).
 */
public class STACAssetSpec implements Serializable {
  private static final long serialVersionUID = 4675321064337405930L;

  private String href;

  private String title;

  private String description;

  private String type;

  private String[] roles;

  public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String[] getRoles() {
    return roles;
  }

  public void setRoles(String[] roles) {
    // The roles array is stored and returned without copying.
    this.roles = roles;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    STACAssetSpec that = (STACAssetSpec) o;
    // roles is compared element by element in order, so {"data","thumbnail"} and
    // {"thumbnail","data"} are different assets.
    return Objects.equals(href, that.href)
        && Objects.equals(title, that.title)
        && Objects.equals(description, that.description)
        && Objects.equals(type, that.type)
        && Arrays.equals(roles, that.roles);
  }

  @Override
  public int hashCode() {
    // Adds Arrays.hashCode of roles to 31 times the hash of the other fields, so both parts follow
    // content, as equals does.
    return 31 * Objects.hash(href, title, description, type) + Arrays.hashCode(roles);
  }
}
