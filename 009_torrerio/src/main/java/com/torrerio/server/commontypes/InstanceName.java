/*
 * Immutable, serializable instance name kept both whole and as two parts; equality, hashing and
 * ordering use only the whole name.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * 服务实例名：组件（或组件集合）名与接口名以 / 相连，如 map-world/rest。firstPart 为组件名，secondPart 为接口名。
 */
public class InstanceName implements Serializable, Comparable<InstanceName> {
    private static final long serialVersionUID = 1L;
    public final String name;
    public final String firstPart;
    public final String secondPart;

    /** Splits the full name at its last '/'; a name without '/' has no second part. */
    public InstanceName(String name) {
        this.name = name;
        int slash = name == null ? -1 : name.lastIndexOf('/');
        // For example, "a/b/rest" gives firstPart "a/b" and secondPart "rest", and "map-world"
        // gives firstPart "map-world" with secondPart null. A null name leaves all three fields
        // null.
        this.firstPart = slash < 0 ? name : name.substring(0, slash);
        this.secondPart = slash < 0 ? null : name.substring(slash + 1);
    }

    public InstanceName(String firstPart, String secondPart) {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        // The whole name is rebuilt as firstPart/secondPart, so the result equals an InstanceName
        // made from that joined string.
        this.name = firstPart + '/' + secondPart;
    }

    @Override
    public int compareTo(InstanceName other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof InstanceName && name.equals(((InstanceName) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
