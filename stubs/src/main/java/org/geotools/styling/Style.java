/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import java.util.List;

public interface Style {
    String getName();

    /** The live list of the style's feature type styles. */
    List<FeatureTypeStyle> featureTypeStyles();
}
