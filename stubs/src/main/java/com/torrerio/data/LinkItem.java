/*
 * Keeps a link's settings in plain fields; getConnectionInfo casts the stored Object to
 * DatasourceConnectionInfo, so a value of another type fails there with ClassCastException.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): link item.
 */
public class LinkItem {
    private Object connectionInfo;

    public void setConnectionInfo(Object connectionInfo) {
        this.connectionInfo = connectionInfo;
    }
    private String[] foreignKeys;

    public void setForeignKeys(String[] foreignKeys) {
        this.foreignKeys = foreignKeys;
    }
    private String foreignTable;

    public void setForeignTable(String foreignTable) {
        this.foreignTable = foreignTable;
    }
    private String[] linkFields;

    public void setLinkFields(String[] linkFields) {
        this.linkFields = linkFields;
    }
    private String linkFilter;

    public void setLinkFilter(String linkFilter) {
        this.linkFilter = linkFilter;
    }
    private String name;

    public void setName(String name) {
        this.name = name;
    }
    private String[] primaryKeys;

    public void setPrimaryKeys(String[] primaryKeys) {
        this.primaryKeys = primaryKeys;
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
