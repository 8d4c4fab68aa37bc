/*
 * Logs one download of a data item: its id, the file name, the time, the client address and the
 * user. Records are compared and hashed over all six fields, id included.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataDownloadRecord {
    public Integer id;
    public Integer dataId;
    public String  fileName;
    public Long    time;
    public String  remoteAddress;
    public String  userName;

    public DataDownloadRecord() {

    }

    /**
     * Leaves id null, so a record built here is unequal to an otherwise identical record whose id
     * is set.
     */
    public DataDownloadRecord(Integer dataId, String fileName, Long time, String remoteAddress, String userName) {
        super();
        this.dataId = dataId;
        this.fileName = fileName;
        this.time = time;
        this.remoteAddress = remoteAddress;
        this.userName = userName;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        DataDownloadRecord other = (DataDownloadRecord) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // The boxed Integer and Long fields compare with equals, so two records that both lack an
        // id are equal on that field.
        builder.append(id, other.id)
               .append(time, other.time)
               .append(remoteAddress, other.remoteAddress)
               .append(dataId, other.dataId)
               .append(userName, other.userName)
               .append(fileName, other.fileName);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1899861595, 2119662099);
        // The fields are boxed, so a null id, time or dataId contributes 0 to the hash rather than
        // failing.
        builder.append(this.id)
               .append(this.time)
               .append(this.remoteAddress)
               .append(this.dataId)
               .append(this.userName)
               .append(this.userName)
               .append(this.fileName);
        return builder.toHashCode();
    }
}
