/*
 * Extends Request with a formats array, adding a copy constructor plus equality and hashing over
 * that array on top of what Request provides.
 */
package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.ogc.Request;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WMSRequest extends Request {
    public WMSRequest() {
    };

    /**
     * The formats elements are copied into a new array, so replacing an element in either array
     * does not affect the other.
     */
    public WMSRequest(WMSRequest prototype) {
        super(prototype);

        if (prototype.formats != null) {
            this.formats = new String[prototype.formats.length];
            System.arraycopy(prototype.formats, 0, this.formats, 0, prototype.formats.length);
        }
    }

    public String[] formats;

    @Override
    public int hashCode() {
        // Combines the Request hash with the contents of formats, matching what equals compares.
        HashCodeBuilder builder = new HashCodeBuilder(1205, 1207).appendSuper(super.hashCode()).append(formats);

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        return preEqual(obj) && equalTo(obj);
    }

    /**
     * Request, not Object, is the direct superclass, so Request.equals must hold before formats is
     * compared.
     */
    private boolean preEqual(Object obj) {
        if (WMSRequest.class.getSuperclass().equals(Object.class)) {
            return true;
        }

        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        Object other = null;
        if (obj instanceof WMSRequest) {
            other = obj;
        } else {
            return false;
        }

        WMSRequest t = (WMSRequest) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.formats, t.formats);

        return builder.isEquals();
    }
}
