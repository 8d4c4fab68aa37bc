/*
 * Public-field record of one data service: id, type, name, address, a DataItem.ServiceStatus,
 * setting and node strings, an editable flag, dataID and two Long timestamps.
 */
package com.torrerio.iportal.web.commontypes;

public class DataServiceInfo {
    public String serviceID;
    public DataServiceType serviceType;
    public String serviceName;
    public String address;
    public DataItem.ServiceStatus serviceStatus;
    public String serviceSetting;
    public String serviceNode;
    public boolean editable;
    public Integer dataID;
    public Long createTime;
    public Long updateTime;
}
