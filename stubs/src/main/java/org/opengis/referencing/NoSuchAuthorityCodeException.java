/*
 * Stand-in for the GeoTools / GeoAPI referencing API (gt-referencing, gt-opengis), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.opengis.referencing;

public class NoSuchAuthorityCodeException extends FactoryException {
    private static final long serialVersionUID = 1L;

    private final String authority;

    private final String code;

    public NoSuchAuthorityCodeException(String message, String authority, String code) {
        super(message);
        this.authority = authority;
        this.code = code;
    }

    public String getAuthority() {
        return authority;
    }

    public String getAuthorityCode() {
        return code;
    }
}
