/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import java.util.Collections;
import java.util.List;

public class NamedStyleImpl implements Style {

    private final String name;

    public NamedStyleImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** A named style refers to a style kept elsewhere and holds none itself. */
    @Override
    public List<FeatureTypeStyle> featureTypeStyles() {
        return Collections.emptyList();
    }
}
