/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing;

import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.util.GenericName;

public class NamedIdentifier implements ReferenceIdentifier, GenericName {

    private final String codeSpace;

    private final String code;

    public NamedIdentifier(Citation authority, String code) {
        this(authority == null ? null : authority.getTitle(), code);
    }

    public NamedIdentifier(String codeSpace, String code) {
        this.codeSpace = codeSpace;
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getCodeSpace() {
        return codeSpace;
    }

    @Override
    public String toString() {
        return codeSpace == null ? code : codeSpace + ":" + code;
    }
}
