/*
 * A STAC catalog document with a type that starts as "Catalog", an id, a title, a description and
 * a list of conformance classes, built on STACBaseSpec, whose equals and hashCode also take part
 * here. The conformsTo list is copied when it is set and handed out read-only.
 */
package com.torrerio.imageservice.stacapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The landing page of the image service's STAC API: a catalog with links to its collections.
 */
public class STACCatalogSpec extends STACBaseSpec {
  private static final long serialVersionUID = 6093347326853416402L;

  /**
   * Starts as "Catalog"; setType can replace it.
   */
  private String type = "Catalog";

  private String id;

  private String title;

  private String description;

  private List<String> conformsTo;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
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

  public List<String> getConformsTo() {
    // A null list reads as an empty unmodifiable list; a set list comes back as a read-only view
    // of the internal copy, so callers cannot change it through the result.
    return conformsTo != null ? Collections.unmodifiableList(conformsTo) : Collections.emptyList();
  }

  public void setConformsTo(List<String> conformsTo) {
    // Copies the caller's list, so later changes to that list do not reach this catalog; null
    // stays null.
    this.conformsTo = conformsTo != null ? new ArrayList<>(conformsTo) : null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The base class's equals must hold as well, and the getClass check keeps a subclass instance
    // from equalling a catalog.
    if (!super.equals(o)) return false;
    STACCatalogSpec that = (STACCatalogSpec) o;
    return Objects.equals(type, that.type)
        && Objects.equals(id, that.id)
        && Objects.equals(title, that.title)
        && Objects.equals(description, that.description)
        && Objects.equals(conformsTo, that.conformsTo);
  }

  @Override
  public int hashCode() {
    // Mixes in super.hashCode as equals does, and hashes conformsTo by the list's content.
    return Objects.hash(super.hashCode(), type, id, title, description, conformsTo);
  }
}
