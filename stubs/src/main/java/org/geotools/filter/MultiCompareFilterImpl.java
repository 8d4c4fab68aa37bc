// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter;

import org.opengis.filter.expression.Expression;

/** The binary comparisons =, <>, <, <=, >, >=. */
public abstract class MultiCompareFilterImpl extends CompareFilterImpl {

    protected MultiCompareFilterImpl(Expression expression1, Expression expression2) {
        super(expression1, expression2);
    }
}
