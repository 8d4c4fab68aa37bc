/*
 * Stand-in for the GeoTools / GeoAPI referencing API (gt-referencing, gt-opengis), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.opengis.referencing;

import org.opengis.metadata.citation.Citation;

public interface ReferenceIdentifier {
    String getCode();

    String getCodeSpace();

    /** The authority that defines the code: here a citation titled with the code space. */
    default Citation getAuthority() {
        String codeSpace = getCodeSpace();
        return codeSpace == null ? null : () -> codeSpace;
    }
}
