/*
 * Gives an inline parameter member whose value comes from calling a public, non-static,
 * no-argument method on the parent value. The constructor builds the member's own definition from
 * the member type through InlineParameterFactory and installs MethodValueSupport. On each call,
 * the support finds the method by name on the value's runtime class and checks its return type
 * against that definition's type. It then invokes the method and converts the result if needed.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.utils.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

/**
 * 使用方法获取指定值的 {@link InlineParameterMember} 实现.
 *
 */
public class MethodInlineParameterMember<T> extends AbstractInlineParameterMember<T> {

    /**
     * 返回值具体内容的方法名。
     */
    private final String methodName;

    /**
     * 实例化一个基于方法的 {@link InlineParameterMember} 实现对象。
     *
     * @param inlineName             内联参数名称。
     * @param memberType             内联参数的成员数据的类型
     * @param dataPropertyType       内联参数的成员数据的类型所基于的 IDataProperty 类型
     * @param memberValueProviderName 实际取值的方法名
     */
    public MethodInlineParameterMember(String inlineName, Class<T> memberType, Class<? extends IDataProperty> dataPropertyType, String memberValueProviderName) {
        super(inlineName);
        this.methodName = memberValueProviderName;
        // The definition is built before the value support is installed; MethodValueSupport reads
        // its type on every lookup and call.
        this.setInlineParameterDef(InlineParameterFactory.instance().create(memberType, dataPropertyType));
        this.setValueSupport(new MethodValueSupport());
    }

    /**
     * 实例化一个基于方法的 {@link InlineParameterMember} 实现对象。
     *
     * @param inlineName             内联参数名称。
     * @param memberType             内联参数的成员数据的类型。
     * @param memberValueProviderName 实际取值的方法名。
     */
    public MethodInlineParameterMember(String inlineName, Class<T> memberType, String memberValueProviderName) {
        this(inlineName, memberType, null, memberValueProviderName);
    }

    /**
     * Maps a parent value to this member's value. A null parent gives null, and a missing or
     * rejected method throws MethodIsNotCorrectException.
     */
    class MethodValueSupport implements Function<Object, T> {
        @Override
        public T apply(Object o) {
            if (o == null) {
                return null;
            }

            Method method = findValueMethod(o);
            if (method != null) {
                try {
                    Object ret;
                    // Primitive results come back boxed from reflection. For example,
                    // String.length() returns an Integer, so it matches an Integer member type
                    // directly.
                    ret = method.invoke(o);
                    if (ret != null) {
                        if (ClassUtils.isSameClass(getInlineParameterDef().getType(), ret.getClass()) || getInlineParameterDef().getType().isAssignableFrom(ret.getClass())) {
                            return (T) ret;
                        }

                        // A result of some other type goes through ConvertorUtils.tryConvert to
                        // the definition's type.
                        return ConvertorUtils.tryConvert(ret, getInlineParameterDef().getType());
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Reflection failures are logged and give null instead of propagating.
                    LoggerUtils.error(MethodInlineParameterMember.class, e);
                }

                return null;
            }

            throw new MethodIsNotCorrectException();
        }

        private Method findValueMethod(Object o) {
            if (o == null) {
                return null;
            }

            Class<?> providerType = o.getClass();
            try {
                // getMethod finds only public methods, including inherited ones, that take no
                // parameters.
                Method method = providerType.getMethod(methodName);
                if (!isValidMethod(method)) {
                    return null;
                }
                return method;
            } catch (NoSuchMethodException ignored) {

            }

            return null;
        }

        /**
         * Accepts the method when its return type equals or is a subtype of the definition's type.
         * It also accepts it when a convertor exists between the two wrapper types, as when a
         * primitive return needs boxing or conversion.
         */
        private boolean isValidMethod(Method method) {
            if (method == null) {
                return false;
            }

            // 必须是非静态方法。
            if (ClassUtils.isStatic(method)) {
                return false;
            }

            if (!ClassUtils.isPublic(method)) {
                return false;
            }

            // 返回类型不能为 void。
            if (method.getReturnType().equals(Void.class) || method.getReturnType().equals(void.class)) {
                return false;
            }

            if (ClassUtils.isSameClass(getInlineParameterDef().getType(), method.getReturnType())) {
                return true;
            }

            // 具体类型无法提供、使用超类提供。
            if (getInlineParameterDef().getType().isAssignableFrom(method.getReturnType())) {
                return true;
            }

            // 某些基础类型数据也能进行转换。
            Class<?> thisWrapperType = ClassUtils.getWrapperClass(getInlineParameterDef().getType());
            Class<?> thatWrapperType = ClassUtils.getWrapperClass(method.getReturnType());

            if (Convertors.instance().find(thisWrapperType, thatWrapperType) != null) {
                return true;
            }

            return false;
        }
    }
}
