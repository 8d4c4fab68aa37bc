/*
 * Resource manager bound to one enum type, whose BaseName annotation names the bundle.
 */
package com.torrerio.services.util;

/**
 * 以 cal10n 枚举为键的资源文本管理器，资源包名取自枚举上的 BaseName。
 */
public class TypedResourceManager<E extends Enum<E>> extends ResourceManager {

    public TypedResourceManager(Class<E> enumClass) {
        super(enumClass);
    }
}
