// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.opengis.feature;

import org.opengis.feature.type.Name;

/** One named value of a feature. */
public interface Property {
    Name getName();

    Object getValue();
}
