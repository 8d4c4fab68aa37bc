/*
 * One access to a 3D design: design id and name, user name, remote address and a long time; the
 * five-argument constructor fills every field, the empty one leaves them at their defaults.
 */
package com.torrerio.iportal.web.commontypes;

public class Design3DAccessRecord {
    public Integer design3DId;
    public String design3DName;
    public String userName;
    public String remoteAddress;
    public long time;

    public Design3DAccessRecord() {
    }

    public Design3DAccessRecord(Integer design3DId, String design3DName, String userName, String remoteAddress, long time) {
        this.design3DId = design3DId;
        this.design3DName = design3DName;
        this.userName = userName;
        this.remoteAddress = remoteAddress;
        this.time = time;
    }
}
