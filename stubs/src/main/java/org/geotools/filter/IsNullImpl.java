/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.filter;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public class IsNullImpl implements Filter {

    private final Expression expression;

    public IsNullImpl(Expression expression) {
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public boolean evaluate(Object object) {
        return expression.evaluate(object) == null;
    }
}
