/*
 * Shiro wildcard permission that keeps its source string and can also take an already parsed parts
 * list. It compares and hashes purely by parts.
 */
package com.torrerio.services.security;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

public class WildcardPermission extends org.apache.shiro.authz.permission.WildcardPermission {
    private static final long serialVersionUID = -3880821530634574277L;
    private String wirldcardString;
    private List<Set<String>> parts;

    public WildcardPermission(String wildcardString) {
        this(wildcardString, true);
    }

    public WildcardPermission() {
    }

    public WildcardPermission(String wildcardString, boolean caseSensitive) {
        wirldcardString = wildcardString;
        setParts(wildcardString, caseSensitive);
    }

    public String getWildcardString() {
        return wirldcardString;
    }

    public void setParts(List<Set<String>> value) {
        // Guava copies the outer list, so later changes to the caller's list don't show here; the
        // inner sets are still shared.
        this.parts = Lists.newArrayList(value);
    }

    @Override
    public List<Set<String>> getParts() {
        // Parts set through the List overload win; otherwise the superclass's parts are used.
        return parts == null ? super.getParts() : parts;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WildcardPermission) {
            WildcardPermission other = (WildcardPermission) o;
            // Equality ignores the wildcard string and the case flag, so equal parts mean equal
            // permissions, which matches hashCode.
            return this.getParts().equals(other.getParts());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getParts().hashCode();
    }

}
