/*
 * Shared storage settings extended with the id of a selected node and a RegisterDBConnectionInfo
 * held as dataMetaInfoDataBase, exposed through plain getters and setters.
 */
package com.torrerio.iportal.web.commontypes;

public class GPAConfig extends SharedStorageConfig{
    private String selectedNodeId;
    private RegisterDBConnectionInfo dataMetaInfoDataBase;

    public String getSelectedNodeId() {
        return selectedNodeId;
    }

    public void setSelectedNodeId(String selectedNodeId) {

        this.selectedNodeId = selectedNodeId;


    }

    public RegisterDBConnectionInfo getDataMetaInfoDataBase() {
        return dataMetaInfoDataBase;
    }

    public void setDataMetaInfoDataBase(RegisterDBConnectionInfo dataMetaInfoDataBase) {
        this.dataMetaInfoDataBase = dataMetaInfoDataBase;
    }
}
