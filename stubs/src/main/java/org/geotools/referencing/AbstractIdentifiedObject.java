/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.IdentifiedObject;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.util.GenericName;

/**
 * An object with a name and EPSG identifiers.
 */
public class AbstractIdentifiedObject implements IdentifiedObject {

    private final ReferenceIdentifier name;

    private final Set<ReferenceIdentifier> identifiers = new LinkedHashSet<ReferenceIdentifier>();

    public AbstractIdentifiedObject(String name, int epsgCode) {
        this.name = new NamedIdentifier((String) null, name);
        if (epsgCode > 0) {
            identifiers.add(new NamedIdentifier("EPSG", String.valueOf(epsgCode)));
        }
    }

    @Override
    public ReferenceIdentifier getName() {
        return name;
    }

    @Override
    public Set<ReferenceIdentifier> getIdentifiers() {
        return Collections.unmodifiableSet(identifiers);
    }

    @Override
    public Collection<GenericName> getAlias() {
        return Collections.emptySet();
    }

    /**
     * @return the first identifier in the code space of the authority, or null.
     */
    public ReferenceIdentifier getIdentifier(Citation authority) {
        for (ReferenceIdentifier identifier : identifiers) {
            if (authority == null || authority.getTitle().equalsIgnoreCase(identifier.getCodeSpace())) {
                return identifier;
            }
        }
        return null;
    }

    protected String authorityWkt() {
        ReferenceIdentifier identifier = getIdentifier(null);
        return identifier == null ? "" : ", AUTHORITY[\"" + identifier.getCodeSpace() + "\",\"" + identifier.getCode() + "\"]";
    }

    @Override
    public String toWKT() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("WKT formatting of " + getClass().getSimpleName());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name.getCode() + "]";
    }
}
