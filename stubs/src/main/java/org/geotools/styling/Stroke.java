// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/** How lines are drawn: colour, width in pixels and opacity. */
public interface Stroke {
    Expression getColor();

    Expression getWidth();

    Expression getOpacity();
}
