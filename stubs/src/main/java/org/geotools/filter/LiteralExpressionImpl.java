/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.filter;

import org.opengis.filter.expression.Literal;

public class LiteralExpressionImpl implements Literal {

    private Object value;

    public LiteralExpressionImpl(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Object evaluate(Object object) {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
