// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.filter.text.cql2;

/** A CQL text that cannot be parsed. */
public class CQLException extends Exception {

    private static final long serialVersionUID = 1L;

    public CQLException(String message) {
        super(message);
    }
}
