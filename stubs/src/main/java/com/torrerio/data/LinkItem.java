package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): link item.
 */
public class LinkItem {
    private Object connectionInfo;

    public void setConnectionInfo(Object arg0) {
        this.connectionInfo = arg0;
    }
    private String[] foreignKeys;

    public void setForeignKeys(String[] arg0) {
        this.foreignKeys = arg0;
    }
    private String foreignTable;

    public void setForeignTable(String arg0) {
        this.foreignTable = arg0;
    }
    private String[] linkFields;

    public void setLinkFields(String[] arg0) {
        this.linkFields = arg0;
    }
    private String linkFilter;

    public void setLinkFilter(String arg0) {
        this.linkFilter = arg0;
    }
    private String name;

    public void setName(String arg0) {
        this.name = arg0;
    }
    private String[] primaryKeys;

    public void setPrimaryKeys(String[] arg0) {
        this.primaryKeys = arg0;
    }

    public String getName() {
        return name;
    }

    public DatasourceConnectionInfo getConnectionInfo() {
        return (DatasourceConnectionInfo) connectionInfo;
    }

    public String getForeignTable() {
        return foreignTable;
    }

    public String getLinkFilter() {
        return linkFilter;
    }

    public String[] getForeignKeys() {
        return foreignKeys;
    }

    public String[] getPrimaryKeys() {
        return primaryKeys;
    }

    public String[] getLinkFields() {
        return linkFields;
    }
}
