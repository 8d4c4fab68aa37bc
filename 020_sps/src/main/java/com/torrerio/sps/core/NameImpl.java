/*
 * Identifies a process by a lowercased simple name within an optional namespace, with the full
 * name formed as "namespace.simple". Example: new NameImpl("Raster.Analysis", "Slope") gives
 * "raster.analysis.slope". The full name is built lazily, once, and drives hashCode, equals and
 * toString, so two names are equal when their full names match ignoring case.
 */
package com.torrerio.sps.core;

import com.torrerio.iobjects.common.utils.StringUtils;

public class NameImpl implements Name {
    public static final String SEPARATOR = ".";

    /**
     * 命名空间  命名空间可用于对算法进行统一管理
     */
    private Namespace namespace;

    /**
     * 简单名称
     */
    private String simpleName;

    /**
     * 完整名称
     */
    private volatile String fullName;

    /**
     * 友好名称
     */
    private String title;

    /**
     * 描述信息
     */
    private String description;

    /**
     * Title and description default to the simple name as given, before lowercasing.
     */
    public NameImpl(String namespace, String simpleName) {
        this(namespace, simpleName, simpleName, simpleName);
    }

    public NameImpl(String namespace, String simpleName, String title, String description) {
        this(new NamespaceImpl(namespace), simpleName, title, description);
    }

    public NameImpl(Namespace namespace, String simpleName) {
        this(namespace, simpleName, simpleName, simpleName);
    }

    public NameImpl(Namespace namespace, String simpleName, String title, String description) {
        this.namespace = namespace;
        // Only the stored simple name is lowercased; a null simple name fails here with
        // NullPointerException.
        this.simpleName = simpleName.toLowerCase();
        this.title = title;
        this.description = description;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getSimpleName() {
        return simpleName;
    }

    @Override
    public String getName() {
        // Double-checked locking on the volatile field builds the full name once; later calls read
        // it without taking the lock.
        if (fullName == null) {
            synchronized (this) {
                if (fullName == null) {
                    fullName = buildFullName();
                }
            }
        }
        return fullName;
    }

    @Override
    public String getTitle() {
        return StringUtils.isNullOrEmpty(this.title) ? this.simpleName : this.title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        // With no description set, the full name is used.
        return StringUtils.isNullOrEmpty(this.description) ? getName() : this.description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int hashCode() {
        // Hashes the exact full name; this agrees with the case-insensitive equals as long as the
        // namespace string is lowercase, as NamespaceImpl stores it.
        return Optional.ofNullable(getName())
                       .map(String::hashCode)
                       .orElseThrow(NullPointerException::new);
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any Name implementation and compares full names ignoring case.
        return Optional.ofNullable(obj)
                       .filter(Name.class::isInstance)
                       .map(Name.class::cast)
                       .map(Name::getName)
                       .map(getName()::equalsIgnoreCase)
                       .orElse(false);
    }

    @Override
    public String toString() {
        return getName();
    }

    private String buildFullName() {
        // An empty simple name cannot form a name; with no namespace, the simple name stands
        // alone.
        if (StringUtils.isNullOrEmpty(simpleName)) {
            throw new NullPointerException("Simple name can not be null either empty.");
        }

        if (namespace == null) {
            return simpleName;
        }

        return new StringBuilder(namespace.getNamespace()).append(SEPARATOR)
                                                          .append(simpleName)
                                                          .toString();
    }
}
