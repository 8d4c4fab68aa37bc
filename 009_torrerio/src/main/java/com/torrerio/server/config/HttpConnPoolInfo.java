/*
 * Holds the HTTP connection pool's timeouts and connection limits as five int fields. The copy
 * constructor copies them, and equals, hashCode and toString reflect over all five. An instance
 * made with the no-arg constructor has every value 0.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * HTTP 连接池的设置：超时（毫秒）和连接数。
 */
public class HttpConnPoolInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int connectionRequestTimeout;
    public int connectionTimeout;
    public int socketTimeout;
    public int maxTotal;
    public int defaultMaxPerRoute;

    public HttpConnPoolInfo() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public HttpConnPoolInfo(HttpConnPoolInfo source) {
        // A null source leaves all five values at 0.
        if (source == null) {
            return;
        }
        // All fields are primitives, so the copy shares nothing with the source and later changes
        // to either side stay separate.
        this.connectionRequestTimeout = source.connectionRequestTimeout;
        this.connectionTimeout = source.connectionTimeout;
        this.socketTimeout = source.socketTimeout;
        this.maxTotal = source.maxTotal;
        this.defaultMaxPerRoute = source.defaultMaxPerRoute;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the class matches and all five ints match, so any change in a timeout or
        // limit makes two settings unequal.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
