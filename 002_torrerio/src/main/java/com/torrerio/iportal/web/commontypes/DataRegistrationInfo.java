/*
 * Links a data item id to a monitor node id and a datastore id; the fields are public and also
 * have getters and setters.
 */
package com.torrerio.iportal.web.commontypes;

public class DataRegistrationInfo {
    /**
     * A boxed Integer, so it is null until set.
     */
    public Integer dataId;
    public String monitorNodeId;
    public String datastoreId;

    public Integer getDataId() {
        return dataId;
    }

    public void setDataId(Integer dataId) {
        this.dataId = dataId;
    }

    public String getMonitorNodeId() {
        return monitorNodeId;
    }

    public void setMonitorNodeId(String monitorNodeId) {
        this.monitorNodeId = monitorNodeId;
    }

    public String getDatastoreId() {
        return datastoreId;
    }

    public void setDatastoreId(String datastoreId) {
        this.datastoreId = datastoreId;
    }
}
