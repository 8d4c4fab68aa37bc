// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.filter.expression;

/** A constant value. */
public interface Literal extends Expression {
    Object getValue();
}
