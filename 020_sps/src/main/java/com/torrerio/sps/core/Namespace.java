/*
 * Dotted hierarchical namespace that exposes its parts and tests parent and ancestor relations
 * against another namespace.
 */
package com.torrerio.sps.core;

/**
 * 名称空间
 *
 */
public interface Namespace {
    String getNamespace();

    String getTitle();

    void setTitle(String title);

    String getDescription();

    void setDescription(String description);

    String[] getParts();

    int getPartCount();

    boolean isParentOf(Namespace other);

    boolean isAncestorOf(Namespace other);
}
