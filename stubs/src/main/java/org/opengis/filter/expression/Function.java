// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.filter.expression;

import java.util.List;

/** A named function of other expressions. */
public interface Function extends Expression {
    String getName();

    List<Expression> getParameters();
}
