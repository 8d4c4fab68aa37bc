/*
 * Holds the single switch for trusting all HTTPS certificates, off by default. It has a
 * null-checked copy constructor and equality on that flag.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HttpsConfig {
    /**
     * 是否信任所有 HTTPS 证书
     * 默认值：false
     */
    public Boolean trustAllHttpsCertificates;

    /**
     * By default HTTPS certificates are validated.
     */
    public HttpsConfig() {
        this.trustAllHttpsCertificates = false;
    }


    public HttpsConfig(HttpsConfig httpsConfig) {
        // A null source is rejected here, before any field is read.
        Preconditions.ensureNotNull(httpsConfig, CommonResource.nullArg("HttpsConfig"));
        // booleanValue() is called on the source flag, so the flag must not be null; the result is
        // boxed again into this object's field.
        this.trustAllHttpsCertificates = httpsConfig.trustAllHttpsCertificates.booleanValue();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means that an instance of a subclass never equals a plain
        // HttpsConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HttpsConfig that = (HttpsConfig) o;

        return new EqualsBuilder()
                .append(trustAllHttpsCertificates, that.trustAllHttpsCertificates)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1011, 1013)
                .append(trustAllHttpsCertificates)
                .toHashCode();
    }
}
