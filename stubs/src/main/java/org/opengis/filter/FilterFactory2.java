// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.filter;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;

/** Makes expressions. */
public interface FilterFactory2 {
    Literal literal(Object value);

    PropertyName property(String name);

    /** The function of that name (case-insensitive) over the arguments; null for an unknown name. */
    Function function(String name, Expression... args);
}
