package com.torrerio.server.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务 bean 名称的工具：逗号分隔的名称列表的拆分与合并，以及服务实例在分发器中的路径。
 */
public final class BeanNameUtils {
    private static final String SEPARATOR = ",";

    private BeanNameUtils() {
    }

    /** The names of a comma separated list, trimmed, without empty ones; empty for null. */
    public static String[] split(String names) {
        if (names == null) {
            return new String[0];
        }
        List<String> result = new ArrayList<String>();
        for (String name : names.split(SEPARATOR)) {
            if (!name.trim().isEmpty()) {
                result.add(name.trim());
            }
        }
        return result.toArray(new String[0]);
    }

    public static String join(String[] names) {
        return names == null ? null : StringUtils.join(names, SEPARATOR);
    }

    public static String join(Collection<String> names) {
        return names == null ? null : StringUtils.join(names, SEPARATOR);
    }

    /** The instance name of a component (or component set) under an interface: "map-world/rest". */
    public static String getInstanceName(String componentName, String interfaceName) {
        return componentName + '/' + interfaceName;
    }

    public static String getDistributionPath(String componentName, String interfaceName) {
        return getDistributionPath(getInstanceName(componentName, interfaceName));
    }

    /**
     * The key a service is distributed under: its instance name without surrounding slashes, which
     * is what a request names after the services path ("map-world/rest" for
     * "/services/map-world/rest/maps", see AbstractServiceDistributor).
     */
    public static String getDistributionPath(String serviceName) {
        return StringUtils.strip(serviceName, "/");
    }
}
