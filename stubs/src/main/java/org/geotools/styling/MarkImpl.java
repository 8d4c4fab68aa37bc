/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

public class MarkImpl implements Mark {

    private final Expression wellKnownName;

    private Fill fill;

    private Stroke stroke;

    public MarkImpl(Expression wellKnownName, Fill fill) {
        this.wellKnownName = wellKnownName;
        this.fill = fill;
    }

    public Expression getWellKnownName() {
        return wellKnownName;
    }

    @Override
    public Fill getFill() {
        return fill;
    }

    @Override
    public void setFill(Fill fill) {
        this.fill = fill;
    }

    @Override
    public Stroke getStroke() {
        return stroke;
    }

    @Override
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }
}
