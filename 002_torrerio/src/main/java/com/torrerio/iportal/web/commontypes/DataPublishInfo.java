/*
 * Holds a publish address and the data item's service status.
 */
package com.torrerio.iportal.web.commontypes;

public class DataPublishInfo {
    public String address;
    public DataItem.ServiceStatus serviceStatus;
}
