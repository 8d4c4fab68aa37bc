/*
 * Supplies the commontypes message bundle as one shared instance, created when the class loads and
 * returned by getCommontypesResource; the two constructors only pass a bundle name or an enum
 * class on to the parent manager.
 */
package com.torrerio.services.components.commontypes.util;

/**
 * 服务类型包的国际化消息提取对象，取自服务类型包的资源文本；取文本的规则见
 * {@link com.torrerio.services.util.ResourceManager}（资源包或键不存在时返回键本身）。
 */
public class ResourceManager extends com.torrerio.services.util.ResourceManager {

    private static final ResourceManager COMMONTYPES_RESOURCE = new ResourceManager(
            "com.torrerio.services.components.commontypes.resource.Commontypes");

    public ResourceManager(String bundleName) {
        super(bundleName);
    }

    public ResourceManager(Class<? extends Enum<?>> enumClass) {
        super(enumClass);
    }

    public static ResourceManager getCommontypesResource() {
        return COMMONTYPES_RESOURCE;
    }
}
