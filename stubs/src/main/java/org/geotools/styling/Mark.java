/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import org.opengis.style.GraphicalSymbol;

public interface Mark extends GraphicalSymbol {
    Fill getFill();

    void setFill(Fill fill);

    Stroke getStroke();

    void setStroke(Stroke stroke);
}
