/*
 * A serializable description of a provider of an image collection, with name, description, url and
 * roles, and value equality over all four. roles is kept as one string and is neither split nor
 * checked here.
 */
package com.torrerio.imageservice.providers;

import java.io.Serializable;
import java.util.Objects;

/**
 * 影像集合的提供者（机构）信息；roles 为逗号分隔的角色列表
 */
public class ImageCollectionProvider implements Serializable {
    private static final long serialVersionUID = -6620519526658930216L;

    private String name;
    private String description;
    private String roles;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageCollectionProvider that = (ImageCollectionProvider) o;
        // All four fields must match, with nulls equal to nulls; roles is compared as a whole
        // string, so "a,b" and "b,a" differ.
        return Objects.equals(name, that.name) && Objects.equals(description, that.description)
                && Objects.equals(roles, that.roles) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, description, roles, url);
    }
}
