/*
 * Named group of services owned by a user. The service list is transient, so Java serialization
 * drops it, yet it still takes part in equals and hashCode. equalsIgnoreServices compares only id,
 * name, userName and caption; equals runs that comparison first and checks the service lists only
 * when those four match.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceGroup implements Serializable {

    private static final long serialVersionUID = 582504489439885596L;
    public Integer id;
    public String name;
    public String userName;
    public String caption;
    public transient List<ServiceInfo> services;

    @Override
    public boolean equals(Object obj) {
        // Runs the field comparison first, so the cast below is reached only once obj is known to
        // be a ServiceGroup.
        boolean bStaus = equalsIgnoreServices(obj);
        if (bStaus) {
            ServiceGroup srcObj = (ServiceGroup) obj;
            EqualsBuilder serviceInfoBuilder = new EqualsBuilder();
            // Lists are compared with List.equals, so order matters, and two null lists match.
            serviceInfoBuilder.append(services, srcObj.services);
            bStaus = serviceInfoBuilder.isEquals();
        }
        return bStaus;
    }

    @Override
    public int hashCode() {
        // The odd seed pair is required by HashCodeBuilder; services is included here just as it
        // is in equals.
        HashCodeBuilder builder = new HashCodeBuilder(1303220935, 1303220937);
        builder.append(id).append(name).append(userName).append(caption).append(services);
        return builder.toHashCode();
    }

    public boolean equalsIgnoreServices(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets a subclass instance match on these four fields, unlike the exact-class
        // checks elsewhere in this package.
        if (!(obj instanceof ServiceGroup))
            return false;
        ServiceGroup that = (ServiceGroup) obj;

        EqualsBuilder info = new EqualsBuilder();
        info.append(this.id, that.id);
        info.append(this.name, that.name);
        info.append(this.userName, that.userName);
        info.append(this.caption, that.caption);
        return info.isEquals();
    }
}
