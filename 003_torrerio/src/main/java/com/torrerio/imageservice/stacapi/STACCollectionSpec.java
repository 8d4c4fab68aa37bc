/*
 * Describes one STAC collection: identity and text fields, keywords, license, providers and an
 * extent, plus datasetConnection and tileStoragePath, which are plain strings stored and returned
 * as given. It extends the base spec for version, extensions and links. List fields follow the
 * base pattern: setters copy and skip null, and getters return read-only views or an empty list.
 */
package com.torrerio.imageservice.stacapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class STACCollectionSpec extends STACBaseSpec {
  private static final long serialVersionUID = 8077558693160157460L;

  private String id;

  private String title;

  private String description;

  private String datasetConnection;

  private String tileStoragePath;

  private List<String> keywords;

  private String license;

  private List<STACProviderSpec> providers;

  private STACExtentSpec extent;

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

  public List<String> getKeywords() {
    // Returns an empty list rather than null when keywords were never set, so callers can iterate
    // without a null check.
    return keywords != null ? Collections.unmodifiableList(keywords) : Collections.emptyList();
  }

  public void setKeywords(List<String> keywords) {
    // Null leaves earlier keywords unchanged; a non-null list is copied, so later edits to the
    // caller's list don't reach this object.
    if (keywords != null) {
      this.keywords = new ArrayList<>(keywords);
    }
  }

  public String getLicense() {
    return license;
  }

  public void setLicense(String license) {
    this.license = license;
  }

  public List<STACProviderSpec> getProviders() {
    return providers != null ? Collections.unmodifiableList(providers) : Collections.emptyList();
  }

  public void setProviders(List<STACProviderSpec> providers) {
    if (providers != null) {
      this.providers = new ArrayList<>(providers);
    }
  }

  public STACExtentSpec getExtent() {
    // May be null until setExtent is called; nothing here builds a default extent.
    return extent;
  }

  public void setExtent(STACExtentSpec extent) {
    this.extent = extent;
  }

  public String getDatasetConnection() {
    return this.datasetConnection;
  }

  public void setDatasetConnection(String datasetConnection) {
    this.datasetConnection = datasetConnection;
  }

  public String getTileStoragePath() {
    return tileStoragePath;
  }

  public void setTileStoragePath(String tileStoragePath) {
    this.tileStoragePath = tileStoragePath;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    STACCollectionSpec that = (STACCollectionSpec) o;
    // Compares the nine fields declared in this class; extent, providers and keywords defer to
    // their own equals.
    return Objects.equals(id, that.id)
        && Objects.equals(title, that.title)
        && Objects.equals(description, that.description)
        && Objects.equals(datasetConnection, that.datasetConnection)
        && Objects.equals(tileStoragePath, that.tileStoragePath)
        && Objects.equals(keywords, that.keywords)
        && Objects.equals(license, that.license)
        && Objects.equals(providers, that.providers)
        && Objects.equals(extent, that.extent);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal objects get equal hashes.
    return Objects.hash(
        id,
        title,
        description,
        datasetConnection,
        tileStoragePath,
        keywords,
        license,
        providers,
        extent);
  }
}
