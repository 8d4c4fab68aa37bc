/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.opengis.filter;

public interface Filter {

    /** Whether the object (a feature) passes this filter; filters that cannot tell say so. */
    default boolean evaluate(Object object) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be evaluated");
    }
}
