// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data;

/** A unit of work on a data store; AUTO_COMMIT commits each statement on its own. */
public interface Transaction {
    Transaction AUTO_COMMIT = new DefaultTransaction("AUTO_COMMIT");
}
