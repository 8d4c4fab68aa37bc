/*
 * Holds a service's version, identification and provider as a serializable value whose equals and
 * hashCode both cover exactly these three fields.
 */
package com.torrerio.services.wcs;

import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WCSConfig implements Serializable {

    public String version;
    public ServiceIdentification identification;
    public ServiceProvider provider;

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof WCSConfig)) {
            return false;
        }

        WCSConfig oc = (WCSConfig) obj;
        // Fields are compared pairwise, and two null fields count as equal.
        return new EqualsBuilder().append(this.version, oc.version).append(this.identification, oc.identification).append(this.provider, oc.provider).isEquals();
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so equal configs hash alike; HashCodeBuilder needs
        // both seeds odd.
        return new HashCodeBuilder(101, 103).append(this.version).append(this.identification).append(this.provider).toHashCode();
    }
}
