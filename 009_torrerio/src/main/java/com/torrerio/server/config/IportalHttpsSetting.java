/*
 * Holds the keystore path and password the portal uses when it proxies HTTPS services. The copy
 * constructor copies both strings, and equals, hashCode and toString work by reflection over both.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户代理访问 HTTPS 服务时使用的密钥库。
 */
public class IportalHttpsSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public String keyStorePath;
    public String keyStorePassword;

    public IportalHttpsSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalHttpsSetting(IportalHttpsSetting source) {
        // A null source leaves both the keystore path and the password null.
        if (source == null) {
            return;
        }
        // Strings cannot change, so the copy shares no mutable state with its source.
        this.keyStorePath = source.keyStorePath;
        this.keyStorePassword = source.keyStorePassword;
    }

    @Override
    public boolean equals(Object obj) {
        // Two settings are equal only when the class, the path and the password all match.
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
