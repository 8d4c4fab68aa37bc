/*
 * An ArrayList of InstanceName with factories that build it from string names, an add that takes a
 * component plus an interface, and conversion back to whole-name strings in list order.
 */
package com.torrerio.server.commontypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 服务实例名的列表。
 */
public class InstanceNameCollection extends ArrayList<InstanceName> {
    private static final long serialVersionUID = 1L;

    /** The collection of the full instance names. */
    public static InstanceNameCollection from(Collection<String> names) {
        InstanceNameCollection result = new InstanceNameCollection();
        // A null input gives an empty collection, not null; each string is split by InstanceName
        // at its last slash.
        if (names != null) {
            for (String name : names) {
                result.add(new InstanceName(name));
            }
        }
        return result;
    }

    public static InstanceNameCollection from(String[] names) {
        InstanceNameCollection result = new InstanceNameCollection();
        if (names != null) {
            for (String name : names) {
                result.add(new InstanceName(name));
            }
        }
        return result;
    }

    /** Adds the instance name of a component and one of its interfaces. */
    public boolean add(String componentName, String interfaceName) {
        // Returns true, as ArrayList.add does; duplicate names are not filtered out.
        return add(new InstanceName(componentName, interfaceName));
    }

    public List<String> toStringList() {
        List<String> result = new ArrayList<String>(size());
        for (InstanceName name : this) {
            result.add(name.name);
        }
        return result;
    }

    public String[] toStringArray() {
        return toStringList().toArray(new String[0]);
    }

    @Override
    public InstanceNameCollection clone() {
        // Makes a shallow copy of the list, so the InstanceName elements are shared; their fields
        // are final, so neither copy can change them.
        return (InstanceNameCollection) super.clone();
    }
}
