/*
 * Flat record of one proxied request: its details, response code and time, the key, service and
 * user involved, and any error message.
 */
package com.torrerio.iportal.web.commontypes;

public class ProxyServiceAccessRecord {

	public int id;
	public long time;
	public String method;
	public String remoteAddress;
	public String requestURL;
	public String queryString;
	public int responseCode;

	public int keyId;
	public String keyName;
    public String key;

	public int serviceId;
	public String serviceName;
    public String serviceLinkPage;

	public int userId;
	public String userName;

    public int responseTime;
    public String errorMsg;
}
