/*
 * Links a directory path as seen by an iServer node to its iPortal counterpart, tagged with the
 * node id and a datastore id; all four are unchecked strings.
 */
package com.torrerio.iportal.web.commontypes;

public class SharedDirPathMapping {
    private String iServerNodeId;
    private String iServerPath;
    private String iPortalPath;

    private String iServerDatastoreId;

    public SharedDirPathMapping() {
    }

    /**
     * Accessors keep a lowercase i after get or set to match the field names; renaming them can
     * change the property names that reflection-based mappers derive.
     */
    public String getiServerPath() {
        return iServerPath;
    }

    public void setiServerPath(String iServerPath) {
        this.iServerPath = iServerPath;
    }

    public String getiPortalPath() {
        return iPortalPath;
    }

    public void setiPortalPath(String iPortalPath) {
        this.iPortalPath = iPortalPath;
    }

    public String getiServerNodeId() {
        return iServerNodeId;
    }

    public void setiServerNodeId(String iServerNodeId) {
        this.iServerNodeId = iServerNodeId;
    }

    public String getiServerDatastoreId() {
        return iServerDatastoreId;
    }

    public void setiServerDatastoreId(String iServerDatastoreId) {
        this.iServerDatastoreId = iServerDatastoreId;
    }
}
