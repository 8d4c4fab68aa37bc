/*
 * Pairs a resource type with a return type. The copy constructor carries both values over, and
 * equality and hashing use both fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceParameter3D implements Serializable {

    private static final long serialVersionUID = -295221466595798982L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public ResourceType resourceType;
    public ReturnType returnType;

    public ResourceParameter3D() {
    }

    public ResourceParameter3D(ResourceParameter3D resourceParameter3D) {
        if (resourceParameter3D == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", ResourceParameter3D.class.getName()));
        }

        this.resourceType = resourceParameter3D.resourceType;
        this.returnType = resourceParameter3D.returnType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // The getClass comparison means a subclass instance never equals this class, unlike the
        // instanceof check in ResourceParameter.
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        ResourceParameter3D resourceParameter3D = (ResourceParameter3D) obj;

        return new EqualsBuilder().append(this.resourceType, resourceParameter3D.resourceType).append(this.returnType, resourceParameter3D.returnType).isEquals();
    }

    @Override
    public int hashCode() {
        // The enums are hashed through their identity-based hashCode, so hash values can differ
        // between JVM runs; 1011 and 1013 are odd, as HashCodeBuilder requires.
        return new HashCodeBuilder(1011, 1013).append(this.resourceType).append(this.returnType).toHashCode();
    }
}
