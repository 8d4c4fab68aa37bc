/*
 * Holds the fields shared by the STAC response objects in this package: a version string
 * defaulting to "1.0.0", an extension list and a link list. List setters copy their input and skip
 * null, and addLink appends one link at a time.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class STACBaseSpec implements Serializable {
  private static final long serialVersionUID = -7966519844989013144L;

  private String stac_version = "1.0.0";

  private List<String> stac_extensions;

  private List<STACLinkSpec> links;

  public String getStac_version() {
    return stac_version;
  }

  public void setStac_version(String version) {
    this.stac_version = version;
  }

  // Falls back to the projection extension when no extensions are set
  public List<String> getStac_extensions() {
    // equals compares the stored field, not this result, so an object with no extensions set is
    // not equal to one explicitly set to the same single entry.
    return stac_extensions == null
        ? Collections.singletonList("https://stac-extensions.github.io/projection/v1.0.0/schema.json")
        : stac_extensions;
  }

  public void setStac_extensions(List<String> stac_extensions) {
    // Null leaves the current list in place; otherwise a copy is stored.
    if (stac_extensions != null) {
      this.stac_extensions = new ArrayList<>(stac_extensions);
    }
  }

  public List<STACLinkSpec> getLinks() {
    // Callers get a read-only view, so new links must go through addLink or setLinks.
    return links != null ? Collections.unmodifiableList(links) : Collections.emptyList();
  }

  public void setLinks(List<STACLinkSpec> links) {
    if (links != null) {
      this.links = new ArrayList<>(links);
    }
  }

  public void addLink(STACLinkSpec linkSpec) {
    // The list is created on first use, so addLink works before any setLinks call.
    if (links == null) {
      links = new ArrayList<>();
    }

    links.add(linkSpec);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    STACBaseSpec that = (STACBaseSpec) o;
    return Objects.equals(stac_version, that.stac_version)
        && Objects.equals(stac_extensions, that.stac_extensions)
        && Objects.equals(links, that.links);
  }

  @Override
  public int hashCode() {
    return Objects.hash(stac_version, stac_extensions, links);
  }
}
