/*
 * Carries the answer to a WCS capabilities request: service identification, provider details and
 * one summary per coverage. The copy constructor rebuilds all nested objects, and equals and
 * hashCode use the same three fields, so equal instances always hash alike.
 */
package com.torrerio.services.protocols.wcs;

import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WCSCapabilities {

    public List<CoverageSummary> coverageSummaryList;
    public ServiceIdentification serviceIdentification;
    public ServiceProvider serviceProvider;

    public WCSCapabilities() {
    }

    /**
     * Deep copy: each non-null nested object and every coverage summary is rebuilt through its own
     * copy constructor, so no mutable part is shared with the source. A null source throws
     * IllegalArgumentException.
     */
    public WCSCapabilities(WCSCapabilities obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        } else {
            if (obj.serviceIdentification != null)
                this.serviceIdentification = new ServiceIdentification(obj.serviceIdentification);
            if (obj.serviceProvider != null) {
                this.serviceProvider = new ServiceProvider(obj.serviceProvider);
            }
            if (obj.coverageSummaryList != null) {
                this.coverageSummaryList = new ArrayList<>();
                for (CoverageSummary item : obj.coverageSummaryList) {
                    this.coverageSummaryList.add(new CoverageSummary(item));
                }
            }

        }
    }

    @Override
    public boolean equals(Object object) {
        return object == this || isSuperEqual(object) && equalsFields(object);

    }

    /**
     * The class extends Object directly, so this returns true and Object.equals is never
     * consulted.
     */
    private boolean isSuperEqual(Object object) {
        return WCSCapabilities.class.getSuperclass().equals(Object.class) || super.equals(object);
    }

    private boolean equalsFields(Object object) {
        if (!(object instanceof WCSCapabilities)) {
            return false;
        }

        WCSCapabilities rhs = (WCSCapabilities) object;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.serviceIdentification, rhs.serviceIdentification);
        equalsBuilder.append(this.serviceProvider, rhs.serviceProvider);
        // Lists compare through List.equals, so the summaries must match in count and in order.
        equalsBuilder.append(this.coverageSummaryList, rhs.coverageSummaryList);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // The initial value and multiplier must be odd and non-zero, or HashCodeBuilder throws
        // IllegalArgumentException.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(12037, 12039);
        hashCodeBuilder.append(this.serviceIdentification);
        hashCodeBuilder.append(this.serviceProvider);
        hashCodeBuilder.append(this.coverageSummaryList);

        return hashCodeBuilder.toHashCode();
    }

}
