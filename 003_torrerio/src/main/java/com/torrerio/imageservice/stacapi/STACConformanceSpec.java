/*
 * Answers the conformance request with one fixed list of STAC API and OGC API Features conformance
 * URIs, shared by every instance.
 */
package com.torrerio.imageservice.stacapi;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The conformance classes the image service's STAC API answers to.
 */
public class STACConformanceSpec implements Serializable {
  private static final long serialVersionUID = -1850617296460214725L;

  /**
   * Built once and read-only, so adding or removing through getConformsTo throws
   * UnsupportedOperationException; being static, the list is not part of an instance's serialized
   * form.
   */
  private static final List<String> CONFORMS_TO =
      Collections.unmodifiableList(
          Arrays.asList(
              "https://api.stacspec.org/v1.0.0/core",
              "https://api.stacspec.org/v1.0.0/collections",
              "https://api.stacspec.org/v1.0.0/ogcapi-features",
              "https://api.stacspec.org/v1.0.0/item-search",
              "https://api.stacspec.org/v1.0.0/item-search#fields",
              "https://api.stacspec.org/v1.0.0/item-search#sort",
              "https://api.stacspec.org/v1.0.0/item-search#query",
              "http://www.opengis.net/spec/ogcapi-features-1/1.0/conf/core",
              "http://www.opengis.net/spec/ogcapi-features-1/1.0/conf/geojson"));

  public List<String> getConformsTo() {
    return CONFORMS_TO;
  }
}
