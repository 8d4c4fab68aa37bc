// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data;

/** A named transaction. */
public class DefaultTransaction implements Transaction {
    private final String handle;

    public DefaultTransaction() {
        this("Transaction");
    }

    public DefaultTransaction(String handle) {
        this.handle = handle;
    }

    @Override
    public String toString() {
        return handle;
    }
}
