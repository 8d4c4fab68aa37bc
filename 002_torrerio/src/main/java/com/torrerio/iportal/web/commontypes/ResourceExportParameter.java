/*
 * Input for an export: a set of resources named by type and id, and a password. Both fields take
 * part in equality and hashing, so requests for the same resources differ when their passwords
 * differ.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceExportParameter {
											   
	/**
	 * Elements compare by type and id through ResourceEntityBase, so a resource appears at most
	 * once, and set equality ignores order.
	 */
	public Set<ResourceEntityBase> resources;
	public String password;
	
	@Override
	public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        
        if (obj == this) {
            return true;
        }
        
        ResourceExportParameter otherObject = (ResourceExportParameter) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.resources, otherObject.resources)
               .append(this.password, otherObject.password);
        return builder.isEquals();
    }
	
	@Override
	public int hashCode() {
	   HashCodeBuilder builder = new HashCodeBuilder(1910229037, 1153251531);
	   builder.append(this.resources)
	          .append(this.password);
	   return builder.toHashCode();
	}

}
