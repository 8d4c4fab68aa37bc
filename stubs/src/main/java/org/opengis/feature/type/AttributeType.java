// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature.type;

/** The type of an attribute: the class of its values. */
public interface AttributeType {
    Class<?> getBinding();
}
