// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data.jdbc;

/** A filter that cannot be written as SQL. */
public class FilterToSQLException extends Exception {

    private static final long serialVersionUID = 1L;

    public FilterToSQLException(String message) {
        super(message);
    }
}
