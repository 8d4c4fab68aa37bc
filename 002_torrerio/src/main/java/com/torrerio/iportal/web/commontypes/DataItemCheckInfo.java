/*
 * Check result for one data item: its id, checksum, type, status and message.
 */
package com.torrerio.iportal.web.commontypes;

public class DataItemCheckInfo {
    public int id;
    public String MD5;
    public DataItem.DataItemType dataType;
    public DataCheckStatus checkStatus;
    public String checkMsg;

    public DataItemCheckInfo() {

    }

    public DataItemCheckInfo(DataItemCheckInfo dataCheckInfo){
        // A null source leaves every field at its default, with id 0 and the rest null; otherwise
        // all five fields are copied.
        if (null == dataCheckInfo) return;
        this.id= dataCheckInfo.id;
        this.MD5 = dataCheckInfo.MD5;
        this.dataType = dataCheckInfo.dataType;
        this.checkStatus = dataCheckInfo.checkStatus;
        this.checkMsg = dataCheckInfo.checkMsg;
    }
}
