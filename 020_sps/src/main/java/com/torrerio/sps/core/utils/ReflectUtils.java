/*
 * Looks up constructors through hutool's ReflectUtil.getConstructor and creates instances,
 * returning null instead of throwing for the handled failures. The no-argument tryNewInstance
 * chains a lookup with no argument classes into the constructor-based overload.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.util.ReflectUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectUtils {

    private ReflectUtils() {
    }
    /**
     * 尝试新建实例，失败则返回 null
     * 	@param sourceClass
     * 	@return
     */
    public static <T> T tryNewInstance(Class<T> sourceClass){
        // A null constructor from the lookup makes the overload below return null.
        return tryNewInstance(tryGetConstructor(sourceClass));
    }
    /**
     * 尝试获取参数匹配的构造函数，失败返回 null
     * 	@param sourceClass
     * 	@param argumentClasses
     * 	@return
     */
    public static <T> Constructor<T> tryGetConstructor(Class<T> sourceClass, Class<?>... argumentClasses){
        return ReflectUtil.getConstructor(sourceClass, argumentClasses);
    }
    /**
     * 尝试新建实例，失败则返回 null
     * 	@param constructor
     * 	@param arguments
     * 	@return
     */
    public static <T> T tryNewInstance(Constructor<T> constructor, Object... arguments){
        // Passing no constructor gives null without an attempt.
        if (constructor == null) {
            return null;
        }
        try {
            return constructor.newInstance(arguments);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            LoggerUtils.warn(ReflectUtils.class, e.getMessage());
            return null;
        }
    }

}
