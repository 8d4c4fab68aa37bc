package com.torrerio.services.security;

import java.util.Collections;
import java.util.Set;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;

/**
 * The principals of a subject together with the ids of the resources a permission check is about.
 */
public class ResourceIdentifiedPrincipalCollection extends SimplePrincipalCollection {
    private static final long serialVersionUID = 1L;
    private final Set<String> resourceIds;

    public ResourceIdentifiedPrincipalCollection(PrincipalCollection principals, Set<String> resourceIds) {
        super(principals);
        this.resourceIds = resourceIds == null ? Collections.<String>emptySet() : resourceIds;
    }

    public Set<String> getResourceIds() {
        return resourceIds;
    }
}
