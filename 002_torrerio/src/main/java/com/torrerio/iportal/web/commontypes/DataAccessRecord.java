/*
 * Records one request that touched a data item: who made it, from which address and when, the HTTP
 * method, URL and query, the key used and the file read. Equality and hashing cover all twelve
 * fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataAccessRecord {
    public int         id;
    public String      userName;
    public String      remoteAddress;
    public long        time;
    public String      method;
    public String      requestURL;
    public String      queryString;
    public int         keyId;
    public String      keyName;
    public String      keyCode;
    public int         dataId;
    public String      fileName;

    /**
     * Copies each argument into its field unchanged, in the same order as the fields are declared.
     */
    public DataAccessRecord(int id, String userName, String remoteAddress, long time, String method, String requestURL, String queryString, int keyId, String keyName, String keyCode, int dataId, String fileName){
        this.id = id;
        this.userName = userName;
        this.remoteAddress = remoteAddress;
        this.time = time;
        this.method = method;
        this.requestURL = requestURL;
        this.queryString = queryString;
        this.keyId = keyId;
        this.keyName = keyName;
        this.keyCode = keyCode;
        this.dataId = dataId;
        this.fileName = fileName;
    }

    /**
     * Leaves the int and long fields at 0 and the strings null until they are assigned.
     */
    public DataAccessRecord(){

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DataAccessRecord that = (DataAccessRecord) obj;
        // The primitive fields are compared first. A mismatch in id, time, keyId or dataId settles
        // the result before any string is compared, because EqualsBuilder skips further
        // comparisons once a pair differs.
        return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.time, that.time)
                .append(this.keyId, that.keyId)
                .append(this.dataId, that.dataId)
                .append(this.userName, that.userName)
                .append(this.remoteAddress, that.remoteAddress)
                .append(this.method, that.method)
                .append(this.requestURL, that.requestURL)
                .append(this.queryString, that.queryString)
                .append(this.keyName, that.keyName)
                .append(this.keyCode, that.keyCode)
                .append(this.fileName, that.fileName)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Starts at 17 and, for each appended field, multiplies by 37 and adds that field's hash.
        // The order of appends therefore shapes the value, even though it differs from the order
        // used in equals.
        return new HashCodeBuilder(17, 37)
                .append(this.id)
                .append(this.userName)
                .append(this.remoteAddress)
                .append(this.time)
                .append(this.method)
                .append(this.requestURL)
                .append(this.queryString)
                .append(this.keyId)
                .append(this.keyName)
                .append(this.keyCode)
                .append(this.dataId)
                .append(this.fileName)
                .toHashCode();
    }
}
