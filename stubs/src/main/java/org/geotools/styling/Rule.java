/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import java.util.List;

import org.opengis.filter.Filter;

public interface Rule {
    Symbolizer[] getSymbolizers();

    Filter getFilter();

    void setName(String name);

    /** The live list of the rule's symbolizers. */
    List<Symbolizer> symbolizers();
}
