/*
 * Keeps a registry of objects keyed by a path string together with a class; registry fills it and
 * get reads it. Each lookup builds a new Key, so an equal path and class find the entry. get
 * returns null for an unknown pair unless throw404IfNull(true) was set, in which case it throws a
 * JAX-RS 404.
 */
package com.torrerio.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 插件的全局URI信息注册表，用户可通过它实现外接插件域级别的插件URI定义
 *
 */
public class ExtendedResources {

    private Map<ExtendedResources.Key, Object> resources = Maps.newHashMap();
    private boolean throw404Enabled = false;

    public Object get(String key, Class<?> servletClass) {
        Object res = resources.get(new Key(key, servletClass));
        if (res == null && throw404Enabled) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
        return res;
    }

    public void registry(String key, Class<?> servletClass, Object res) {
        // A duplicate key throws IllegalArgumentException and the existing value is kept.
        Preconditions.checkArgument(resources.putIfAbsent(new Key(key, servletClass), res) == null);
    }

    /**
     * 对于没有找到资源的url请求，是否返回404，默认为false(不返回)
     */
    public ExtendedResources throw404IfNull(boolean b) {
        // Returns this so the setting can be chained right after construction.
        this.throw404Enabled = b;
        return this;
    }

    private static class Key {

        Key(String key, Class<?> resourceClass) {
            this.path = key;
            this.resourceClass = resourceClass;
            // The hash is computed once, since both fields are final. It agrees with equals, which
            // compares the same two fields.
            this.hashCode = new HashCodeBuilder().append(path).append(this.resourceClass).toHashCode();
        }

        private final String path;
        private final Class<?> resourceClass;
        private final int hashCode;

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Key)) {
                return false;
            }
            Key right = (Key) obj;
            return new EqualsBuilder().append(path, right.path).append(resourceClass, right.resourceClass).isEquals();
        }

        @Override
        public int hashCode() {
            return hashCode;
        }
    }
}
