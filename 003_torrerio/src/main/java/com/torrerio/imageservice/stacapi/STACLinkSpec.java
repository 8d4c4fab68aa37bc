/*
 * Holds one STAC link as four mutable strings, none of them required, and a nested enum supplies
 * the relation strings for its rel field. Two links are equal when all four values match, nulls
 * included. They can serve as map keys or set members only while they are left unchanged.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.Objects;

/**
 * A STAC link object: href, relation type, media type and title.
 */
public class STACLinkSpec implements Serializable {
  private static final long serialVersionUID = 5203968263128765812L;

  private String href;

  private String rel;

  private String type;

  private String title;

  public STACLinkSpec() {
  }

  public STACLinkSpec(String href, String rel, String type, String title) {
    this.href = href;
    this.rel = rel;
    this.type = type;
    this.title = title;
  }

  public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }

  public String getRel() {
    return rel;
  }

  public void setRel(String rel) {
    this.rel = rel;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a plain
    // STACLinkSpec.
    if (o == null || getClass() != o.getClass()) return false;
    STACLinkSpec that = (STACLinkSpec) o;
    return Objects.equals(href, that.href)
        && Objects.equals(rel, that.rel)
        && Objects.equals(type, that.type)
        && Objects.equals(title, that.title);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal links always get equal hash
    // codes.
    return Objects.hash(href, rel, type, title);
  }

  /**
   * The relation types of the links the image service writes.
   */
  public enum STACLinkType {
    SELF("self"),
    ROOT("root"),
    PARENT("parent"),
    CHILD("child"),
    COLLECTION("collection"),
    DATA("data"),
    SEARCH("search"),
    /**
     * The constant name differs from the relation it writes: API yields service-desc.
     */
    API("service-desc");

    private final String type;

    STACLinkType(String type) {
      this.type = type;
    }

    public String getType() {
      return type;
    }
  }
}
