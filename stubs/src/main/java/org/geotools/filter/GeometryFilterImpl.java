/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.filter;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public abstract class GeometryFilterImpl implements Filter {

    private Expression expression1;

    private Expression expression2;

    protected GeometryFilterImpl(Expression expression1, Expression expression2) {
        this.expression1 = expression1;
        this.expression2 = expression2;
    }

    public Expression getExpression1() {
        return expression1;
    }

    public Expression getExpression2() {
        return expression2;
    }

    public void setExpression1(Expression expression1) {
        this.expression1 = expression1;
    }

    public void setExpression2(Expression expression2) {
        this.expression2 = expression2;
    }
}
