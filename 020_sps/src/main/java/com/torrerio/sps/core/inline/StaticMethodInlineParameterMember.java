/*
 * Gives an inline parameter member whose value comes from a public static method called with the
 * parent value as its only argument. The method is looked up by name on methodProviderType, or on
 * the value's own class when that is null. The lookup tries the value's class as the parameter
 * type and then its primitive class. The member's definition comes from InlineParameterFactory,
 * and results that don't match its type are converted through ConvertorUtils.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.utils.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.function.Function;

/**
 * 使用静态方法获取指定值的 {@link InlineParameterMember} 实现.
 *
 */
public class StaticMethodInlineParameterMember<T> extends AbstractInlineParameterMember<T> {

    /**
     * 返回值具体内容的方法名。
     */
    private final String methodName;

    /**
     * 返回值具体内容所要匹配数据的类型所在的类型。
     * <p>
     * 如果此类型为 null，则默认为是 "methodName" 方法中参数的类型。
     * 通过指定此类型，可以使用超类或接口等作为方法参数的拥有者。
     * </p>
     * <p>
     * 场景：
     * 有如 classA、classB 方法中都存在一个 methodName 方法，且参数都是 classB，
     * 当 inlineParamsMember 的使用者知道某对象会有 methodName 方法，但无法明确知道是哪一个类型时，可将此参数指定为其计算的类型。
     * </p>
     */
    private final Class<?> methodProviderType;

    /**
     * 实例化一个基于静态方法的 {@link InlineParameterMember} 实现对象。
     *
     * @param inlineName             内联参数名称。
     * @param memberType             内联参数的成员数据的类型
     * @param dataPropertyType       内联参数的成员数据的类型所基于的 IDataProperty 类型
     * @param methodProviderType     内联参数的静态提供方法拥有者的类型。
     * @param memberValueProviderName 实际取值的静态方法名
     */
    public StaticMethodInlineParameterMember(String inlineName,
                                             Class<T> memberType,
                                             Class<? extends IDataProperty> dataPropertyType,
                                             Class<?> methodProviderType,
                                             String memberValueProviderName) {

        super(inlineName);
        // The member type is required, since the definition built from it decides return type
        // checks and conversions.
        Objects.requireNonNull(memberType);
        this.setInlineParameterDef(InlineParameterFactory.instance().create(memberType, dataPropertyType));
        this.methodName = memberValueProviderName;
        this.methodProviderType = methodProviderType;
        // The definition is set before the value support, which reads its type on every call.
        this.setValueSupport(new StaticMethodValueSupport());
    }

    /**
     * 实例化一个基于静态方法的 {@link InlineParameterMember} 实现对象。
     *
     * @param inlineName             内联参数名称。
     * @param memberType             内联参数的成员数据的类型
     * @param dataPropertyType       内联参数的成员数据的类型所基于的 IDataProperty 类型
     * @param memberValueProviderName 实际取值的静态方法名
     */
    public StaticMethodInlineParameterMember(String inlineName,
                                             Class<T> memberType,
                                             Class<? extends IDataProperty> dataPropertyType,
                                             String memberValueProviderName) {
        this(inlineName, memberType, dataPropertyType, null, memberValueProviderName);
    }

    /**
     * 实例化一个基于静态方法的 {@link InlineParameterMember} 实现对象。
     *
     * @param inlineName             内联参数名称。
     * @param memberType             内联参数的成员数据的类型。
     * @param memberValueProviderName 实际取值的静态方法名。
     */
    public StaticMethodInlineParameterMember(String inlineName, Class<T> memberType, String memberValueProviderName) {
        this(inlineName, memberType, null, memberValueProviderName);
    }

    /**
     * Maps a parent value to this member's value. A null parent gives null, and a missing or
     * rejected method throws MethodIsNotCorrectException.
     */
    class StaticMethodValueSupport implements Function<Object, T> {
        @Override
        public T apply(Object o) {
            if(o == null){
                return null;
            }

            Method method = findStaticMethod(o);
            if (method != null) {
                try {
                    Object ret;
                    // The receiver is null because the method is static, and the parent value is
                    // the only argument.
                    ret = method.invoke(null, o);
                    if (ret != null) {
                        if (ClassUtils.isSameClass(getInlineParameterDef().getType(), ret.getClass()) || getInlineParameterDef().getType().isAssignableFrom(ret.getClass())) {
                            // 可能与类型参数类型不一致。与原始类型一致。
                            return (T) ret;
                        }

                        // A result of another type is converted to the definition's type through
                        // ConvertorUtils.tryConvert.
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

        private Method findStaticMethod(Object o) {
            Class<?> providerType = o.getClass();
            try {
                // The first lookup needs an exact parameter type equal to the value's runtime
                // class, so a method declared with a supertype parameter is not found here.
                Method method = getProviderClass(o).getMethod(methodName, providerType);
                if (isValidStaticMethod(method)) {
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }

            // 再尝试以基础类型作为参数类型查找。
            try {
                // The retry is what reaches methods taking primitives. For example, an Integer 255
                // has no toHexString(Integer), so this finds Integer.toHexString(int). Any
                // failure, including one from ClassUtils.getPrimitiveClass, gives null.
                Method method = getProviderClass(o).getMethod(methodName, ClassUtils.getPrimitiveClass(providerType));
                if (!isValidStaticMethod(method)) {
                    return null;
                }
                return method;
            } catch (Exception e) {
                return null;
            }
        }

        private Class<?> getProviderClass(Object o) {
            // When set, the provider type overrides the value's class for the lookup, but the
            // parameter type still comes from the value.
            if (methodProviderType != null) {
                return methodProviderType;
            }

            return o.getClass();
        }


        /**
         * Accepts only public static methods with a non-void return. The return type must equal or
         * extend the definition's type, or a convertor must exist between the two wrapper types.
         */
        private boolean isValidStaticMethod(Method method) {
            if (method == null) {
                return false;
            }

            // 必须是静态方法。
            if (!ClassUtils.isStatic(method)) {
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
            // This lets a method returning a primitive or related type pass when the Convertors
            // registry can handle the pair.
            if (Convertors.instance().find(thisWrapperType, thatWrapperType) != null) {
                return true;
            }

            return false;
        }
    }
}
