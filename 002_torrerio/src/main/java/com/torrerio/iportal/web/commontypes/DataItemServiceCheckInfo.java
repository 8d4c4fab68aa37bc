/*
 * Describes one service check of a data item in public fields, with a copy constructor.
 */
package com.torrerio.iportal.web.commontypes;

public class DataItemServiceCheckInfo {
    public Integer id;
    public Integer dataId;
    public DataServiceType serviceType;
    public DataItem.DataItemType dataType;
    public DataCheckStatus checkStatus;

    public DataItemServiceCheckInfo() {
    }

    /**
     * Makes a shallow copy of all seven fields; a null source leaves every field null, like the
     * empty constructor.
     */
    public DataItemServiceCheckInfo(DataItemServiceCheckInfo other) {
        if (other == null) {
            return;
        }
        this.id = other.id;
        this.dataId = other.dataId;
        this.serviceType = other.serviceType;
        this.dataType = other.dataType;
        this.checkStatus = other.checkStatus;
        this.checkMsg = other.checkMsg;
        this.MD5 = other.MD5;
    }
    public String checkMsg;
    public String MD5;
}
