/*
 * Static null check shared by the common types. It throws IllegalArgumentException with a message
 * looked up by key from the commontypes ResourceManager.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

/**
 * 服务类型包的公共工具方法
 */
public final class CommonUtil {

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    private CommonUtil() {
    }

    /**
     * 参数为 null 时抛出 IllegalArgumentException。
     *
     * @param argument 参数值
     * @param argumentName 参数名
     */
    public static void checkArgument(Object argument, String argumentName) {
        if (argument == null) {
            // The argument name is handed to the argument.null message lookup.
            throw new IllegalArgumentException(resource.getMessage("argument.null", argumentName));
        }
    }
}
