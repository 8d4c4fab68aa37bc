/*
 * Holds the root URL of an external service catalog. A copy constructor and value-based equals and
 * hashCode all work on that single field.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThirdPartyServiceCatalogConfig {
    public String rootCatalogUrl;

    public ThirdPartyServiceCatalogConfig() {
    }

    /**
     * Accepts null and then leaves rootCatalogUrl null, so it behaves like the no-argument
     * constructor.
     */
    public ThirdPartyServiceCatalogConfig(ThirdPartyServiceCatalogConfig config) {
        if (config != null) {
            this.rootCatalogUrl = config.rootCatalogUrl;
        }
    }

    /**
     * There is no identity shortcut, yet an object still equals itself because its URL is compared
     * with itself. A null argument or a different class returns false.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            ThirdPartyServiceCatalogConfig other = (ThirdPartyServiceCatalogConfig) obj;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.rootCatalogUrl, other.rootCatalogUrl);
            return builder.isEquals();
        } else {
            return false;
        }
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2019112709, 2019112711);
        builder.append(this.rootCatalogUrl);
        return builder.toHashCode();
    }
}
