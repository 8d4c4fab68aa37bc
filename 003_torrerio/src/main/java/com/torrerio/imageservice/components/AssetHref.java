/*
 * A serializable pair of a local path and an href with value equality over both fields.
 */
package com.torrerio.imageservice.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * Maps a local image folder of a collection to the URL under which its files can be downloaded.
 */
public class AssetHref implements Serializable {
    private static final long serialVersionUID = 3057170339386839187L;

    private String localPath;
    private String href;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AssetHref that = (AssetHref) o;
        // Equal only when both fields match; Objects.equals treats two nulls as equal, so two
        // fresh instances are equal.
        return Objects.equals(localPath, that.localPath) && Objects.equals(href, that.href);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances give equal hashes.
        return Objects.hash(localPath, href);
    }
}
