// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature.type;

/** An attribute of a feature type: its name and type. */
public interface AttributeDescriptor {
    String getLocalName();

    AttributeType getType();
}
