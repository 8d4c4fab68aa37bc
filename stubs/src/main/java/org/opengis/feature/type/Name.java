// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature.type;

/** The name of an attribute; toString gives the local part. */
public interface Name {
    String getLocalPart();
}
