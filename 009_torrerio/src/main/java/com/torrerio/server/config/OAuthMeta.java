/*
 * Pairs a property name with its content string. Equality and hashing need both strings to match,
 * with null matching only null.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OAuthMeta implements Serializable {
    private static final long serialVersionUID = -3652458293499202678L;
    public String property;
    public String content;

    @Override
    public boolean equals(final Object obj) {
        // instanceof rejects null before the cast, so equals(null) returns false.
        if (!(obj instanceof OAuthMeta)) {
            return false;
        }

        OAuthMeta oAuthMeta = (OAuthMeta) obj;
        return new EqualsBuilder().append(this.property, oAuthMeta.property).append(this.content, oAuthMeta.content)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(113, 115).append(this.property).append(this.content).toHashCode();
    }
}
