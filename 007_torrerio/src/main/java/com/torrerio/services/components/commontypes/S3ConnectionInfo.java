/*
 * Holds the endpoint, region and key pair used to reach an S3-compatible service. The copy
 * constructor copies all four strings. equals and hashCode use all four fields, so two instances
 * that differ in either key are unequal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class S3ConnectionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** S3 服务地址，如 http://host:9000 */
    public String endpoint;

    public String region;

    public String accessKey;

    public String secretKey;

    public S3ConnectionInfo() {
        super();
    }

    public S3ConnectionInfo(S3ConnectionInfo other) {
        this.endpoint = other.endpoint;
        this.region = other.region;
        this.accessKey = other.accessKey;
        this.secretKey = other.secretKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        S3ConnectionInfo rhs = (S3ConnectionInfo) obj;
        // Each field is compared with null-aware equality: two nulls match, and a null never
        // matches a set value. An endpoint differing only in letter case or a trailing slash
        // therefore makes the instances unequal.
        return new EqualsBuilder()
                .append(this.endpoint, rhs.endpoint)
                .append(this.region, rhs.region)
                .append(this.accessKey, rhs.accessKey)
                .append(this.secretKey, rhs.secretKey).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2399, 2401)
                .append(this.endpoint)
                .append(this.region)
                .append(this.accessKey)
                .append(this.secretKey).toHashCode();
    }
}
