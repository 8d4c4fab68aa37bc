/*
 * Wraps the Authentication settings of a GIS site. copy goes through a constructor that checks its
 * argument and then shares the same Authentication object.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GISSiteConfig implements Serializable {

    private static final long serialVersionUID = 3467161288158764118L;

    public Authentication authentication;


    public GISSiteConfig() {

    }

    public GISSiteConfig(GISSiteConfig gisSiteConfig) {
        // The argument is checked before anything is read from it.
        Preconditions.ensureNotNull(gisSiteConfig, CommonResource.nullArg("gisSiteConfig"));
        // Only the reference is copied, so the copy and the source share one Authentication
        // instance.
        this.authentication = gisSiteConfig.authentication;
    }

    public GISSiteConfig copy() {
        return new GISSiteConfig(this);
    }

    @Override
    public boolean equals(Object obj) {

        // instanceof also returns false for null, so null needs no separate check.
        if (!(obj instanceof GISSiteConfig)) {
            return false;
        }

        GISSiteConfig b = (GISSiteConfig) obj;
        return new EqualsBuilder()
                .append(authentication, b.authentication)
                .isEquals();

    }

    @Override
    public int hashCode() {

        return new HashCodeBuilder(17, 37)
                .append(authentication)
                .toHashCode();

    }
}
