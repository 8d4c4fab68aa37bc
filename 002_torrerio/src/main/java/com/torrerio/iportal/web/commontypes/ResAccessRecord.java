/*
 * Flat record of one resource request: resource, user, address, URL, method, response code, time,
 * response time and error.
 */
package com.torrerio.iportal.web.commontypes;

public class ResAccessRecord {
	public String resourceName;
	public String userName;
	public String remoteAddress;
	public String requestURL;
    public String method;
    public int    responseCode;
    public long   time;
    public int    responseTime;
    public String errorMsg;


	public ResAccessRecord() {
	}

    /**
     * Converts a ResourceAccessRecord field by field, renaming username to userName and requestUrl
     * to requestURL. The source must not be null.
     */
    public ResAccessRecord(ResourceAccessRecord record) {
        this.resourceName = record.resourceName;
        this.userName = record.username;
        this.remoteAddress = record.remoteAddress;
        this.requestURL = record.requestUrl;
        this.method = record.method;
        this.responseCode = record.responseCode;
        this.time = record.time;
        this.responseTime = record.responseTime;
        this.errorMsg = record.errorMsg;
    }
}
