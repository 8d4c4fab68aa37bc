/*
 * Stand-in for the GeoTools styling, filter and SLD parsing API (gt-main, gt-xsd-sld), which Maven
 * Central does not serve. Only the members the project calls: a style and filter object model. This
 * stand-in has no SLD parser; DOMParser refuses to parse.
 */
package org.geotools.filter;

import org.opengis.filter.expression.Expression;

public class IsLessThenImpl extends MultiCompareFilterImpl {

    public IsLessThenImpl(Expression expression1, Expression expression2) {
        super(expression1, expression2);
    }

    @Override
    public boolean evaluate(Object object) {
        Integer comparison = compare(object);
        return comparison != null && comparison < 0;
    }
}
