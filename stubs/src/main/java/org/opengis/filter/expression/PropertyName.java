// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.filter.expression;

/** The value of a feature's attribute. */
public interface PropertyName extends Expression {
    String getPropertyName();
}
