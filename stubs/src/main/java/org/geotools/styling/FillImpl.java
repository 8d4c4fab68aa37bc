/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class FillImpl implements Fill {

    private final Expression color;

    private final Expression opacity;

    public FillImpl(Expression color, Expression opacity) {
        this.color = color;
        this.opacity = opacity;
    }

    @Override
    public Expression getColor() {
        return color;
    }

    @Override
    public Expression getOpacity() {
        return opacity;
    }
}
