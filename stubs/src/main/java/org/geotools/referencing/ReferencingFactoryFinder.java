/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing;

import org.geotools.util.factory.FactoryRegistryException;
import org.geotools.util.factory.Hints;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.datum.DatumAuthorityFactory;
import org.opengis.referencing.datum.GeodeticDatum;

public final class ReferencingFactoryFinder {

    private ReferencingFactoryFinder() {
    }

    /**
     * A factory of the datums of the coordinate reference systems that {@link CRS} knows.
     */
    public static DatumAuthorityFactory getDatumAuthorityFactory(String authority, Hints hints)
            throws FactoryRegistryException {
        if (!"EPSG".equalsIgnoreCase(authority)) {
            throw new FactoryRegistryException("No datum factory for authority " + authority);
        }
        return code -> {
            String number = code.substring(code.indexOf(':') + 1).trim();
            for (GeodeticDatum datum : CRS.knownDatums()) {
                if (number.equals(datum.getIdentifiers().iterator().next().getCode())) {
                    return datum;
                }
            }
            throw new NoSuchAuthorityCodeException("No datum " + code, "EPSG", code);
        };
    }
}
