/*
 * Per-user limits and theme. Data capacity defaults to 524,288,000 bytes.
 */
package com.torrerio.iportal.web.commontypes;

public class UserExtension {
    public Integer id;
    public String userName;
    public Integer maxKeySum;
    public long maxDataCapacity = 1024L * 1024L * 500;//500M
    public String theme;
}
