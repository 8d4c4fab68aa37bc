/*
 * One download of a model, holding the model id, file name, time, remote address and user name.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class GPAModelDownloadRecord {
    public Integer id;
    public Integer gpaModelId;
    public String fileName; // 资源下载时的文件名
    public Long time; // 下载时间
    public String remoteAddress; // 下载者ip
    public String userName;

    @Override
    public boolean equals(Object o) {
        // A null argument or an object of another class returns false before the identity check.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        if (o == this) {
            return true;
        }
        GPAModelDownloadRecord rhs = (GPAModelDownloadRecord) o;

        // EqualsBuilder compares the six fields in one order and Objects.hash hashes the same six
        // in another; equal records still hash alike because both use the same field set.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, rhs.id);
        builder.append(this.time, rhs.time);
        builder.append(this.remoteAddress, rhs.remoteAddress);
        builder.append(this.gpaModelId, rhs.gpaModelId);
        builder.append(this.userName, rhs.userName);
        builder.append(this.fileName, rhs.fileName);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, gpaModelId, fileName, time, remoteAddress, userName);
    }
}
