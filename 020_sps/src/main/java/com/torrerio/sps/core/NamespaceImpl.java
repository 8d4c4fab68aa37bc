/*
 * Stores a lowercased dotted namespace and splits it into parts once, at construction. Example:
 * "Raster.Analysis" becomes "raster.analysis" with parts ["raster", "analysis"]. Equality ignores
 * case and hashing uses the stored lowercase string, so the two agree. isParentOf and isAncestorOf
 * compare parts position by position, ignoring case.
 */
package com.torrerio.sps.core;

import com.torrerio.iobjects.common.utils.StringUtils;

public class NamespaceImpl implements Namespace {
    public static final String SEPARATOR = ".";

    private String namespace;

    private String title;

    private String description;

    private String[] parts;

    public NamespaceImpl(String namespace) {
        initialize(namespace, null);
    }

    public NamespaceImpl(String namespace, String title) {
        initialize(namespace, title);
    }

    private void initialize(String namespace, String title) {
        // Null or empty namespaces are rejected with a RuntimeException.
        this.namespace = Optional.ofNullable(namespace)
                                 .filterFalse(StringUtils::isNullOrEmpty)
                                 .map(String::toLowerCase)
                                 .orElseThrow(() -> new RuntimeException("namespace must be specified."));

        // Splits on a literal dot; the escape is needed because split takes a regular expression.
        parts = this.namespace.split("\\.");
        // The last part is passed as the fallback title, e.g. "analysis" for "raster.analysis".
        this.title = StringUtils.getOrDefault(title, parts[parts.length - 1]);
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String[] getParts() {
        // Returns the internal array itself, so writing to it changes this namespace's parts.
        return parts;
    }

    @Override
    public int getPartCount() {
        return parts.length;
    }

    @Override
    public int hashCode() {
        return namespace.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return Optional.ofNullable(obj)
                       .filter(Namespace.class::isInstance)
                       .map(Namespace.class::cast)
                       .map(Namespace::getNamespace)
                       .map(this.getNamespace()::equalsIgnoreCase)
                       .orElse(false);
    }

    @Override
    public String toString() {
        return getNamespace();
    }

    @Override
    public boolean isParentOf(Namespace other) {
        if (other == null) {
            return false;
        }

        // A parent has exactly one part fewer: "a.b" is the parent of "a.b.c" but not of "a.b.c.d"
        // or of "a.b".
        if (other.getPartCount() - this.parts.length != 1) {
            return false;
        }

        String[] otherParts = other.getParts();
        for (int i = 0; i < this.parts.length; i++) {
            if (!this.parts[i].equalsIgnoreCase(otherParts[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isAncestorOf(Namespace other) {
        if (other == null) {
            return false;
        }

        // Any deeper namespace with the same leading parts counts: "a" is an ancestor of both
        // "a.b" and "a.b.c", but never of itself.
        if (other.getPartCount() <= this.parts.length) {
            return false;
        }

        String[] otherParts = other.getParts();
        for (int i = 0; i < this.parts.length; i++) {
            if (!this.parts[i].equalsIgnoreCase(otherParts[i])) {
                return false;
            }
        }

        return true;
    }
}
